/*
 * Builds the text for a countdown dashboard widget. It reads the widget's JSON config to find a
 * user profile configuration, uses that configuration's column name to fetch the user's stored
 * profile value, and treats that value as a test date. If the date is still in the future, it
 * returns a localized sentence with the widget name, the formatted date and the number of days
 * remaining. In every other case the result is null. A load is forced on every start, so no result
 * is cached.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.WidgetCountdownConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class CountdownLoader extends AsyncTaskLoader<String> {

    /**
     * The widget's config and name drive the text. This stays null when no args were given, which
     * makes every load return null.
     */
    private DashboardWidgetAsset mDashboardWidgetAsset;

    public CountdownLoader(@NonNull Context context, @Nullable Bundle args) {
        super(context);
        Debug.v("args: %s", args);
        if (args != null) {
            mDashboardWidgetAsset = args.getParcelable("args_dashboard_widget");
        }
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        Debug.v();
        forceLoad();
    }

    @Override
    public String loadInBackground() {
        Debug.v();
        String string = null;
        Context context = getContext();
        if (mDashboardWidgetAsset != null && !TextUtils.isEmpty(mDashboardWidgetAsset.getConfig())) {
            // Stays 0 if the config lacks the field or fails to parse, and the check below treats
            // 0 as no countdown.
            int userProfileConfigId = 0;
            try {
                final WidgetCountdownConfig fromWidgetConfig = AssetFactory.createAssetFromResponse(WidgetCountdownConfig.class, mDashboardWidgetAsset.getConfig());
                if (fromWidgetConfig != null) {
                    userProfileConfigId = fromWidgetConfig.user_profile_config;
                }
            } catch (Exception e) {
                // Intentionally blank
            }

            Debug.v("userProfileConfigId: %d", userProfileConfigId);
            if (userProfileConfigId > 0) {
                final UserProfileConfigurationAsset userProfileConfigurationAsset = AssetHelper.loadUserProfileConfigurationAsset(context, userProfileConfigId);
                Debug.v("userProfileConfigurationAsset: %s", userProfileConfigurationAsset);
                if (userProfileConfigurationAsset != null) {
                    final UserProfileStateEntry userProfileStateEntry = AssetHelper.loadUserProfileStateEntry(context, userProfileConfigurationAsset.getUserProfileColumnName());
                    Debug.v("userProfileStateEntry: %s", userProfileStateEntry);
                    if (userProfileStateEntry != null) {
                        final Date testDate = userProfileStateEntry.getValueAsDate();
                        if (testDate != null) {
                            final Date nowDate = new Date();
                            nowDate.setTime(System.currentTimeMillis());
                            // Only show when the test date is upcoming
                            final boolean isTestDateUpcoming = nowDate.before(testDate);
                            Debug.v("isTestDateUpcoming: %b", isTestDateUpcoming);
                            if (isTestDateUpcoming) {
                                final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                                final String dateString = sdf.format(testDate);
                                // For example, a test date 36 hours away truncates to 1 whole day,
                                // and the +1 below makes it 2. A date 5 hours away gives 0 + 1 =
                                // 1, so a partial day counts as a full one.
                                final long differenceInMills = testDate.getTime() - nowDate.getTime();
                                final long days = TimeUnit.DAYS.convert(differenceInMills, TimeUnit.MILLISECONDS) + 1;
                                Debug.v("days: %s, dateString: %s", days, dateString);
                                // The last argument picks the singular word only when days is
                                // exactly 1, so the plural resource covers every other count.
                                string = context.getString(R.string.addon_widget_test_date, mDashboardWidgetAsset.getName(), dateString, days, context.getString(days == 1 ? R.string.day : R.string.days));
                            }
                        }
                    }
                }
            }
        }
        Debug.v("string: %s", string);
        return string;
    }

}
