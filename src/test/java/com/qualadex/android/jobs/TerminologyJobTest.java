/*
 * Takes a signed-in user from the home screen's Terminology tile into the Medical terminology
 * deck, flips the term on show, marks it known with the green button, and checks that the next
 * term appears and that exactly one flashcard state was stored.
 */
package com.qualadex.android.jobs;

import static com.qualadex.android.jobs.StudyScreens.rows;
import static com.qualadex.android.jobs.StudyScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualadex.android.R;
import com.qualadex.android.host.Host;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Terminology cards from the home screen's tile, flipped and marked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class TerminologyJobTest {

    @Test
    public void flipsTermsAndRecordsThem() {
        Host host = new Host();
        host.signedInHome("Terry");
        host.clickText(host.top(), "Terminology");
        assertTrue(texts(host).toString(), texts(host).contains("Medical terminology"));
        host.clickText(host.top(), "Medical terminology");
        // The deck may open on either of its two terms, so the test records which one is on show
        // and expects the other one after marking. The whole visible text of the page is just the
        // term, e.g. [Tachycardia].
        boolean tachycardia = texts(host).contains("Tachycardia");
        String term = tachycardia ? "Tachycardia" : "Bradycardia";
        assertEquals("[" + term + "]", texts(host).toString());

        // Tapping the question area flips the card, so the definition that matches the recorded
        // term must appear.
        host.click(host.top(), R.id.question_container);
        assertTrue(texts(host).toString(), texts(host).contains(tachycardia ? "Heart rate above 100 bpm" : "Heart rate below 60 bpm"));
        host.click(host.top(), R.id.btn_green);
        assertEquals("[" + (tachycardia ? "Bradycardia" : "Tachycardia") + "]", texts(host).toString());
        // The term marked known keeps the green status (4), with no right or wrong.
        assertEquals("[flashcard_id=" + (tachycardia ? 131 : 132) + " category_id=30 correct=null flashcard_status_id=4]",
                rows(host.top(), DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id", "category_id", "correct", "flashcard_status_id").toString());
    }
}
