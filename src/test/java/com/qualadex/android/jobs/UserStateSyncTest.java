package com.qualadex.android.jobs;

import static com.qualadex.android.jobs.StudyScreens.rows;
import static com.qualadex.android.jobs.StudyScreens.tap;
import static com.qualadex.android.jobs.StudyScreens.tapId;
import static com.qualadex.android.jobs.StudyScreens.tapRow;
import static com.qualadex.android.jobs.StudyScreens.texts;
import static com.qualadex.android.jobs.StudyScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.host.Host;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** J3: a state recorded in the app goes up to the server and comes back down on a fresh install. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class UserStateSyncTest {

    /** What a fresh install has not got: the app's database and its preferences. */
    private static void wipeAppData(Host host) {
        host.app.getContentResolver().delete(DatabaseContract.BASE_CONTENT_URI, null, null);
        File[] prefs = new File(host.app.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        for (File file : prefs == null ? new File[0] : prefs) {
            host.app.getSharedPreferences(file.getName().replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    private static List<Long> flashcardIds(JSONArray records) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            ids.add(records.optJSONObject(i).optLong("flashcard_id"));
        }
        return ids;
    }

    @Test
    public void anAnsweredFlashcardIsUploadedAndDownloadedOnAFreshInstall() {
        String[] account = Host.newAccount("Uma");
        Host.onboard(account[0], account[1]);
        Host host = new Host();
        host.signIn(account[0], account[1]);
        host.restart();
        StudyScreens.tapNavigation(host, "Questions");
        tap(host, "Fundamentals");
        tap(host, "Cardiac care");
        boolean chamber = texts(host).contains("Which chamber of the heart pumps blood to the body?");
        long flashcardId = chamber ? 101 : 107;
        if (chamber) {
            tapRow(host, "Left ventricle");
        } else {
            type(host, R.id.numeric, "2000");
        }
        tapId(host, R.id.lbl_flip);
        tapId(host, R.id.btn_green);
        Activity screen = host.top();

        // uploaded by the job the app scheduled, and marked synced here
        assertEquals("[flashcard_id=" + flashcardId + " correct=1 synced=1]",
                rows(screen, DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id", "correct", "synced").toString());
        UserAsset user = AssetHelper.loadUser(host.app, UserHelper.getActiveUser(host.app));
        JSONObject held = Host.request("GET", "https://sync-service.example/api/v3/flashcard_states", new String[]{user.getEmail(), user.getAuthenticationToken()}, null);
        assertEquals(List.of(flashcardId), flashcardIds(held.optJSONArray("records")));

        host.leaveApp();
        wipeAppData(host);
        assertTrue(rows(screen, DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id").isEmpty());
        Host fresh = new Host();
        fresh.signIn(account[0], account[1]);
        assertEquals("[flashcard_id=" + flashcardId + " correct=1 synced=1]",
                rows(fresh.top(), DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id", "correct", "synced").toString());
    }

    private static UserAsset savedUser(Host host, String email) {
        UserAsset user = new UserAsset();
        user.setId(Math.abs(email.hashCode()));
        user.setEmail(email);
        user.setAuthenticationToken("expired-" + UUID.randomUUID());
        AssetHelper.saveUser(host.app, user);
        return user;
    }

    @Test
    public void aTokenTheServerRefusesIsDroppedAndASignInAskedForOnlyForTheActiveUser() {
        Host host = new Host();
        List<Intent> asked = new ArrayList<>();
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                asked.add(intent);
            }
        }, new IntentFilter(SyncUtils.SYNC_AUTHENTICATE));
        UserAsset active = savedUser(host, Host.newAccount("Ike")[0]);
        UserAsset other = savedUser(host, Host.newAccount("Eve")[0]);
        UserHelper.setActiveUser(host.app, active.getId());

        SyncUtils.uploadStatesNetworkRequest(host.app, other);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asked.isEmpty());
        assertEquals(other.getAuthenticationToken(), AssetHelper.loadUser(host.app, other.getId()).getAuthenticationToken());

        SyncUtils.uploadStatesNetworkRequest(host.app, active);
        shadowOf(Looper.getMainLooper()).idle();
        // each upload refused asks (they run side by side); the screens skip a request while one is open
        assertFalse(asked.isEmpty());
        for (Intent intent : asked) {
            assertEquals(100, intent.getIntExtra("key_user_action", 0));
        }
        assertNull(AssetHelper.loadUser(host.app, active.getId()).getAuthenticationToken());
    }
}
