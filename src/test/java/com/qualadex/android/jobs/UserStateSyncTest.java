package com.qualadex.android.jobs;

import static com.qualadex.android.jobs.StudyScreens.rows;
import static com.qualadex.android.jobs.StudyScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.host.Host;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A state recorded in the app goes up to the server and comes back down on a fresh install; a refused token asks
 * for a sign-in.
 */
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

    /** Answers the question of Cardiac care on show right and turns the card; answers its flashcard id. */
    private static long answerACardOfCardiacCare(Host host) {
        StudyScreens.tapNavigation(host, "Questions");
        host.clickText(host.top(), "Fundamentals");
        host.clickText(host.top(), "Cardiac care");
        return StudyScreens.answerCardiacCare(host, "2000") ? 101 : 107;
    }

    @Test
    public void anAnsweredFlashcardIsUploadedAndDownloadedOnAFreshInstall() {
        String[] account = Host.newAccount("Uma");
        Host.onboard(account[0], account[1]);
        Host host = new Host();
        host.signIn(account[0], account[1]);
        host.restart();
        long flashcardId = answerACardOfCardiacCare(host);
        host.click(host.top(), R.id.btn_green);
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

    @Test
    public void aTokenTheServerNoLongerTakesIsDroppedAndTheAppAsksToSignInAgain() throws Exception {
        String[] account = Host.newAccount("Ike");
        Host.onboard(account[0], account[1]);
        Host host = new Host();
        host.signIn(account[0], account[1]);
        host.restart();
        // the password changed on another device: the server gives the account a new token
        String reset = Host.request("POST", "https://accounts.example/api/v3/passwords", Host.auth(account[0], account[1]), null).getString("reset_password_token");
        Host.request("PUT", "https://accounts.example/api/v3/passwords", null, new JSONObject().put("user", new JSONObject().put("reset_password_token", reset).put("password", "new-" + account[1])));

        // the answer saved goes up by the job the app scheduled, which the server refuses
        answerACardOfCardiacCare(host);
        assertTrue(String.valueOf(host.top()), host.top() instanceof UserAccountActivity);
        assertTrue(texts(host).toString(), texts(host).contains(host.top().getString(R.string.ua_message_session_expired_please_sign_back_in)));
        assertNull(AssetHelper.loadUser(host.app, UserHelper.getActiveUser(host.app)).getAuthenticationToken());
    }
}
