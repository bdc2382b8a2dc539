package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.host.Host;
import com.qualadex.android.model.NavigationItemAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J46 About, navigation groups and cross-sells. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the item showing this text, as a person would. */
    private static void tap(Host host, String text) {
        View view = findText(host.top().getWindow().getDecorView(), text);
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        if (view == null) {
            throw new AssertionError("nothing to tap showing " + text + " on " + Host.visibleTexts(host.top().getWindow().getDecorView()));
        }
        view.performClick();
        host.settle();
    }

    @Test
    public void theMoreGroupOpensAboutAndCrossSellsListingTheOtherApps() {
        Host host = new Host();
        Activity home = host.signedInHome("About");
        NavigationItemAsset more = new NavigationItemAsset();
        more.setNavigationDestination("navigation_group");
        more.setResourceId(4);
        FragmentFactory.setFragment(home, more);
        host.settle();
        List<String> texts = Host.visibleTexts(host.top().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Account", "About", "More apps", "Suggest a topic")));

        tap(host, "About");
        texts = Host.visibleTexts(host.top().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of(host.app.getString(R.string.like_us_on_facebook),
                host.app.getString(R.string.follow_us_on_twitter), host.app.getString(R.string.rate_this_app))));
        host.back();

        tap(host, "More apps");
        Activity crossSells = host.top();
        TabLayout tabs = (TabLayout) Host.find(crossSells.getWindow().getDecorView(), R.id.tab_layout);
        assertEquals(1, tabs.getTabCount());
        Host.find(crossSells.getWindow().getDecorView(), R.id.cta_button).performClick();
        Intent store = shadowOf(crossSells).getNextStartedActivity();
        assertEquals("https://links.studyhub.example/pharmacology", store.getDataString());
    }
}
