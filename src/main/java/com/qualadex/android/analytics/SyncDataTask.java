/*
 * Copies the current Apptimize configuration into analytics. Each config value becomes a
 * Localytics profile attribute and a Fentetec attribute, each only when that library is
 * initialized. Each enrolled Apptimize test is tagged as a Localytics event naming the test and
 * its variant.
 */
package com.qualadex.android.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeTestInfo;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.localytics.androidx.Localytics;
import com.fentetec.mobile.sdk.FentetecMobile;
import com.fentetec.mobile.sdk.model.AttributeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Needs no event data from mAnalyticsInfo; everything comes from Apptimize.
 */
public class SyncDataTask extends BaseAnalyticsTask {

    SyncDataTask(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void processTask() {
        Debug.v();

        // apptimize
        Map<String, String> apptimizeConfig = ApptimizeHelper.getAllApptimizeValues(mContext);
        Debug.v("apptimizeConfig: %s", apptimizeConfig);

        // Every config key is pushed, including keys whose value is null.
        if (Analytics.getInstance().isLocalyticsInitialized()) {
            // push profile attributes to localytics
            for (String key : apptimizeConfig.keySet()) {
                Localytics.setProfileAttribute(key, apptimizeConfig.get(key));
            }
        }

        // now print out the experiment names and variants
        Map<String, ApptimizeTestInfo> testInfo = Apptimize.getTestInfo();
        // getTestInfo may return null, and so may individual entries.
        if (testInfo != null) {
            for (String key : testInfo.keySet()) {
                ApptimizeTestInfo info = testInfo.get(key);
                if (info != null) {
                    String testName = info.getTestName();
                    String bucketName = info.getEnrolledVariantName();
                    Map<String, String> eventProperties = new HashMap<>();
                    eventProperties.put(mContext.getString(R.string.property_name), testName);
                    eventProperties.put(mContext.getString(R.string.property_variation), bucketName);
                    // Example: a test named Onboarding in variant B gives the combined value
                    // "Onboarding-B".
                    eventProperties.put(mContext.getString(R.string.property_name_and_variation), testName + "-" + bucketName);
                    Localytics.tagEvent(mContext.getString(R.string.event_apptimize_experiment), eventProperties);
                }
            }
        }

        if (Analytics.getInstance().isFentetecInitialized()) {
            // build attributes
            AttributeMap attributes = new AttributeMap();
            for (String key : apptimizeConfig.keySet()) {
                String value = apptimizeConfig.get(key);
                // Null values are skipped for Fentetec, while the Localytics loop above passes
                // them through.
                if (value != null) {
                    attributes.putString(key, value);
                }
            }
            // fentetec instance
            FentetecMobile instance = new FentetecMobile();
            // save our attributes
            instance.setAttributes(attributes, null);
        }
    }
}
