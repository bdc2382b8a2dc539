package com.qualadex.android;

import static com.qualadex.android.ResumeWidgetTest.home;
import static com.qualadex.android.ResumeWidgetTest.markKnown;
import static com.qualadex.android.ResumeWidgetTest.openCardiacCare;
import static com.qualadex.android.jobs.StudyScreens.answerCardiacCare;
import static com.qualadex.android.ResumeWidgetTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.qualadex.android.host.Host;
import com.qualadex.android.provider.DatabaseContract;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The rating prompt at the 75th answered question asks for the Play review; a vote on a rationale is kept and
 * synced.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class RatingAndVotesTest {

    /** The A/B test that shows the up/down vote under a rationale (the Apptimize stand-in answers its default, off). */
    private static void showRationaleRating(boolean show) {
        Host.setApptimizeVariable("SHOW_RATIONALE_RATING_VIEW", show);
    }

    /**
     * The variable is set statically on Host and outlives the test. Resetting it after each test
     * keeps later tests on the default.
     */
    @After
    public void noExperiment() {
        showRationaleRating(false);
    }

    @Test
    public void theSeventyFifthAnswerAsksForARatingAndAVoteIsStoredAndSynced() throws Exception {
        showRationaleRating(true);
        Host host = new Host();
        String[] account = Host.newAccount("Rater");
        Host.onboard(account[0], account[1]);
        home(host, account);
        // 74 questions answered on this device before
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putInt("completedQuestions", 74).commit();
        openCardiacCare(host);
        // With 74 counted before, this answer is the 75th, the one the prompt waits for. The
        // prompt opens after markKnown below.
        answerCardiacCare(host, "2000");

        Host.find(page(host), R.id.upvote).performClick();
        host.settle();
        String vote;
        try (Cursor cursor = host.app.getContentResolver().query(DatabaseContract.RatingStates.CONTENT_URI,
                new String[]{"rateable_id", "rateable_type", "rating_type", "rating"}, null, null, null)) {
            // Exactly one row: the single tap stored a single vote.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            vote = cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getString(3);
        }
        // Either rationale id, 101 or 107, is accepted. The rating is 1, as getNewRating(false,
        // true) gives for an up vote with none there.
        assertTrue(vote, vote.matches("(101|107) FlashcardExplanation updown 1"));

        markKnown(host);
        // The prompt is found by its fragment tag; a null here means it did not open at this
        // answer.
        DialogFragment prompt = (DialogFragment) ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentByTag("CustomDialogFragment");
        View rate = Host.findText(prompt.getDialog().getWindow().getDecorView(), host.app.getString(R.string.dialog_rate_app_button1));
        rate.performClick();
        host.settle();
        // the Play review flow is asked (Play is not installed here, so it reports that) and the prompt closes
        assertTrue(!prompt.isAdded());

        // The next start uploads the vote.
        host.leaveApp();
        // Leaving and launching again is what sends the stored vote to the server.
        host.launchApp();
        JSONArray ratings = Host.request("GET", "https://sync-service.example/api/v3/ratings", Host.auth(account[0], account[1]), null).getJSONArray("records");
        assertEquals(1, ratings.length());
        JSONObject rating = ratings.getJSONObject(0);
        // The server's four fields are joined the same way as the row's, so this matches only if
        // the server holds exactly the stored vote.
        assertEquals(vote, rating.get("rateable_id") + " " + rating.get("rateable_type") + " " + rating.get("rating_type") + " " + rating.get("rating"));
    }
}
