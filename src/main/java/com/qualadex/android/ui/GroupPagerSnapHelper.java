/*
 * Snaps a RecyclerView to the middle item of fixed-size, odd-length groups of adapter positions.
 * The stock pager snap result, from a settled scroll or a fling, is moved to the center of the
 * group it falls in. findSnapView also records where it settled, which getNextSnapPosition
 * reports.
 */
package com.qualadex.android.ui;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link PagerSnapHelper} that snaps to the center item of each group
 */
public class GroupPagerSnapHelper extends PagerSnapHelper {

  private int mGroupSize;
  /**
   * Offset of the center within a group; with groupSize 3 it is 1, so positions 1, 4 and 7 are
   * centers.
   */
  private int mCountFromGroupStartToCenter;
  /**
   * Stays NO_POSITION until findSnapView first resolves a laid-out view.
   */
  private int mNextSnapPosition = RecyclerView.NO_POSITION;

  public GroupPagerSnapHelper(int groupSize) {
    // Only an odd size has a single middle item.
    if (groupSize % 2 == 0) {
      throw new IllegalArgumentException("Group size must be odd number");
    }
    mGroupSize = groupSize;
    mCountFromGroupStartToCenter = groupSize / 2;
  }

  private int getCenterPositionForGroup(int position, int modulo) {
    // Example with size 3: position 5 has modulo 2, so (5 - 2) + 1 = 4.
    return (position - modulo) + mCountFromGroupStartToCenter;
  }

  @Override
  @Nullable
  public View findSnapView(RecyclerView.LayoutManager layoutManager) {
    View snapView = super.findSnapView(layoutManager);
    if (snapView != null) {
      int position = layoutManager.getPosition(snapView);
      int modulo = position % mGroupSize;
      if (modulo != mCountFromGroupStartToCenter) {
        position = getCenterPositionForGroup(position, modulo);
        // If the center item is not laid out this gives null, so null is returned and
        // mNextSnapPosition keeps its old value.
        snapView = layoutManager.findViewByPosition(position);
      }
      if (snapView != null) {
        mNextSnapPosition = layoutManager.getPosition(snapView);
      }
    }
    return snapView;
  }

  @Override
  public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
    int position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
    int modulo = position % mGroupSize;
    if (modulo != mCountFromGroupStartToCenter) {
      position = getCenterPositionForGroup(position, modulo);
    }
    return position;
  }

  public int getNextSnapPosition() {
    return mNextSnapPosition;
  }
}
