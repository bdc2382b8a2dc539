/*
 * Drives the question of the day end to end. A signed-in home opens the question from its card,
 * the right answer is picked and the card flipped, and the back of the card must show "Correct"
 * with the explanation. Confirming with the green button then leaves exactly one FlashcardStates
 * row for the question, marked correct under its category.
 */
package com.qualadex.android.jobs;

import static com.qualadex.android.jobs.StudyScreens.rows;
import static com.qualadex.android.jobs.StudyScreens.tapRow;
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

import java.util.List;

/** The question of the day, opened from its card on the home screen and answered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class QuestionOfTheDayJobTest {

    @Test
    public void answersTheQuestionOfTheDay() {
        Host host = new Host();
        host.signedInHome("Dana");
        // The question's text on the home card is what opens it, so this click fails if the card
        // does not show that question.
        host.clickText(host.top(), "Which chamber of the heart pumps blood to the body?");
        assertTrue(texts(host).toString(), texts(host).contains("Left ventricle"));
        tapRow(host, "Left ventricle");
        // Flipping shows the back of the card, which is where the verdict and the explanation
        // appear.
        host.click(host.top(), R.id.lbl_flip);
        List<String> back = texts(host);
        assertTrue(back.toString(), back.contains("Correct") && back.contains("The left ventricle pumps oxygenated blood into the aorta."));
        // Only after this confirmation is the answer expected to be stored, so the row check
        // follows it.
        host.click(host.top(), R.id.btn_green);
        // Today's question (seed qotd of day offset 0) is kept under its category as answered right and known.
        assertEquals("[flashcard_id=101 category_id=10 correct=1 flashcard_status_id=4]",
                rows(host.top(), DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id", "category_id", "correct", "flashcard_status_id").toString());
    }
}
