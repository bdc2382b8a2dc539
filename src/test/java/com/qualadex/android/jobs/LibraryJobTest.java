package com.qualadex.android.jobs;

import static com.qualadex.android.jobs.StudyScreens.texts;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qualadex.android.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The library lists its tags, then a tag's assets, then opens one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class LibraryJobTest {

    /**
     * Opens the library, a tag's full list and one topic, then goes back twice to the tabs.
     */
    @Test
    public void listsTagsThenATagsAssetsThenOpensOne() {
        Host host = new Host();
        Activity home = host.signedInHome("Lib");
        host.clickText(home, "Library");
        // A tab for each primary tag; under Cardiology its secondary tag Heart, with the topics tagged with both.
        assertTrue(texts(host).toString(), texts(host).containsAll(List.of("Cardiology", "Fundamentals", "Heart", "2 items", "Cardiac anatomy", "Heart failure")));

        // "View all" lists the tag's assets by kind.
        host.clickText(host.top(), "View all");
        // The counts add up: All (2) is Articles (2) plus Video (0).
        assertTrue(texts(host).toString(), texts(host).containsAll(List.of("Cardiology: Heart", "All (2)", "Articles (2)", "Video (0)", "Cardiac anatomy", "Heart failure")));

        host.clickText(host.top(), "Heart failure");
        assertTrue(texts(host).toString(), texts(host).contains("Heart failure causes edema, dyspnea and fatigue."));
        // Back to the tag's list, and back to the library's tabs.
        host.back();
        host.back();
        assertTrue(texts(host).toString(), texts(host).containsAll(List.of("Cardiology", "Heart", "Heart failure")));
    }
}
