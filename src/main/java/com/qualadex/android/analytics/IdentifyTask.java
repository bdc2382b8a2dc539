/*
 * Identifies the current user to every analytics library once a login, sign-up or logout result
 * arrives. It reads the result code and first name from the event properties, loads the active
 * user's profile, and then clears those properties. It pushes identity, profile attributes and a
 * login, registration or logout event to Crashlytics, Apptimize, Localytics, Fentetec and
 * AppsFlyer, each only where its own check allows. It finishes by refreshing purchased-package and
 * trial status on the shared analytics instance and recording the install source in Crashlytics.
 */
package com.qualadex.android.analytics;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.apptimize.Apptimize;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.DailyStreakHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.App;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.localytics.androidx.Customer;
import com.localytics.androidx.Localytics;
import com.fentetec.mobile.sdk.FentetecMobile;
import com.fentetec.mobile.sdk.enums.EventSource;
import com.fentetec.mobile.sdk.model.AttributeMap;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs through the task base class, which supplies mContext, mAnalyticsInfo and the shared
 * sAnalytics instance used below.
 */
class IdentifyTask extends BaseAnalyticsTask {

    IdentifyTask(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void processTask() {
        Debug.v();
        // executeIdentify dereferences mAnalyticsInfo.eventProperties straight away, so a task
        // with no info does nothing.
        if (mAnalyticsInfo == null) {
            return;
        }
        executeIdentify();
    }

    /**
     * Handles identify functionality.
     */
    private void executeIdentify() {
        Debug.v();

        // Read before the properties map is cleared further down, because the code drives both
        // authentication switches and the AppsFlyer registration check.
        String resultCode = mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.property_result_code));
        int authenticationCode = 0;
        if (resultCode != null) {
            // A missing key leaves the code at 0; a present but non-numeric value makes parseInt
            // throw NumberFormatException.
            authenticationCode = Integer.parseInt(resultCode);
        }

        // default user info
        String customerId = null;
        String customerEmail = null;
        String customerFirstName = null;
        String customerAccountType = null;
        String customerClassification = null;
        String customerInstitution = null;
        String zipCode = null;
        String marketingSegment = null;
        // Stays 0 when there is no user and is then sent as the AppsFlyer customer user ID on
        // registration.
        int userId = 0;

        // load our active user
        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        Debug.v("user: %s", user);
        if (user != null) {
            userId = user.getId();
            // The email serves as both the customer ID and the email address for Localytics and
            // Fentetec.
            customerId = user.getEmail();
            customerEmail = user.getEmail();
            customerAccountType = user.getAccountType();
            customerClassification = user.getClassification();
            customerInstitution = user.getInstitution();
            zipCode = user.getZipCode();
            marketingSegment = user.getMarketingSegment();

            // Crashlytics receives the numeric user ID, not the email, plus the tester flag.
            if (sAnalytics.isCrashlyticsInitialized()) {
                // set crashlytics user ID
                FirebaseCrashlytics.getInstance().setUserId(String.valueOf(user.getId()));

                // set tester property
                FirebaseCrashlytics.getInstance().setCustomKey(mContext.getString(R.string.property_user_tester), user.isTester());
            }

            // custom Apptimize configurations
            Apptimize.setCustomerUserId(String.valueOf(user.getId()));
            // Apptimize has no initialization check here; it is configured whenever a user was
            // loaded.
            Apptimize.setUserAttribute(mContext.getString(R.string.property_user_classification), customerClassification);
            Apptimize.setUserAttribute(mContext.getString(R.string.property_marketing_segment), marketingSegment);
        }

        // take the first name from the event properties
        if (mAnalyticsInfo.eventProperties.containsKey(mContext.getString(R.string.first_name))) {
            // The first name comes only from the event properties, never from the user asset, so
            // it is null unless the caller supplied it.
            customerFirstName = mAnalyticsInfo.eventProperties.get(mContext.getString(R.string.first_name));
        }

        // build the customer
        Customer customer = new Customer.Builder().setCustomerId(customerId).setEmailAddress(customerEmail).setFirstName(customerFirstName).build();

        // clear the extra event properties
        mAnalyticsInfo.eventProperties.clear();

        // localytics
        if (Analytics.getInstance().isLocalyticsInitialized()) {
            // track the adId for localytics
            if (Analytics.getInstance().mAdInfo != null) {
                // Advertising ID and limit-ad-tracking values are sent only when ad info has
                // already been fetched into the shared instance.
                Localytics.setProfileAttribute(mContext.getString(R.string.property_google_advertising_id), Analytics.getInstance().mAdInfo.id);
                Localytics.setProfileAttribute(mContext.getString(R.string.property_google_advertising_lat), String.valueOf(Analytics.getInstance().mAdInfo.lat));
            }

            // always dimension our app
            Localytics.setProfileAttribute(mContext.getString(R.string.property_android_user), String.valueOf(true));
            // Set on every identify, whether or not a user is signed in.
            Localytics.setProfileAttribute(mContext.getString(R.string.property_app_name), App.getInstance(mContext).getProductName());

            // set first name
            Localytics.setProfileAttribute(mContext.getString(R.string.first_name), customer.getFirstName());

            // dimensions: email, account type, classification, institution, marketing segment
            Localytics.setCustomDimension(0, customerEmail);
            // With no user, these dimensions are set with null values.
            Localytics.setCustomDimension(12, customerAccountType);
            Localytics.setCustomDimension(13, customerClassification);
            Localytics.setCustomDimension(14, customerInstitution);
            Localytics.setCustomDimension(15, marketingSegment);

            // set the customer details in localytics
            Localytics.setCustomerId(customer.getCustomerId());
            Localytics.setCustomerEmail(customer.getEmailAddress());
            Localytics.setCustomerFirstName(customer.getFirstName());

            // record the authentication type
            switch (authenticationCode) {
                // Example: RESULT_USER_SIGNED_UP_GOOGLE tags a registration with the Google value,
                // and RESULT_USER_LOGGED_OUT tags a logout with no customer; the default case,
                // including a code of 0, tags nothing.
                case UserAccountActivity.RESULT_USER_LOGGED_IN:
                    Localytics.tagCustomerLoggedIn(customer, mContext.getString(R.string.value_native), null);
                    break;
                case UserAccountActivity.RESULT_USER_SIGNED_UP:
                    Localytics.tagCustomerRegistered(customer, mContext.getString(R.string.value_native), null);
                    break;
                case UserAccountActivity.RESULT_USER_LOGGED_OUT:
                    Localytics.tagCustomerLoggedOut(null);
                    break;
                case UserAccountActivity.RESULT_USER_LOGGED_IN_FACEBOOK:
                    Localytics.tagCustomerLoggedIn(customer, mContext.getString(R.string.value_facebook), null);
                    break;
                case UserAccountActivity.RESULT_USER_SIGNED_UP_FACEBOOK:
                    Localytics.tagCustomerRegistered(customer, mContext.getString(R.string.value_facebook), null);
                    break;
                case UserAccountActivity.RESULT_USER_LOGGED_IN_GOOGLE:
                    Localytics.tagCustomerLoggedIn(customer, mContext.getString(R.string.value_google), null);
                    break;
                case UserAccountActivity.RESULT_USER_SIGNED_UP_GOOGLE:
                    Localytics.tagCustomerRegistered(customer, mContext.getString(R.string.value_google), null);
                    break;
                default:
                    break;
            }

            // The payment-method dimension depends on stored orders, so it needs a real user.
            if (user != null) {
                // find all owned orders for the current user in our app
                String wildcard;
                // The last element of the returned list is treated as the latest order.
                ArrayList<PurchaseOrderAsset> ownedOrders = AssetHelper.loadPurchaseOrdersOwned(mContext.getContentResolver(), user, App.getInstance(mContext).getPurchaseOrderTypeName(), false, true, false, false, false);
                if (!ownedOrders.isEmpty()) {
                    // get last order
                    PurchaseOrderAsset lastOrder = ownedOrders.get(ownedOrders.size() - 1);
                    PurchaseReceiptAsset lastPurchase = lastOrder.getPurchaseReceipt();
                    // An order without a receipt leaves dimension 7 unchanged.
                    if (lastPurchase != null) {
                        wildcard = lastPurchase.getPaymentMethod();
                        // payment method dimension
                        Localytics.setCustomDimension(7, wildcard);
                    }
                }
            }
        }

        // fentetec
        if (Analytics.getInstance().isFentetecInitialized()) {
            // build attributes
            AttributeMap attributes = new AttributeMap();
            // String.valueOf turns null into the text "null", so these attributes are always
            // present even when no user was loaded.
            attributes.putString(mContext.getString(R.string.property_app_name), String.valueOf(App.getInstance(mContext).getProductName()));
            attributes.putString(mContext.getString(R.string.first_name), String.valueOf(customer.getFirstName()));
            attributes.putString(mContext.getString(R.string.property_email), String.valueOf(customer.getEmailAddress()));
            attributes.putString(mContext.getString(R.string.property_user_classification), String.valueOf(customerClassification));
            attributes.putString(mContext.getString(R.string.property_user_institution), String.valueOf(customerInstitution));
            attributes.putString(mContext.getString(R.string.property_marketing_segment), String.valueOf(marketingSegment));
            // This flag is always sent as true.
            attributes.putBoolean(mContext.getString(R.string.property_qotd_enabled), true);

            // add google ad id and tracking switch
            if (Analytics.getInstance().mAdInfo != null) {
                attributes.putString(mContext.getString(R.string.property_google_advertising_id), String.valueOf(Analytics.getInstance().mAdInfo.id));
                attributes.putString(mContext.getString(R.string.property_google_advertising_lat), String.valueOf(Analytics.getInstance().mAdInfo.lat));
            }

            // add zip code to the attributes
            if (!TextUtils.isEmpty(zipCode)) {
                attributes.putString(mContext.getString(R.string.property_zip_code), zipCode);
            }

            // client side questions answered streak update
            HashMap<String, Integer> questionCounts = AssetHelper.loadQuestionsAnsweredCounts(mContext.getContentResolver(), null);
            int streak = DailyStreakHelper.getDailyStreak(mContext, questionCounts);
            attributes.putInt(mContext.getString(R.string.property_question_streak_days), streak);

            // fentetec instance
            FentetecMobile instance = new FentetecMobile();

            // set userId and email for Fentetec
            instance.setUserId(customer.getCustomerId(), null);
            // Identity is set before the attributes and the event, so both are attached to this
            // user.
            instance.setUserEmail(customer.getEmailAddress(), null);

            // save our attributes
            instance.setAttributes(attributes, null);

            // now log the event
            switch (authenticationCode) {
                // The native, Facebook and Google variants collapse into one Fentetec event per
                // action; other codes log nothing.
                case UserAccountActivity.RESULT_USER_LOGGED_IN:
                case UserAccountActivity.RESULT_USER_LOGGED_IN_FACEBOOK:
                case UserAccountActivity.RESULT_USER_LOGGED_IN_GOOGLE:
                    instance.logEvent(EventSource.SOURCE_LOCALYTICS, mContext.getString(R.string.event_localytics_logged_in));
                    break;
                case UserAccountActivity.RESULT_USER_SIGNED_UP:
                case UserAccountActivity.RESULT_USER_SIGNED_UP_FACEBOOK:
                case UserAccountActivity.RESULT_USER_SIGNED_UP_GOOGLE:
                    instance.logEvent(EventSource.SOURCE_LOCALYTICS, mContext.getString(R.string.event_localytics_registered));
                    break;
                case UserAccountActivity.RESULT_USER_LOGGED_OUT:
                    instance.logEvent(EventSource.SOURCE_LOCALYTICS, mContext.getString(R.string.event_localytics_logged_out));
                    break;
                default:
                    break;
            }
        }

        // registrations (native, facebook, google)
        if (authenticationCode == UserAccountActivity.RESULT_USER_SIGNED_UP || authenticationCode == UserAccountActivity.RESULT_USER_SIGNED_UP_FACEBOOK || authenticationCode == UserAccountActivity.RESULT_USER_SIGNED_UP_GOOGLE) {
            // AppsFlyer: registration complete
            HashMap<String, Object> eventProperties = new HashMap<>();
            // AppsFlyer has no initialization check here and fires only for the three sign-up
            // codes.
            eventProperties.put("af_customer_user_id", userId);
            eventProperties.put("af_param_1", customerEmail);
            AppsFlyerLib.getInstance().logEvent(mContext, "af_complete_registration", eventProperties);
        }

        // update trial status for our user
        sAnalytics.updatePurchasedPackageInfo();
        // Runs after every identify, whatever the result code.
        sAnalytics.updateTrialStatus();

        // track how we installed (from Google Play or not)
        String appStore;
        // This can return null, which TextUtils.isEmpty treats as empty.
        String installerPackageName = mContext.getPackageManager().getInstallerPackageName(mContext.getPackageName());
        // Only an installer package equal to "com.android.vending" yields the Google Play value;
        // sideloads and other stores get the unavailable value.
        if (!TextUtils.isEmpty(installerPackageName) && installerPackageName.equals("com.android.vending")) {
            appStore = mContext.getString(R.string.value_google_play);
        } else {
            appStore = mContext.getString(R.string.property_unavailable);
        }
        // The app store key is written only when Crashlytics is initialized, though the installer
        // is looked up regardless.
        if (sAnalytics.isCrashlyticsInitialized()) {
            // update app store
            FirebaseCrashlytics.getInstance().setCustomKey(mContext.getString(R.string.property_app_store), appStore);
        }
    }
}
