/*
 * Reports a completed purchase to each analytics backend. Price comes from
 * mAnalyticsInfo.priceCents, and currency, product and order IDs come from the event properties.
 * Facebook, Localytics, Fentetec, Firebase and Crashlytics are each guarded by their own check;
 * AppsFlyer and Apptimize are always called. The backends receive the amount in different forms:
 * Facebook gets major units, Localytics, Firebase and Apptimize get cents, and AppsFlyer gets the
 * raw price property.
 */
package com.qualadex.android.analytics;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.apptimize.Apptimize;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.localytics.androidx.Localytics;
import com.fentetec.mobile.sdk.FentetecMobile;
import com.fentetec.mobile.sdk.enums.EventSource;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class TrackPurchaseTask extends BaseAnalyticsTask {

    TrackPurchaseTask(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void processTask() {
        Debug.v();
        if (mAnalyticsInfo == null) {
            return;
        }
        executePurchase();
    }

    /**
     * Handles purchase functionality.
     */
    private void executePurchase() {
        Debug.v();

        // sanitize our price for processors
        String currencyCode = mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_currency));
        // Converts cents to major units for Facebook only; for example, 499 cents gives 4.99.
        float price = mAnalyticsInfo.priceCents / 100.0F;

        // facebook
        if (sAnalytics.mFacebookLogger != null) {
            // try to get the currency instance
            Currency currency;
            try {
                // A null or unknown currency code throws here, and the purchase falls back to the
                // currency of the default locale.
                currency = Currency.getInstance(currencyCode);
            } catch (Exception e) {
                Debug.e(e);
                currency = Currency.getInstance(Locale.getDefault());
            }
            // log the purchase event and a track charge event
            sAnalytics.mFacebookLogger.logPurchase(new BigDecimal(price), currency);
            sAnalytics.mFacebookLogger.logEvent(mContext.getString(R.string.event_track_charge));
        }

        // localytics
        if (sAnalytics.isLocalyticsInitialized()) {
            // get the product ID from the event properties
            String purchaseOrderId = mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_product_id));

            // find information about our purchase id
            PurchaseOrderAsset purchaseOrderAsset = AssetHelper.loadPurchaseOrder(mContext.getContentResolver(), purchaseOrderId);

            // default our item values
            String productName = mContext.getString(R.string.value_na);
            // Without a matching purchase order, both ID and name fall back to the "n/a" string
            // value.
            String productId = productName;
            if (purchaseOrderAsset != null) {
                productId = String.valueOf(purchaseOrderAsset.getId());
                productName = purchaseOrderAsset.getName();
            }

            // Localytics receives the price in cents along with all event properties.
            Localytics.tagPurchased(productName, productId, null, mAnalyticsInfo.priceCents, mAnalyticsInfo.eventProperties);
        }

        // fentetec
        if (sAnalytics.isFentetecInitialized()) {
            FentetecMobile instance = new FentetecMobile();
            instance.logEvent(EventSource.SOURCE_LOCALYTICS, mContext.getString(R.string.event_localytics_purchased));
        }

        // firebase
        if (sAnalytics.mFirebaseAnalytics != null) {
            // default our parameters
            Bundle bundle;
            String purchaseOrderId;

            // get the product ID from the event properties
            purchaseOrderId = mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_product_id));

            // build common parameters
            bundle = new Bundle();
            bundle.putString("item_id", Analytics.getFirebaseEventValidValue(purchaseOrderId, false));
            // Both value and price carry cents, not major units.
            bundle.putLong("value", mAnalyticsInfo.priceCents);
            bundle.putLong("price", mAnalyticsInfo.priceCents);
            // The currency code is passed raw, unlike item_id.
            bundle.putString("currency", currencyCode);

            // track event
            sAnalytics.mFirebaseAnalytics.logEvent(Analytics.getFirebaseEventValidValue(mContext.getString(R.string.event_track_charge), true), bundle);

            // track event for order id
            sAnalytics.mFirebaseAnalytics.logEvent(Analytics.getFirebaseEventValidValue(mContext.getString(R.string.event_track_charge) + "_" + purchaseOrderId, true), bundle);
        }

        // appsFlyer
        // track money - change our currency, then log the purchase event via appsflyer
        AppsFlyerLib instance = AppsFlyerLib.getInstance();
        // The currency is set on the shared AppsFlyer instance before logging, so it also applies
        // to later AppsFlyer revenue events.
        instance.setCurrencyCode(currencyCode);
        Map<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("af_currency", currencyCode);
        // Price and revenue both use the price string from the event properties, not priceCents.
        eventProperties.put("af_price", mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_price)));
        eventProperties.put("af_revenue", mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_price)));
        eventProperties.put("af_content_id", mContext.getString(R.string.property_product_id));
        eventProperties.put("af_quantity", 1);
        eventProperties.put("af_content_type", mContext.getString(R.string.event_track_charge));
        // The receipt ID is the order ID property, or null when absent.
        eventProperties.put("af_receipt_id", mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_order_id)));
        instance.logEvent(mContext, "af_purchase", eventProperties);

        // crashlytics
        // update log
        if (sAnalytics.isCrashlyticsInitialized()) {
            FirebaseCrashlytics.getInstance().log(mContext.getString(R.string.event_track_charge));
        }

        // apptimize
        Apptimize.track(mContext.getString(R.string.event_apptimize_purchased), mAnalyticsInfo.priceCents);
        // A second event per order name lets each product be tracked separately, both with the
        // amount in cents.
        Apptimize.track(mContext.getString(R.string.event_apptimize_purchased) + " " + mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_purchase_order_name)), mAnalyticsInfo.priceCents);
    }
}
