/*
 * Decides whether a step of an onboarding tooltip tour should be shown to the active user, and
 * hands it to the activity's layout to display. A tour's settings come from a JSON product
 * variable, grouped by user classification, and are parsed into TourConfig; checkPropertyMatch
 * then filters them against the caller's params. Progress is kept per tour and user as the last
 * shown step number in default SharedPreferences, so a step shows only when it is exactly one past
 * the stored value. Callers record a shown step with updateUniqueKey and restart a tour with
 * clearUniqueKeys.
 */
package com.qualadex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.CustomBaseLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TourHelper {

    /**
     * Preference key filled with the tour, then the user id; for example, question_bank and 42
     * give user_onboarding_tour_question_bank_user_42, which holds the last shown step.
     */
    private final static String KEY_TOUR_X_USER_X             = "user_onboarding_tour_%s_user_%s";
    /**
     * Classification key looked up in the config JSON when the user has none.
     */
    private final static String USER_CLASSIFICATION_DEFAULT   = "default";

    /**
     * Same as the overload below, with no dismiss callback passed to the layout.
     */
    public static void checkForTour(@NonNull Context context, @NonNull @Tours String tour, @Nullable String title, @Nullable String text, @Nullable NavigationItemAsset navigationItem, @Nullable Object anchor, boolean disableTarget, int sequenceNumber, @Nullable Object... params) {
        Debug.v("tour: %s, title: %s, text: %s, sequenceNumber: %d, params: %s", tour, title, text, sequenceNumber, params == null ? null : Arrays.asList(params));
        checkForTour(context, null, tour, title, text, navigationItem, anchor, disableTarget, sequenceNumber, params);
    }

    /**
     * Shows the tooltip for this step only when every lookup succeeds and the step is due; any
     * missing piece returns silently. The config's title and text for the step take precedence
     * over the title and text passed in.
     */
    public static void checkForTour(@NonNull Context context, @Nullable TourInterface tourInterface, @NonNull @Tours String tour, @Nullable String title, @Nullable String text, @Nullable NavigationItemAsset navigationItem, @Nullable Object anchor, boolean disableTarget, int sequenceNumber, @Nullable Object... params) {
        Debug.v("tour: %s, title: %s, text: %s, disableTarget: %b, sequenceNumber: %d, params: %s", tour, title, text, disableTarget, sequenceNumber, params == null ? null : Arrays.asList(params));

        // Only a BaseActivity supplies the layout that draws tooltips.
        if (!(context instanceof BaseActivity)) {
            return;
        }

        // Get the tooltip layout.
        CustomBaseLayout customBaseLayout = ((BaseActivity) context).getCustomBaseLayout();
        if (customBaseLayout == null) {
            return;
        }

        // Look up the user.
        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (userAsset == null) {
            return;
        }

        // Load up the config.
        String json = getTourConfigString(context);
        // With no config for this user's classification and tour, nothing is shown.
        TourConfig tourConfig = getTourConfig(userAsset.getClassification(), tour, json);
        if (tourConfig == null) {
            return;
        }

        // sequenceNumber is zero-based; the layout also receives the tour, user id and step, so
        // that it can record progress.
        if (shouldDisplayTooltip(context, tour, tourConfig, userAsset.getId(), sequenceNumber, params)) {
            customBaseLayout.showUserOnboardingTip(context, tourInterface, tourConfig, tourConfig.getTitle(sequenceNumber, title), tourConfig.getText(sequenceNumber, text), anchor, disableTarget, navigationItem, tour, userAsset.getId(), sequenceNumber, params);
        }
    }

    /**
     * Removes the stored step for this tour and user, so the next check sees nothing shown and
     * step 0 becomes due again. commit writes synchronously, which the lint suppression allows.
     */
    @SuppressLint("ApplySharedPref")
    public static void clearUniqueKeys(@NonNull Context context, @NonNull @Tours String tour, int userId) {
        Debug.v("tour: %s, userId: %d", tour, userId);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().remove(String.format(KEY_TOUR_X_USER_X, tour, userId)).commit();
    }

    /**
     * Looks up the TourConfig object.
     * @param userClassification The user classification; the default one is used if empty.
     * @param tour The tour type.
     * @param json The Json of our tour configs.
     * @return TourConfig object. Null if something blows.
     */
    @Nullable
    public static TourConfig getTourConfig(@Nullable String userClassification, @NonNull @Tours String tour, @Nullable String json) {
        Debug.v("tour: %s userClassification: %s", tour, userClassification);
        // Both null and empty classifications fall back to the default group.
        if (TextUtils.isEmpty(userClassification)) {
            userClassification = USER_CLASSIFICATION_DEFAULT;
        }

        TourConfig tourConfig = null;
        try {
            // The expected JSON maps a classification to a list of configs, e.g.
            // {"default":[{"type":"question_bank",...}]}. Gson returns null for null JSON, and any
            // parse error is caught below, leaving the result null.
            Map<String, List<TourConfig>> map = new Gson().fromJson(json, new TypeToken<Map<String, List<TourConfig>>>() {}.getType());
            if (map != null) {
                List<TourConfig> configs = map.get(userClassification);
                if (configs != null) {
                    // The first config whose type matches the tour, ignoring case, is taken; later
                    // duplicates are never reached.
                    for (TourConfig config : configs) {
                        if (tour.equalsIgnoreCase(config.type)) {
                            tourConfig = config;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }

        Debug.v("tourConfig: %s", tourConfig);
        return tourConfig;
    }

    @Nullable
    private static String getTourConfigString(@NonNull Context context) {
        // The config JSON is a product variable whose name comes from a string resource, with null
        // passed as the fallback.
        return AssetHelper.loadProductVar(context, context.getString(R.string.mastery_tour_config_mobile), null);
    }

    /**
     * Unlike shouldDisplayTooltip, this ignores stored progress: it is true when a config exists
     * for the user and passes checkPropertyMatch, and false when no user loads.
     */
    public static boolean isTourEnabled(@NonNull Context context, @NonNull @Tours String tour, @Nullable Object... params) {
        Debug.v("tour: %s, params: %s", tour, params == null ? null : Arrays.asList(params));
        boolean enabled = false;

        // Look up the user.
        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        if (userAsset != null) {

            // Load up the config.
            String json = getTourConfigString(context);
            TourConfig tourConfig = getTourConfig(userAsset.getClassification(), tour, json);

            if (checkPropertyMatch(tour, tourConfig, params)) {
                enabled = true;
            }
        }

        Debug.v("isTourEnabled: %b", enabled);
        return enabled;
    }

    /**
     * A step is due only when the config passes checkPropertyMatch and the stored step plus one
     * equals sequenceNumber.
     */
    public static boolean shouldDisplayTooltip(@NonNull final Context context, @NonNull @Tours final String tour, @Nullable final TourConfig tourConfig, final int userId, final int sequenceNumber, @Nullable final Object... params) {
        Debug.v("tour: %s, userId: %d, sequenceNumber: %d, params: %s", tour, userId, sequenceNumber, params == null ? null : Arrays.asList(params));

        boolean shouldDisplayTooltip = false;

        if (checkPropertyMatch(tour, tourConfig, params)) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key reads as -1, so with nothing stored only step 0 is due. After
            // updateUniqueKey stores 0, step 1 becomes due, and a step already stored never shows
            // again.
            int number = sharedPreferences.getInt(String.format(KEY_TOUR_X_USER_X, tour, userId), -1);
            Debug.v("number: %d", number);
            shouldDisplayTooltip = number + 1 == sequenceNumber;
        }

        Debug.v("displayTooltip: %b", shouldDisplayTooltip);
        return shouldDisplayTooltip;
    }

    /**
     * Logs a tour view event only for a step that is currently due, using the same rule as
     * display. It must therefore run before updateUniqueKey advances the stored step.
     */
    public static void trackEvent(@NonNull final Context context, @NonNull @Tours final String tour, @NonNull final TourConfig tourConfig, final int userId, final int sequenceNumber, @Nullable String title, @Nullable String text, @Nullable Object... params) {
        Debug.v("tour: %s, sequanceNumber: %d", tour, sequenceNumber);
        if (shouldDisplayTooltip(context, tour, tourConfig, userId, sequenceNumber, params)) {
            HashMap<String, String> trackProperties = new HashMap<>();
            trackProperties.put(context.getString(R.string.property_type), tour);
            trackProperties.put(context.getString(R.string.property_description), context.getString(R.string.value_ftux));
            // Analytics receives a one-based step number; for example, sequenceNumber 0 is
            // reported as 1.
            trackProperties.put(context.getString(R.string.property_step_number), String.valueOf(sequenceNumber + 1));
            trackProperties.put(context.getString(R.string.property_step_text), title + "\n" +text);
            Analytics.getInstance().trackEvent(R.string.event_viewed_tour, trackProperties);
        }
    }

    /**
     * Checks to make sure the tour type matches the params. Example: category_onboarding expects params to have a
     * category id. We check to make sure that id matches whatever is set in tour configs.
     * @param tour Tour type.
     * @param tourConfig TourConfig object.
     * @param params Do we have any additional params we want to check to.
     * @return True if properties match or we're dealing with a $propertyless@$$ tour. False for category_onboarding
     * when the config has no category set.
     */
    private static boolean checkPropertyMatch(@NonNull @Tours String tour, @Nullable TourConfig tourConfig, @Nullable Object... params) {
        Debug.v();
        boolean propertyMatches = tourConfig != null;
        if (propertyMatches) {
            // Tours other than category onboarding need only a non-null config.
            switch (tour) {
                case Tours.CATEGORY_ONBOARDING:
                    // A category of 0 or less means none, so the category tour never matches. With
                    // a positive category and no params, the match stays true.
                    if (tourConfig.category > 0) {
                        if (params != null && params.length != 0) {
                            Object param = params[0];
                            // Only an Integer first param is compared; for example, category 7
                            // matches params (7) but not ("7") or (7L).
                            propertyMatches = param instanceof Integer && tourConfig.category == (int) param;
                        }
                    } else {
                        propertyMatches = false;
                    }
                    break;
            }
        }
        Debug.v("propertyMatches: %b", propertyMatches);
        return propertyMatches;
    }

    /**
     * Stores sequenceNumber as the last shown step for this tour and user, which makes
     * sequenceNumber + 1 the next due step. commit writes before returning.
     */
    @SuppressLint("ApplySharedPref")
    public static void updateUniqueKey(@NonNull Context context, @NonNull @Tours String tour, int userId, int sequenceNumber) {
        Debug.v("tour: %s, userId: %d, sequenceNumber: %d", tour, userId, sequenceNumber);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(String.format(KEY_TOUR_X_USER_X, tour, userId), sequenceNumber).commit();
    }

    /**
     * Optional callback handed to the layout along with the tooltip; it is null when the first
     * checkForTour overload is used.
     */
    public interface TourInterface {
        void onDismiss();
    }

    /**
     * Tour type names; they key the stored progress and are matched against a config's type,
     * ignoring case. Source retention limits the annotation to compile-time checks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Tours {
        String QUESTION_BANK = "question_bank";
        String TOPIC_BOOKMARKS = "topic_bookmarks";
        String CATEGORY_ONBOARDING = "category_onboarding";
    }

    public static class Tags {
        public static final String TAG_QUESTION_STATUS = "tag_question_status";
        public static final String TAG_KNOW_TAGS = "tag_know_tags";
        public static final String TAG_CATEGORY_FILTER_DONT_KNOW = "tag_category_filters_dont_know";
        public static final String TAG_QUESTION_PROGRESS_HOLDER = "tag_question_progress_holder";
    }

    /**
     * Gson fills these fields from JSON keys with the same names, so renaming a field changes
     * which JSON it reads; toString serializes it back the same way.
     */
    @VisibleForTesting
    public static class TourConfig {
        String type;

        /**
         * Category id, read only by the category onboarding check; 0 or less means none.
         */
        int category;

        /**
         * Per-step strings: zero-based step n reads title_{n+1} and text_{n+1}, for up to five
         * steps.
         */
        String title_1;
        String text_1;
        String title_2;
        String text_2;
        String title_3;
        String text_3;
        String title_4;
        String text_4;
        String title_5;
        String text_5;

        /**
         * Returns the config text for steps 0 to 4 unless it is null or empty, otherwise
         * defaultText. For example, step 2 with an empty text_3 returns defaultText, and step 5
         * always returns defaultText.
         */
        @Nullable
        public String getText(int sequenceNumber, @Nullable String defaultText) {
            Debug.v("sequenceNumber: %d, defaultString: %s", sequenceNumber, defaultText);
            String text = null;
            switch (sequenceNumber) {
                case 0:
                    text = text_1;
                    break;

                case 1:
                    text = text_2;
                    break;

                case 2:
                    text = text_3;
                    break;

                case 3:
                    text = text_4;
                    break;

                case 4:
                    text = text_5;
                    break;
            }
            if (!TextUtils.isEmpty(text)) {
                defaultText = text;
            }
            Debug.v("text: %s", defaultText);
            return defaultText;
        }

        /**
         * Same lookup as getText, over the title fields.
         */
        @Nullable
        public String getTitle(int sequenceNumber, @Nullable String defaultTitle) {
            Debug.v("sequenceNumber: %d, defaultString: %s", sequenceNumber, defaultTitle);
            String title = null;
            switch (sequenceNumber) {
                case 0:
                    title = title_1;
                    break;

                case 1:
                    title = title_2;
                    break;

                case 2:
                    title = title_3;
                    break;

                case 3:
                    title = title_4;
                    break;

                case 4:
                    title = title_5;
                    break;
            }
            if (!TextUtils.isEmpty(title)) {
                defaultTitle = title;
            }
            Debug.v("title: %s", defaultTitle);
            return defaultTitle;
        }

        @NonNull
        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }
}
