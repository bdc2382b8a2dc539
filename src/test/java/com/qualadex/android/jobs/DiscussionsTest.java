package com.qualadex.android.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.host.Host;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.UUID;

/**
 * The discussion of a question, listed under its rationale once answered, and a comment of one's own posted to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DiscussionsTest {

    /**
     * Another account's comment shows under the rationale, and a posted comment is kept by the
     * server and listed first.
     */
    @Test
    public void answeredQuestionListsItsDiscussion() throws Exception {
        String[] other = Host.newAccount("Robin");
        String[] auth = Host.auth(other[0], other[1]);
        String comment = "Left ventricle, remember LV = body";
        // Posted from another account before this device starts, so it can reach the screen only
        // from the server.
        Host.request("POST", "https://web-service.example/api/v3/discussions", auth,
                new JSONObject().put("discussion", new JSONObject().put("resource_type", "flashcard").put("resource_id", 101).put("message", comment)));

        Host host = new Host();
        // Online before sign-in; the comments under the rationale come from the server.
        DeviceAndViews.online(host);
        Activity home = host.signedInHome("Dana");
        // The home's question of the day.
        host.clickText(home, "Which chamber of the heart pumps blood to the body?");
        Activity question = host.top();
        host.clickText(question, "Left ventricle");
        // Flipping after answering shows the back, with the rationale and the comments.
        host.click(question, R.id.lbl_flip);
        // Scrolls down to the comments under the rationale.
        RecyclerView back = (RecyclerView) Host.find(host.top().getWindow().getDecorView(), R.id.recycler_view);
        // The last position, so the end of the back is bound before its texts are read.
        back.scrollToPosition(back.getAdapter().getItemCount() - 1);
        host.settle();

        // Another person's comment shows (the stand-in server keeps those of earlier runs too).
        String texts = Host.visibleTexts(host.top().getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains("Robin") && texts.contains(comment));

        // The person posts a comment of their own from the comments' header: the server keeps it and it shows first
        // (its own up-vote makes it the most popular) with its time of today.
        String mine = "Mine: " + UUID.randomUUID();
        scrollUpToTheComments(host, back);
        host.click(host.top(), R.id.add_comment);
        host.type(host.top(), R.id.comment, mine);
        host.click(host.top(), R.id.submit_comment);
        String stored = Host.request("GET", "https://web-service.example/api/v3/discussions?resource_type=flashcard&resource_id=101", null, null).toString();
        assertTrue(stored, stored.contains(mine) && stored.contains("Dana"));
        scrollUpToTheComments(host, back);
        texts = Host.visibleTexts(host.top().getWindow().getDecorView()).toString();
        // Name, time and message are separate visible texts, joined by the list's ", ".
        assertTrue(texts, texts.contains("Dana, Just now, " + mine));
    }

    /** Scrolls the question's back up from its end, as a person does, until the header of its comments shows. */
    private static void scrollUpToTheComments(Host host, RecyclerView back) {
        // Walks back one position at a time from the end, settling each time, until the comments'
        // header is bound.
        for (int i = back.getAdapter().getItemCount() - 1; Host.find(back, R.id.add_comment) == null; i--) {
            back.scrollToPosition(i);
            host.settle();
        }
    }
}
