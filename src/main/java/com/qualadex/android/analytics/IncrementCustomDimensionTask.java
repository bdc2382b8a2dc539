package com.qualadex.android.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.qualadex.android.R;
import com.localytics.androidx.Localytics;
import com.fentetec.mobile.sdk.FentetecMobile;
import com.fentetec.mobile.sdk.model.AttributeMap;

/**
 * Adds one to a Localytics custom dimension and mirrors selected counters to Fentetec.
 */
class IncrementCustomDimensionTask extends BaseAnalyticsTask {

    IncrementCustomDimensionTask(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void processTask() {
        // Skip tracking if the product is not initialized yet.
        if (!sAnalytics.isLocalyticsInitialized()) {
            return;
        }
        // get our value and increment it
        int newValue = sAnalytics.getLocalyticsDimensionAsInt(mAnalyticsInfo.customDimension) + 1;
        // update the localytics dimension
        Localytics.setCustomDimension(mAnalyticsInfo.customDimension, String.valueOf(newValue));
        // update fentetec values
        if (sAnalytics.isFentetecInitialized()) {
            // build attributes
            AttributeMap attributes = new AttributeMap();
            // Only dimensions 9, 10 and 16 map to attributes; any other dimension sends an empty
            // attribute map.
            switch (mAnalyticsInfo.customDimension) {
                // session count
                case 9:
                    attributes.putInt(mContext.getString(R.string.property_session_count), newValue);
                    break;
                // answered practice questions
                case 10:
                    attributes.putInt(mContext.getString(R.string.property_answered_practice_questions), newValue);
                    break;
                // rate limit times hit
                case 16:
                    attributes.putInt(mContext.getString(R.string.property_rate_limit_times_hit), newValue);
                    break;
                default:
                    break;
            }
            // fentetec instance
            FentetecMobile instance = new FentetecMobile();
            // save our attributes
            instance.setAttributes(attributes, null);
        }
    }
}
