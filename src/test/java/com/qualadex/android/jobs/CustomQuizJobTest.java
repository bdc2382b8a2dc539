package com.qualadex.android.jobs;

import static com.qualadex.android.jobs.StudyScreens.rows;
import static com.qualadex.android.jobs.StudyScreens.tapRow;
import static com.qualadex.android.jobs.StudyScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualadex.android.R;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.host.Host;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A custom quiz built from a chosen category, listed, and started from the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class CustomQuizJobTest {

    @Test
    public void buildsAQuizThatIsListedAndStarts() {
        Host host = new Host();
        // The custom quiz belongs to the premium plan.
        StudyScreens.premiumHome(host, "Casey");
        host.clickText(host.top(), "Custom quiz");
        assertTrue(texts(host).toString(), texts(host).contains("Build your own quiz"));
        host.clickText(host.top(), "Create quiz");
        assertTrue(texts(host).toString(), texts(host).containsAll(List.of("Fundamentals", "Next-generation question types")));
        host.type(host.top(), R.id.quiz_name, "Heart review");
        tapRow(host, "Next-generation question types");
        host.clickText(host.top(), "Start your quiz");
        assertTrue(host.top() instanceof ViewPagerActivity);
        host.back();

        // Listed with the category's ten questions, and kept with them.
        assertTrue(texts(host).toString(), texts(host).containsAll(List.of("Heart review", "10 questions")));
        assertEquals("[quiz_name=Heart review]", rows(host.top(), DatabaseContract.UserQuiz.CONTENT_URI, "quiz_name").toString());
        assertEquals(10, rows(host.top(), DatabaseContract.UserQuizzesFlashcards.CONTENT_URI, "flashcard_id").size());
        host.clickText(host.top(), "Heart review");
        assertTrue(host.top() instanceof ViewPagerActivity);

        // A question answered elsewhere uploads the quiz; a second quiz, with an answer of its own, keeps it in its category.
        host.backToHome();
        StudyScreens.tapNavigation(host, "Questions");
        host.clickText(host.top(), "Fundamentals");
        host.clickText(host.top(), "Cardiac care");
        StudyScreens.answerCardiacCare(host, "2000");
        host.click(host.top(), R.id.btn_green);
        host.backToHome();
        host.clickText(host.top(), "Custom quiz");
        host.clickText(host.top(), "Create quiz");
        host.type(host.top(), R.id.quiz_name, "Basics review");
        tapRow(host, "Fundamentals");
        host.clickText(host.top(), "Start your quiz");
        // Its first question (the quiz shuffles Fundamentals' five) answered: a right answer, or the number.
        String answer = List.of("Left ventricle", "Peripheral edema", "72 bpm", "Two units").stream().filter(texts(host)::contains).findFirst().orElse(null);
        if (answer != null) {
            tapRow(host, answer);
        } else {
            host.type(host.top(), R.id.numeric, "2000");
        }
        host.click(host.top(), R.id.lbl_flip);
        // Uploaded, the answer stays in the second quiz's category (the app numbers them down from Integer.MAX_VALUE).
        List<String> states = rows(host.top(), DatabaseContract.FlashcardStates.CONTENT_URI, "category_id", "synced");
        assertTrue(states.toString(), states.contains("category_id=" + (Integer.MAX_VALUE - 1) + " synced=1"));
    }
}
