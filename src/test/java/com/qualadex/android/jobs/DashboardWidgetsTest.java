/*
 * Signs in a subscriber whose server account already holds an answered question, finishes
 * onboarding with an exam date, and restarts to the home screen. It then finds
 * DashboardWidgetFragment among the children of the home's fragments and checks the exact set of
 * widget classes it created. Each widget's visible texts are matched against expected prefixes,
 * and the message marquee is paged through until a graphic is loaded. Last, several widgets are
 * tapped to check the screens they open.
 */
package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.activity.ViewPagerActivity;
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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The home dashboard builds the seed's widgets, each shows the data it reads, and tapped ones open their
 * destination.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DashboardWidgetsTest {

    @Test
    public void homeWidgetsShowTheirDataAndOpenIt() throws Exception {
        // A subscriber who answered a question on another device, then onboards on this one, giving the exam date (the
        // recommended queue reads the answers given here).
        String[] account = Host.newAccount("Wendy");
        // The account's receipt and flashcard state are placed on the server before this device
        // signs in, so its first sync downloads them.
        String[] auth = Host.auth(account[0], account[1]);
        Host.receipt(auth, 2);
        // A flashcard state posted as answered elsewhere, so the account has progress recorded
        // before this device syncs.
        Host.request("POST", "https://sync-service.example/api/v3/flashcard_states", auth, new JSONObject("{\"flashcard_states\": [{\"flashcard_id\": 102, \"category_id\": 10, \"flashcard_status_id\": 4, \"correct\": true, \"mobile_created_at\": 1700000000}]}"));
        Host host = new Host();
        Activity screen = host.signIn(account[0], account[1]);
        host.click(screen, R.id.begin_button);
        host.clickText(screen, "Nursing student");
        host.click(screen, R.id.btn_next);
        // Months count from 0, so 4 is May; this yields the "Countdown: 05/01/2099" text expected
        // below.
        DeviceAndViews.pickDate(host, screen, 2099, 4, 1);
        host.click(screen, R.id.button_submit);
        host.click(screen, R.id.begin_button);
        // The restart rebuilds the home, so the dashboard is built from what onboarding saved.
        Activity home = host.restart();

        // The dashboard is nested one level down, a child of one of the activity's top fragments,
        // so the search flattens their child fragment managers.
        Fragment dashboard = ((FragmentActivity) home).getSupportFragmentManager().getFragments().stream()
                .flatMap(f -> f.getChildFragmentManager().getFragments().stream()).filter(f -> f instanceof DashboardWidgetFragment).findFirst().orElseThrow();
        List<Fragment> widgets = dashboard.getChildFragmentManager().getFragments();
        // The todo list takes the checklist's place; the search widget is the dashboard's search button.
        assertEquals(Set.of(WidgetCustomQuizFragment.class, WidgetCarouselFragment.class, WidgetActivityTrackerFragment.class, WidgetTilesFragment.class,
                WidgetUpgradeFragment.class, WidgetDeckFragment.class, WidgetStartFragment.class, WidgetCatalogFragment.class, WidgetCountdownFragment.class,
                WidgetDirectoryFragment.class, WidgetQuestionOfTheDayFragment.class, WidgetReferenceFragment.class, WidgetRecommendedQueueFragment.class,
                WidgetResumeFragment.class, WidgetSocialProofFragment.class, WidgetMediaLibraryFragment.class, WidgetPossibilityOfPassingFragment.class,
                WidgetMessagesMarqueeFragment.class, WidgetTestPrepFragment.class, WidgetTodoListFragment.class), widgets.stream().map(Object::getClass).collect(Collectors.toSet()));
        // Builds one string of Name=[texts] entries joined by "; ", so each expected entry is
        // found as a substring. Entries without a closing bracket match only the leading texts of
        // a widget whose list goes on.
        String texts = widgets.stream().map(f -> f.getClass().getSimpleName() + "=" + Host.visibleTexts(f.getView())).collect(Collectors.joining("; "));
        // WidgetDeckFragment appears twice because two deck widgets are expected, Showcase and
        // Block; each prefix must match one of them.
        for (String shown : List.of(
                "WidgetCustomQuizFragment=[Custom quiz, View, Build your own quiz, Pick categories and a number of questions., Create quiz]",
                "WidgetCarouselFragment=[Carousel, View all, 2 Topics, Cardiology topics, 2 Topics]",
                "WidgetDeckFragment=[Showcase, 00:00 • Easy, Heart sounds video",
                "WidgetDeckFragment=[Block, Start here",
                "WidgetCatalogFragment=[Catalog, Recommended add-ons, Pharmacology",
                "WidgetCountdownFragment=[Countdown, Countdown: 05/01/2099",
                "WidgetReferenceFragment=[Reference, Normal lab values]",
                "WidgetRecommendedQueueFragment=[Recommended for Wendy, Quick start]",
                "WidgetResumeFragment=[Resume, Fundamentals, 1 of 4]",
                "WidgetMediaLibraryFragment=[Media library, Heart sounds, Lung sounds, 3D heart]")) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // Swiped through, the marquee shows its message's graphic (an image the seed names, which the stand-in serves).
        View marquee = widgets.stream().filter(f -> f instanceof WidgetMessagesMarqueeFragment).findFirst().orElseThrow().getView();
        ViewPager2 messages = marquee.findViewById(R.id.view_pager);
        boolean graphic = false;
        // Stops at the first page whose graphic has a drawable. Setting the page without smooth
        // scrolling, then settling, lets the page bind before the check.
        for (int i = 0; i < messages.getAdapter().getItemCount() && !graphic; i++) {
            messages.setCurrentItem(i, false);
            host.settle();
            // The graphic view may be absent from the current page's layout, hence the null check.
            ImageView image = (ImageView) Host.find(marquee, R.id.message_graphic);
            graphic = image != null && image.getDrawable() != null;
        }
        assertTrue(graphic);

        // "Quick start" is the recommended queue's entry checked above; it must open the question
        // pager.
        host.clickText(home, "Quick start");
        assertTrue(String.valueOf(host.top()), host.top() instanceof ViewPagerActivity);
        host.back();
        // The reference widget's item opens a screen that shows the same title.
        host.clickText(home, "Normal lab values");
        assertTrue(Host.visibleTexts(host.top().getWindow().getDecorView()).contains("Normal lab values"));
        host.back();
        // The "Start here" deck's third card, scrolled to.
        View startHere = Host.findText(home.getWindow().getDecorView(), "Cardiac essentials");
        while (!(startHere instanceof RecyclerView)) {
            startHere = (View) startHere.getParent();
        }
        ((RecyclerView) startHere).scrollToPosition(2);
        host.settle();
        host.clickText(home, "Interactive case study");
        assertTrue(String.valueOf(host.top()), host.top() instanceof InteractiveCaseStudyActivity);
    }
}
