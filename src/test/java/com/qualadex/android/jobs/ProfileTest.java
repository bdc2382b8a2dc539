/*
 * Checks the profile screen against an account held on the sync service. One test changes the
 * password and proves that only the new one authenticates. The other changes the phone and
 * haptics, pulls down a server-side exam date change through a manual sync, resets progress on
 * both server and device, and signs out. Both reach the screen through profile(), which needs the
 * account to already exist on the server.
 */
package com.qualadex.android.jobs;

import static com.qualadex.android.jobs.StudyScreens.texts;
import static com.qualadex.android.jobs.StudyScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.view.View;
import android.widget.EditText;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.HapticFeedbackHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.host.Host;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.android.ui.ProfileSectionItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The profile screen and what it changes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class ProfileTest {

    /**
     * account holds the login and password from Host.newAccount. The account is onboarded and
     * signed in, the app is restarted, and the user_account menu item is clicked on the top
     * activity. settle runs the pending work so the returned top() is the profile screen.
     */
    private static Activity profile(Host host, String[] account) {
        Host.onboard(account[0], account[1]);
        host.signIn(account[0], account[1]);
        host.restart();
        shadowOf(host.top()).clickMenuItem(R.id.user_account);
        host.settle();
        return host.top();
    }

    @Test
    public void updatePasswordFromTheProfile() throws Exception {
        String[] account = Host.newAccount("Noor");
        Host host = new Host();
        Activity screen = profile(host, account);
        host.clickText(host.top(), screen.getString(R.string.user_profile_password));
        host.type(host.top(), R.id.password, "new-password-1");
        host.click(host.top(), R.id.action_button);
        assertTrue(texts(host).toString(), texts(host).contains(screen.getString(R.string.ua_message_password_updated)));

        // This has no assertion of its own; the test relies on auth throwing, as the next call
        // shows it does with a 401 message, when sign-in fails.
        Host.auth(account[0], "new-password-1");
        try {
            Host.auth(account[0], account[1]);
            // This AssertionError is outside the IllegalStateException catch, so an old password
            // that still works fails the test.
            throw new AssertionError("the old password still signs in");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("failed: 401"));
        }
    }

    /** Taps the text in the dialog on show, where a finger would land. */
    private static void tapInDialog(Host host, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = Host.findText(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + Host.visibleTexts(dialog.getWindow().getDecorView()));
        }
        // Climbs from the text to its nearest clickable ancestor, since the label itself may not
        // take clicks. If no ancestor is clickable, the click goes to the topmost View reached.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        host.settle();
    }

    @Test
    public void profileChangesPhoneHapticsSyncsResetsProgressAndSignsOut() throws Exception {
        String[] account = Host.newAccount("Rae");
        String[] auth = Host.auth(account[0], account[1]);
        // what the onboarding questionnaire and a study session on another device left on the server
        Host.request("PUT", "https://sync-service.example/api/v3/user_profile", auth, new JSONObject("{\"user_profile\": {\"exam_date\": \"2027-05-01\"}}"));
        // One answer is seeded on the server, so after sign-in the device's table is expected to
        // hold exactly one row.
        Host.request("POST", "https://sync-service.example/api/v3/flashcard_states", auth, new JSONObject("{\"flashcard_states\": [{\"flashcard_id\": 101, \"category_id\": 10, \"flashcard_status_id\": 4, \"correct\": true, \"mobile_created_at\": 1700000000}]}"));
        Host host = new Host();
        DeviceAndViews.online(host);
        Activity screen = profile(host, account);
        List<String> shown = texts(host);
        // The exam date set on the server before sign-in comes down and is shown in
        // month/day/two-digit-year form.
        assertTrue(shown.toString(), shown.containsAll(List.of("Exam date", "05/01/27")));
        assertEquals(1, rows(screen, DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id").size());

        // phone: kept here and on the server
        host.clickText(host.top(), screen.getString(R.string.user_profile_phone, ""));
        Dialog phone = ShadowDialog.getLatestDialog();
        ((EditText) phone.findViewById(R.id.phone)).setText("2025550143");
        tapInDialog(host, screen.getString(R.string.submit));
        // The ten digits typed are stored on the server with a +1 prefix and shown on screen with
        // that prefix and dashes.
        assertEquals("+12025550143", Host.request("GET", "https://sync-service.example/api/v3/user", auth, null).getString("phone"));
        assertTrue(texts(host).toString(), texts(host).contains("Phone: +1 202-555-0143"));

        // haptics off
        boolean haptics = HapticFeedbackHelper.isHapticFeedbackSettingsEnabled(host.app);
        View hapticsItem = Host.findText(screen.getWindow().getDecorView(), screen.getString(R.string.user_profile_haptic_feedback));
        // Walks up from the label to the enclosing ProfileSectionItem to reach its switch. This
        // assumes the label sits inside one; otherwise the cast fails at the window root.
        while (!(hapticsItem instanceof ProfileSectionItem)) {
            hapticsItem = (View) hapticsItem.getParent();
        }
        hapticsItem.findViewById(R.id.section_item_switch).performClick();
        host.settle();
        // The setting was read before the tap, so the check holds whichever default the app starts
        // with.
        assertEquals(!haptics, HapticFeedbackHelper.isHapticFeedbackSettingsEnabled(host.app));

        // sync: the exam date changed on another device comes down, and a content sync is asked for
        Host.request("PUT", "https://sync-service.example/api/v3/user_profile", auth, new JSONObject("{\"user_profile\": {\"exam_date\": \"2027-06-15\"}}"));
        // Tapping Your progress is what brings the changed exam date down and requests the sync
        // checked below.
        host.clickText(host.top(), "Your progress");
        shown = texts(host);
        assertTrue(shown.toString(), shown.contains("06/15/27"));
        ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(SyncUtils.getContentAccount(), Host.AUTHORITY);
        // SYNC_EXTRAS_MANUAL in the recorded extras shows the sync was requested as a
        // user-initiated one.
        assertTrue(sync.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));

        // reset progress: gone from the server and from here
        host.clickText(host.top(), screen.getString(R.string.user_profile_reset_progress));
        tapInDialog(host, screen.getString(android.R.string.yes));
        assertTrue(Host.request("GET", "https://sync-service.example/api/v3/user", auth, null).getLong("last_reset_at") > 0);
        // The reset is checked in three places: a reset time on the user record, no answer records
        // left on the server, and an empty local table.
        assertEquals(0, Host.request("GET", "https://sync-service.example/api/v3/flashcard_states", auth, null).getJSONArray("records").length());
        assertTrue(rows(host.top(), DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id").isEmpty());

        // sign out, back to Welcome
        host.backToHome();
        // The profile is reopened from the home screen before signing out.
        shadowOf(host.top()).clickMenuItem(R.id.user_account);
        host.settle();
        host.clickText(host.top(), screen.getString(R.string.ua_signout));
        // The confirmation dialog uses the same sign-out label as the profile item.
        tapInDialog(host, screen.getString(R.string.ua_signout));
        assertTrue(String.valueOf(host.top()), host.top() instanceof UserAccountActivity);
        assertNotNull(Host.find(host.top().getWindow().getDecorView(), R.id.log_in));
        // After sign-out the locally stored user has no authentication token.
        assertNull(AssetHelper.loadUser(host.app, UserHelper.getActiveUser(host.app)).getAuthenticationToken());
    }
}
