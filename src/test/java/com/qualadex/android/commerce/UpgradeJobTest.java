package com.qualadex.android.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;


import com.qualadex.android.AssetHelper;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.TieredSubscriptionActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.host.Host;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The upgrade and subscription screens open from the toolbar, the upgrade item and a locked item, show the seed's
 * plans, and buying ends unpaid (Google Play can't be reached, so no price ever comes); a receipt left on the server,
 * as a purchase on the web leaves one, unlocks the paid plan after the next sync.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class UpgradeJobTest {

    /**
     * The test runs as one story: each step starts from the screen and the receipts the step
     * before it left.
     */
    @Test
    public void upgradeScreensOpenAndBuyingEndsUnpaidUntilAReceiptArrives() {
        Host host = new Host();
        Activity home = host.signedInHome("Uma");

        // The toolbar of a study screen: the preferred plan's screen waits for Google Play's price; its button says the
        // plan is not available.
        host.clickText(host.top(), "Quizzes");
        Activity quizzes = host.top();
        toolbarItem(host, quizzes, R.id.action_upgrade);
        Activity upgrade = host.top();
        // The screen is passed as the message, so a failure names the screen that opened instead.
        assertTrue(String.valueOf(upgrade), upgrade instanceof UpgradeActivity);
        TextView start = upgrade.findViewById(R.id.start_btn);
        assertEquals("Not available", start.getText().toString());
        // Until Google Play answers with a price, the preferred plan's button stays disabled.
        assertFalse(start.isEnabled());
        host.click(upgrade, R.id.start_btn);
        // The disabled button takes no action, so the upgrade screen stays on top.
        assertTrue(host.top() instanceof UpgradeActivity);

        // More options: the tiered screen lists the seed's plan above the free one, and it can't be bought either.
        host.clickText(host.top(), "More options");
        Activity tiers = host.top();
        assertTrue(String.valueOf(tiers), tiers instanceof TieredSubscriptionActivity);
        View plan = Host.find(tiers.getWindow().getDecorView(), R.id.button);
        View page = plan;
        // Climbs to the nearest ancestor that has a content description, which is the plan's page
        // in the tier list. The loop assumes such an ancestor exists.
        while (page.getContentDescription() == null) {
            page = (View) page.getParent();
        }
        // The description begins with 2, which is the purchase order id the web receipt below is
        // posted for.
        assertEquals("2:Premium monthly", page.getContentDescription().toString());
        assertEquals("Not available", ((TextView) plan).getText().toString());
        plan.performClick();
        host.settle();
        // Tapping a plan with no price stores no receipt, so only the free one from onboarding
        // remains.
        assertUnpaid(host);
        host.click(tiers, R.id.close);
        host.back();
        assertEquals(quizzes, host.top());
        host.back();

        // A locked item (a learning module only the paid plan holds), and the upgrade item, open the upgrade screen too.
        host.clickText(host.top(), "Learning modules");
        host.clickText(host.top(), "Cardiac essentials");
        assertTrue(String.valueOf(host.top()), host.top() instanceof UpgradeActivity);
        host.back();
        host.back();
        assertTrue(String.valueOf(host.top()), host.top() instanceof HomeWidgetActivity);
        // This is the first navigation item loaded under "upgrade", opened the way the navigation
        // drawer opens it.
        FragmentFactory.setFragment(home, AssetHelper.loadNavigationItems(home, "upgrade").get(0));
        host.settle();
        assertTrue(String.valueOf(host.top()), host.top() instanceof UpgradeActivity);
        host.back();
        assertUnpaid(host);

        // A receipt bought on the web for this account: after the next start's sync the paid plan is owned.
        UserAsset user = AssetHelper.loadUser(home, UserHelper.getActiveUser(home));
        long now = System.currentTimeMillis();
        // Starts one minute ago (now minus 60,000 ms) and ends in 30 days (2,592,000,000 ms), so
        // the receipt is active at the next sync. Trial mode is off.
        postReceipt(new String[]{user.getEmail(), user.getAuthenticationToken()}, UUID.randomUUID().toString(), 2, false, now - 60_000, now + TimeUnit.DAYS.toMillis(30));
        // (The start's sync stores the receipt after the plans the user owns were cached, so that cache is rebuilt on the
        // start after it, as for the first sign-in.)
        host.restart();
        host.restart();
        assertTrue(UserHelper.isPaidUser(host.top()));
        host.clickText(host.top(), "Learning modules");
        host.clickText(host.top(), "Cardiac essentials");
        // With the paid plan owned, the locked module now opens its own screen instead of the
        // upgrade screen.
        assertFalse(String.valueOf(host.top()), host.top() instanceof UpgradeActivity);
    }

    /** Taps an item of the screen's toolbar menu (the overflow's items included), as a person would. */
    static void toolbarItem(Host host, Activity screen, int id) {
        // A new menu is filled by the screen itself, so the result depends on the screen's own
        // visibility rules at this moment.
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        StringBuilder items = new StringBuilder(screen.getClass().getSimpleName());
        for (int i = 0; i < menu.size(); i++) items.append(", ").append(menu.getItem(i).getTitle());
        // If the item is missing or hidden, the failure lists the screen's class and every item
        // title.
        assertTrue(items.toString(), menu.findItem(id) != null && menu.findItem(id).isVisible());
        screen.onOptionsItemSelected(menu.findItem(id));
        host.settle();
    }

    /** Leaves a receipt on the server for the account, as a purchase made elsewhere (the web) does. */
    static void postReceipt(String[] auth, String platformReceipt, int purchaseOrderId, boolean trial, long startsAt, long expiresAt) {
        try {
            Host.request("POST", "https://sync-service.example/api/v3/purchase_receipts", auth, new JSONObject().put("purchase_receipts", new JSONArray().put(new JSONObject()
                    .put("purchase_order_id", purchaseOrderId).put("platform", "web").put("platform_receipt", platformReceipt)
                    .put("payment_method", "credit_card").put("purchased_at", startsAt).put("trial_mode", trial)
                    .put("starts_at", startsAt).put("expires_at", expiresAt))));
        } catch (JSONException e) {
            // put throws JSONException only on invalid values, such as NaN, so the exception is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** Only the free plan's receipt is kept, and the user is not paying. */
    private static void assertUnpaid(Host host) {
        List<String> receipts = new ArrayList<>();
        // Only the purchase_order_id column is read, and a null cursor counts as no receipts.
        try (android.database.Cursor cursor = host.app.getContentResolver().query(DatabaseContract.PurchaseReceipts.CONTENT_URI, new String[]{"purchase_order_id"}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                receipts.add(cursor.getString(0));
            }
        }
        // Exactly one receipt must exist: id 1, the free purchase order that Host.onboard posts.
        assertEquals("[1]", receipts.toString());
        assertFalse(UserHelper.isPaidUser(host.app));
    }
}
