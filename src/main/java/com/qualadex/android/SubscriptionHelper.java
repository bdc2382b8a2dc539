/*
 * Reads the pricing of Play subscription products and turns it into display texts, and finds which
 * subscription purchase order the user prefers or holds. Details picks one offer from
 * ProductDetails, with its token, base plan phase and free trial phase. PurchaseHelper builds its
 * purchase flow and its tracked price from that same choice. The text methods take the phases
 * Details picked and describe the period as years, months, weeks or days, the formatted price per
 * or for that period, and the trial length in days. Other methods load the classification's
 * preferred order, pick the current paid subscription, open the store's subscription management
 * page and format a receipt's renewal or expiry date.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.ProductDetails;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;

import java.text.DateFormat;
import java.time.Period;
import java.util.Date;
import java.util.List;

/**
 * Subscription purchase orders and the texts describing their Google Play pricing.
 */
public class SubscriptionHelper {

    /**
     * The pricing of a subscription product: the offer chosen (the one with a free trial, if any, else the base plan),
     * its base plan phase and its free trial phase.
     */
    public static class Details {
        /**
         * The last phase of the chosen offer, which carries the recurring price.
         */
        @Nullable
        public final ProductDetails.PricingPhase basePlanPricingPhase;
        /**
         * The last zero-priced phase of the chosen offer, or null if it has none.
         */
        @Nullable
        public final ProductDetails.PricingPhase trialPricingPhase;
        @Nullable
        public final String offerToken;

        public Details(@Nullable ProductDetails productDetails) {
            ProductDetails.PricingPhase basePlan = null;
            ProductDetails.PricingPhase trial = null;
            String token = null;
            // Null details, or a product without subscription offers, leave all three fields null.
            List<ProductDetails.SubscriptionOfferDetails> offers = productDetails != null ? productDetails.getSubscriptionOfferDetails() : null;
            if (offers != null) {
                for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                    List<ProductDetails.PricingPhase> phases = offer.getPricingPhases().getPricingPhaseList();
                    // Offers without phases are skipped, so the phases.get below always has an
                    // element.
                    if (phases.isEmpty()) {
                        continue;
                    }
                    ProductDetails.PricingPhase offerTrial = null;
                    for (ProductDetails.PricingPhase phase : phases) {
                        // Only a phase priced at exactly 0 micros counts as a trial; a discounted
                        // phase does not.
                        if (phase.getPriceAmountMicros() == 0) {
                            offerTrial = phase;
                        }
                    }
                    // The first offer with phases is taken. A later offer replaces it only while
                    // the current choice has no trial and the later one does. Offers [base plan,
                    // trial offer] give the trial offer; [trial A, trial B] give A.
                    if (token == null || (trial == null && offerTrial != null)) {
                        token = offer.getOfferToken();
                        // Play lists an offer's phases in order, ending with the recurring base
                        // plan price.
                        basePlan = phases.get(phases.size() - 1);
                        trial = offerTrial;
                    }
                }
            }
            basePlanPricingPhase = basePlan;
            trialPricingPhase = trial;
            offerToken = token;
        }

        @NonNull
        @Override
        public String toString() {
            return "Details{basePlan=" + (basePlanPricingPhase != null ? basePlanPricingPhase.getBillingPeriod() : null)
                    + ", trial=" + (trialPricingPhase != null ? trialPricingPhase.getBillingPeriod() : null) + "}";
        }
    }

    /**
     * The purchase order that the user's classification prefers.
     */
    @Nullable
    public static PurchaseOrderAsset getPreferredPurchaseOrderAsset(@NonNull Context context, @NonNull UserAsset userAsset) {
        ClassificationAsset classification = AssetHelper.loadClassification(context, userAsset);
        // A preferred id of 0 means the classification names no order.
        if (classification == null || classification.getPreferredPurchaseOrderId() == 0) {
            return null;
        }
        return AssetHelper.loadPurchaseOrder(context.getContentResolver(), classification.getPreferredPurchaseOrderId());
    }

    /**
     * The paid subscription the user holds now, which a new subscription replaces.
     */
    @Nullable
    public static PurchaseOrderAsset getCurrentlySubscribedPurchaseOrder(@NonNull Context context) {
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(context);
        // The active non-trial order is checked before the trial one. Free orders and orders
        // without a Play product id are skipped, since the store cannot replace them.
        for (PurchaseOrderAsset purchaseOrder : new PurchaseOrderAsset[]{upgradeStatus.highestNonTrialActivePurchaseOrder, upgradeStatus.highestTrialActivePurchaseOrder}) {
            if (purchaseOrder != null && !purchaseOrder.isFree() && !TextUtils.isEmpty(purchaseOrder.getGoogleProductId())) {
                return purchaseOrder;
            }
        }
        return null;
    }

    public static void openManageSubscriptionScreen(@NonNull Context context, @Nullable String googleProductId) {
        Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions").buildUpon()
                .appendQueryParameter("sku", googleProductId)
                .appendQueryParameter("package", context.getPackageName())
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a context that is not an activity requires a new task, or the
        // platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @NonNull
    public static String getExpiresAtString(@NonNull Context context, @NonNull PurchaseReceiptAsset purchaseReceiptAsset) {
        // The expiry is epoch milliseconds, shown as a medium date in the device locale. An
        // auto-renewing receipt reads as renewing rather than expiring.
        String date = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(purchaseReceiptAsset.getExpiresAt()));
        return context.getString(purchaseReceiptAsset.isAutoRenew() ? R.string.renews_on_x : R.string.expires_on_x, date);
    }

    public static boolean isNonRenewingSubscription(@Nullable ProductDetails.PricingPhase pricingPhase) {
        return pricingPhase != null && pricingPhase.getRecurrenceMode() == ProductDetails.RecurrenceMode.NON_RECURRING;
    }

    public static int getTrialDays(@Nullable ProductDetails.PricingPhase pricingPhase) {
        if (pricingPhase == null) {
            return 0;
        }
        // The billing period is an ISO 8601 duration. Months count as 30 days and years as 365,
        // and the result is multiplied by the cycle count, at least 1. "P1W" is 7 days, and with 2
        // cycles it is 14.
        Period period = Period.parse(pricingPhase.getBillingPeriod());
        int days = period.getYears() * 365 + period.getMonths() * 30 + period.getDays();
        return days * Math.max(pricingPhase.getBillingCycleCount(), 1);
    }

    /**
     * The billing period, e.g. "month" for a renewing monthly plan, or with its count, e.g. "3 months", for a one-time one.
     */
    @Nullable
    public static String getSubscriptionPeriod(@NonNull Context context, @Nullable ProductDetails.PricingPhase pricingPhase, boolean withCount) {
        if (pricingPhase == null) {
            return null;
        }
        Period period = Period.parse(pricingPhase.getBillingPeriod());
        int count;
        int singular;
        int plural;
        // Years, or months in whole years, are shown in years: "P12M" and "P1Y" both give a count
        // of 1.
        if (period.getYears() > 0 || (period.getMonths() > 0 && period.getMonths() % 12 == 0)) {
            count = period.getYears() + period.getMonths() / 12;
            singular = R.string.year;
            plural = R.string.years;
        } else if (period.getMonths() > 0) {
            count = period.getMonths();
            singular = R.string.month;
            plural = R.string.months;
        } else if (period.getDays() % 7 == 0) {
            count = period.getDays() / 7;
            singular = R.string.week;
            plural = R.string.weeks;
        } else {
            count = period.getDays();
            singular = R.string.day;
            plural = R.string.days;
        }
        // A single unit without a requested count is the bare unit, such as "month". Otherwise the
        // count comes first, as in "3 months" or "1 month".
        if (count == 1 && !withCount) {
            return context.getString(singular);
        }
        return count + " " + context.getString(count == 1 ? singular : plural);
    }

    @Nullable
    public static String getSubscriptionPeriodText(@NonNull Context context, @NonNull Details details) {
        if (details.basePlanPricingPhase == null) {
            return null;
        }
        // A non-renewing plan asks for the count and uses the "for" wording; a renewing plan uses
        // the "per" wording with the bare unit for a count of 1.
        boolean nonRenewing = isNonRenewingSubscription(details.basePlanPricingPhase);
        String period = getSubscriptionPeriod(context, details.basePlanPricingPhase, nonRenewing);
        return details.basePlanPricingPhase.getFormattedPrice() + " " + context.getString(nonRenewing ? R.string.for_period : R.string.per_period, period);
    }

    @Nullable
    public static String getSubscriptionTrialPeriodText(@NonNull Context context, @NonNull Details details) {
        if (details.trialPricingPhase == null) {
            return null;
        }
        // The days come from getTrialDays, so a one-cycle "P1W" trial gives 7.
        return context.getString(R.string.your_first_x_days_are_free, getTrialDays(details.trialPricingPhase));
    }
}
