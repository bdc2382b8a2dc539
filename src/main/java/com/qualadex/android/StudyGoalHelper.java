/*
 * Manages a per-user daily study goal: it stores the goal as a user profile state and uploads it,
 * reads it back only while the study_goal configuration asset exists, and shows a celebration
 * dialog when today's answer count hits it. A daily reminder follows the settings. The
 * notification setters write preferences keyed by the active user id, and schedulePushNotification
 * reads them to set or cancel a repeating alarm that broadcasts STUDY_GOAL_ALARM_ACTION to
 * AppReceiver. showPushNotification builds the reminder and posts it only when the goal is not yet
 * reached. setNotificationTime does not reschedule, so schedulePushNotification must run
 * afterwards for a new time to take effect.
 */
package com.qualadex.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.sync.SyncUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.time.DateFormatUtils;

public class StudyGoalHelper {

    public static final int DEFAULT_GOAL = 10;

    public static final String USER_PROFILE_CONFIG_STUDY_GOAL = "study_goal";

    /**
     * Formatted with the active user id, so each user on the device gets a separate preference.
     * The boolean stored here is the value passed to setNotificationEnabled, and true means on.
     */
    private static final String KEY_STUDY_GOAL_NOTIFICATION_DISABLED_USER_X = "key_study_goal_notification_disabled_user_%1$d";
    /**
     * Holds epoch millis of a Calendar in which only the hour and minute matter, because the
     * scheduler replaces the date.
     */
    private static final String KEY_STUDY_GOAL_NOTIFICATION_TIME_USER_X = "key_study_goal_notification_time_user_%1$d";

    /**
     * Action on the alarm broadcast to AppReceiver; it also identifies the alarm PendingIntent, so
     * it must stay the same between scheduling and cancelling.
     */
    public static final String STUDY_GOAL_ALARM_ACTION = "com.qualadex.dearbornstatespecific.study_goal_alarm";

    /**
     * Used both as the posted notification's id and as the request code of the alarm
     * PendingIntent.
     */
    private static final int NOTIFICATION_ID = 150;

    private static final int DEFAULT_NOTIFICATION_HOUR = 17;

    /**
     * Saves the user study goal and uploads the profile states.
     * The study goal checklist action is completed only if {@code completeChecklistAction} is true.
     */
    public static void setUserStudyGoal(@NonNull Context context, int numberOfQuestions, boolean completeChecklistAction) {
        UserProfileStateEntry userProfileStateEntry = new UserProfileStateEntry();
        userProfileStateEntry.setKey(USER_PROFILE_CONFIG_STUDY_GOAL);
        // The goal is stored as text; getUserStudyGoal converts it back to an int when reading.
        userProfileStateEntry.setValue(String.valueOf(numberOfQuestions));
        AssetHelper.saveState(context, userProfileStateEntry);
        // Uploads after the local save, so the upload includes the new goal.
        SyncUtils.uploadUserProfileStates(context);

        if (completeChecklistAction) {
            ChecklistHelper.completedChecklistAction(context, "Set Study Goal");
        }
    }

    /**
     * Show the congratulations dialog if the user reached the study goal today.
     *
     * @param context Context
     */
    public static void checkStudyGoalCompletedForToday(@NonNull Context context) {
        int studyGoal = StudyGoalHelper.getUserStudyGoal(context);
        QuestionsAnsweredCountState questionsAnsweredCountState = AssetHelper.loadQuestionsAnsweredCountForDate(context.getContentResolver(), Calendar.getInstance(), null);
        // An exact match, not >=, so the dialog appears on the answer that reaches the goal and
        // not on later ones. For example, with a goal of 10 it shows at the 10th answer but not at
        // the 11th.
        if (questionsAnsweredCountState != null && questionsAnsweredCountState.getCount() == studyGoal) {
            new CustomDialogFragment.Builder(context)
                    .setIcon(R.drawable.ic_boom)
                    .setIconHeight(R.dimen.dialog_icon_size_large)
                    .setTitle(R.string.boom)
                    .setTitleSize(R.dimen.dialog_title_size_large)
                    .setSubTitle(R.string.daily_goal_achieved)
                    .setPositiveButton(R.string.keep_going_exclaimation, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setNeutralButton(R.string.view_performance, (dialog, which) -> {
                        // If the context cannot be resolved to an activity, the button does not
                        // navigate.
                        Activity activity = Utils.getActivity(context);
                        if (activity != null) {
                            // A bare navigation item with only a destination is enough for
                            // FragmentFactory to open the progress screen.
                            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                            navigationItemAsset.setNavigationDestination("progress");
                            FragmentFactory.setFragment(activity, navigationItemAsset);
                        }
                    })
                    .setCancelable(true)
                    .create()
                    .show();

            HashMap<String, String> properties = new HashMap<>();
            properties.put(context.getString(R.string.property_daily_goal), String.valueOf(studyGoal));

            Analytics.getInstance().trackEvent(R.string.event_completed_goal, properties);
        }
    }

    public static UserProfileConfigurationAsset getStudyGoalConfig(@NonNull Context context) {
        return AssetHelper.loadUserProfileConfigurationAsset(context, USER_PROFILE_CONFIG_STUDY_GOAL);
    }

    /**
     * @param context Context
     * @return The user study goal or 0 if not available.
     */
    public static int getUserStudyGoal(@NonNull Context context) {
        // The stored goal is used only while the study_goal configuration asset exists; otherwise
        // 0 is returned even if a state entry was saved.
        if (getStudyGoalConfig(context) != null) {
            UserProfileStateEntry userProfileStateEntry = AssetHelper.loadUserProfileStateEntry(context, USER_PROFILE_CONFIG_STUDY_GOAL);
            if (userProfileStateEntry != null) {
                return userProfileStateEntry.getValueAsInt();
            }
        }
        return 0;
    }

    public static Calendar getNotificationTime(@NonNull Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int userId = UserHelper.getActiveUser(context);
        String key = String.format(Locale.US, KEY_STUDY_GOAL_NOTIFICATION_TIME_USER_X, userId);
        Calendar calendar = Calendar.getInstance();
        // When no time is stored, the calendar starts at epoch 0 with its hour forced to 17. Only
        // the hour and minute are used later, because schedulePushNotification replaces the date.
        calendar.setTimeInMillis(preferences.getLong(key, 0));
        if (!preferences.contains(key)) {
            // default notification time to 5pm
            calendar.set(Calendar.HOUR_OF_DAY, DEFAULT_NOTIFICATION_HOUR);
        }
        return calendar;
    }

    @SuppressLint("ApplySharedPref")
    public static void setNotificationTime(@NonNull Context context, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Clearing to epoch 0 before setting the hour and minute removes today's date and seconds,
        // so the stored millis carry only the time of day.
        calendar.setTimeInMillis(0);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int userId = UserHelper.getActiveUser(context);
        String key = String.format(Locale.US, KEY_STUDY_GOAL_NOTIFICATION_TIME_USER_X, userId);
        // commit() writes synchronously, so the new value is on disk before this method returns.
        preferences.edit().putLong(key, calendar.getTimeInMillis()).commit();
    }

    public static boolean isNotificationEnabled(@NonNull Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int userId = UserHelper.getActiveUser(context);
        String key = String.format(Locale.US, KEY_STUDY_GOAL_NOTIFICATION_DISABLED_USER_X, userId);
        // Both conditions must hold: the user's stored flag, which defaults to false so reminders
        // start off, and the study goal notification channel being enabled.
        return preferences.getBoolean(key, false) && NotificationHelper.isStudyGoalChannelEnabled(context);
    }

    @SuppressLint("ApplySharedPref")
    public static void setNotificationEnabled(@NonNull Context context, boolean enabled) {
        Debug.v("Study goal notification enabled: %b; notification channel enabled: %b", enabled, NotificationHelper.isStudyGoalChannelEnabled(context));

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int userId = UserHelper.getActiveUser(context);
        String key = String.format(Locale.US, KEY_STUDY_GOAL_NOTIFICATION_DISABLED_USER_X, userId);
        // Written synchronously so that the reschedule below reads the new value.
        preferences.edit().putBoolean(key, enabled).commit();

        // Add/cancel the study goal alarm.
        schedulePushNotification(context);
    }

    private static NotificationCompat.Action getManageNotificationsAction(@NonNull Context context) {
        NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
        navigationItemAsset.setNavigationDestination("internal_study_goal");
        // Relaunches the app's own package with a deep link to the internal study goal screen. The
        // flags clear the existing task, so the app opens fresh on that screen.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.qualadex.dearbornstatespecific");
        intent.setData(Utils.createDeeplinkUri(navigationItemAsset));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Uses request code 0, the same as getNotificationPendingIntent. The deep-link data makes
        // the two intents unequal under Intent.filterEquals, so the two PendingIntents stay
        // separate.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // An icon id of 0 builds the action without an icon.
        return new NotificationCompat.Action.Builder(0, context.getString(R.string.manage_notifications), pendingIntent).build();
    }

    private static PendingIntent getNotificationPendingIntent(@NonNull Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.qualadex.dearbornstatespecific");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent for an equal intent, so the
        // notification always holds a fresh one.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void schedulePushNotification(@NonNull Context context) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            final PendingIntent alarmIntent;

            int studyGoal = getUserStudyGoal(context);
            // The alarm is set only for a positive goal with notifications enabled; a goal of 0 or
            // disabled notifications cancels any existing alarm instead.
            if (studyGoal > 0 && isNotificationEnabled(context)) {
                // Get now.
                Calendar now = Calendar.getInstance();
                // Get study goal notification time.
                Calendar calendar = StudyGoalHelper.getNotificationTime(context);
                // Set year, month and date to today, so we can compare the date.
                calendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                // If the notification time is before now, set the date to tomorrow.
                if (calendar.before(now)) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }

                String timeString = DateFormatUtils.format(calendar, "yyyy-MM-dd::hh:mm:ss a");
                Debug.v("Schedule study goal notification at %s", timeString);

                alarmIntent = getNotificationAlarmPendingIntent(context, true);
                // Because the PendingIntent matches on request code and action, rescheduling
                // replaces the earlier alarm instead of adding a second one. RTC_WAKEUP fires on
                // wall-clock time and wakes the device.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
            } else {
                // Cancel the study goal alarm because it's not enabled or the study goal is 0.
                alarmIntent = getNotificationAlarmPendingIntent(context, false);
                // FLAG_NO_CREATE yields null when no alarm PendingIntent exists, in which case
                // there is nothing to cancel.
                if (alarmIntent != null) {
                    Debug.v("Cancelling study goal notification alarm");
                    alarmManager.cancel(alarmIntent);
                }
            }
        }
    }

    private static PendingIntent getNotificationAlarmPendingIntent(@NonNull Context context, boolean createIfNotAvailable) {
        Intent intent = new Intent(context, AppReceiver.class);
        intent.setAction(STUDY_GOAL_ALARM_ACTION);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent or creates one; FLAG_NO_CREATE only
        // looks one up, so cancelling never creates a new one.
        int flags = createIfNotAvailable ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_NO_CREATE;
        flags |= PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent, flags);
    }

    /**
     * Shows the study goal notification if the study goal is not reached yet.
     *
     * @param context Context
     */
    public static void showPushNotification(@NonNull Context context) {
        boolean studyGoalReached = false;
        // Rate limiting is checked only when it is on and an upgrade is available. In that case
        // "reached" means the credits are used up, and the answer count is ignored.
        if (RateLimitHelper.getInstance(context).isRateLimitEnabled() && UserHelper.getUpgradeStatus(context).status != UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE) {
            // Has remaining credits? If not then studyGoalReached is true.
            studyGoalReached = !RateLimitHelper.getInstance(context).hasRemainingCredits();
        } else {
            QuestionsAnsweredCountState questionsAnsweredCountState = AssetHelper.loadQuestionsAnsweredCountForDate(context.getContentResolver(), Calendar.getInstance(), null);
            // Uses >=, unlike the dialog check. With a goal of 0, any stored count for today
            // counts as reached, and no count state means not reached.
            if (questionsAnsweredCountState != null && questionsAnsweredCountState.getCount() >= getUserStudyGoal(context)) {
                studyGoalReached = true;
            }
        }
        Debug.v("Study goal reached: %b", studyGoalReached);

        if (!studyGoalReached) {
            Debug.v("Show study goal notification");

            // Create the title text.
            String title = context.getString(R.string.study_goal_notification_title);
            // Create the body text.
            String bodyText = context.getString(R.string.study_goal_notification_body);

            // Build the notification.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "hlt_notification_channel_study_goal")
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(title)
                    .setContentText(bodyText)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(bodyText))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setContentIntent(getNotificationPendingIntent(context))
                    .addAction(getManageNotificationsAction(context));

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Reusing the fixed id replaces an earlier study goal notification that is still shown
            // instead of stacking a new one.
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    public static void promptUserToEnableNotifications(@NonNull Activity activity) {
        new CustomDialogFragment.Builder(activity)
                .setTitle(R.string.enable_notifications)
                .setSubTitle(R.string.notifications_need_to_be_enabled)
                .setPositiveButton(R.string.yes, (dialog, which) -> NotificationHelper.startNotificationsRequest(activity, "hlt_notification_channel_study_goal"))
                .setNeutralButton(R.string.close, null)
                .create().show();
    }

}
