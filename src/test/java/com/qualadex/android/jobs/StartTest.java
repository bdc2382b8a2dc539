/*
 * Checks where launching the app leads. A fresh install lands on the account screen with log-in
 * and sign-up buttons. A signed-in user lands on the home, whose bottom navigation lists the
 * seeded items in order with the first selected, and whose dashboard shows the upgrade card and
 * the question of the day.
 */
package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Menu;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qualadex.android.R;
import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's start, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void newInstallReachesWelcome() {
        // launchApp returns the first screen shown, and with no user signed in it must be the
        // account screen.
        Activity screen = new Host().launchApp();

        assertTrue(screen instanceof UserAccountActivity);
        // Host.find searches the whole window's view tree, so these checks only prove that the
        // buttons exist, not that they are visible.
        assertNotNull(Host.find(screen.getWindow().getDecorView(), R.id.log_in));
        assertNotNull(Host.find(screen.getWindow().getDecorView(), R.id.sign_up));
    }

    @Test
    public void signedInUserReachesHomeWithTheSeedsNavigationAndDashboard() {
        Activity home = new Host().signedInHome("Ada");

        assertTrue(home instanceof HomeWidgetActivity);
        BottomNavigationView navigation = home.findViewById(R.id.bottom_navigation);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        Menu menu = navigation.getMenu();
        List<String> items = new ArrayList<>();
        // Menu titles are collected by index, so the list comparison below also checks their
        // order.
        for (int i = 0; i < menu.size(); i++) {
            items.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        // dashboard_nav's items, all in the free plan; the first (the Home dashboard) is selected
        assertEquals(Arrays.asList("Home", "Questions", "Search", "Progress", "Messages"), items);
        // The selected item id must equal that of index 0, the Home item.
        assertEquals(menu.getItem(0).getItemId(), navigation.getSelectedItemId());
        List<String> texts = Host.visibleTexts(home.getWindow().getDecorView());
        // widgets of the Home dashboard: the upgrade card and the question of the day
        assertTrue(texts.toString(), texts.contains("Unlock everything"));
        assertTrue(texts.toString(), texts.contains("Question of the day"));
    }
}
