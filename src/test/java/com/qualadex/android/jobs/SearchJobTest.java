package com.qualadex.android.jobs;

import static com.qualadex.android.jobs.StudyScreens.tapNavigation;
import static com.qualadex.android.jobs.StudyScreens.tapRow;
import static com.qualadex.android.jobs.StudyScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.activity.SearchActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.host.Host;
import com.qualadex.android.model.SavedSearch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Search finds seed content by a word, keeps recent searches, and "Suggest a topic" opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class SearchJobTest {

    /**
     * Passing false sets the text without submitting, so the results come from typing alone;
     * settle waits for them.
     */
    private static void search(Host host, String query) {
        ((SearchView) host.top().findViewById(R.id.search)).setQuery(query, false);
        host.settle();
    }

    @Test
    public void findsByAWordKeepsTheSearchAndSuggestsATopic() {
        Host host = new Host();
        host.signedInHome("Sam");
        tapNavigation(host, "Search");
        assertTrue(host.top() instanceof SearchActivity);
        // Nothing searched yet: the empty search's message.
        assertTrue(texts(host).toString(), texts(host).containsAll(List.of("Search StudyHub Nursing", "Enter a topic or keyword.")));

        // A tab for each kind of the top plan's content holding the word, free or not.
        search(host, "heart");
        // The tab titles carry counts over all of the top plan's content, so locked items are
        // counted too.
        List<String> found = texts(host);
        assertTrue(found.toString(), found.containsAll(List.of("questions (5)", "Flipcards (2)", "Topics (2)",
                "Select all signs of heart failure.", "The heart has ____ chambers.")));

        // A question the free plan owns opens; the topic of the paid plan asks to upgrade.
        tapRow(host, "Select all signs of heart failure.");
        assertTrue(host.top() instanceof ViewPagerActivity);
        assertTrue(texts(host).contains("Select all signs of heart failure."));
        host.back();
        // The tab is reached by its full title, count included, so a change in the seed count
        // changes this text.
        host.clickText(host.top(), "Topics (2)");
        assertTrue(texts(host).toString(), texts(host).contains("Heart failure"));
        // The signed-in account is on the free plan, so this topic leads to the upgrade screen
        // instead of opening.
        tapRow(host, "Cardiac anatomy");
        assertTrue(host.top() instanceof UpgradeActivity);
        host.back();

        // No match: the code's message for none, with "Suggest a topic" opening the suggestion page.
        search(host, "zebra");
        // The messages come from string resources, so rewording them does not break this check.
        assertTrue(texts(host).toString(), texts(host).containsAll(List.of(host.app.getString(R.string.search_did_not_match_any_results),
                host.app.getString(R.string.make_sure_spelling_is_correct))));
        assertFalse(texts(host).toString(), texts(host).contains("Topics (2)") || texts(host).contains("Select all signs of heart failure."));
        host.top().findViewById(R.id.suggest_topic).performClick();
        // The link is started for a result from the screen itself.
        Intent suggest = shadowOf(host.top()).getNextStartedActivityForResult().intent;
        // Takes the start also recorded on the application, so nothing from this click stays
        // queued.
        shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, suggest.getAction());
        assertEquals("https://links.studyhub.example/suggest", suggest.getDataString());

        // The opened question is kept and listed when search is opened again.
        host.back();
        tapNavigation(host, "Search");
        // The recent searches holder shows only once something has been kept.
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.recent_searches_holder).getVisibility());
        assertTrue(texts(host).toString(), texts(host).contains("Select all signs of heart failure."));
        List<SavedSearch> kept = UserHelper.getRecentSearches(host.app, false);
        assertEquals(1, kept.size());
        // Only the opened question is kept, not the queries typed: 102 is the heart failure
        // question tapped above.
        assertEquals(102, kept.get(0).id);
        assertEquals("flashcard", kept.get(0).assetDestination);
    }
}
