package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.webkit.WebView;

import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.TransitionActivity;
import com.qualadex.android.host.Host;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The transition messages and banners of the seed's transition_message_config around the user's exam date, and the
 * push the app schedules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class TransitionTest {

    @Test
    public void beforeTheExamItsDateAndAfterItTheQuestionHowItWentByMessageBannerAndPush() throws Exception {
        Host host = new Host();
        String[] account = Host.newAccount("Tess");
        Host.onboard(account[0], account[1]);
        String[] auth = Host.auth(account[0], account[1]);
        // Ten days before the exam, a start after signing in shows its message once (the first, if the profile is
        // synced by then), then the home its banner, each with the exam's date.
        String date = DateFormat.getDateInstance(DateFormat.LONG).format(examIn(auth, 10));
        host.signIn(account[0], account[1]);
        if (!backTo(host, TransitionActivity.class)) {
            // The profile synced too late for the first start, so the next launch must show the
            // message.
            host.launchApp();
            assertTrue(String.valueOf(host.top()), backTo(host, TransitionActivity.class));
        }
        // The message is HTML loaded into the WebView; the data last loaded is what gets checked.
        String message = shadowOf((WebView) host.top().findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(message, message.contains("Tess, your exam is on " + date + "."));
        host.clickText(host.top(), "Not now");
        host.restart();
        assertTrue(texts(host), texts(host).contains("Exam coming up, Your exam is on " + date + "., Get ready"));
        // The push of the day after the exam is scheduled for then.
        JobInfo push = host.app.getSystemService(JobScheduler.class).getPendingJob(4002);
        // The delay is over ten days because the push waits for the day after an exam ten days
        // away.
        assertTrue(String.valueOf(push), push.getMinLatencyMillis() > TimeUnit.DAYS.toMillis(10));
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        // Only scheduled: nothing is posted before the job runs.
        assertNull(shadowOf(notifications).getNotification(4002));

        // The exam was two days ago (its date moved): the next start asks how it went, and so does the home's banner.
        examIn(auth, -2);
        host.leaveApp();
        host.launchApp();
        assertTrue(String.valueOf(host.top()), backTo(host, TransitionActivity.class));
        // After the date moves, the message ends with its two buttons.
        assertTrue(texts(host), texts(host).endsWith("Tell us, Later]"));
        host.clickText(host.top(), "Later");
        host.restart();
        assertTrue(texts(host), texts(host).contains("How did it go?, Tell us about your exam., Tell us"));

        // The system runs the scheduled job once it is due: the push, whose tap opens the app on its home.
        host.leaveApp();
        // The JobInfo read ten days ahead runs now, as the system would run it once due.
        host.runJob(push);
        Notification shown = shadowOf(notifications).getNotification(4002);
        assertEquals("How did your exam go?", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tell us and we will help with what comes next.", shown.extras.getString(Notification.EXTRA_TEXT));
        shown.contentIntent.send();
        host.settle();
        // The tap may leave screens above the home, so back is pressed until the home is on top.
        assertTrue(String.valueOf(host.top()), backTo(host, HomeWidgetActivity.class));
        assertTrue(texts(host), texts(host).contains("How did it go?, Tell us about your exam., Tell us"));
    }

    /** Sets the exam date on the server, some days from today, as the person does on another device; answers it. */
    private static Date examIn(String[] auth, int days) throws JSONException {
        // days may be negative for a past exam. Only the calendar day in the default time zone is
        // sent, with Locale.US keeping the digits ASCII.
        Date exam = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days));
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(exam);
        Host.request("PUT", "https://sync-service.example/api/v3/user_profile", auth,
                new JSONObject().put("user_profile", new JSONObject().put("exam_date", day)));
        return exam;
    }

    private static String texts(Host host) {
        return Host.visibleTexts(host.top().getWindow().getDecorView()).toString();
    }

    /** Presses back until a screen of this type is on top; false if the app ends first. */
    private static boolean backTo(Host host, Class<?> screen) {
        // At most ten presses, so a screen that never leaves cannot loop forever. A null top means
        // the app ended first.
        for (int i = 0; i < 10 && host.top() != null && !screen.isInstance(host.top()); i++) {
            host.back();
        }
        return screen.isInstance(host.top());
    }
}
