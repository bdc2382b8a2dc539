/*
 * Abstract base for flashcard screens. It holds the adapter, layout manager and RecyclerView that
 * subclasses fill in, and sends next and previous clicks to the parent QuestionContainerFragment.
 * An adapter observer, registered in onResume and unregistered in onPause, smooth-scrolls to newly
 * inserted cards of view types 4 or 7, keeping them clear of the footer. setupAssetTray adds an
 * AssetTrayFragment once, opens room for it and reports tray resize, open and close events to
 * analytics. onResume and onPause use mFlashcardAdapter without a check, so subclasses must set it
 * before the first resume.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.FlashcardAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.ui.AssetTrayResizableHolderLayout;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.HashMap;

public abstract class BaseFlashcardFragment extends SuperFlashcardFragment {

    protected FlashcardAdapter mFlashcardAdapter;
    private RecyclerView.AdapterDataObserver mAdapterObserver;
    protected LinearLayoutManager mLinearLayoutManager;
    protected RecyclerView mRecyclerView;

    /**
     * Read from the arguments in onCreate; both stay false when no arguments or keys are present.
     */
    protected boolean bHasPrevious;
    protected boolean bHasNext;

    @Override
    public void onClick(View v) {
        Debug.v();

        Fragment parentFragment = getParentFragment();
        switch(v.getId()) {
            case R.id.btn_next:
                Debug.v("Click Next");
                ((QuestionContainerFragment) parentFragment).nextModel();
                break;
            case R.id.btn_previous:
                Debug.v("Click Previous");
                ((QuestionContainerFragment) parentFragment).previousModel();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Debug.v();

        // After a configuration change the tray holder resets its height.
        View assetTrayView = mView.findViewById(R.id.asset_tray_holder);
        if (assetTrayView instanceof AssetTrayResizableHolderLayout) {
            ((AssetTrayResizableHolderLayout) assetTrayView).resetHeight();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle bundle = getArguments();
        if (bundle != null) {
            bHasPrevious = bundle.getBoolean("key_nav_previous");
            bHasNext = bundle.getBoolean("key_nav_next");
        }

        // Setup an adapter observer to scroll to a newly inserted card
        mAdapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Only the first inserted item's view type decides whether to scroll.
                int viewType = mFlashcardAdapter.getItemViewType(positionStart);
                if (viewType == 4 || viewType == 7) {
                    scrollToPosition(positionStart);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mRecyclerView != null) {
            // Detaches the adapter, which lives on in the fragment, from the view that is being
            // destroyed.
            mRecyclerView.setAdapter(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdapterObserver != null) {
            // Registration and removal are paired across resume and pause, so the observer is
            // never added twice.
            mFlashcardAdapter.unregisterAdapterDataObserver(mAdapterObserver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapterObserver != null) {
            mFlashcardAdapter.registerAdapterDataObserver(mAdapterObserver);
        }
    }

    public void scrollToPosition(int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            public int calculateDyToMakeVisible(View view, int snapPreference) {
                // Adds a negative offset to the distance the base scroller computes. In the
                // non-negative branch, dy 0 with a card at y 900, height 200 and the footer top at
                // y 1000 gives fOffset 100 and a result of -100. In the negative branch, dy -50
                // with a 120-pixel footer gives -170.
                int dy = super.calculateDyToMakeVisible(view, snapPreference);

                int offset = 0;

                View footer = mView.findViewById(R.id.navigation_buttons);
                // When know_buttons exists it is used as the footer instead of navigation_buttons.
                View buttons = mView.findViewById(R.id.know_buttons);
                if (buttons != null) {
                    footer = buttons;
                }

                if (footer != null) {
                    if (dy < 0) {
                        // Scrolling up
                        offset = -footer.getHeight();
                    } else {
                        // Scrolling down
                        float fOffset = view.getY() + view.getHeight() - footer.getY();
                        // No offset is added when the card's bottom is already above the footer's
                        // top.
                        if (fOffset > 0) {
                            offset = (int)-fOffset;
                        }
                    }
                }

                return dy + offset;
            }
        };
        smoothScroller.setTargetPosition(position);
        // The scroller's target is the inserted position.
        mLinearLayoutManager.startSmoothScroll(smoothScroller);
    }

    protected void setupAssetTray(int id) {
        Debug.v("groupingId: %d", id);

        // An id of zero or less means there is no tray, and nothing is changed.
        if (id > 0) {
            AssetTrayFragment assetTrayFragment;

            View assetTrayView = mView.findViewById(R.id.asset_tray_holder);
            if (assetTrayView instanceof AssetTrayResizableHolderLayout) {
                // Check for an existing fragment
                if (mChildFragmentManager.findFragmentById(R.id.asset_tray_fragment_container) == null) {
                    assetTrayFragment = AssetTrayFragment.newInstance(id);
                    mChildFragmentManager.beginTransaction()
                            .add(R.id.asset_tray_fragment_container, assetTrayFragment)
                            .commitAllowingStateLoss();
                    assetTrayView.setVisibility(View.VISIBLE);

                    // Add padding to the recycler view on creation so there is room for the collapsed tab view
                    final Resources resources = getResources();
                    // Bottom padding is the minimum tray height minus the navigation bar height;
                    // for example, 100 and 40 pixels give 60 pixels of padding.
                    int padding = resources.getDimensionPixelSize(R.dimen.asset_tray_height_min) -
                            resources.getDimensionPixelSize(R.dimen.navigation_bar_height);
                    mRecyclerView.setPadding(
                            mRecyclerView.getPaddingLeft(),
                            mRecyclerView.getPaddingTop(),
                            mRecyclerView.getPaddingRight(),
                            padding
                    );

                    // Attach a resize notification listener to record status via analytics
                    final HashMap<String, String> properties = new HashMap<>();
                    properties.put(mContext.getString(R.string.property_asset_id), String.valueOf(id));
                    if(mFlashcardAsset != null) {
                        properties.put(mContext.getString(R.string.property_parent_asset_id), String.valueOf(mFlashcardAsset.getId()));
                        properties.put(mContext.getString(R.string.property_parent_asset_type), String.valueOf(mFlashcardAsset.getType()));
                        properties.put(mContext.getString(R.string.property_parent_category_id), String.valueOf(mFlashcardAsset.getCategoryId()));
                    }

                    // The callbacks toggle the open state on this tray fragment.
                    AssetTrayFragment finalAssetTrayFragment = assetTrayFragment;
                    ((AssetTrayResizableHolderLayout) assetTrayView).setOnResizeNotification(new AssetTrayResizableHolderLayout.ResizeNotification() {

                        @Override
                        public void onResize(int percent) {
                            Debug.v("AssetTray onResize: %d", percent);
                            // The percent comes from the holder layout and is sent unchanged.
                            properties.put(mContext.getString(R.string.property_asset_tray_size), String.valueOf(percent));
                            Analytics.getInstance().trackEvent(R.string.event_resized_asset_tray, properties);
                        }

                        @Override
                        public void onClose() {
                            Debug.v("AssetTray onClose");
                            // Marking the tray closed stops tab selections from being tracked.
                            finalAssetTrayFragment.setIsOpened(false);
                            properties.put(mContext.getString(R.string.property_asset_tray_size), String.valueOf(0));
                            Analytics.getInstance().trackEvent(R.string.event_closed_asset_tray, properties);
                        }

                        @Override
                        public void onOpen() {
                            Debug.v("AssetTray onOpen");
                            // Marking the tray open also sends a tab viewed event for the
                            // currently selected tab through setIsOpened.
                            finalAssetTrayFragment.setIsOpened(true);
                            // Size is recorded as 0 on open as well as on close.
                            properties.put(mContext.getString(R.string.property_asset_tray_size), String.valueOf(0));
                            Analytics.getInstance().trackEvent(R.string.event_viewed_asset_tray, properties);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void updateView(int id) {
        CategoryAsset categoryAsset;
        Debug.v(id);

        switch (id) {
            // Id 101 refreshes the flashcard and 102 the category; each is skipped while its asset
            // is null, and any other id does nothing.
            case 101:
                Debug.v("Updating flashcard: %s", mFlashcardAsset);
                if (mFlashcardAsset != null) {
                    mFlashcardAdapter.updateFlashcard(mFlashcardAsset);

                }
                break;
            case 102:
                Debug.v("Updating category: %s", mCategoryAsset);

                categoryAsset = mCategoryAsset;
                if (categoryAsset != null) {
                    mFlashcardAdapter.updateCategory(categoryAsset);
                }

                break;
            default:
                break;
        }
    }

    static class RecyclerViewListDividerFlashcard extends RecyclerViewListDivider {

        RecyclerViewListDividerFlashcard(@NonNull Context context) {
            super(context);
        }

        @Override
        protected boolean isIgnoreViewId(int viewId) {
            // Views with these ids are reported to the base divider as ones to ignore.
            return viewId == R.id.footer || viewId == R.id.explanation_holder || viewId == R.id.ordered_response_answer_row || viewId == R.id.discussion_header || viewId == R.id.discussion_view;
        }

        @Override
        protected boolean isTopAndBottomViewId(int viewId) {
            // Only the matrix grid holder is reported as needing both top and bottom handling.
            return viewId == R.id.matrix_grid_holder;
        }
    }
}
