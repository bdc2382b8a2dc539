/*
 * Declares the callbacks for touch-driven list edits: moving an item between positions, dismissing
 * one, and a holder being selected or cleared.
 */
package com.qualadex.android.adapter;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemSelected(RecyclerView.ViewHolder holder);

    void onItemDismiss(int position, RecyclerView recyclerView, CoordinatorLayout coordinatorLayout);

    void onClearView(RecyclerView.ViewHolder holder);
}
