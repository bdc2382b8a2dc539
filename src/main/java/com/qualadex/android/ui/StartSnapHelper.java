/*
 * Snaps a LinearLayoutManager list so an item's leading edge lines up with the list's start
 * padding. findSnapView picks the first visible item, or the next one when less than half of the
 * first shows. calculateDistanceToFinalSnap returns how far that item's start lies from the padded
 * start. getHelper caches one OrientationHelper per axis and rebuilds it when the layout manager
 * changes.
 */
package com.qualadex.android.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link LinearSnapHelper} that snaps the first visible item to the start of the list.
 */
public class StartSnapHelper extends LinearSnapHelper {

    private OrientationHelper mHorizontalHelper;
    private OrientationHelper mVerticalHelper;

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // An axis that cannot scroll stays 0. For example, with 16px start padding, an item
        // starting at 46px gives 30, a forward scroll of 30px.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            OrientationHelper helper = getHelper(layoutManager);
            out[0] = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
        if (layoutManager.canScrollVertically()) {
            OrientationHelper helper = getHelper(layoutManager);
            out[1] = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
        return out;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return super.findSnapView(layoutManager);
        }

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
        // No snapping when nothing is shown or the end of the list is reached.
        if (firstPosition == RecyclerView.NO_POSITION
                || linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            return null;
        }

        View firstView = layoutManager.findViewByPosition(firstPosition);
        OrientationHelper helper = getHelper(layoutManager);
        // Snap to the first item while at least half of it shows, else to the next one.
        if (helper.getDecoratedEnd(firstView) >= helper.getDecoratedMeasurement(firstView) / 2 && helper.getDecoratedEnd(firstView) > 0) {
            // For example, a 200px item whose end is at 120px passes 120 >= 100 and is kept; at
            // 80px the next item is chosen.
            return firstView;
        }
        // Null when the next position is not laid out, in which case no snap happens.
        return layoutManager.findViewByPosition(firstPosition + 1);
    }

    @NonNull
    private OrientationHelper getHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        // A manager that scrolls both ways gets the horizontal helper, which
        // calculateDistanceToFinalSnap then uses for both axes.
        if (layoutManager.canScrollHorizontally()) {
            // Rebuilt when the cached helper was made for another layout manager, since its
            // measurements come from that manager.
            if (mHorizontalHelper == null || mHorizontalHelper.getLayoutManager() != layoutManager) {
                mHorizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
            }
            return mHorizontalHelper;
        }
        if (mVerticalHelper == null || mVerticalHelper.getLayoutManager() != layoutManager) {
            mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return mVerticalHelper;
    }
}
