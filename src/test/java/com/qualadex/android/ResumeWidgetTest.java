package com.qualadex.android;

import static com.qualadex.android.jobs.StudyScreens.answerCardiacCare;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.appwidget.AppWidgetResumeProvider;
import com.qualadex.android.host.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The Resume home-screen widget shows the category the person last studied, opens it, follows the answers; locked
 * where unpaid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class ResumeWidgetTest {

    @Test
    public void theWidgetShowsTheCategoryLastStudiedOpensItAndFollowsTheAnswers() {
        Host host = new Host();
        host.signedInHome("Widget");
        openCardiacCare(host);
        answerCardiacCare(host, "2000");
        markKnown(host);
        // The app is left first so the widget is built while none of its screens is on top.
        host.leaveApp();

        // The person puts the widget on the home screen: its provider schedules the job that builds it.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(host.app));
        int widgetId = widgets.createWidget(AppWidgetResumeProvider.class, R.layout.appwidget_resume);
        // createWidget runs the provider. Settling lets the job it schedules run and fill the
        // widget's views.
        host.settle();
        View widget = widgets.getViewFor(widgetId);
        // The widget's visible, non-empty texts in view order. "1 of 2" means one of Cardiac
        // care's two questions is answered.
        assertEquals("[Continue, Fundamentals > Cardiac care, 1 of 2]", texts(widget).toString());
        // The lock stays hidden because this account can study Cardiac care.
        assertEquals(View.GONE, widget.findViewById(R.id.lock_icon).getVisibility());

        // A tap opens the app on the question of the category not yet answered, under the upgrade offer it opens at launch.
        widget.findViewById(R.id.appwidget_resume).performClick();
        host.settle();
        assertTrue(String.valueOf(host.top()), host.top() instanceof UpgradeActivity);
        host.back();
        assertTrue(String.valueOf(host.top()), host.top() instanceof ViewPagerActivity);
        // "1 of 1": the pager holds only the question not yet answered.
        assertEquals("1 of 1", ((TextView) host.top().findViewById(R.id.progress_number)).getText().toString());

        // Android drops a one-off job once it has run (Robolectric keeps it pending); the next answer updates the widget.
        host.app.getSystemService(JobScheduler.class).cancel(3000);
        answerCardiacCare(host, "2000");
        markKnown(host);
        host.leaveApp();
        // The second answer moves the count to "2 of 2" without the widget being added again.
        assertEquals("[Continue, Fundamentals > Cardiac care, 2 of 2]", texts(widgets.getViewFor(widgetId)).toString());
    }

    @Test
    public void anUnpaidUserOutOfCreditsSeesACategoryOutsideTheFreePlanLockedAndIsOfferedTheUpgrade() throws Exception {
        Host host = new Host();
        String[] account = Host.newAccount("Locked");
        Host.onboard(account[0], account[1]);
        String[] auth = Host.auth(account[0], account[1]);
        // mobile_created_at takes milliseconds while the credit times take seconds, hence now /
        // 1000 below.
        long now = System.currentTimeMillis();
        // Studied on another device, where the free credits ran out.
        Host.request("POST", "https://sync-service.example/api/v3/flashcard_states", auth, new JSONObject().put("flashcard_states", new JSONArray().put(new JSONObject()
                .put("flashcard_id", 104).put("category_id", 11).put("flashcard_status_id", 2).put("correct", false).put("time_in_seconds", 5).put("mobile_created_at", now))));
        Host.request("PUT", "https://backend.example/api/v3/user", auth, new JSONObject().put("user", new JSONObject()
                .put("current_credits", 0).put("credits_updated_at", now / 1000).put("credits_reset_at", now / 1000)));
        home(host, account);
        host.leaveApp();

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(host.app));
        int widgetId = widgets.createWidget(AppWidgetResumeProvider.class, R.layout.appwidget_resume);
        host.settle();
        View widget = widgets.getViewFor(widgetId);
        // "1 of 10" with the lock shown: the category lies outside the free plan and no credits
        // remain.
        assertEquals("[Continue, Next-generation question types, 1 of 10]", texts(widget).toString());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.lock_icon).getVisibility());

        widget.findViewById(R.id.appwidget_resume).performClick();
        host.settle();
        assertTrue(String.valueOf(host.top()), host.top() instanceof UpgradeActivity);
    }

    // The steps the platform jobs' tests share: a signed-in start on an account of their own, and the questions of Cardiac care.

    /** Signs in on a fresh install with an account made (and onboarded) beforehand, and reaches the home screen. */
    static void home(Host host, String[] account) {
        host.signIn(account[0], account[1]);
        // After signing in, a restart reaches the home screen the way a fresh start would.
        host.restart();
    }

    static void openCardiacCare(Host host) {
        BottomNavigationView navigation = host.top().findViewById(R.id.bottom_navigation);
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            // contentEquals compares with the title's CharSequence, which need not be a String. If
            // no tab has this title, nothing is clicked.
            if ("Questions".contentEquals(navigation.getMenu().getItem(i).getTitle())) {
                navigation.findViewById(navigation.getMenu().getItem(i).getItemId()).performClick();
            }
        }
        host.settle();
        host.clickText(host.top(), "Fundamentals");
        host.clickText(host.top(), "Cardiac care");
    }

    static void markKnown(Host host) {
        // Taps the green button on the page on show, then settles so the next page or dialog is in
        // place.
        Host.find(page(host), R.id.btn_green).performClick();
        host.settle();
    }

    /** The page of the question pager on show. */
    static View page(Host host) {
        ViewPager2 pager = host.top().findViewById(R.id.view_pager);
        // ViewPager2's first child is its RecyclerView. The view holder is null when the current
        // page isn't laid out, and this line then throws.
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
    }

    /** The texts the widget shows (the launcher draws its views, outside the app's windows Host reads). */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden and gone views are skipped with all their children, and so are empty TextViews.
        // The walk is depth-first, each parent before its children.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
