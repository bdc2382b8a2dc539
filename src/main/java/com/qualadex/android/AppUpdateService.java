/*
 * Periodically checks, through the Play Core app update API, whether an app update is available,
 * and posts a reminder notification at most three times for each available version code. schedule
 * registers one persisted periodic job. Each run of onStartJob fetches update info asynchronously,
 * reads the display count and last display time stored for that version in default shared
 * preferences, and passes them to shouldDisplayNotification. When a notification is posted, the
 * count and time are written back. Tapping the notification opens the app's launch activity.
 * Dismissing it reaches AppReceiver, which calls notificationCanceled and reports the stored
 * prompt count to analytics.
 */
package com.qualadex.android;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.qualadex.android.analytics.Analytics;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AppUpdateService extends JobService {

    /**
     * Identifies the scheduled job and is also the notification id, so a newer update notification
     * replaces an earlier one.
     */
    private static final int    JOB_ID = 7500;
    /**
     * Preference key prefixes with the available version code appended. Version 42, for example,
     * uses prefs_app_update_notification_displayed_count_42, so counts and times start over for
     * each new version.
     */
    private static final String PREFS_NOTIFICATION_DISPLAYED_COUNT_X = "prefs_app_update_notification_displayed_count_";
    private static final String PREFS_NOTIFICATION_DISPLAYED_TIME_X = "prefs_app_update_notification_displayed_time_";

    public static final String PUSH_NOTIFICATION_APP_UPDATE_ACTION = "com.qualadex.dearbornstatespecific.app_update_push_notification";
    /**
     * Extra carrying the version code on both the tap and the delete intent, so analytics can look
     * up the matching display count.
     */
    public static final String ARGS_APP_UPDATE_AVAILABLE_VERSION_CODE = "args_app_update_available_version_code";

    /* PRIVATE */

    private void displayNotification(@NonNull final Context      context,
                                     final int                   availableVersionCode) {
        Debug.v("Triggering push notification");
        // Reuses the app's launch intent. The clear-task flags discard any existing task, so the
        // activity starts fresh with the update action and version code.
        final Intent activityIntent = context.getPackageManager().getLaunchIntentForPackage("com.qualadex.dearbornstatespecific");
        activityIntent.setAction(PUSH_NOTIFICATION_APP_UPDATE_ACTION);
        activityIntent.putExtra(ARGS_APP_UPDATE_AVAILABLE_VERSION_CODE, availableVersionCode);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so stale
        // extras from a previous version's notification are never reused.
        final PendingIntent activityPendingIntent = PendingIntent.getActivity(context,
                                                                              0,
                                                                              activityIntent,
                                                                              PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Delete intent: it fires when the user dismisses the notification and is routed to
        // AppReceiver, which calls notificationCanceled.
        final Intent receiverIntent = new Intent(context, AppReceiver.class);
        receiverIntent.setAction(PUSH_NOTIFICATION_APP_UPDATE_ACTION);
        receiverIntent.putExtra(ARGS_APP_UPDATE_AVAILABLE_VERSION_CODE, availableVersionCode);
        final PendingIntent receiverPendingIntent = PendingIntent.getBroadcast(context,
                                                                               0,
                                                                               receiverIntent,
                                                                               PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final String productVarAppUpdateNotificationTitle = context.getString(R.string.product_var_app_update_notification_title);
        // Title and text are loaded as product vars, with the string resources passed as the
        // default values.
        String appUpdateNotificationTitle = AssetHelper.loadProductVar(context, productVarAppUpdateNotificationTitle, context.getString(R.string.app_update_notification_title));
        String appUpdateNotificationText = AssetHelper.loadProductVar(context, context.getString(R.string.product_var_app_update_notification_text), context.getString(R.string.app_update_notification_text));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "hlt_notification_channel_app_updates")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(appUpdateNotificationTitle)
                .setContentText(appUpdateNotificationText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(appUpdateNotificationText))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(activityPendingIntent)
                .setDeleteIntent(receiverPendingIntent);

        NotificationManagerCompat.from(context).notify(JOB_ID, builder.build());
    }

    private static HashMap<String, String> getAnalyticsProperties(@NonNull final Context context,
                                                                  @NonNull final Intent  intent) {
        Debug.v();
        final HashMap<String, String> analyticsProperties = new HashMap<>();
        // A missing extra defaults to 0, which reads the count stored under version 0.
        final int availableVersionCode = intent.getIntExtra(ARGS_APP_UPDATE_AVAILABLE_VERSION_CODE, 0);
        // The count is incremented right after posting, so the reported prompt number is 1 for the
        // first notification, 2 for the second and 3 for the third.
        final int promptCount = getNotificationDisplayCount(context, availableVersionCode);
        analyticsProperties.put(context.getString(R.string.property_prompt_number), String.valueOf(promptCount));
        return analyticsProperties;
    }

    private static int getNotificationDisplayCount(@NonNull final Context context,
                                                   final int                availableVersionCode) {
        Debug.v();
        final String prefsNotificationDisplayedCount = PREFS_NOTIFICATION_DISPLAYED_COUNT_X + availableVersionCode;
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Zero when no notification has been shown yet for this version.
        final int count = sharedPreferences.getInt(prefsNotificationDisplayedCount, 0);
        Debug.v("count: %d", count);
        return count;
    }

    private static long getNotificationLastDisplayedTime(@NonNull final Context context,
                                                         final int                availableVersionCode) {
        Debug.v();
        final String prefsNotificationDisplayedTime = PREFS_NOTIFICATION_DISPLAYED_TIME_X + availableVersionCode;
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long time = sharedPreferences.getLong(prefsNotificationDisplayedTime, 0);
        Debug.v("time: %d", time);
        return time;
    }

    public static void notificationCanceled(@NonNull final Context context,
                                            @NonNull final Intent  intent) {
        Debug.v();
        Analytics.getInstance().trackEvent(R.string.event_app_update_notification_dismissed,
                                           getAnalyticsProperties(context, intent));
    }

    public static void notificationClicked(@NonNull final Context context,
                                           @NonNull final Intent  intent) {
        Debug.v();
        Analytics.getInstance().trackEvent(R.string.event_app_update_notification_clicked,
                                           getAnalyticsProperties(context, intent));
    }

    public static void schedule(@NonNull final Context context) {
        Debug.v();

        // Checking for a pending job first makes repeated calls harmless, and an existing job
        // keeps its timing.
        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            JobInfo pendingJob = jobScheduler.getPendingJob(JOB_ID);
            Debug.v("pendingJob: %s", pendingJob);
            if (pendingJob == null) {
                // Runs every 16 hours within a 12-hour flex window, so each run falls in the last
                // 12 hours of its period. setPersisted keeps the job across reboots and needs the
                // RECEIVE_BOOT_COMPLETED permission.
                JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context.getApplicationContext(), AppUpdateService.class))
                        .setPersisted(true)
                        .setPeriodic(TimeUnit.HOURS.toMillis(16), TimeUnit.HOURS.toMillis(12))
                        .build();
                Debug.v("scheduling job");
                jobScheduler.schedule(jobInfo);
            }
        }
    }

    public static boolean shouldDisplayNotification(final int  availableVersionCode,
                                                    final int  notificationDisplayCount,
                                                    final long notificationLastDisplayedTime,
                                                    final long time) {
        Debug.v("availableVersionCode: %d, notificationDisplayCount: %d, notificationLastDisplayTime: %s, time: %s",
                availableVersionCode, notificationDisplayCount, notificationLastDisplayedTime, time);
        boolean displayNotification = false;

        // Trace: a count of 0 shows at once. With count 1 and the last display at T, the next is
        // shown only when time is at least T plus 259,200,000 ms (3 days). Count 2 needs
        // 432,000,000 ms (5 days) after the second display. A count of 3 or more falls to default,
        // so that version is never shown again. availableVersionCode is only logged.
        switch (notificationDisplayCount) {
        case 0:
            // First time displaying notification since new version is available.
            Debug.v("First notification.");
            displayNotification = true; // Display immediately
            break;
        case 1:
            // Second time displaying notification since new version is available.
            Debug.v("Second notification.");
            // After 3 days
            if (time >= notificationLastDisplayedTime + TimeUnit.DAYS.toMillis(3)) {
                displayNotification = true;
            }
            break;
        case 2:
            // Third time displaying notification since new version is available.
            Debug.v("Third notification.");
            // After 5 days
            if (time >= notificationLastDisplayedTime + TimeUnit.DAYS.toMillis(5)) {
                displayNotification = true;
            }
            break;
        default:
            break;
        }

        Debug.v("displayNotification: %b", displayNotification);
        return displayNotification;
    }

    @SuppressLint("ApplySharedPref")
    private static void updateNotificationDisplayCount(@NonNull final Context context,
                                                       final int               availableVersionCode,
                                                       final int               count,
                                                       final long              time) {
        Debug.v();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so on this path the new count and time are stored before
        // jobFinished is called.
        sharedPreferences.edit().putInt(PREFS_NOTIFICATION_DISPLAYED_COUNT_X + availableVersionCode, count)
                                .putLong(PREFS_NOTIFICATION_DISPLAYED_TIME_X + availableVersionCode, time)
                 .commit();
    }

    /* JobService Overrides */

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Debug.v("App update service started");
        final Context context = getApplicationContext();
        // The update check is asynchronous, so both listeners must call jobFinished, and
        // onStartJob returns true to keep the job alive until then.
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
        final Task<AppUpdateInfo> appUpdateInfo = appUpdateManager.getAppUpdateInfo();
        appUpdateInfo.addOnSuccessListener(info -> {
            Debug.v("updateAvailability: %d", info.updateAvailability());
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                Debug.v("App update is available");
                final int     availableVersionCode = info.availableVersionCode();
                final int     notificationDisplayCount = getNotificationDisplayCount(context, availableVersionCode);
                final long    notificationLastDisplayedTime = getNotificationLastDisplayedTime(context, availableVersionCode);
                // The same timestamp is used for the decision and is stored as the last display
                // time.
                final long    time = System.currentTimeMillis();
                boolean       displayNotification = shouldDisplayNotification(availableVersionCode, notificationDisplayCount, notificationLastDisplayedTime, time);
                Debug.v("displayNotification: %b", displayNotification);
                if (displayNotification) {
                    displayNotification(context, availableVersionCode);
                    // Storing count + 1 together with the time drives the next run through the
                    // next case of shouldDisplayNotification.
                    updateNotificationDisplayCount(context, availableVersionCode, notificationDisplayCount + 1, time);
                }
            }
            // Reached whether or not an update exists. false asks for no retry, so the next check
            // comes from the periodic schedule.
            jobFinished(params, false);
        });
        appUpdateInfo.addOnFailureListener(exception -> {
            Debug.v("failure: %s", exception);
            jobFinished(params, false);
        });
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        // If the system stops the job mid-check, this run is dropped, and the next periodic run
        // checks again.
        Debug.v("params: %s", params);
        // false = do not reschedule
        // true  = ask to reschedule
        return false;
    }
}
