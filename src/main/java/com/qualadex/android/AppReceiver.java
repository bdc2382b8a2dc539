/*
 * Routes broadcasts by action string to the helper that handles each one: share completion,
 * transition and study-goal notifications, device boot, and dismissal of the app-update
 * notification. An intent with no action or an unlisted action is ignored.
 */
package com.qualadex.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppReceiver extends BroadcastReceiver {

    /* BroadcastReceiver Overrides */

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Debug.v("intent: %s", intent);

        String action = intent.getAction();
        if (action != null) {
            switch (action) {
            case "com.qualadex.dearbornstatespecific.action_share":
                Debug.v("Share action completed");
                ShareHelper.onShareCompleted(context, intent);
                break;
            case "com.qualadex.dearbornstatespecific.transition_push_notification":
                Debug.v("Transition push notification");
                TransitionHelper.getInstance(context).pushNotificationAction(intent);
                break;
            // On boot, the study-goal notification schedule is set up again.
            case Intent.ACTION_BOOT_COMPLETED:
                Debug.v("Boot completed");
                StudyGoalHelper.schedulePushNotification(context);
                break;
            case "com.qualadex.dearbornstatespecific.study_goal_alarm":
                Debug.v("Study goal push notification");
                StudyGoalHelper.showPushNotification(context);
                break;
            // This action arrives through the update notification's delete intent, so it means the
            // user dismissed the notification rather than tapped it.
            case AppUpdateService.PUSH_NOTIFICATION_APP_UPDATE_ACTION:
                Debug.v("App update notification was canceled");
                AppUpdateService.notificationCanceled(context, intent);
                break;
            }
        }
    }
}
