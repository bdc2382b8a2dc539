package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.qualadex.android.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * The app-update job asks Play for an update (Play is not installed here); its reminder notification opens the
 * app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobTest {

    @Test
    public void theJobAsksPlayAndTheReminderOpensTheApp() throws Exception {
        Host host = new Host();
        host.launchApp();
        // Launching the app is what schedules this job. getPendingJob returns null when no job has
        // that id, and the next line would then throw.
        JobInfo job = host.app.getSystemService(JobScheduler.class).getPendingJob(7500);
        assertTrue(job.isPeriodic() && job.isPersisted());
        assertEquals(TimeUnit.HOURS.toMillis(16), job.getIntervalMillis());

        // Play answers that it is not installed: the job ends and shows no reminder.
        AppUpdateService service = Robolectric.setupService(AppUpdateService.class);
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        // The job ends asynchronously. This pumps the main looper up to 50 times, 100 ms apart
        // (about 5 s), until the service reports it finished.
        for (int i = 0; i < 50 && !shadowOf(service).getIsJobFinished(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        // No notification at all, so a reminder posted on this path would fail here.
        assertEquals(0, shadowOf(notifications).size());

        // The reminder the job shows when Play has an update and the rule allows it (Play can't be had here to say so).
        Method display = AppUpdateService.class.getDeclaredMethod("displayNotification", Context.class, int.class);
        // displayNotification is private, so reflection calls it. That lets the reminder be
        // checked without Play reporting an update.
        display.setAccessible(true);
        display.invoke(service, host.app, 42);
        // The reminder is posted under the same id the job is scheduled with.
        Notification reminder = shadowOf(notifications).getNotification(7500);
        assertEquals(host.app.getString(R.string.app_update_notification_title), reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(host.app.getString(R.string.app_update_notification_text), reminder.extras.getString(Notification.EXTRA_TEXT));

        // A tap starts the app from its launcher activity, with the update action the app records.
        reminder.contentIntent.send();
        // Unlike getNextStartedActivity, peek leaves the start queued, so it is still there for
        // settle() to open the app.
        Intent opened = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()).getComponent(), opened.getComponent());
        assertEquals(AppUpdateService.PUSH_NOTIFICATION_APP_UPDATE_ACTION, opened.getAction());
        host.settle();
        assertTrue(String.valueOf(host.top()), host.top() != null);
    }
}
