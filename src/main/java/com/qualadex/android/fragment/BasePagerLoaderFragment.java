/*
 * Base class for a page in a pager of assets. onCreate reads the page's asset, index and
 * previous/next flags from the fragment arguments, and keeps the hosting activity as
 * PagerNavigationCallbacks when the activity implements that interface. Taps on the previous
 * button or the flip label call previousModel or nextModel. Those methods ask the activity to
 * move, then log one analytics event chosen by the navigation destination, sending the properties
 * gathered through addAnalyticsProperty. addAnalyticsProperty only works once
 * BaseFragment.onCreate has set mContext.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.StringRes;

import com.qualadex.android.Debug;
import com.qualadex.android.PagerNavigationCallbacks;
import com.qualadex.android.R;
import com.qualadex.android.activity.BasePagerActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationDestination;

import java.util.HashMap;

public abstract class BasePagerLoaderFragment extends BaseFragment {
    // region MEMBER VARIABLES
    protected boolean bHasNext;
    protected boolean bHasPrevious;
    protected BaseAsset mAsset;
    protected HashMap<String, String> mAnalyticsProperties;
    protected int mIndex;
    protected PagerNavigationCallbacks mPagerNavigationCallbacks;
    // endregion MEMBER VARIABLES

    // region CONSTRUCTORS
    public BasePagerLoaderFragment() {
        // The map is created in the constructor so it exists before onCreate. Properties build up
        // across events, and a repeated key replaces the earlier value.
        mAnalyticsProperties = new HashMap<>();
    }
    // endregion CONSTRUCTORS

    // region METHODS
    void addAnalyticsProperty(@StringRes int key, String value) {
        // mContext is null until BaseFragment.onCreate runs, so a property added before that is
        // dropped without error.
        if (mContext != null) {
            // The key is the text of the string resource, so the analytics key matches the
            // resource text, not its ID.
            mAnalyticsProperties.put(mContext.getApplicationContext().getString(key), value);
        }
    }

    /**
     * Inspects the parent to see if index matches the currently selected index.
     *
     * @return true if current, otherwise false
     */
    boolean isCurrentIndex() {
        // Returns false under any activity that is not a BasePagerActivity. For example, mIndex 2
        // with current index 2 gives true.
        return mContext instanceof BasePagerActivity
                && ((BasePagerActivity) mContext).getCurrentIndex() == mIndex;
    }

    void nextModel() {
        Debug.v();

        if (mPagerNavigationCallbacks != null) {
            // The move is requested first and the event is logged after it. With no callbacks,
            // neither the move nor the event happens.
            mPagerNavigationCallbacks.modelNext();

            String navigationDestination = mNavigationItemAsset.getNavigationDestination();

            // The checks run in order flashcard, terminology, topic, so at most one event is sent.
            // A destination matching none of them is moved but not logged.
            if (NavigationDestination.isFlashcard(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_skipped_practice_question, mAnalyticsProperties);
            } else if (NavigationDestination.isTerminology(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_skipped_terminology, mAnalyticsProperties);
            } else if (NavigationDestination.isTopic(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_tapped_next_topic, mAnalyticsProperties);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Debug.v();
        int id = v.getId();
        if (id == R.id.btn_previous) {
            Debug.v("Click Previous");
            previousModel();
        } else if (id == R.id.lbl_flip) {
            Debug.v("Click Next");
            nextModel();
        }
    }
    // endregion METHODS

    // region LIFECYCLE CALLBACKS
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // If the activity does not implement the interface, mPagerNavigationCallbacks stays null
        // and the previous and next clicks do nothing.
        if (mContext instanceof PagerNavigationCallbacks) {
            mPagerNavigationCallbacks = (PagerNavigationCallbacks) mContext;
        }

        Debug.v("PagerNavigationCallbacks: %s", mPagerNavigationCallbacks);

        Bundle args = getArguments();
        if (args != null) {
            // The page's asset is stored under the same KEY_ID constant that BaseFragment defines.
            mAsset = args.getParcelable(BaseFragment.KEY_ID);

            bHasPrevious = args.getBoolean("key_nav_previous");
            bHasNext = args.getBoolean("key_nav_next");
            mIndex = args.getInt("key_index");
        }

        Debug.v("index: %d, asset: %s, navigationDestination: %s, hasPrevious: %b, hasNext: %b",
                mIndex, mAsset, mNavigationItemAsset.getNavigationDestination(), bHasPrevious, bHasNext);
    }
    // endregion LIFECYCLE CALLBACKS

    void previousModel() {
        Debug.v();

        if (mPagerNavigationCallbacks != null) {
            // This mirrors nextModel, with the "previous" analytics events.
            mPagerNavigationCallbacks.modelPrevious();

            String navigationDestination = mNavigationItemAsset.getNavigationDestination();

            if (NavigationDestination.isFlashcard(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_tapped_previous_practice_question, mAnalyticsProperties);
            } else if (NavigationDestination.isTerminology(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_tapped_previous_terminology, mAnalyticsProperties);
            } else if (NavigationDestination.isTopic(navigationDestination)) {
                Analytics.getInstance().trackEvent(R.string.event_tapped_previous_topic, mAnalyticsProperties);
            }
        }
    }
}
