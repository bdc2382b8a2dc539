package com.qualadex.android.jobs;

import static com.qualadex.android.jobs.StudyScreens.rows;
import static com.qualadex.android.jobs.StudyScreens.tapRow;
import static com.qualadex.android.jobs.StudyScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.qualadex.android.R;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.host.Host;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.ui.ContentSmartView;
import com.qualadex.android.ui.ContentWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Practice questions from a category, answered right and wrong, with the result, rationale and state kept; the
 * next-generation question types show the answer forms their content asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class PracticeQuestionsJobTest {

    /**
     * A free account answers the two Cardiac care questions, one right and one wrong. Each answer
     * uses one of the two free credits.
     */
    @Test
    public void answersTheQuestionsOfACategory() {
        Host host = new Host();
        host.signedInHome("Quinn");
        StudyScreens.tapNavigation(host, "Questions");
        List<String> categories = texts(host);
        assertTrue(categories.toString(), categories.contains("Fundamentals"));
        host.clickText(host.top(), "Fundamentals");
        host.clickText(host.top(), "Cardiac care");
        assertTrue(host.top() instanceof ViewPagerActivity);
        // The pager starts on the first of the category's two questions, with two credits left.
        assertEquals("1 of 2", ((TextView) host.top().findViewById(R.id.progress_number)).getText().toString());
        assertEquals("2", ((TextView) host.top().findViewById(R.id.credit_number)).getText().toString());

        List<String> expected = new ArrayList<>();
        // Which question comes first isn't fixed. Each round reads the one on screen and answers
        // it: right in the first round, wrong in the second.
        for (boolean right : new boolean[]{true, false}) {
            boolean chamber = texts(host).contains("Which chamber of the heart pumps blood to the body?");
            // The expected row is built before answering: 101 for the chamber question, 107 for
            // the other. Green gives status 4 and red gives 2.
            expected.add("flashcard_id=" + (chamber ? 101 : 107) + (right ? " correct=1 flashcard_status_id=4" : " correct=0 flashcard_status_id=2"));
            if (chamber) {
                tapRow(host, right ? "Left ventricle" : "Right atrium");
            } else {
                // The other question takes a typed number. "2000" is the right answer and "200" is
                // a wrong one.
                host.type(host.top(), R.id.numeric, right ? "2000" : "200");
            }
            // lbl_flip submits the answer and turns the card to its back, where the result shows.
            host.click(host.top(), R.id.lbl_flip);
            List<String> back = texts(host);
            assertTrue(back.toString(), back.contains(right ? "Correct" : "Incorrect"));
            // On a free account the rationale is locked: the lock, opaque, covers it.
            View lock = Host.find(StudyScreens.shown(host.top()), R.id.rationale_overlay_lock);
            // The lock must show its label, fill its parent's full height and have an opaque
            // background, so no part of the rationale shows through.
            assertTrue(back.toString(), back.contains("Rationale locked") && lock.getHeight() == ((View) lock.getParent()).getHeight() && lock.getBackground().getOpacity() == PixelFormat.OPAQUE);
            host.click(host.top(), right ? R.id.btn_green : R.id.btn_red);
        }

        // Each answer is kept with the status the person gave it (4 green: known, 2 red: not known); each used one of the two free credits.
        List<String> states = rows(host.top(), DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id", "correct", "flashcard_status_id");
        // The rows are compared as sets because the questions can come in either order.
        assertEquals(new HashSet<>(expected), new HashSet<>(states));
        // Two answers use up both free credits.
        assertEquals("[current_credits=0]", rows(host.top(), DatabaseContract.User.CONTENT_URI, "current_credits").toString());
    }

    @Test
    public void nextGenerationQuestionsShowTheirAnswerForms() {
        Host host = new Host();
        StudyScreens.premiumHome(host, "Nova");
        StudyScreens.tapNavigation(host, "Questions");
        host.clickText(host.top(), "Next-generation question types");
        ViewPager2 pager = host.top().findViewById(R.id.view_pager);
        // Ten questions: the date picker, a type only the questionnaires know, is not among them.
        assertEquals(10, pager.getAdapter().getItemCount());
        List<String> seen = new ArrayList<>();
        int hotspot = -1;
        int highlight = -1;
        // Each page is shown without animation and settled before it is read. Pages are told apart
        // by their content, since their order is not asserted. The hotspot and highlight pages are
        // recorded so the test can return to them.
        for (int i = 0; i < 10; i++) {
            pager.setCurrentItem(i, false);
            host.settle();
            View page = StudyScreens.shown(host.top());
            List<String> texts = Host.visibleTexts(page);
            String question = ((ContentSmartView) Host.find(page, R.id.question)).getText();
            if (question.contains("potassium")) {
                // The cloze question's blank is its dropdown.
                assertTrue(question, question.contains("onClickClozeDropdown('dropdown-dd1')") && question.contains(">Select<") && !question.contains("dd1}}"));
                seen.add("cloze");
            } else if (texts.contains("Mild incisional pain")) {
                // The matrix grid: the findings' column, then a column of choices for each option.
                assertTrue(texts.toString(), Collections.indexOfSubList(texts, List.of("Finding", "Mild incisional pain", "Temperature 39.5 C", "Expected", "Unexpected")) >= 0);
                seen.add("matrix");
            } else if (Host.find(page, R.id.hotspot_image) != null) {
                hotspot = i;
            } else if (question.contains("needs action")) {
                highlight = i;
            }
        }
        // Sorting makes the check independent of page order. The hotspot and highlight pages are
        // checked below.
        assertEquals(List.of("cloze", "matrix"), seen.stream().sorted().toList());

        // The hotspot's image (400 wide in the content) is laid out, and a tap inside the hotspot's box answers it.
        pager.setCurrentItem(hotspot, false);
        host.settle();
        View image = Host.find(StudyScreens.shown(host.top()), R.id.hotspot_image);
        assertTrue(image.getHeight() > 0);
        // Content coordinates are scaled to view pixels. For example, an 800-pixel-wide image
        // gives a scale of 2, so the content point (170, 210) is tapped at (340, 420).
        float scale = image.getWidth() / 400f;
        // A down event followed by an up event at the same point makes one tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            image.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 170 * scale, 210 * scale, 0));
        }
        Host.find(StudyScreens.shown(host.top()), R.id.lbl_flip).performClick();
        host.settle();
        assertTrue(Host.visibleTexts(StudyScreens.shown(host.top())).contains("Correct"));

        // The highlight question: a tap on the finding that needs action calls the page's "Android" bridge with the
        // span's index (Robolectric runs no JavaScript), and Submit gives Correct.
        pager.setCurrentItem(highlight, false);
        host.settle();
        ContentSmartView question = (ContentSmartView) Host.find(StudyScreens.shown(host.top()), R.id.question);
        Matcher span = Pattern.compile("onClickHighlight\\('(\\d+)'\\)[^>]*>SpO2 84%<").matcher(question.getText());
        assertTrue(question.getText(), span.find());
        ((ContentWebView.WebInterface) shadowOf((WebView) question.getRenderedView()).getJavascriptInterface("Android")).onClickHighlight(span.group(1));
        host.settle();
        View submit = Host.find(StudyScreens.shown(host.top()), R.id.lbl_flip);
        // The highlight alone must be enough to enable Submit.
        assertTrue(submit.isEnabled());
        submit.performClick();
        host.settle();
        assertTrue(Host.visibleTexts(StudyScreens.shown(host.top())).contains("Correct"));
    }
}
