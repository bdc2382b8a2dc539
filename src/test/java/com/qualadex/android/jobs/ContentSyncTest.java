/*
 * Runs the app's content sync under Robolectric against the sync server that Host reaches, and
 * checks what it writes to the content provider's tables. count reads row totals through the
 * ContentResolver and served counts the server's non-deleted records, so the two can be compared
 * table by table. The first test signs in a new onboarded account, then deletes a local flashcard
 * and requests another sync, showing that the flashcard is not fetched again. The second test
 * calls the paged downloader directly, using a subclass whose page is small.
 */
package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.annotation.Api;
import com.qualadex.android.host.Host;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.network.AssetData;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The content sync, run for the app's own sync requests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContentSyncTest {

    /**
     * Returns -1 when the provider gives no cursor, a value no served count can equal, so a failed
     * query shows up as a mismatch. try-with-resources closes the cursor.
     */
    private static int count(ContentResolver resolver, Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor == null ? -1 : cursor.getCount();
        }
    }

    /**
     * The records the server holds at this path, less those marked deleted (a first sync asks for active ones only).
     */
    private static int served(String path) {
        JSONArray records = Host.request("GET", "https://sync-service.example/api/v3/" + path, null, null).optJSONArray("records");
        int active = 0;
        for (int i = 0; i < records.length(); i++) {
            // optBoolean treats a missing deleted field as false, so such records count as active.
            // For example, three records with one marked deleted give 2.
            active += records.optJSONObject(i).optBoolean("deleted") ? 0 : 1;
        }
        return active;
    }

    @Test
    public void syncFillsTheContentTablesAndASecondSyncAsksOnlyForChanges() {
        Host host = new Host();
        // A one-element array, so the anonymous receiver can increment it; a plain local int would
        // have to be effectively final.
        int[] completed = {0};
        // Registered before the sign-in so the broadcast from the first sync is counted.
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed[0]++;
            }
        }, new IntentFilter(SyncUtils.SYNC_CONTENT_COMPLETED));
        String[] account = Host.newAccount("Max");
        Host.onboard(account[0], account[1]);
        host.signIn(account[0], account[1]);

        ContentResolver resolver = host.app.getContentResolver();
        assertTrue(completed[0] > 0);
        // Each local table must hold exactly as many rows as the server has active records.
        assertEquals(served("flashcards?limit=5000"), count(resolver, DatabaseContract.Flashcards.CONTENT_URI));
        assertEquals(served("answers?limit=10000"), count(resolver, DatabaseContract.Answers.CONTENT_URI));
        assertEquals(served("navigation_items"), count(resolver, DatabaseContract.NavigationItems.CONTENT_URI));

        // a flashcard gone here comes back only if the second sync asks for everything again
        int flashcards = count(resolver, DatabaseContract.Flashcards.CONTENT_URI);
        // A result of 1 confirms that the row with id 101 existed and that only it was removed.
        assertEquals(1, resolver.delete(DatabaseContract.Flashcards.CONTENT_URI, "id=?", new String[]{"101"}));
        // Snapshot of the counter, so the next assertion needs a new completion rather than the
        // first sync's.
        int before = completed[0];
        // the forced sync SyncUtils.syncContent() requests (its isSyncRunning check needs a sync manager Robolectric lacks)
        Bundle extras = new Bundle();
        // MANUAL and EXPEDITED ask the framework to run this sync at once, regardless of the sync
        // settings and backoff.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(SyncUtils.getContentAccount(), Host.AUTHORITY, extras);
        // Lets the requested sync and its broadcast run before the counts are read.
        host.settle();
        assertTrue(completed[0] > before);
        // Still one fewer row: the second sync did not bring flashcard 101 back, so it did not
        // download everything again.
        assertEquals(flashcards - 1, count(resolver, DatabaseContract.Flashcards.CONTENT_URI));
    }

    /** The seed's categories with a page smaller than they are: the same download, page after page. */
    @Api(path = "categories", params = "all=true", limit = 4)
    public static class PagedCategory extends CategoryAsset {
    }

    @Test
    public void aDownloadLargerThanAPageGetsEveryPage() {
        // PagedCategory's @Api limit of 4 forces several requests for the same download; the null
        // arguments and true flag are passed as they stand.
        AssetData<PagedCategory> downloaded = SyncUtils.downloadContentFromApi(RuntimeEnvironment.getApplication(), null, PagedCategory.class, null, true);
        JSONArray records = Host.request("GET", "https://sync-service.example/api/v3/categories?all=true", null, null).optJSONArray("records");
        List<Integer> served = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            if (!records.optJSONObject(i).optBoolean("deleted")) {
                served.add(records.optJSONObject(i).optInt("id"));
            }
        }
        List<Integer> ids = new ArrayList<>();
        for (PagedCategory category : downloaded.assets) {
            ids.add(category.getId());
        }
        assertTrue(downloaded.successful);
        // More than two full pages of 4, so at least three requests are needed, which exercises
        // the continuation beyond the second page.
        assertTrue(served.size() > 2 * 4);
        // Comparing ordered lists checks that no record is lost or repeated across pages and that
        // the server's order is kept.
        assertEquals(served, ids);
    }
}
