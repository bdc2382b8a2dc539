package com.qualadex.android.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.host.Host;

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
 * J33: the home's trial banner counts down from the trial receipt's dates and says the access expired after them.
 * (The welcome offer's window and the free-question credits are in CommerceRulesTest; the challenge and welcome offers
 * on screen in OfferWindowsJobTest.)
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
        long startsAt = System.currentTimeMillis() - HOUR;
        UpgradeJobTest.postReceipt(auth, trial, 2, true, startsAt, startsAt + 49 * HOUR + HOUR);

        host.signIn(account[0], account[1]);
        Activity home = host.restart();
        assertEquals(UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE, UserHelper.getUpgradeStatus(home).status);
        assertEquals(View.VISIBLE, home.findViewById(R.id.trial_banner).getVisibility());
        assertTrue(texts(home).toString(), texts(home).contains("3 days remain of full free access"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        assertTrue(texts(home).toString(), texts(home).contains("2 days remain of full free access"));

        // The trial ended early on the server (the same receipt, now expired): after the next sync the banner says so.
        UpgradeJobTest.postReceipt(auth, trial, 2, true, startsAt, System.currentTimeMillis() - 60_000);
        host.restart();
        home = host.restart();
        assertEquals(UserHelper.UpgradeStatus.Status.TRIAL_EXPIRED, UserHelper.getUpgradeStatus(home).status);
        assertEquals(View.VISIBLE, home.findViewById(R.id.trial_banner).getVisibility());
        assertTrue(texts(home).toString(), texts(home).contains("Your full access has expired."));
    }

    private static List<String> texts(Activity screen) {
        return Host.visibleTexts(screen.getWindow().getDecorView());
    }
}
