package com.qualadex.android.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.host.Host;
import com.qualadex.android.jobs.StudyScreens;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The home's trial banner counts down from the trial receipt's dates and says the access expired after them; a free
 * account's answers use up its credits, after which its questions stop. (The welcome offer's window and the credits'
 * rules are in CommerceRulesTest; the challenge and welcome offers on screen in OfferWindowsJobTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class OffersAndCreditsTest {
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    @Test
    public void theTrialBannerCountsDownFromTheReceiptsDatesAndShowsExpiredAfterThem() throws JSONException {
        Host host = new Host();
        String[] account = Host.newAccount("Tia");
        Host.onboard(account[0], account[1]);
        String[] auth = Host.auth(account[0], account[1]);
        String trial = UUID.randomUUID().toString();
        // The trial started an hour ago and ends 50 hours after its start, leaving 49 hours.
        long startsAt = System.currentTimeMillis() - HOUR;
        UpgradeJobTest.postReceipt(auth, trial, 2, true, startsAt, startsAt + 49 * HOUR + HOUR);

        host.signIn(account[0], account[1]);
        Activity home = host.restart();
        assertEquals(UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE, UserHelper.getUpgradeStatus(home).status);
        assertEquals(View.VISIBLE, home.findViewById(R.id.trial_banner).getVisibility());
        // 49 hours left reads as 3 days, and 25 hours after one looper day reads as 2, so a
        // partial day counts as a whole one.
        assertTrue(texts(home).toString(), texts(home).contains("3 days remain of full free access"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        assertTrue(texts(home).toString(), texts(home).contains("2 days remain of full free access"));

        // The trial ended early on the server (the same receipt, now expired): after the next sync the banner says so.
        UpgradeJobTest.postReceipt(auth, trial, 2, true, startsAt, System.currentTimeMillis() - 60_000);
        host.restart();
        // home is taken from the second restart, the screen whose status and banner are checked.
        home = host.restart();
        assertEquals(UserHelper.UpgradeStatus.Status.TRIAL_EXPIRED, UserHelper.getUpgradeStatus(home).status);
        assertEquals(View.VISIBLE, home.findViewById(R.id.trial_banner).getVisibility());
        assertTrue(texts(home).toString(), texts(home).contains("Your full access has expired."));
    }

    @Test
    public void aFreeAccountsAnswersUseUpItsCreditsAndThenItsQuestionsStop() {
        Host host = new Host();
        host.signedInHome("Cy");
        // The app's two free questions a cycle, used on the two of Cardiac care.
        questions(host);
        host.clickText(host.top(), "Fundamentals");
        host.clickText(host.top(), "Cardiac care");
        // Two credits show before any answer; the two answers below use both.
        assertEquals("2", ((TextView) host.top().findViewById(R.id.credit_number)).getText().toString());
        for (int i = 0; i < 2; i++) {
            StudyScreens.answerCardiacCare(host, "2000");
            host.click(host.top(), R.id.btn_green);
        }
        // Out of credits, the questions outside the free plan (open while credits were left) stop at the upgrade screen.
        questions(host);
        host.clickText(host.top(), "Next-generation question types");
        assertTrue(String.valueOf(host.top()), host.top() instanceof UpgradeActivity);
    }

    /** Taps Questions, the second item of the bottom navigation (its label shows only when selected). */
    private static void questions(Host host) {
        BottomNavigationView navigation = host.top().findViewById(R.id.bottom_navigation);
        // The item is found by its menu item id, since its label is not shown while unselected.
        navigation.findViewById(navigation.getMenu().getItem(1).getItemId()).performClick();
        host.settle();
    }

    private static List<String> texts(Activity screen) {
        return Host.visibleTexts(screen.getWindow().getDecorView());
    }
}
