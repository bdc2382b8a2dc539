package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.fragment.DashboardWidgetFragment;
import com.qualadex.android.fragment.WidgetActivityTrackerFragment;
import com.qualadex.android.fragment.WidgetCarouselFragment;
import com.qualadex.android.fragment.WidgetCatalogFragment;
import com.qualadex.android.fragment.WidgetCountdownFragment;
import com.qualadex.android.fragment.WidgetCustomQuizFragment;
import com.qualadex.android.fragment.WidgetDeckFragment;
import com.qualadex.android.fragment.WidgetDirectoryFragment;
import com.qualadex.android.fragment.WidgetMediaLibraryFragment;
import com.qualadex.android.fragment.WidgetMessagesMarqueeFragment;
import com.qualadex.android.fragment.WidgetPossibilityOfPassingFragment;
import com.qualadex.android.fragment.WidgetQuestionOfTheDayFragment;
import com.qualadex.android.fragment.WidgetRecommendedQueueFragment;
import com.qualadex.android.fragment.WidgetReferenceFragment;
import com.qualadex.android.fragment.WidgetResumeFragment;
import com.qualadex.android.fragment.WidgetSocialProofFragment;
import com.qualadex.android.fragment.WidgetStartFragment;
import com.qualadex.android.fragment.WidgetTestPrepFragment;
import com.qualadex.android.fragment.WidgetTilesFragment;
import com.qualadex.android.fragment.WidgetTodoListFragment;
import com.qualadex.android.fragment.WidgetUpgradeFragment;
import com.qualadex.android.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** J29: the home dashboard builds the seed's widgets with their data, and a tapped widget opens its destination. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DashboardWidgetsTest {

    @Test
    public void homeBuildsItsWidgetsAndOpensOne() {
        Host host = new Host();
        Activity home = host.signedInHome("Wendy");

        Fragment dashboard = ((FragmentActivity) home).getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream()).filter(f -> f instanceof DashboardWidgetFragment).findFirst().orElseThrow();
        Set<Class<?>> built = dashboard.getChildFragmentManager().getFragments().stream().map(Object::getClass).collect(Collectors.toSet());
        // The todo list takes the checklist's place; the search widget is the dashboard's search button.
        assertEquals(Set.of(WidgetCustomQuizFragment.class, WidgetCarouselFragment.class, WidgetActivityTrackerFragment.class, WidgetTilesFragment.class,
                WidgetUpgradeFragment.class, WidgetDeckFragment.class, WidgetStartFragment.class, WidgetCatalogFragment.class, WidgetCountdownFragment.class,
                WidgetDirectoryFragment.class, WidgetQuestionOfTheDayFragment.class, WidgetReferenceFragment.class, WidgetRecommendedQueueFragment.class,
                WidgetResumeFragment.class, WidgetSocialProofFragment.class, WidgetMediaLibraryFragment.class, WidgetPossibilityOfPassingFragment.class,
                WidgetMessagesMarqueeFragment.class, WidgetTestPrepFragment.class, WidgetTodoListFragment.class), built);
        String texts = Jobs24To30.texts(home);
        // Widgets showing the seed's data: upgrade, start, catalog, question of the day, todo list, media library.
        for (String data : List.of("Unlock everything", "Start studying", "Pharmacology", "Which chamber of the heart pumps blood to the body?", "Create your account", "Media library")) {
            assertTrue(data + " in " + texts, texts.contains(data));
        }

        Jobs24To30.tap(host, home, "Pharmacology");
        assertTrue(Jobs24To30.texts(host.top()), Jobs24To30.texts(host.top()).contains("Add to my plan"));
    }
}
