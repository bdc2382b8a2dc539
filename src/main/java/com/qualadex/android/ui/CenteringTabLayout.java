/*
 * After each layout, pads the tab strip so that, scrolled fully to either end, the first or last
 * tab sits at the center.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

/**
 * Scrollable {@link TabLayout} whose first and last tabs can scroll to its center.
 */
public class CenteringTabLayout extends TabLayout {

    public CenteringTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Child 0 is the TabLayout's internal strip that holds the tab views.
        ViewGroup tabStrip = (ViewGroup) getChildAt(0);
        int tabCount = tabStrip.getChildCount();
        if (tabCount > 0) {
            View firstTab = tabStrip.getChildAt(0);
            View lastTab = tabStrip.getChildAt(tabCount - 1);
            // For example, a 1080px-wide layout and a 200px first tab give 440px of start padding,
            // which centers that tab at scroll 0.
            int start = (getWidth() - firstTab.getWidth()) / 2;
            int end = (getWidth() - lastTab.getWidth()) / 2;
            // The padding changes only when it differs, because setting it requests another
            // layout.
            if (tabStrip.getPaddingStart() != start || tabStrip.getPaddingEnd() != end) {
                tabStrip.setPaddingRelative(start, 0, end, 0);
            }
        }
    }
}
