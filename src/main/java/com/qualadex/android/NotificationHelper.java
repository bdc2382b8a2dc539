/*
 * Registers the app's four notification channels, reports whether notifications can reach the
 * general or study-goal channel, and sends the user to the permission prompt or to the matching
 * system settings screen. Two values in the default shared preferences steer a modal asking for
 * notifications: a dashboard eligibility flag, and the time the modal was last shown.
 * isNotificationModalCoolDownFinished measures against the time stored by
 * updateNotificationModalCoolDownState, and resetNotificationModalCoolDown removes that time so
 * the check passes again at once.
 */
package com.qualadex.android;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

/**
 * The app's notification channels, the request to enable notifications, and the cool down between the modals asking for it.
 */
public class NotificationHelper {

    /**
     * The system keeps each channel's user settings under its id, so a renamed id becomes a
     * separate channel without those settings.
     */
    private static final String CHANNEL_GENERAL = "hlt_notification_channel_general";
    private static final String CHANNEL_STUDY_GOAL = "hlt_notification_channel_study_goal";
    private static final String CHANNEL_APP_UPDATES = "hlt_notification_channel_app_updates";
    private static final String CHANNEL_PLAYER = "hlt_notification_channel_player";

    private static final String PREFS_ELIGIBLE_FOR_DASHBOARD_NOTIFICATION_MODAL = "prefs_eligible_for_dashboard_notification_modal";
    private static final String PREFS_NOTIFICATION_MODAL_SHOWN_AT = "prefs_notification_modal_shown_at";
    /**
     * 7 days in milliseconds, 604,800,000.
     */
    private static final long NOTIFICATION_MODAL_COOL_DOWN = TimeUnit.DAYS.toMillis(7);

    /**
     * Calling this again for an existing id does not override the importance the user chose, so it
     * can run repeatedly.
     */
    public static void createNotificationChannels(@NonNull Context context) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_GENERAL,
                context.getString(R.string.notification_channel_general), NotificationManager.IMPORTANCE_DEFAULT));
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_STUDY_GOAL,
                context.getString(R.string.notification_channel_study_goal), NotificationManager.IMPORTANCE_DEFAULT));
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_APP_UPDATES,
                context.getString(R.string.notification_channel_app_updates), NotificationManager.IMPORTANCE_DEFAULT));
        // The player channel uses low importance, so its notifications appear without sound.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_PLAYER,
                context.getString(R.string.notification_channel_player), NotificationManager.IMPORTANCE_LOW));
    }

    public static boolean isGeneralChannelEnabled(@NonNull Context context) {
        return isChannelEnabled(context, CHANNEL_GENERAL);
    }

    public static boolean isStudyGoalChannelEnabled(@NonNull Context context) {
        return isChannelEnabled(context, CHANNEL_STUDY_GOAL);
    }

    /**
     * True only when notifications are on for the whole app, the channel exists and the user has
     * not set it to none. The channel is null if createNotificationChannels has not run, which
     * gives false.
     */
    private static boolean isChannelEnabled(@NonNull Context context, @NonNull String channelId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
        return notificationManager.areNotificationsEnabled() && channel != null && channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }

    /**
     * Asks for the notification permission, or opens the system settings of the app's notifications or of the channel.
     */
    public static void startNotificationsRequest(@NonNull Activity activity, @NonNull String channelId) {
        Debug.v("channelId: %s", channelId);
        // On Android 13 and later, without the runtime permission, only the permission dialog is
        // shown. Its result goes to the activity under REQUEST_NOTIFICATION_PERMISSION, and no
        // settings screen opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, RequestCode.REQUEST_NOTIFICATION_PERMISSION);
            return;
        }
        Intent intent;
        // While notifications are off for the whole app, a channel's page cannot turn them back
        // on, so the app-level page is opened instead. Otherwise the page of the given channel is
        // opened.
        if (!NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        }
        // Both settings screens need the package extra to know which app to show.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }

    public static boolean isEligibleForDashboardNotificationModal(@NonNull Context context) {
        // Reads false until setEligibleForDashboardNotificationModal has stored a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_ELIGIBLE_FOR_DASHBOARD_NOTIFICATION_MODAL, false);
    }

    public static void setEligibleForDashboardNotificationModal(@NonNull Context context, boolean eligible) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREFS_ELIGIBLE_FOR_DASHBOARD_NOTIFICATION_MODAL, eligible).apply();
    }

    public static boolean isNotificationModalCoolDownFinished(@NonNull Context context) {
        // With no stored time the default 0 makes the difference the whole epoch time, so the cool
        // down counts as finished. Shown at T and checked at T plus 6 days: 518,400,000 is below
        // 604,800,000, so the result is false.
        long shownAt = PreferenceManager.getDefaultSharedPreferences(context).getLong(PREFS_NOTIFICATION_MODAL_SHOWN_AT, 0);
        return System.currentTimeMillis() - shownAt >= NOTIFICATION_MODAL_COOL_DOWN;
    }

    /**
     * Starts the cool down when a modal asking to enable notifications was shown.
     */
    public static void updateNotificationModalCoolDownState(@NonNull Context context) {
        // apply writes to disk in the background, but later reads of the same preferences already
        // see the new time.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREFS_NOTIFICATION_MODAL_SHOWN_AT, System.currentTimeMillis()).apply();
    }

    /**
     * Ends the cool down once the user agreed to enable notifications.
     */
    public static void resetNotificationModalCoolDown(@NonNull Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().remove(PREFS_NOTIFICATION_MODAL_SHOWN_AT).apply();
    }
}
