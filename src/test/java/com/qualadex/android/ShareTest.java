/*
 * Shares a flashcard from a signed-in home screen and follows the share through the system's
 * chooser and back to analytics. A chat activity that accepts plain-text sends is registered with
 * the package manager so the share has an app to offer. The test checks that the chooser wraps an
 * ACTION_SEND carrying the flashcard's link. It then fires the completion broadcast the share
 * registered, filled in with that chat component as the chosen app. Last, it polls Localytics
 * until the shared-asset event records the chosen package and the source property.
 */
package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.localytics.androidx.Localytics;
import com.qualadex.android.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Method;

import java.util.HashMap;

/** Sharing: the share intents the app builds, and the method the completion callback records. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void sharingAFlashcardOffersItsLinkAndRecordsTheChosenApp() throws Exception {
        Host host = new Host();
        Activity home = host.signedInHome("Share");
        IntentFilter sending = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        sending.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        // The component must exist as an activity before the intent filter is attached to it;
        // together they let a plain-text ACTION_SEND resolve to this activity.
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(chat, sending);

        HashMap<String, String> properties = new HashMap<>();
        properties.put(host.app.getString(R.string.property_source), "Flashcard");
        // The id 101 passed here is the one that appears as fid=101 in the link asserted below.
        ShareHelper.shareFlashcard(home, ShareHelper.getFlashcardShareData(host.app), 101, properties);

        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        // the chooser is the system's screen, not the app's: the host is not to open it
        Method next = ShadowInstrumentation.class.getDeclaredMethod("getNextStartedActivityForResult");
        next.setAccessible(true);
        next.invoke(Shadow.extract(ShadowInstrumentation.getInstrumentation()));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(host.app.getString(R.string.share_flashcard), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Can you answer this?: https://links.studyhub.example/q?sc=flashcard&fid=101", share.getStringExtra(Intent.EXTRA_TEXT));

        // the system tells the app which app the person chose
        PendingIntent completion = PendingIntent.getBroadcast(host.app, 0, new Intent(host.app, AppReceiver.class).setAction(ShareHelper.ACTION_SHARE),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        // FLAG_NO_CREATE only returns a pending intent the share already registered for this
        // receiver and action, and gives null otherwise, which would fail here. Because the intent
        // is mutable, the extra supplied to send() is filled into the broadcast the receiver gets.
        completion.send(host.app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, chat));
        host.settle();
        String recorded = null;
        // The loop polls for up to ten seconds and settles the host between scans, because the
        // receiver may tag the event after this call returns. If several events match, the last
        // one found is kept.
        for (long end = System.currentTimeMillis() + 10_000; recorded == null && System.currentTimeMillis() < end; host.settle()) {
            for (String event : Localytics.getTaggedEvents()) {
                if (event.startsWith(host.app.getString(R.string.event_shared_asset))) {
                    recorded = event;
                }
            }
        }
        // Passing the recorded event as the message shows what was tagged, or "null", when the
        // check fails.
        assertTrue(String.valueOf(recorded), recorded != null && recorded.contains("Share Method=com.example.chat") && recorded.contains("Source=Flashcard"));
    }
}
