package com.qualadex.android.jobs;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.view.Menu;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.qualadex.android.R;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.host.Host;

import java.util.ArrayList;
import java.util.List;

/**
 * What the study jobs' tests share: taps on a list's row or a navigation item, the page on show in a pager, stored
 * rows, a Cardiac care card answered.
 */
public final class StudyScreens {

    /**
     * Only static helpers; never instantiated.
     */
    private StudyScreens() {
    }

    /** The view a person sees on the screen: in a question pager, the page on show; else the whole window. */
    static View shown(Activity screen) {
        View decor = screen.getWindow().getDecorView();
        // The pager is found by id within the window, so the same id elsewhere would also match.
        View pager = Host.find(decor, R.id.view_pager);
        if (screen instanceof ViewPagerActivity && pager instanceof ViewPager2) {
            ViewPager2 viewPager = (ViewPager2) pager;
            // ViewPager2's first child is its inner RecyclerView; only the holder at the current
            // item is read, not other pages the pager holds.
            RecyclerView.ViewHolder page = ((RecyclerView) viewPager.getChildAt(0)).findViewHolderForAdapterPosition(viewPager.getCurrentItem());
            // The holder is null when the page is not laid out yet; the whole window is used
            // instead.
            if (page != null) {
                return page.itemView;
            }
        }
        return decor;
    }

    /**
     * Reads only the shown page, so QuizJobTest can take index 0 as the question on show.
     */
    static List<String> texts(Host host) {
        return Host.visibleTexts(shown(host.top()));
    }

    /** Taps the row of a list that shows this text (an answer of a question, a category). */
    static void tapRow(Host host, String text) {
        // Searches the whole window, not just the shown page.
        View view = Host.findText(host.top().getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + host.top().getClass().getSimpleName() + ": " + texts(host));
        }
        // The text must sit inside a RecyclerView row; the click goes to the row because its
        // listener sits there.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
        host.settle();
    }

    /**
     * Answers the question of Cardiac care on show (the chamber right, the conversion with the grams typed) and turns
     * the card; answers whether it was the chamber's.
     */
    public static boolean answerCardiacCare(Host host, String grams) {
        boolean chamber = texts(host).contains("Which chamber of the heart pumps blood to the body?");
        if (chamber) {
            tapRow(host, "Left ventricle");
        } else {
            host.type(host.top(), R.id.numeric, grams);
        }
        // The card is turned only after the answer has been entered.
        host.click(host.top(), R.id.lbl_flip);
        return chamber;
    }

    /** Taps the item of the bottom navigation with this title (its label shows only when selected). */
    static void tapNavigation(Host host, String title) {
        BottomNavigationView navigation = host.top().findViewById(R.id.bottom_navigation);
        Menu menu = navigation.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares against the CharSequence title; the first matching item wins.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                // Clicks the item's view, looked up by the menu item's id, rather than selecting
                // it, so the app's own listener runs.
                navigation.findViewById(menu.getItem(i).getItemId()).performClick();
                host.settle();
                return;
            }
        }
        throw new AssertionError("no navigation item " + title);
    }

    /** The rows of a DatabaseContract uri, each as "column=value" pairs. */
    static List<String> rows(Activity screen, Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        // The cursor is closed by try-with-resources; a null cursor gives an empty list.
        try (Cursor cursor = screen.getContentResolver().query(uri, columns, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Column names come from the cursor, so "category_states.category_id" reads
                    // back as "category_id"; a SQL NULL appends as "null", as in "correct=null".
                    row.append(i == 0 ? "" : " ").append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * A signed-in home, as Host.signedInHome, for a person who has also bought the premium plan (purchase order 2)
     * on another device: the server keeps the receipt and the app syncs it.
     */
    static void premiumHome(Host host, String firstName) {
        // The account and its receipt exist on the server before sign-in, so the sign-in's sync
        // can bring the premium plan.
        String[] account = Host.newAccount(firstName);
        Host.onboard(account[0], account[1]);
        Host.receipt(Host.auth(account[0], account[1]), 2);
        host.signIn(account[0], account[1]);
        // The restart builds the home again after that sign-in.
        host.restart();
    }
}
