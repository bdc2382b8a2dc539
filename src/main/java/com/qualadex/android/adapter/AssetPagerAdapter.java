/*
 * Turns each asset into a pager page. Flashcards become terminology or question container
 * fragments depending on the navigation destination, topics become topic fragments, and any other
 * asset gets an empty Fragment. An optional right limit caps how many pages the pager exposes.
 * hasNext and the limit notifications still use the full asset count from the base adapter.
 * setPagingRightLimitIndex reports a changed limit as insertions or removals at the end of the
 * page range.
 */
package com.qualadex.android.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.Debug;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.fragment.TerminologyContainerFragment;
import com.qualadex.android.fragment.TopicFragment;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

public class AssetPagerAdapter extends BasePagerAdapter {

    public static final String KEY_INDEX = "key_index";
    public static final String KEY_NAV_PREVIOUS = "key_nav_previous";
    public static final String KEY_NAV_NEXT = "key_nav_next";

    /**
     * Index of the last page reachable while a limit is set. It holds 0 until
     * setPagingRightLimitIndex is first called.
     */
    private int mPagingRightLimitIndex;
    private boolean mPagingRightLimited;

    public AssetPagerAdapter(@NonNull FragmentActivity activity,
                             @NonNull NavigationItemAsset navigationItemAsset) {
        super(activity, navigationItemAsset);
        Debug.v();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Debug.v(position);

        // Fallback page for asset types other than flashcards and topics.
        Fragment fragment = new Fragment();
        Asset asset = (Asset) getAssets().get(position);
        if (asset instanceof FlashcardAsset) {
            fragment = NavigationDestination.isTerminology(mNavigationItemAsset.getNavigationDestination()) ?
                TerminologyContainerFragment.newInstance(position, mNavigationItemAsset,
                    (FlashcardAsset) asset, hasPrevious(position), hasNext(position)) :
                QuestionContainerFragment.newInstance(position, mNavigationItemAsset,
                    (FlashcardAsset) asset, hasPrevious(position), hasNext(position));
        } else if (asset instanceof TopicAsset) {
            fragment = TopicFragment.newInstance(mNavigationItemAsset,
                (TopicAsset) asset, hasPrevious(position), hasNext(position), position);
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        int itemCount = super.getItemCount();

        // get item count with pagination limit, if set
        return mPagingRightLimited ? Math.min(mPagingRightLimitIndex + 1, itemCount) : itemCount;
    }

    public Integer getPagingRightLimitIndex() {
        // return fragment swipe right limit index, otherwise return null for no limit
        return mPagingRightLimited ? mPagingRightLimitIndex : null;
    }

    @Override
    public boolean hasNext(int index) {
        Debug.v();

        // Uses the unlimited count, so a page sitting at the paging limit can still report that a
        // next page exists.
        final int count = super.getItemCount();
        final int newIndex = index + 1;
        return newIndex < count;
    }

    public void setPagingRightLimitIndex(int pagingRightLimitIndex) {
        Debug.v(pagingRightLimitIndex);

        mPagingRightLimited = true;
        // This is the base adapter's full asset count, not the limited one.
        int previousItemCount = super.getItemCount();
        int previousPagingRightLimitIndex = mPagingRightLimitIndex;
        mPagingRightLimitIndex = pagingRightLimitIndex;

        // With no assets there are no pages to report, so no change is notified.
        if (previousItemCount > 0) {
            int itemCount = Math.abs(mPagingRightLimitIndex - previousPagingRightLimitIndex);
            int delta = mPagingRightLimitIndex - previousPagingRightLimitIndex;

            if (delta > 0) {
                // For example, moving the limit from 3 to 5 inserts 2 pages at positions 4 and 5.
                notifyItemRangeInserted(previousPagingRightLimitIndex + 1, itemCount);
            } else if (delta < 0) {
                // For example, moving the limit from 5 to 3 removes 2 pages starting at 5 - 2 + 1
                // = 4.
                notifyItemRangeRemoved(previousPagingRightLimitIndex - itemCount + 1, itemCount);
            }
        }
    }
}
