package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

import androidx.preference.PreferenceManager;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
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

/** J25: a question's exhibits open in their tabs; J26: an interactive case study opens and runs to its end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExhibitsAndCaseStudyTest {

    @Test
    public void questionExhibitsOpenInTabs() {
        Host host = new Host();
        Activity home = host.signedInHome("Esme");
        Activity question = Jobs24To30.open(host, home, "qotd");
        Jobs24To30.tap(host, question, "View exhibits");

        Activity exhibits = host.top();
        assertTrue(String.valueOf(exhibits), exhibits instanceof ExhibitTabActivity);
        String tabs = Jobs24To30.texts(exhibits);
        assertTrue(tabs, tabs.contains("Normal lab values") && tabs.contains("Heart failure"));
        assertTrue(Jobs24To30.webContent(exhibits, R.id.content_web_view).contains("Potassium"));
        // The tab last looked at is kept for the question.
        Jobs24To30.tap(host, exhibits, "Heart failure");
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(exhibits).getInt("prefs_key_index_exhibit_flashcard_id_101", 0));
        host.clickText(exhibits, "Close");
        assertTrue(exhibits.isDestroyed());
    }

    @Test
    public void caseStudyRunsFromStartToEnd() {
        Host host = new Host();
        Activity home = host.signedInHome("Cass");
        // The "Start here" carousel's case study card, as the widget opens it when tapped.
        Utils.openCardAsset(home, AssetHelper.loadCardAsset(home, 613));
        host.settle();

        Activity caseStudy = host.top();
        assertTrue(String.valueOf(caseStudy), caseStudy instanceof InteractiveCaseStudyActivity);
        assertTrue(Jobs24To30.texts(caseStudy), Jobs24To30.texts(caseStudy).contains("Case study: Mr. Lee"));
        Jobs24To30.tap(host, caseStudy, "Begin case study");
        assertTrue(Jobs24To30.texts(caseStudy), Jobs24To30.texts(caseStudy).contains("Mr. Lee: assessment"));
        assertTrue(Jobs24To30.texts(caseStudy), !Jobs24To30.texts(caseStudy).contains("Completed"));
        Jobs24To30.tap(host, caseStudy, "See the outcome");
        assertTrue(Jobs24To30.texts(caseStudy), Jobs24To30.texts(caseStudy).contains("Mr. Lee: outcome"));
        assertTrue(Jobs24To30.texts(caseStudy), Jobs24To30.texts(caseStudy).contains("Completed"));

        List<Integer> viewed = new ArrayList<>();
        try (Cursor states = host.app.getContentResolver().query(DatabaseContract.TopicStates.CONTENT_URI, new String[]{"topic_id"}, "status=?", new String[]{"viewed"}, "_id")) {
            while (states.moveToNext()) {
                viewed.add(states.getInt(0));
            }
        }
        assertEquals(List.of(203, 205, 206), viewed);
    }
}
