/*
 * Walks from a signed-in home into the About group through the Robolectric-backed Host and checks
 * its labels. It then reopens the same group from the action_about menu item, follows "More apps"
 * to the cross-sell screen, and checks the address the call-to-action opens. Host.top() is read
 * again after each click because every navigation brings a new activity to the front.
 */
package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.qualadex.android.R;
import com.qualadex.android.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** About, navigation groups and cross-sells. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void theAboutGroupOpensFromTheHomeAndListsTheOtherApps() {
        Host host = new Host();
        Activity home = host.signedInHome("About");
        host.clickText(home, "About");
        Activity about = host.top();
        List<String> texts = Host.visibleTexts(about.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Account", "More apps", "Suggest a topic", host.app.getString(R.string.like_us_on_facebook),
                host.app.getString(R.string.follow_us_on_twitter), host.app.getString(R.string.rate_this_app))));
        // The screens' menu item "About this app" opens the same group.
        shadowOf(about).clickMenuItem(R.id.action_about);
        // The menu click goes through the shadow rather than Host, so settle runs before top() is
        // read.
        host.settle();
        texts = Host.visibleTexts(host.top().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of(host.app.getString(R.string.about_this_app), "Account", "More apps")));

        host.clickText(host.top(), "More apps");
        Activity crossSells = host.top();
        TabLayout tabs = (TabLayout) Host.find(crossSells.getWindow().getDecorView(), R.id.tab_layout);
        // A single tab means the cross-sell list holds exactly one other app.
        assertEquals(1, tabs.getTabCount());
        Host.find(crossSells.getWindow().getDecorView(), R.id.cta_button).performClick();
        // getNextStartedActivity takes the intent that the shadow recorded for the button click.
        Intent store = shadowOf(crossSells).getNextStartedActivity();
        assertEquals("https://links.studyhub.example/pharmacology", store.getDataString());
    }
}
