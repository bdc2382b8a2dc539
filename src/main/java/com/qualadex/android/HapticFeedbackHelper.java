/*
 * Stores and applies a haptic feedback preference for each user in the default shared preferences.
 * The key embeds the active user's id, so each user has a separate setting that defaults to off.
 * performHapticFeedback triggers feedback only when that setting is on.
 */
package com.qualadex.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.HapticFeedbackConstants;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import java.util.Locale;

public class HapticFeedbackHelper {

    /**
     * Shared preference key.
     */
    private static final String HAPTIC_FEEDBACK_ENABLED_USER_X = "user_haptic_feedback_enabled_user_%1$d";

    /**
     * Whether HapticFeedback is enabled for device feature
     */
    public static boolean isHapticFeedbackSettingsEnabled(@NonNull Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A key that was never written reads as false, so haptics stay off until the active user
        // turns them on.
        boolean enabled = sharedPreferences.getBoolean(String.format(Locale.getDefault(), HAPTIC_FEEDBACK_ENABLED_USER_X, UserHelper.getActiveUser(context)), false);
        Debug.v("enabled: %b", enabled);

        return enabled;
    }

    /**
     * Force a HapticFeedback
     */
    public static void performHapticFeedback(@NonNull Context context, int hapticFeedbackConstant) {
        Debug.v();
        // Only an Activity has a window decor view to trigger feedback on; any other context does
        // nothing. FLAG_IGNORE_GLOBAL_SETTING makes the view respond even when the system-wide
        // haptic setting is off.
        if (context instanceof Activity && isHapticFeedbackSettingsEnabled(context)) {
            ((Activity) context).getWindow().getDecorView().performHapticFeedback(
                    hapticFeedbackConstant,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
            );
        }
    }

    /**
     * Set whether HapticFeedback is enabled for device feature
     */
    public static void setHapticFeedbackSettings(@NonNull Context context, boolean value) {
        Debug.v("enabled: %b", value);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key uses the same format and active user as the read, so reads and writes stay
        // paired for each user. apply updates the in-memory value at once and writes to disk in
        // the background.
        sharedPreferences.edit().putBoolean(String.format(Locale.getDefault(), HAPTIC_FEEDBACK_ENABLED_USER_X, UserHelper.getActiveUser(context)), value).apply();
    }

}
