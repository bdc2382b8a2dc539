/*
 * Checks the commerce rules directly against the app's database, without signing in. Before each
 * test, an app row, a free and a premium plan, their categories, a student user and an open-ended
 * free-plan receipt are inserted through the same insert helper. Each test then adds or ages
 * receipts, or edits user columns, and asks the helpers for status, ownership, credits, add-on
 * buttons or the welcome offer. PurchaseOrderHelper caches purchase data, so the status(), paid()
 * and data() helpers call recreate() before reading. Receipt times are epoch milliseconds, while
 * the user's credits_reset_at is in seconds.
 */
package com.qualadex.android.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.qualadex.android.CatalogHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.WelcomeOfferUpgradeScreenHelper;
import com.qualadex.android.host.Host;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.provider.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * The rules the commerce jobs rest on, over the app's own database as a sync leaves it, without signing in:
 * when a receipt is active, the upgrade status, the ids a user owns, the free-question credits, the add-on and
 * welcome-offer windows.
 */
@RunWith(RobolectricTestRunner.class)
public class CommerceRulesTest {
    /**
     * Id of the seeded user, which is also set as the active user; receipts and credit updates
     * refer to it.
     */
    private static final int USER = 7;
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private final Application app = RuntimeEnvironment.getApplication();
    private SQLiteDatabase db;
    private long now;

    /**
     * The seed's app (a Subscription app granting 10 free questions a day), its free and premium plans, and a student.
     */
    @Before
    public void synced() {
        new Host(); // a new process: none of the app's singletons from an earlier test in this JVM
        // The fixed "now" every receipt, expiry and reset time in the tests is offset from, so the
        // checks do not drift during a test.
        now = System.currentTimeMillis();
        db = new DatabaseHelper(app).getWritableDatabase();
        // The app row sets a one-day credit cycle worth 10 credits; the credit test expects these
        // as the total and as the amount renewed each cycle.
        insert("app", "id", 965029986, "purchase_order_type_id", 1, "rate_limiting_cycle_day", 1, "rate_limiting_cycle_credits", 10);
        insert("purchase_order_types", "id", 1, "name", "Subscription");
        insert("purchase_orders", "id", 1, "name", "Free plan", "is_free", 1, "purchase_order_type_id", 1, "show_on_mobile", 1, "user_classification", "student", "sort_order", 1);
        // The premium plan has parent_id 1 (the free plan) and owns category 11, while the free
        // plan owns category 10.
        insert("purchase_orders", "id", 2, "name", "Premium monthly", "is_free", 0, "purchase_order_type_id", 1, "show_on_mobile", 1, "user_classification", "student", "sort_order", 2,
                "google_product_id", "premium_monthly", "parent_id", 1);
        insert("purchase_orders_categories", "purchase_order_id", 1, "category_id", 10);
        insert("purchase_orders_categories", "purchase_order_id", 2, "category_id", 11);
        // The user starts with 2 of the 10 credits and a reset time of now, so no renewal is due
        // at the start.
        insert("user", "id", USER, "email", "rules@example.com", "classification", "student", "rate_limiting_enabled", 1, "current_credits", 2,
                "credits_reset_at", TimeUnit.MILLISECONDS.toSeconds(now));
        UserHelper.setActiveUser(app, USER);
        // An open-ended receipt for the free plan; expires_at 0 means it never expires. Its
        // category 10 is therefore owned as free.
        receipt(1, false, 0, 0);
    }

    @After
    public void close() {
        // Closes the writable handle so the next test's setup opens a fresh one.
        db.close();
    }

    @Test
    public void aReceiptIsActiveAfterItStartsAndBeforeItExpiresOrForeverWithoutAnExpiry() {
        PurchaseReceiptAsset receipt = new PurchaseReceiptAsset();
        receipt.setStartsAt(1000);
        receipt.setExpiresAt(2000);
        // Both bounds are exclusive: with starts_at 1000 and expires_at 2000, times 1001 to 1999
        // are active, and 1000 and 2000 are not. An expiry of 0 keeps the receipt active even at
        // Long.MAX_VALUE.
        assertFalse(UserHelper.isPurchaseReceiptActive(receipt, 1000));
        assertTrue(UserHelper.isPurchaseReceiptActive(receipt, 1001));
        assertTrue(UserHelper.isPurchaseReceiptActive(receipt, 1999));
        assertFalse(UserHelper.isPurchaseReceiptActive(receipt, 2000));
        receipt.setExpiresAt(0);
        assertTrue(UserHelper.isPurchaseReceiptActive(receipt, Long.MAX_VALUE));
    }

    @Test
    public void theUpgradeStatusFollowsTheReceipts() {
        // With only the free-plan receipt, an upgrade is still on offer.
        assertEquals(UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE, status());
        assertFalse(paid());

        long trial = receipt(2, true, now - DAY, now + DAY);
        assertEquals(UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE, status());
        assertFalse("a trial is not paying", paid());

        // Expiring the trial moves the status to TRIAL_EXPIRED.
        expire(trial);
        assertEquals(UserHelper.UpgradeStatus.Status.TRIAL_EXPIRED, status());

        // An active paid receipt for the premium plan means no upgrade is offered and the user
        // counts as paid.
        long paid = receipt(2, false, now - DAY, now + 30 * DAY);
        assertEquals(UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE, status());
        assertTrue(paid());

        expire(paid);
        // After the paid receipt expires, the expired trial receipt still drives the status, which
        // goes back to TRIAL_EXPIRED rather than UPGRADE_AVAILABLE.
        assertEquals(UserHelper.UpgradeStatus.Status.TRIAL_EXPIRED, status());
        assertFalse(paid());
    }

    @Test
    public void onlyActiveReceiptsOwnTheirPlansCategories() {
        PurchaseOrderHelper.Data data = data();
        // Only the free plan's category 10 is owned from the setup receipt; nothing is owned as
        // purchased.
        assertEquals("[10]", data.ownedFreeCategoryIds.toString());
        assertTrue(data.ownedPurchasedCategoryIds.isEmpty());

        // The premium receipt starts a day from now, so its category is not owned until starts_at
        // is moved back a day below.
        long premium = receipt(2, false, now + DAY, 0);
        assertTrue("not started yet", data().ownedPurchasedCategoryIds.isEmpty());
        db.execSQL("UPDATE purchase_receipts SET starts_at=? WHERE _id=?", new Object[]{now - DAY, premium});
        assertEquals("[11]", data().ownedPurchasedCategoryIds.toString());
        expire(premium);
        assertTrue("expired", data().ownedPurchasedCategoryIds.isEmpty());
    }

    @Test
    public void creditsCountDownForQuestionsNotPurchasedLockAtZeroAndRenewEachCycle() {
        RateLimitHelper credits = RateLimitHelper.getInstance(app);
        PurchaseOrderHelper helper = PurchaseOrderHelper.getInstance(app);
        // Reloads the helper's purchase data so it reflects this test's database.
        helper.recreate();
        // The total comes from the app row's 10 credits, and the current count from the user row's
        // 2.
        assertEquals(10, credits.getTotalCredits());
        assertEquals(2, credits.getCurrentCredits());
        assertTrue(helper.isFlashcardIdPurchased(app, 101));

        // Category 10 belongs only to the free plan, so each answer costs one credit: 2 goes to 1,
        // then to 0.
        credits.questionAnswered(10, 101, "flashcard_categories");
        assertEquals(1, credits.getCurrentCredits());
        credits.questionAnswered(10, 102, "flashcard_categories");
        assertEquals(0, credits.getCurrentCredits());
        assertFalse(credits.hasRemainingCredits());
        // With no credits left, even a free-category flashcard that counted as purchased before is
        // locked.
        assertFalse("locked at zero", helper.isFlashcardIdPurchased(app, 101));
        // A further answer at zero leaves the count at 0 instead of going negative.
        credits.questionAnswered(10, 103, "flashcard_categories");
        assertEquals(0, credits.getCurrentCredits());

        // A question of a purchased plan's category uses no credit.
        receipt(2, false, now - DAY, 0);
        // Reloads purchase data after the premium receipt is added, so category 11 counts as
        // purchased.
        helper.recreate();
        db.execSQL("UPDATE user SET current_credits=1 WHERE id=?", new Object[]{USER});
        // With current_credits set to 1, an answer in purchased category 11 leaves the count at 1.
        credits.questionAnswered(11, 110, "flashcard_categories");
        assertEquals(1, credits.getCurrentCredits());

        // The next cycle (a day after the last reset) grants the app's credits again.
        db.execSQL("UPDATE user SET current_credits=0, credits_reset_at=? WHERE id=?", new Object[]{TimeUnit.MILLISECONDS.toSeconds(now - DAY) - 1, USER});
        // The reset time is one second more than a day before now, so reading the count starts a
        // new cycle and returns the app's 10 credits, even though the column was set to 0.
        assertEquals(10, credits.getCurrentCredits());
    }

    @Test
    public void anAddOnIsOwnedOpenOrDisabledOnlyWithinItsReceiptsDates() {
        CatalogPageAsset page = new CatalogPageAsset();
        page.setPurchaseEnabled(true);
        // A page with purchasing enabled but no receipt expiry set is neither owned, nor open, nor
        // offered for disabling.
        assertFalse(CatalogHelper.isCatalogPurchased(page, now));
        assertFalse(CatalogHelper.displayActionButtonAsOpenButton(page, now));
        assertFalse(CatalogHelper.displayActionButtonAsDisableButton(page, now));

        // Added for free (the catalog questionnaire's receipt): open, or disable it.
        page.setPurchaseReceiptExpiresAtFree(0L);
        // A free receipt with expiry 0 never ends, so the page shows both Open and Disable.
        assertTrue(CatalogHelper.displayActionButtonAsOpenButton(page, now));
        assertTrue(CatalogHelper.displayActionButtonAsDisableButton(page, now));
        // A free expiry one millisecond before now counts as ended, so neither button is shown.
        page.setPurchaseReceiptExpiresAtFree(now - 1);
        assertFalse("disabled: its receipt expired", CatalogHelper.displayActionButtonAsOpenButton(page, now));
        assertFalse(CatalogHelper.displayActionButtonAsDisableButton(page, now));

        // Paid: owned until it expires, and never offered for disabling.
        page.setPurchaseReceiptExpiresAtPaid(now + DAY);
        // The paid expiry counts even though the free expiry set above has already passed. At now
        // + DAY the paid receipt is no longer owned, because expiry is exclusive as in the receipt
        // test.
        assertTrue(CatalogHelper.isCatalogPurchased(page, now));
        assertTrue(CatalogHelper.displayActionButtonAsOpenButton(page, now));
        // A paid add-on is never offered for disabling, even while it is open.
        assertFalse(CatalogHelper.displayActionButtonAsDisableButton(page, now));
        assertFalse(CatalogHelper.isCatalogPurchased(page, now + DAY));
        assertFalse(CatalogHelper.displayActionButtonAsOpenButton(page, now + DAY));
    }

    @Test
    public void theWelcomeOfferShowsWithinItsHoursUnlessItsPlanIsBought() {
        WelcomeOfferUpgradeScreenHelper.Config offer = new WelcomeOfferUpgradeScreenHelper.Config();
        offer.purchase_order_id = 2;
        offer.hours = 24;
        // With no start time recorded, no offer config is returned.
        assertNull("not started", WelcomeOfferUpgradeScreenHelper.displayWelcomeOfferUpgradeScreenConfig(app, offer, USER));

        WelcomeOfferUpgradeScreenHelper.setWelcomeOfferStartTime(app, now - TimeUnit.HOURS.toMillis(23));
        // 23 hours into a 24-hour window, the same config is returned. One second past 24 hours,
        // it is not.
        assertEquals(offer, WelcomeOfferUpgradeScreenHelper.displayWelcomeOfferUpgradeScreenConfig(app, offer, USER));
        WelcomeOfferUpgradeScreenHelper.setWelcomeOfferStartTime(app, now - TimeUnit.HOURS.toMillis(24) - 1000);
        assertNull("after its hours", WelcomeOfferUpgradeScreenHelper.displayWelcomeOfferUpgradeScreenConfig(app, offer, USER));

        WelcomeOfferUpgradeScreenHelper.setWelcomeOfferStartTime(app, now);
        // The offer has only just started, but an active receipt for its plan, purchase order 2,
        // suppresses it.
        receipt(2, false, now - DAY, 0);
        assertNull("its plan is bought", WelcomeOfferUpgradeScreenHelper.displayWelcomeOfferUpgradeScreenConfig(app, offer, USER));
    }

    private UserHelper.UpgradeStatus.Status status() {
        return UserHelper.getUpgradeStatus(app).status;
    }

    private boolean paid() {
        // Reloads purchase data first, because isPaidUser would otherwise read what the helper
        // cached before the receipt changes.
        PurchaseOrderHelper.getInstance(app).recreate();
        return UserHelper.isPaidUser(app);
    }

    private PurchaseOrderHelper.Data data() {
        // Same reload as in paid(), so each call sees receipts added or expired since the last
        // one.
        PurchaseOrderHelper.getInstance(app).recreate();
        return PurchaseOrderHelper.getInstance(app).getPurchaseData();
    }

    private long receipt(int purchaseOrderId, boolean trial, long startsAt, long expiresAt) {
        // Each receipt is marked synced, with a platform_receipt made unique by System.nanoTime(),
        // and purchased_at equal to startsAt. The returned row id is what expire() and the
        // starts_at update match against _id.
        return insert("purchase_receipts", "user_id", USER, "synced", 1, "purchase_order_id", purchaseOrderId, "platform", "android",
                "platform_receipt", "receipt-" + System.nanoTime(), "purchased_at", startsAt, "trial_mode", trial ? 1 : 0, "starts_at", startsAt, "expires_at", expiresAt);
    }

    private void expire(long receipt) {
        // Sets expires_at to one millisecond before the fixed now, which the exclusive expiry
        // check treats as ended.
        db.execSQL("UPDATE purchase_receipts SET expires_at=? WHERE _id=?", new Object[]{now - 1, receipt});
    }

    private long insert(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments come in column/value pairs, and every value is stored through String.valueOf.
        // An odd number of arguments makes the last index read fail with
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        // insertOrThrow raises an SQLException on a failed insert instead of returning -1, so a
        // bad seed stops the test at once.
        return db.insertOrThrow(table, null, values);
    }
}
