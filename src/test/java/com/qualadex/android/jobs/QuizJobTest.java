/*
 * Plays a quiz and a scenario to their reviews, then checks the screens and the stored answers.
 * answer works out which question is showing from the answer options on the page, then answers it
 * right or wrong and submits. marks and collectMarks read the Correct and Incorrect marks inside
 * one list row of a review page. The test then compares the FlashcardStates and CategoryStates
 * rows as sets, so their order does not matter.
 */
package com.qualadex.android.jobs;

import static com.qualadex.android.jobs.StudyScreens.rows;
import static com.qualadex.android.jobs.StudyScreens.tapRow;
import static com.qualadex.android.jobs.StudyScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.host.Host;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * A quiz and a scenario, started from their categories (QuizUtils.checkForQuizStart), run to the end and reviewed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class QuizJobTest {

    /** Answers the question on show: right, except the questions named wrong. */
    private static void answer(Host host, List<String> wrong) {
        // The first visible text is taken as the question, which is then checked against the list
        // of questions to get wrong.
        List<String> page = texts(host);
        String question = page.get(0);
        boolean right = !wrong.contains(question);
        // Each seeded question is recognised by an option that is unique to it; the numeric
        // question is the fallback when none of them is on screen.
        if (page.contains("Left ventricle")) {
            tapRow(host, right ? "Left ventricle" : "Right atrium");
        } else if (page.contains("Dyspnea")) {
            // The right answer selects all three signs. The wrong one selects one real sign and
            // one false one, so the review has both a correct and an incorrect choice to mark.
            for (String sign : right ? new String[]{"Peripheral edema", "Dyspnea", "Fatigue"} : new String[]{"Peripheral edema", "Bradypnea"}) {
                tapRow(host, sign);
            }
        } else if (page.contains("72 bpm")) {
            tapRow(host, right ? "72 bpm" : "40 bpm");
        } else {
            // The numeric question expects 2000, and 200 is the wrong value that the review later
            // shows as "Your answer".
            host.type(host.top(), R.id.numeric, right ? "2000" : "200");
        }
        host.clickText(host.top(), "Submit answer");
    }

    /** The content descriptions inside the list row that shows this text (an answer's correct or incorrect mark). */
    private static List<String> marks(View view, String text) {
        View found = Host.findText(view, text);
        // Climbs from the matched view to the direct child of the RecyclerView, which is the whole
        // row. The text must lie inside a RecyclerView, otherwise getParent eventually returns
        // null and the loop throws.
        while (!(found.getParent() instanceof RecyclerView)) {
            found = (View) found.getParent();
        }
        List<String> marks = new ArrayList<>();
        collectMarks(found, marks);
        return marks;
    }

    private static void collectMarks(View view, List<String> marks) {
        // Only views that are shown count, so a mark present in the row but hidden is not
        // reported.
        if (view.isShown() && view.getContentDescription() != null && Arrays.asList("Correct", "Incorrect").contains(view.getContentDescription().toString())) {
            marks.add(view.getContentDescription().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectMarks(((ViewGroup) view).getChildAt(i), marks);
            }
        }
    }

    @Test
    public void runsAQuizAndAScenarioToTheirReviews() {
        Host host = new Host();
        // Quizzes and scenarios belong to the premium plan (a free account has two free questions a day).
        StudyScreens.premiumHome(host, "Quincy");

        host.clickText(host.top(), "Quizzes");
        assertTrue(texts(host).toString(), texts(host).containsAll(List.of("Quiz: Fundamentals", "4 questions")));
        host.clickText(host.top(), "Quiz: Fundamentals");
        // There are four questions and one is answered wrong, giving 3 of 4 right, which is the
        // 75% the review shows.
        for (int i = 0; i < 4; i++) {
            assertTrue(host.top() instanceof ViewPagerActivity);
            answer(host, List.of("Convert 2 kg to grams."));
        }
        // The review: the score, and each question marked; the wrong one shows the answer given.
        List<String> review = texts(host);
        assertTrue(review.toString(), review.containsAll(List.of("Quiz results", "75%", "of 4", "Longest streak", "Convert 2 kg to grams.")));
        tapRow(host, "Convert 2 kg to grams.");
        List<String> reviewed = texts(host);
        assertTrue(reviewed.toString(), reviewed.containsAll(List.of("Incorrect", "Your answer", "200")));
        // Two backs leave the review and return to the quiz list, where the quiz's row now shows
        // its score.
        host.back();
        host.back();
        assertTrue(texts(host).toString(), texts(host).stream().anyMatch(text -> text.startsWith("3/4 correct")));
        // A completed quiz opens its review again rather than starting over.
        host.clickText(host.top(), "Quiz: Fundamentals");
        assertTrue(texts(host).toString(), texts(host).containsAll(List.of("Quiz results", "75%")));
        host.back();
        host.back();

        host.clickText(host.top(), "Scenarios");
        host.clickText(host.top(), "Scenario: Chest pain");
        // The scenario has two questions and one is answered wrong, so the review shows 1/2.
        for (int i = 0; i < 2; i++) {
            answer(host, List.of("Select all signs of heart failure."));
        }
        review = texts(host);
        assertTrue(review.toString(), review.containsAll(List.of("Mr. Lee, 64, arrives with chest pain radiating to the left arm.", "1/2")));
        tapRow(host, "Select all signs of heart failure.");
        View page = StudyScreens.shown(host.top());
        // The answers given: the chosen wrong one is marked incorrect, the wrong one left alone is not marked.
        assertEquals(List.of("Incorrect"), marks(page, "Bradypnea"));
        assertEquals(List.of("Correct"), marks(page, "Dyspnea"));

        // In category 20, the quiz, only flashcard 107 is wrong, which matches the one question
        // answered wrong there. In category 50, the scenario, flashcard 102 is the wrong one.
        assertEquals(new HashSet<>(List.of("flashcard_id=101 category_id=20 correct=1", "flashcard_id=102 category_id=20 correct=1",
                        "flashcard_id=103 category_id=20 correct=1", "flashcard_id=107 category_id=20 correct=0",
                        "flashcard_id=101 category_id=50 correct=1", "flashcard_id=102 category_id=50 correct=0")),
                new HashSet<>(rows(host.top(), DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id", "category_id", "correct")));
        // Both are completed (category status 3).
        assertEquals(new HashSet<>(List.of("category_id=20 category_status_id=3", "category_id=50 category_status_id=3")),
                new HashSet<>(rows(host.top(), DatabaseContract.CategoryStates.CONTENT_URI, "category_states.category_id", "category_states.category_status_id")));
    }
}
