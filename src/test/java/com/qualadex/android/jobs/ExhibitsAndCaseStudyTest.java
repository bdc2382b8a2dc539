/*
 * Drives two signed-in journeys through Host: opening a question's exhibits from the home screen,
 * and running an interactive case study from its intro to its outcome. The exhibits test checks
 * the tabs, the web content, the tab index remembered for the question, and closing. The case
 * study test then reads the viewed topic states back through the content provider. Each test makes
 * its own Host and uses a differently named account.
 */
package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import androidx.preference.PreferenceManager;

import com.qualadex.android.R;
import com.qualadex.android.activity.ExhibitTabActivity;
import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.host.Host;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A question's exhibits open in their tabs; an interactive case study opens from the home's "Case studies"
 * and runs to its end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExhibitsAndCaseStudyTest {

    @Test
    public void questionExhibitsOpenInTabs() {
        Host host = new Host();
        Activity home = host.signedInHome("Esme");
        // The home's question of the day.
        host.clickText(home, "Which chamber of the heart pumps blood to the body?");
        // View exhibits is looked for on host.top(), not on home, because tapping the question
        // puts a new screen on top.
        host.clickText(host.top(), "View exhibits");

        Activity exhibits = host.top();
        assertTrue(String.valueOf(exhibits), exhibits instanceof ExhibitTabActivity);
        // The tab titles come from every visible text in the window, so containsAll checks only
        // that they are present, not their order or that no other tab exists.
        List<String> tabs = Host.visibleTexts(exhibits.getWindow().getDecorView());
        assertTrue(tabs.toString(), tabs.containsAll(List.of("Normal lab values", "Heart failure")));
        // This is checked before any tab is tapped, so it is the content shown when the screen
        // opens.
        assertTrue(DeviceAndViews.webContent(exhibits, R.id.content_web_view).contains("Potassium"));
        // The tab last looked at is kept for the question.
        host.clickText(exhibits, "Heart failure");
        // The key ends in the question's flashcard id, so the index is kept per question. Tapping
        // Heart failure stores 1, the zero-based second tab. Because 0 is getInt's fallback, a
        // missing key would read the same as the first tab.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(exhibits).getInt("prefs_key_index_exhibit_flashcard_id_101", 0));
        host.clickText(exhibits, "Close");
        // isDestroyed is true only once the activity has run through onDestroy, so Close has to
        // finish the screen, not just hide it.
        assertTrue(exhibits.isDestroyed());
    }

    @Test
    public void caseStudyRunsFromStartToEnd() {
        Host host = new Host();
        Activity home = host.signedInHome("Cass");
        host.clickText(home, "Case studies");
        host.clickText(host.top(), "Interactive case study: Mr. Lee");

        Activity caseStudy = host.top();
        assertTrue(String.valueOf(caseStudy), caseStudy instanceof InteractiveCaseStudyActivity);
        assertTrue(texts(caseStudy).toString(), texts(caseStudy).contains("Case study: Mr. Lee"));
        host.clickText(caseStudy, "Begin case study");
        // Completed must be absent here so the later check shows that the outcome step is what
        // marks the study complete.
        assertTrue(texts(caseStudy).toString(), texts(caseStudy).contains("Mr. Lee: assessment") && !texts(caseStudy).contains("Completed"));
        host.clickText(caseStudy, "See the outcome");
        assertTrue(texts(caseStudy).toString(), texts(caseStudy).containsAll(List.of("Mr. Lee: outcome", "Completed")));

        List<Integer> viewed = new ArrayList<>();
        // Only topic_id is read, from rows whose status is viewed, sorted by _id. That sort is
        // what makes the expected list below order-sensitive.
        try (Cursor states = host.app.getContentResolver().query(DatabaseContract.TopicStates.CONTENT_URI, new String[]{"topic_id"}, "status=?", new String[]{"viewed"}, "_id")) {
            while (states.moveToNext()) {
                viewed.add(states.getInt(0));
            }
        }
        // The study is expected to leave exactly three viewed topics, in this _id order.
        assertEquals(List.of(203, 205, 206), viewed);
    }

    /**
     * The screen's texts are re-read on each call, since every click changes which views are
     * shown.
     */
    private static List<String> texts(Activity screen) {
        return Host.visibleTexts(screen.getWindow().getDecorView());
    }
}
