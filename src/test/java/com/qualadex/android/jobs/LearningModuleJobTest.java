/*
 * Walks a premium account through one learning module page by page using Next. It answers the two
 * embedded questions once right and once wrong. It then checks the viewed state kept for each step
 * and the answer kept for each question in the content provider. Last, it checks that the module
 * list shows the module as Completed. assertShows re-reads the top screen's visible texts on every
 * call, so it always sees the current page.
 */
package com.qualadex.android.jobs;

import static com.qualadex.android.jobs.StudyScreens.rows;
import static com.qualadex.android.jobs.StudyScreens.tapRow;
import static com.qualadex.android.jobs.StudyScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualadex.android.activity.LearningModuleActivity;
import com.qualadex.android.host.Host;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.List;

/** A learning module opened from its list, through its sections, its topic and its embedded questions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class LearningModuleJobTest {

    /**
     * containsAll lets other texts be on screen. On failure the message prints everything visible.
     */
    private static void assertShows(Host host, String... expected) {
        assertTrue(texts(host).toString(), texts(host).containsAll(List.of(expected)));
    }

    @Test
    public void goesThroughTheSectionsTopicAndQuestions() {
        Host host = new Host();
        // Learning modules belong to the premium plan.
        StudyScreens.premiumHome(host, "Lena");
        host.clickText(host.top(), "Learning modules");
        assertShows(host, "Cardiac essentials", "Not started");
        host.clickText(host.top(), "Cardiac essentials");
        // From here on host.top() is the module screen, and each Next tap advances it in place.
        assertTrue(host.top() instanceof LearningModuleActivity);
        assertShows(host, "Anatomy, sounds and first questions.", "Start");

        host.clickText(host.top(), "Start");
        assertShows(host, "Learn the anatomy", "Read and watch.");
        host.clickText(host.top(), "Next");
        // The body must match one view's text exactly, including the blank line between the
        // heading and the paragraph.
        assertShows(host, "Cardiac anatomy", "Chambers\n\nThe heart has four chambers. The left ventricle pumps blood to the body.");
        // The section's video has no page of its own in a module: the next tap passes it.
        host.clickText(host.top(), "Next");
        host.clickText(host.top(), "Next");
        // Three taps after Start reach the section's end: topic, video (passed without a page),
        // then end.
        assertShows(host, "Section done.");
        host.clickText(host.top(), "Next");
        assertShows(host, "Check yourself", "Two questions.");

        host.clickText(host.top(), "Next");
        // tapRow selects the answer choice. Nothing is judged until Submit answer.
        tapRow(host, "Left ventricle");
        host.clickText(host.top(), "Submit answer");
        assertShows(host, "Correct", "The left ventricle pumps oxygenated blood into the aorta.");
        host.clickText(host.top(), "Next");
        // Two choices are tapped, so this question takes several answers. This combination is
        // judged Incorrect, and the rationale names the typical signs.
        tapRow(host, "Peripheral edema");
        tapRow(host, "Bradypnea");
        host.clickText(host.top(), "Submit answer");
        assertShows(host, "Incorrect", "Edema, dyspnea and fatigue are typical.");
        host.clickText(host.top(), "Next");
        assertShows(host, "Well done.");
        host.clickText(host.top(), "Next");
        assertShows(host, "Module complete!", "Finish");

        // Every step is kept as viewed (the topic 16, the video 17, the two questions 122 and 123 of the section's
        // grouping), and each question's answer under its place in the module.
        assertEquals(new HashSet<>(List.of("asset_association_id=16 state=viewed", "asset_association_id=17 state=viewed",
                        "asset_association_id=122 state=viewed", "asset_association_id=123 state=viewed")),
                new HashSet<>(rows(host.top(), DatabaseContract.AssetAssociationStates.CONTENT_URI, "asset_association_id", "state")));
        // category_id records the question's place in the module: 122 and 123 are the same
        // grouping association ids as in the viewed set above. correct is 1 for the first answer
        // and 0 for the second. Both checks compare sets, so row order does not matter.
        assertEquals(new HashSet<>(List.of("flashcard_id=101 category_id=122 correct=1", "flashcard_id=102 category_id=123 correct=0")),
                new HashSet<>(rows(host.top(), DatabaseContract.FlashcardStates.CONTENT_URI, "flashcard_id", "category_id", "correct")));
        // Finish returns to the module list, where the status shown earlier as Not started now
        // reads Completed.
        host.clickText(host.top(), "Finish");
        assertShows(host, "Cardiac essentials", "Completed");
    }
}
