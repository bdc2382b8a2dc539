/*
 * Two Robolectric tests drive the app through Host to check that timed upgrade offers show as
 * countdown banners on the home screen and vanish when their window closes. Each test sets an
 * Apptimize variable's default to a JSON config before building Host, and the After method clears
 * both so later tests see no offer. Time moves on two clocks: Thread.sleep advances the real clock
 * the app reads for a window's start, and ShadowLooper.idleFor advances the looper clock that
 * ticks the countdowns. Helpers read and click the latest dialog and answer the question on show
 * from the answers table.
 */
package com.qualadex.android.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.host.Host;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

/**
 * The challenge offer and the welcome offer, each turned on by its Apptimize config, count down on the home
 * screen within their windows and leave it when they end. (The app reads the real clock for the windows' starts;
 * the countdowns run on the looper's clock, which the test moves on.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class OfferWindowsJobTest {

    /**
     * Runs after each test, pass or fail, so a config set here never leaks into another test
     * class.
     */
    @After
    public void noOffers() {
        Host.setApptimizeVariable("CHALLENGE_CONFIG", null);
        Host.setApptimizeVariable("WELCOME_OFFER_UPGRADE_SCREEN_CONFIG", null);
    }

    @Test
    public void aWonChallengeOffersItsDiscountForTenMinutes() throws Exception {
        Host.setApptimizeVariable("CHALLENGE_CONFIG", "{\"purchase_order_id\":2,\"category_type_id\":2,\"questions\":1,\"minutes\":5,"
                + "\"offerPercentage\":\"50%\",\"regularPrice\":\"$20\",\"promoPrice\":\"$10\"}");
        Host host = new Host();
        Activity home = host.signedInHome("Chad");
        // A minute after the start's sync the person opens a screen and comes back home: the challenge is offered.
        UserAsset user = AssetHelper.loadUser(home, UserHelper.getActiveUser(home));
        // The sync time is in seconds, hence the 1000 factor; for example, a sync at t seconds
        // with now at t*1000+20_000 ms sleeps 41_000 ms, and max keeps a past moment at zero.
        Thread.sleep(Math.max(0, SyncUtils.getLastUpdateAtForUserStates(home, user, UserAsset.class) * 1000 + 61_000 - System.currentTimeMillis()));
        // Opening a screen and coming back is what triggers the offer check on return home.
        host.clickText(host.top(), "Quizzes");
        host.back();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Answer 1 questions correctly in 5 minutes to win a discount."));
        clickInDialog(host, R.id.button_positive);
        assertTrue(String.valueOf(host.top()), host.top() instanceof ViewPagerActivity);

        // Winning the one-question, five-minute challenge returns to home with the result dialog.
        answerRight(host);
        assertTrue(String.valueOf(host.top()), host.top() instanceof HomeWidgetActivity);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("You won 50% off!"));
        clickInDialog(host, R.id.button_neutral);
        View banner = host.top().findViewById(R.id.challenge_upgrade_countdown);
        // Just after the win the ten-minute countdown reads 09:50 to 09:59, the seconds spent in
        // the test so far.
        assertTrue(Host.visibleTexts(banner).toString(), String.join("", Host.visibleTexts(banner)).matches("09:5\\d left to claim 50% off"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        // Four looper minutes later it reads 05:5x.
        assertTrue(Host.visibleTexts(banner).toString(), String.join("", Host.visibleTexts(banner)).matches("05:5\\d left to claim 50% off"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        // Six more minutes make ten in all: the window is over and the banner shows no text.
        assertEquals(List.of(), Host.visibleTexts(banner));
    }

    @Test
    public void theWelcomeOfferCountsDownItsHoursFromSignUp() throws Exception {
        Host.setApptimizeVariable("WELCOME_OFFER_UPGRADE_SCREEN_CONFIG", "{\"purchase_order_id\":2,\"hours\":1,\"bannerText\":\"Welcome offer: {{countdown}} left\"}");
        Host host = new Host();
        Activity screen = host.launchApp();
        host.click(screen, R.id.sign_up);
        screen = host.top();
        // A random part keeps each run's account new on the server.
        String email = "wes-" + UUID.randomUUID() + "@example.com";
        host.type(screen, R.id.first_name, "Wes");
        host.type(screen, R.id.email, email);
        host.type(screen, R.id.password, "password-1");
        host.click(screen, R.id.create_account);
        // The new account's onboarding questionnaire opens: the person leaves it and the app, and answers it on another
        // device, which gives the account its free plan; the next start has it.
        host.back();
        // Pressing back on the questionnaire asks for confirmation; Exit app ends it.
        Host.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Exit app").performClick();
        Host.onboard(email, "password-1");
        Activity home = host.restart();

        View banner = home.findViewById(R.id.welcome_offer_upgrade_countdown);
        // With hours set to 1 the banner starts under an hour, 00:5x:xx, filled into the
        // bannerText template.
        assertTrue(Host.visibleTexts(banner).toString(), String.join("", Host.visibleTexts(banner)).matches("Welcome offer: 00:5\\d:\\d\\d left"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertTrue(Host.visibleTexts(banner).toString(), String.join("", Host.visibleTexts(banner)).matches("Welcome offer: 00:2\\d:\\d\\d left"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        // After sixty looper minutes the hour is spent and the banner is empty.
        assertEquals(List.of(), Host.visibleTexts(banner));
    }

    /** Picks the right answers of the question on show, as the content has them, and submits it. */
    private static void answerRight(Host host) throws JSONException {
        ViewPager2 pager = host.top().findViewById(R.id.view_pager);
        // ViewPager2's first child is its inner RecyclerView; the holder at the current item is
        // the page on show.
        View page = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
        try (Cursor answers = host.app.getContentResolver().query(DatabaseContract.Answers.CONTENT_URI, new String[]{"text", "correct"}, null, null, null)) {
            while (answers.moveToNext()) {
                // Only rows with correct equal to 1 are picked; the others are skipped.
                if (answers.getInt(1) != 1) {
                    continue;
                }
                View row = Host.findText(page, answers.getString(0));
                // Climbs from the text to the row that is a direct child of a RecyclerView, since
                // that row takes the tap.
                while (row != null && !(row.getParent() instanceof RecyclerView)) {
                    row = (View) row.getParent();
                }
                // With no row showing the text, a JSON answer holding a numeric value is typed
                // into the numeric field instead.
                if (row != null) {
                    row.performClick();
                    host.settle();
                } else if (answers.getString(0).startsWith("{\"numeric\"") && Host.find(page, R.id.numeric) != null) {
                    ((TextView) Host.find(page, R.id.numeric)).setText(new JSONObject(answers.getString(0)).getString("numeric"));
                    host.settle();
                }
            }
        }
        // Tapping lbl_flip submits the answers picked above.
        Host.find(page, R.id.lbl_flip).performClick();
        host.settle();
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing or dismissed dialog yields an empty list, so a contains check fails with its
        // message rather than throwing.
        return dialog == null || !dialog.isShowing() ? List.of() : Host.visibleTexts(dialog.getWindow().getDecorView());
    }

    private static void clickInDialog(Host host, int id) {
        // Assumes a dialog is showing; settle then lets the app react to the click.
        Host.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id).performClick();
        host.settle();
    }
}
