package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws dividers over list rows. Subclasses mark rows by view id to be skipped, or to get a
 * divider above as well as below.
 */
public class RecyclerViewListDivider extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public RecyclerViewListDivider(@NonNull Context context) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.list_divider);
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, RecyclerView parent, @NonNull RecyclerView.State state) {

        // Ignored rows are removed first, so "the next view" below means the next row that is not
        // ignored.
        List<View> children = new ArrayList<>();

        // Build a list of child views that we'll use to draw our dividers
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (isIgnoreViewId(view.getId())) {
                continue;
            }
            children.add(view);
        }

        int left = parent.getPaddingLeft();
        // Dividers span the parent's width minus its horizontal padding.
        int right = parent.getWidth() - parent.getPaddingRight();

        // Draw a divider below each view, and also above it for top and bottom views
        for (int i = 0; i < children.size(); i++) {

            // Skip if the next view draws its own top divider
            if ((i + 1) != children.size() && isTopAndBottomViewId(children.get(i + 1).getId())) {
                continue;
            }

            View view = children.get(i);
            int top = view.getBottom();

            // Bottom divider
            mDivider.setBounds(left, top - mDivider.getIntrinsicHeight(), right, top);
            mDivider.draw(canvas);

            if (!isTopAndBottomViewId(view.getId())) {
                continue;
            }

            // Top divider
            top = view.getTop();
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }

    /**
     * Subclasses should override for their list divider view id they can add to their layouts.
     *
     * @param viewId The view id to check.
     *
     * @return Returns true to ignore, false otherwise.
     */
    protected boolean isIgnoreViewId(int viewId) {
        return false;
    }

    /**
     * Subclasses should override for their list divider view id they can add to their layouts.
     *
     * @param viewId The view id to check.
     *
     * @return Returns true if it is a top and bottom divider, false otherwise.
     */
    protected boolean isTopAndBottomViewId(int viewId) {
        return false;
    }
}
