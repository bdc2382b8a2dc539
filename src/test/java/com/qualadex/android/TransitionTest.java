package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.os.PersistableBundle;

import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.TransitionActivity;
import com.qualadex.android.host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** J45: the transition message and banner of the seed's transition_message_config around the user's exam date, and its push job. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class TransitionTest {

    @Test
    public void afterTheExamTheMessageBannerAndPushNotificationAskHowItWent() throws Exception {
        Host host = new Host();
        String[] account = Host.newAccount("Tess");
        Host.onboard(account[0], account[1]);
        String examDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)));
        Host.request("PUT", "https://sync-service.example/api/v3/user_profile", Host.auth(account[0], account[1]),
                new JSONObject().put("user_profile", new JSONObject().put("exam_date", examDate)));
        // A start after signing in shows the message of the days after the exam, once (the first, if the profile is synced by then).
        host.signIn(account[0], account[1]);
        if (!backTo(host, TransitionActivity.class)) {
            host.launchApp();
            assertTrue(String.valueOf(host.top()), backTo(host, TransitionActivity.class));
        }
        String message = Host.visibleTexts(host.top().getWindow().getDecorView()).toString();
        assertTrue(message, message.endsWith("Tell us, Later]"));
        host.clickText(host.top(), "Later");
        host.leaveApp();
        host.launchApp();
        backTo(host, HomeWidgetActivity.class);
        // The home dashboard shows its banner.
        String home = Host.visibleTexts(host.top().getWindow().getDecorView()).toString();
        assertTrue(home, home.contains("How did it go?, Tell us about your exam., Tell us"));

        // The job scheduled for the message's push notification, run by the system once it is due.
        PersistableBundle extras = new PersistableBundle();
        extras.putInt("extra_message_index", 2);
        host.runJob(new JobInfo.Builder(4002, new ComponentName(host.app, JobSchedulerService.class)).setExtras(extras).build());
        Notification push = shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(4002);
        assertEquals("How did your exam go?", push.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tell us and we will help with what comes next.", push.extras.getString(Notification.EXTRA_TEXT));
        // A tap opens the app.
        host.leaveApp();
        push.contentIntent.send();
        host.settle();
        assertTrue(host.top() != null);
    }

    /** Presses back until a screen of this type is on top; false if the app ends first. */
    private static boolean backTo(Host host, Class<?> screen) {
        for (int i = 0; i < 10 && host.top() != null && !screen.isInstance(host.top()); i++) {
            host.back();
        }
        return screen.isInstance(host.top());
    }
}
