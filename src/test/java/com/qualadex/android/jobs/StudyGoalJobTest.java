/*
 * Sets a study goal through its screen, then follows the daily reminder from scheduling to
 * notification. Setting the goal to 20 alone schedules nothing. Turning reminders on, with
 * notification permission granted, schedules a daily repeating alarm at 17:00. After the alarm is
 * cancelled, a BOOT_COMPLETED broadcast must re-arm it at the time kept in preferences. Once that
 * time has passed, delivering the alarm must post notification 150 on the study-goal channel.
 */
package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.NumberPicker;

import androidx.preference.PreferenceManager;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.host.Host;
import com.qualadex.android.model.NavigationItemAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;

/** A study goal with reminders on schedules the daily reminder; the alarm shows it; booting re-arms it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class StudyGoalJobTest {

    @Test
    public void theGoalsDailyReminderIsScheduledShownAndReArmedAtBoot() throws Exception {
        Host host = new Host();
        host.signedInHome("Goal");
        // The study goal screen, as the profile's "Daily study goal" opens it.
        NavigationItemAsset goal = new NavigationItemAsset();
        // FragmentFactory opens the study goal screen from a navigation item whose destination is
        // internal_study_goal, so no profile navigation is needed.
        goal.setNavigationDestination("internal_study_goal");
        FragmentFactory.setFragment(host.top(), goal);
        host.settle();
        host.clickText(host.top(), "Number of questions");
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.number)).setValue(20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(20, StudyGoalHelper.getUserStudyGoal(host.app));

        AlarmManager alarmManager = host.app.getSystemService(AlarmManager.class);
        // A goal on its own schedules no alarm; reminders are still off at this point.
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        // Reminders on, with the app's notifications allowed.
        shadowOf(host.app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(host.app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        Host.find(host.top().getWindow().getDecorView(), R.id.section_item_switch).performClick();
        host.settle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm repeats every INTERVAL_DAY.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The first trigger, in local time, must be 17:00 exactly, with minutes zero-padded by
        // %02d.
        assertEquals("17:00", String.format(Locale.US, "%d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));

        // The phone restarts: its alarms are gone, and the boot re-arms the reminder, whose time (kept as the
        // reminder time picker keeps it) now comes in two seconds.
        alarmManager.cancel(alarm.operation);
        // With the only alarm cancelled, nothing is scheduled, which stands in for alarms lost on
        // restart.
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        // The reminder is moved two seconds ahead so the test can wait for it to fall due.
        long soon = System.currentTimeMillis() + 2_000;
        // The time is kept per user: for an active user 5 the key is
        // key_study_goal_notification_time_user_5. commit writes it synchronously, before the
        // broadcast.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putLong(String.format(Locale.US,
                "key_study_goal_notification_time_user_%d", UserHelper.getActiveUser(host.app)), soon).commit();
        // Idling the main looper runs the boot receiver before the schedule is inspected.
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The re-armed alarm must fire at exactly the stored time.
        assertEquals(soon, shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime);

        // The alarm shows the reminder notification.
        Thread.sleep(2_100);
        // After sleeping 2.1 seconds the alarm is past due, so delivering due alarms must report
        // that it ran.
        assertTrue(host.deliverDueAlarms());
        shadowOf(Looper.getMainLooper()).idle();
        // The reminder is looked up by notification id 150, then checked for its channel and its
        // title.
        Notification reminder = shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(150);
        assertNotNull(reminder);
        assertEquals("hlt_notification_channel_study_goal", reminder.getChannelId());
        assertEquals(host.app.getString(R.string.study_goal_notification_title), String.valueOf(reminder.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }
}
