/*
 * Runs under the SDK's application class and taps "log in" on the Welcome screen. It then waits
 * until that event shows up in Localytics' tagged events, Firebase Analytics' logged events and
 * the Crashlytics log. After that it finishes every activity to end the session. Next it reads the
 * SDK's device id from the SDK's local database and polls the SDK server's events endpoint for the
 * event name. A separate test pins down how getFirebaseEventValidValue trims, replaces and
 * truncates names and values.
 */
package com.qualadex.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fentetec.mobile.sdk.FreshSdkApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.localytics.androidx.Localytics;
import com.qualadex.android.R;
import com.qualadex.android.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = FreshSdkApp.class)
public class AnalyticsTest {

    /** The names of the custom events the Fentetec server stored for this device. */
    private static List<String> fentetecEvents(String deviceId) throws Exception {
        List<String> names = new ArrayList<>();
        // The response nests its events two levels deep: a top-level "events" array of posts, each
        // holding its own "events" array. The names from every post are collected into one flat
        // list.
        try (InputStream in = new URL("https://devices.mobile-sdk.example/v7/devices/" + deviceId + "/events.json").openStream()) {
            JSONArray posts = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("events");
            for (int p = 0; p < posts.length(); p++) {
                JSONArray events = posts.getJSONObject(p).getJSONArray("events");
                for (int e = 0; e < events.length(); e++) {
                    names.add(events.getJSONObject(e).getString("name"));
                }
            }
        }
        return names;
    }

    private static String deviceId(Host host) {
        // Reads the SDK's own database read-only. The first device_id row is returned, or null
        // when the device table is empty.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(host.app.getDatabasePath("st_sdk_db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT device_id FROM device", null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Polls for up to 40 seconds, settling the host between checks, and throws an AssertionError
     * on timeout. The condition is tested before the deadline, so a condition that is already true
     * passes at once.
     */
    private static void waitFor(Host host, String what, java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 40_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            host.settle();
        }
    }

    @Test
    public void anEventTrackedOnWelcomeReachesEachAnalyticsTarget() throws Exception {
        Host host = new Host();
        Activity welcome = host.launchApp();
        host.click(welcome, R.id.log_in);
        String event = host.app.getString(R.string.event_tapped_i_have_account_from_welcome);

        waitFor(host, "the event in the stand-ins", () -> Localytics.getTaggedEvents().contains(event));
        // Firebase receives the underscored form of the event name, as the truncation test below
        // shows for names with spaces.
        assertTrue(FirebaseAnalytics.getInstance(host.app).getLoggedEvents().contains("Tapped_I_Have_Account_From_Welcome"));
        assertTrue(FirebaseCrashlytics.getInstance().getLog().contains(event));

        // the SDK sends its events when the session ends: the person leaves the app
        for (int i = 0; i < 10 && host.top() != null; i++) {
            host.top().finish();
            host.settle();
        }
        // The id is read once, after the session ends; if it is null, the wait below can only time
        // out.
        String deviceId = deviceId(host);
        waitFor(host, "the event on the Fentetec server", () -> {
            try {
                return deviceId != null && fentetecEvents(deviceId).contains(event);
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so network or JSON failures are
                // rethrown as assertion errors and end the wait.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void firebaseNamesAndValuesAreCutToWhatFirebaseAccepts() {
        // Names are trimmed and spaces, hyphens and dots become underscores. With true, names are
        // cut to 40 characters; with false, values are cut to 100, so the 220-character repeat
        // gives 100. Short values pass through unchanged and null stays null.
        assertEquals("Opened_App_Shortcut", Analytics.getFirebaseEventValidValue(" Opened App Shortcut ", true));
        assertEquals("a_b_c", Analytics.getFirebaseEventValidValue("a-b.c", true));
        assertEquals(40, Analytics.getFirebaseEventValidValue("x".repeat(60), true).length());
        assertEquals(100, Analytics.getFirebaseEventValidValue("Some value ".repeat(20), false).length());
        assertEquals("Some value", Analytics.getFirebaseEventValidValue("Some value", false));
        assertEquals(null, Analytics.getFirebaseEventValidValue(null, true));
    }
}
