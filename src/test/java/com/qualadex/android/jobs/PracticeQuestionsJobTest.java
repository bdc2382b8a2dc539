package com.qualadex.android.jobs;

import static com.qualadex.android.jobs.StudyScreens.rows;
import static com.qualadex.android.jobs.StudyScreens.tap;
import static com.qualadex.android.jobs.StudyScreens.tapId;
import static com.qualadex.android.jobs.StudyScreens.tapRow;
import static com.qualadex.android.jobs.StudyScreens.texts;
import static com.qualadex.android.jobs.StudyScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.view.View;
import android.widget.TextView;

import com.qualadex.android.R;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.host.Host;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** J11: practice questions from a category, answered right and wrong, with the result, rationale and state kept. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class PracticeQuestionsJobTest {

    @Test
    public void answersTheQuestionsOfACategory() {
        Host host = new Host();
        host.signedInHome("Quinn");
        StudyScreens.tapNavigation(host, "Questions");
        List<String> categories = texts(host);
        assertTrue(categories.toString(), categories.contains("Fundamentals"));
        tap(host, "Fundamentals");
        tap(host, "Cardiac care");
        assertTrue(host.top() instanceof ViewPagerActivity);
        assertEquals("1 of 2", ((TextView) host.top().findViewById(R.id.progress_number)).getText().toString());
        assertEquals("2", ((TextView) host.top().findViewById(R.id.credit_number)).getText().toString());

        List<String> expected = new ArrayList<>();
        for (boolean right : new boolean[]{true, false}) {
            boolean chamber = texts(host).contains("Which chamber of the heart pumps blood to the body?");
            expected.add("flashcard_id=" + (chamber ? 101 : 107) + (right ? " correct=1 flashcard_status_id=4" : " correct=0 flashcard_status_id=2"));
            if (chamber) {
                tapRow(host, right ? "Left ventricle" : "Right atrium");
            } else {
                type(host, R.id.numeric, right ? "2000" : "200");
            }
            tapId(host, R.id.lbl_flip);
            List<String> back = texts(host);
            assertTrue(back.toString(), back.contains(right ? "Correct" : "Incorrect"));
            // On a free account the rationale is locked: the lock, opaque, covers it.
            View lock = Host.find(StudyScreens.shown(host.top()), R.id.rationale_overlay_lock);
            assertTrue(back.toString(), back.contains("Rationale locked") && lock.getHeight() == ((View) lock.getParent()).getHeight() && lock.getBackground().getOpacity() == PixelFormat.OPAQUE);
            tapId(host, right ? R.id.btn_green : R.id.btn_red);
        }

        // Each answer is kept with the status the person gave it (4 green: known, 2 red: not known); each used one of the two free credits.
        List<String> states = rows(host.top(), DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id", "correct", "flashcard_status_id");
        assertEquals(new HashSet<>(expected), new HashSet<>(states));
        assertEquals("[current_credits=0]", rows(host.top(), DatabaseContract.User.CONTENT_URI, "current_credits").toString());
    }
}
