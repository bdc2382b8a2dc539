/*
 * Exercises Utils.isAnsweredCorrectly on flashcards built in memory for each question type, and
 * HotspotEntry's box test, under Robolectric so a real application Context exists. The answer and
 * question helpers assemble an AnswerAsset list and a FlashcardState that carries the raw typed
 * input, and check hands the result to the utility with the test application's context. Each test
 * pairs right and wrong cases, so a change to one rule shows up as a single failing assertion.
 */
package com.qualadex.android.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qualadex.android.Utils;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HotspotAsset;
import com.qualadex.android.model.HotspotEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The rule every question type's result rests on: Utils.isAnsweredCorrectly (and the hotspot's box). */
@RunWith(RobolectricTestRunner.class)
public class AnswerCheckingTest {

    /**
     * Robolectric supplies the application instance; isAnsweredCorrectly takes a Context, so every
     * check goes through this one.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds one choice: correct marks it as part of the key, selected marks it as picked by the
     * learner, so the two flags together carry both the key and the response.
     */
    private static AnswerAsset answer(String text, boolean correct, boolean selected) {
        AnswerAsset answer = new AnswerAsset();
        answer.setText(text);
        answer.setCorrect(correct);
        answer.setSelected(selected);
        return answer;
    }

    /**
     * Copies the answers into a mutable ArrayList rather than passing Arrays.asList's fixed-size
     * view. rawAnswerData holds typed input (JSON for numeric entries) and is null for questions
     * answered by selection or order.
     */
    private static FlashcardAsset question(String type, String rawAnswerData, AnswerAsset... answers) {
        FlashcardAsset flashcard = new FlashcardAsset();
        flashcard.setQuestionType(type);
        flashcard.setAnswers(new ArrayList<>(Arrays.asList(answers)));
        FlashcardState state = new FlashcardState();
        state.setRawAnswerData(rawAnswerData);
        flashcard.setFlashcardState(state);
        return flashcard;
    }

    private boolean check(FlashcardAsset flashcard) {
        return Utils.isAnsweredCorrectly(context, flashcard);
    }

    @Test
    public void choiceQuestionsNeedEveryCorrectAnswerAndNoWrongOne() {
        // Key and selection agree here. The next line swaps them, and the one after picks nothing;
        // both must fail, even though the last chose no wrong answer.
        assertTrue(check(question("Multiple Choice", null, answer("Left ventricle", true, true), answer("Right atrium", false, false))));
        assertFalse(check(question("Multiple Choice", null, answer("Left ventricle", true, false), answer("Right atrium", false, true))));
        assertFalse("nothing chosen", check(question("Multiple Choice", null, answer("Left ventricle", true, false), answer("Right atrium", false, false))));
        // Select all that apply: one correct answer missed, or one wrong answer added, is wrong.
        assertTrue(check(question("SATA", null, answer("Edema", true, true), answer("Dyspnea", true, true), answer("Bradypnea", false, false))));
        assertFalse(check(question("SATA", null, answer("Edema", true, true), answer("Dyspnea", true, false), answer("Bradypnea", false, false))));
        assertFalse(check(question("SATA", null, answer("Edema", true, true), answer("Dyspnea", true, true), answer("Bradypnea", false, true))));
        // With no answers there is nothing to match, and the expected result is false rather than
        // a vacuous true.
        assertFalse("a question without answers is never right", check(question("Multiple Choice", null)));
    }

    @Test
    public void numericEntriesCompareNumbersNotText() {
        // The key of a numeric entry is JSON kept in the answer's text; the learner's input has no
        // unit field, so only the number takes part.
        AnswerAsset grams = answer("{\"numeric\": \"2000\", \"unit\": \"g\"}", true, false);
        // The typed 2000.0 against the key 2000 differ as text, so this passing shows that the
        // values are compared as numbers.
        assertTrue(check(question("Numeric Entry", "{\"numeric\": \"2000.0\"}", grams)));
        assertFalse(check(question("Numeric Entry", "{\"numeric\": \"200\"}", grams)));
        // Non-numeric input and a null raw answer must both yield false rather than throw.
        assertFalse("not a number", check(question("Numeric Entry", "{\"numeric\": \"two thousand\"}", grams)));
        assertFalse("no answer given", check(question("Numeric Entry", null, grams)));

        AnswerAsset one = answer("{\"numerator\": \"1\", \"denominator\": \"1\"}", true, false);
        // The fraction 2/2 against the key 1/1: the fraction's value is compared, not its
        // numerator and denominator separately.
        assertTrue("an equal fraction", check(question("Fractional Numeric Entry", "{\"numerator\": \"2\", \"denominator\": \"2\"}", one)));
        assertFalse(check(question("Fractional Numeric Entry", "{\"numerator\": \"1\", \"denominator\": \"2\"}", one)));
        // The fraction 0/0 has no value; the expected result is false, not an exception.
        assertFalse("a zero denominator", check(question("Fractional Numeric Entry", "{\"numerator\": \"0\", \"denominator\": \"0\"}", one)));
    }

    @Test
    public void orderedAndGridAnswersMustMatchThroughout() {
        AnswerAsset wet = answer("Wet hands", true, false);
        // correctOrder gives each step's 1-based place in the key; the varargs order passed to
        // question is the learner's arrangement.
        wet.setCorrectOrder(1);
        AnswerAsset soap = answer("Apply soap", true, false);
        soap.setCorrectOrder(2);
        AnswerAsset rinse = answer("Rinse", true, false);
        rinse.setCorrectOrder(3);
        // The answers come in the order the person put them.
        assertTrue(check(question("Ordered Response", null, wet, soap, rinse)));
        // Swapping only the last two steps is enough to make the whole order wrong.
        assertFalse(check(question("Ordered Response", null, wet, rinse, soap)));

        AnswerAsset pain = answer("Mild incisional pain", true, false);
        // Each row keeps one boolean per column for the key and one for the selection. The grid is
        // expected to be right only when every row's selection equals its key.
        pain.setMatrixGridCorrect(new ArrayList<>(Arrays.asList(true, false)));
        pain.setMatrixGridSelected(new ArrayList<>(Arrays.asList(true, false)));
        AnswerAsset fever = answer("Temperature 39.5 C", true, false);
        fever.setMatrixGridCorrect(new ArrayList<>(Arrays.asList(false, true)));
        fever.setMatrixGridSelected(new ArrayList<>(Arrays.asList(false, true)));
        assertTrue(check(question("Matrix Grid", null, pain, fever)));
        // The fever row becomes [true, true] against its key of [false, true]; one extra column
        // makes the row, and so the question, wrong.
        fever.setMatrixGridSelected(new ArrayList<>(Arrays.asList(true, true)));
        assertFalse("one row wrong", check(question("Matrix Grid", null, pain, fever)));
    }

    @Test
    public void aHotspotTapMustFallInsideTheBox() {
        HotspotAsset ventricle = new HotspotAsset();
        // The box spans x 120 to 220 and y 160 to 260.
        ventricle.setX1(120);
        ventricle.setY1(160);
        ventricle.setX2(220);
        ventricle.setY2(260);
        // The tap at (170, 200) lies strictly inside both ranges.
        assertTrue(new HotspotEntry(170, 200).isAnsweredCorrectly(ventricle));
        // x = 120 equals X1: a tap on the border counts as outside, so the comparison is strict.
        assertFalse("on the edge", new HotspotEntry(120, 200).isAnsweredCorrectly(ventricle));
        assertFalse(new HotspotEntry(300, 200).isAnsweredCorrectly(ventricle));
        // A null asset must give false rather than throw.
        assertFalse("no box in the content", new HotspotEntry(170, 200).isAnsweredCorrectly(null));
    }
}
