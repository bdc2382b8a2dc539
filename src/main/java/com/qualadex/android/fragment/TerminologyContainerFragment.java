/*
 * Hosts the two faces of a terminology flashcard as child fragments and flips between them with
 * card animations. Loader results fill mAsset and mCategoryAsset, reach whichever faces exist
 * through updateView, and add the asset and category ids that checkTerminologyReady needs before
 * it logs a view. flip is the entry point for turning the card: showBack and showFront set
 * mFlipped first, then showHideFragments reads it to choose the visible face, and a tag status is
 * stored and reported to the pager. Tips are posted through mHandler after a delay and shown once
 * per face, controlled by a shared preference flag.
 */
package com.qualadex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.TipsDialog;
import com.qualadex.android.model.App;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Fragment responsible for containing {@link TerminologyFrontFragment} and {@link TerminologyBackFragment}.
 **/
public class TerminologyContainerFragment extends FlashcardContainerFragment {

    /**
     * Multiplied by screen density in both faces' onViewCreated, so a density of 2.0 gives a
     * camera distance of 8000 and the flip depth looks the same across screens.
     */
    public static final int CAMERA_DISTANCE = 4000;
    public static final double MIN_CARD_HEIGHT = 0.4;

    /**
     * Show the tips after this time.
     */
    private static final int TIP_SHOW_DELAY = 2000;

    /**
     * Hide the tips after this time.
     */
    private static final int TIP_HIDE_DELAY = 5500;

    /**
     * The simple class names serve both as child fragment tags and as SharedPreferences keys in
     * showTip, so renaming either face class changes its key and makes its tip show again.
     */
    private static final String TAG_FRONT_FRAGMENT = TerminologyFrontFragment.class.getSimpleName();
    private static final String TAG_BACK_FRAGMENT = TerminologyBackFragment.class.getSimpleName();

    /**
     * Logs a terminology view only when three things hold: the fragment is resumed and both the
     * asset id and category id properties exist. It is called from onResume, from each loader
     * result and from an untagged flip back, so the first call after all the data arrives does the
     * logging, and later calls may log again.
     */
    private void checkTerminologyReady() {
        Debug.v();
        if (null == mContext) {
            return;
        }
        // Check if we have all the required analytics properties to log these events.  Usually the issue could be that
        // the onLoadFinished() method hasn't been triggered yet.
        boolean hasAssetId = mAnalyticsProperties.containsKey(mContext.getString(R.string.property_asset_id));
        boolean hasCategoryId = mAnalyticsProperties.containsKey(mContext.getString(R.string.property_category_id));

        if (isResumed() && hasAssetId && hasCategoryId) {

            // Update the todo list states for this viewed asset.
            TodoListHelper.updateTodoListItemStatesForTodoItemType(mContext, "view_asset", "term", mAsset.getId());

            Analytics.getInstance().trackEvent(R.string.event_viewed_terminology, mAnalyticsProperties);
        }
    }

    private void improveThisTerminology() {
        Debug.v();
        // The cast requires mContext to be an Activity; the subject carries the product name and
        // asset id, and the body carries the asset id.
        new Utils.SupportEmailIntentBuilder((Activity) mContext)
                .setSubject(mContext.getString(R.string.improve_this_terminology_subject, App.getInstance(mContext).getProductName(), mAsset.getId()))
                .setBody(mContext.getString(R.string.improve_this_terminology_body, mAsset.getId()))
                .startIntent();
        Analytics.getInstance().trackEvent(R.string.event_improved_asset, mAnalyticsProperties);
    }

    public static TerminologyContainerFragment newInstance(int index,
                                                           NavigationItemAsset navigationItemAsset,
                                                           FlashcardAsset asset,
                                                           boolean navigatePrevious,
                                                           boolean navigateNext) {
        Debug.v("index: %d, hasNavPrevious: %b, hasNavNext: %b, flashcardAsset: %s", index, navigatePrevious, navigateNext, asset);

            TerminologyContainerFragment fragment = new TerminologyContainerFragment();

            Bundle args = new Bundle();
            // The asset is stored under "key_id", not under the "key_flashcard" key the faces use.
            args.putParcelable("key_id", asset);
            args.putParcelable("key_navigation_item_asset", navigationItemAsset);
            args.putBoolean("key_nav_previous", navigatePrevious);
            args.putBoolean("key_nav_next", navigateNext);
            args.putInt("key_index", index);
            fragment.setArguments(args);

            return fragment;
    }

    /**
     * Flips the card to its back side and disables swiping while it is shown.
     */
    private void showBack() {
        // mFlipped is set before the null check, so the state changes even when no transaction
        // runs, and showHideFragments below reads it to pick the face to show.
        mFlipped = true;
        if (null == mChildFragmentManager || null == mPagerNavigationCallbacks) {
            return;
        }
        mPagerNavigationCallbacks.disableSwiping();
        FragmentTransaction transaction = mChildFragmentManager.beginTransaction();
        transaction.setCustomAnimations(
                R.animator.card_flip_left_in,
                R.animator.card_flip_left_out,
                R.animator.card_flip_right_in,
                R.animator.card_flip_right_out);
        transaction.addToBackStack(null);
        showHideFragments(transaction);
        transaction.commitAllowingStateLoss();
        // Only the back face schedules a tip here; showFront posts none, and flip cancels any
        // pending tip first.
        if (mHandler != null) {
            mHandler.postDelayed(mRunnableShowTip, TIP_SHOW_DELAY);
        }
    }

    /**
     * Flips the card to its front side and enables swiping again.
     */
    private void showFront() {
        Debug.v();
        mFlipped = false;
        if (null == mChildFragmentManager || null == mPagerNavigationCallbacks) {
            return;
        }
        // Swiping is turned off in showBack and back on here, so the user cannot swipe to another
        // card while the back is showing.
        mPagerNavigationCallbacks.enableSwiping();
        FragmentTransaction transaction = mChildFragmentManager.beginTransaction();
        transaction.setCustomAnimations(
                R.animator.card_flip_right_in,
                R.animator.card_flip_right_out,
                R.animator.card_flip_left_in,
                R.animator.card_flip_left_out);
        transaction.addToBackStack(null);
        showHideFragments(transaction);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Both faces are added to R.id.container in the first transaction that runs, so later calls
     * only toggle visibility. The faces are built from mAsset and mCategoryAsset as they stand at
     * that moment, and data that arrives later reaches them through updateView.
     */
    private void showHideFragments(@NonNull FragmentTransaction transaction) {
        if (null == mChildFragmentManager) {
            return;
        }
        // Check if a front fragment exists.  If not, create one.
        Fragment frontFragment = mChildFragmentManager.findFragmentByTag(TAG_FRONT_FRAGMENT);
        if (null == frontFragment) {
            frontFragment = TerminologyFrontFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset);
            transaction.add(R.id.container, frontFragment, TAG_FRONT_FRAGMENT);
        }

        // Check if a back fragment exists.  If not, create one.
        Fragment backFragment = mChildFragmentManager.findFragmentByTag(TAG_BACK_FRAGMENT);
        if (null == backFragment) {
            backFragment = TerminologyBackFragment.newInstance((FlashcardAsset) mAsset, mCategoryAsset);
            transaction.add(R.id.container, backFragment, TAG_BACK_FRAGMENT);
        }

        // Exactly one face is shown: with mFlipped true the back shows and the front hides,
        // otherwise the reverse.
        transaction.show(mFlipped ? backFragment : frontFragment);
        transaction.hide(mFlipped ? frontFragment : backFragment);
    }

    /**
     * Flip the card and, when a tag was chosen, store and report the new status.
     */
    public void flip(int status) {
        Debug.v("flipped: %b, status: %d", mFlipped, status);

        // Remove any pending show-tip callback.
        mHandler.removeCallbacks(mRunnableShowTip);

        if (mFlipped) {
            // Show the front side again when no tag was chosen or when there is a next card.
            if (FlashcardStatus.getInstance(mContext).unanswered == status || bHasNext) {
                showFront();
            }

            // Only an untagged turn back to the front counts as another view of the term.
            if (FlashcardStatus.getInstance(mContext).unanswered == status) {
                // Log analytics -- Terminology viewed.
                checkTerminologyReady();
            }
        } else {
            showBack();

            // Log analytics
            Analytics.getInstance().trackEvent(R.string.event_viewed_terminology_rationale, mAnalyticsProperties);
        }

        // This runs after the side change in both branches, so a tag passed while the front shows
        // also turns the card to the back.
        if (FlashcardStatus.getInstance(mContext).unanswered != status) {
            updateFlashcardStatus(status);

            // Log analytics
            Analytics.getInstance().trackEvent(R.string.event_tagged_terminology, mAnalyticsProperties);

            // The pager gets the card index and the new status through flashcardColor, and
            // resetFlashcard then runs with the same arguments it gets after loading.
            mPagerNavigationCallbacks.flashcardColor(mIndex, status);

            resetFlashcard(mContext, (FlashcardAsset) mAsset, false);
        }
    }

    @Override
    protected void hideTip() {
        Debug.v();
        if (null == mChildFragmentManager) {
            return;
        }
        hideTip(mFlipped ? TAG_BACK_FRAGMENT : TAG_FRONT_FRAGMENT);
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        int id = view.getId();
        if (id == R.id.text_improve_terminology) {
            improveThisTerminology();
        } else {
            super.onClick(view);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_terminology_container, container, false);
        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object result) {
        // Results that fail the instanceof checks, such as null, are ignored and leave the earlier
        // data in place.
        int id = loader.getId();
        Debug.v("loader: %d, data: %s", id, result);

        switch (id) {
            case LOADER_FLASHCARD:
                if (result instanceof FlashcardAsset) {
                    mAsset = (FlashcardAsset) result;
                    addAnalyticsProperty(R.string.property_asset_id, String.valueOf(mAsset.getId()));
                    addAnalyticsProperty(R.string.property_asset_type, String.valueOf(mAsset.getType()));
                    resetFlashcard(mContext, (FlashcardAsset) mAsset, false);
                    // Faces not yet created are skipped by updateView and receive this asset later
                    // through showHideFragments.
                    updateView(id);

                    // Check if terminology content has been loaded yet(if the category asset is ready) and if we can
                    // "correctly" send out analytics for it.
                    checkTerminologyReady();

                    // Update the menu:
                    ((Activity) mContext).invalidateOptionsMenu();
                }
                break;
            case LOADER_CATEGORY:
                if (result instanceof CategoryAsset) {
                    mCategoryAsset = (CategoryAsset) result;
                    addAnalyticsProperty(R.string.property_category_id, String.valueOf(mCategoryAsset.getId()));
                    addAnalyticsProperty(R.string.property_category_name, String.valueOf(mCategoryAsset.getName()));
                    updateActionBar();
                    updateView(id);

                    // Check if terminology content has been loaded yet(if the category asset is ready) and if we can
                    // "correctly" send out analytics for it.
                    checkTerminologyReady();

                    // Update the menu:
                    ((Activity) mContext).invalidateOptionsMenu();
                }
                break;
            default:
                super.onLoadFinished(loader, result);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check if terminology content has been loaded yet(if the category asset is ready) and if we can
        // "correctly" send out analytics for it.
        checkTerminologyReady();

        // Show the tip after a small delay.
        if (mHandler != null) {
            // Each resume schedules a tip 2000 ms later; showTip returns early if the fragment is
            // no longer resumed by then.
            mHandler.postDelayed(mRunnableShowTip, TIP_SHOW_DELAY);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.text_improve_terminology).setOnClickListener(this);

        // Show the initial front or back side of the card.
        mFlipped = !mFlipped;
        // Toggling mFlipped and then flipping untagged toggles it back, so the face shown matches
        // the value mFlipped held before. For example, false becomes true, flip sees the back as
        // showing and calls showFront, which leaves false and checks the view analytics; if
        // mFlipped was true, flip calls showBack instead and logs the rationale event.
        flip(FlashcardStatus.getInstance(mContext).unanswered);
    }

    @SuppressLint("ApplySharedPref")
    @Override
    protected void showTip() {
        Debug.v();
        if (!isResumed() || null == mChildFragmentManager) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The tag doubles as the preference key, so the front and back each keep their own shown
        // flag.
        final String TAG = mFlipped ? TAG_BACK_FRAGMENT : TAG_FRONT_FRAGMENT;
        final int TIP_ICON = mFlipped ? R.drawable.ic_tips_tag : R.drawable.ic_tips_hand_click;
        final int TIP_TITLE = mFlipped ? R.string.tips_select_a_tag_to_continue : R.string.tips_tap_to_see_the_other_side;

        // Show a tip when a preference value is set to true.
        boolean shouldShow = prefs.getBoolean(TAG, true);
        // The flag defaults to true and is cleared only when the face exists, so a tip shows at
        // most once per face, and a later call tries again if the face was missing.
        if (shouldShow) {
            Fragment fragment = mChildFragmentManager.findFragmentByTag(TAG);
            if (null != fragment) {

                // Update the preference to prevent showing again.
                prefs.edit().putBoolean(TAG, false).commit();
                // The hide runnable is posted 5500 ms after the tip appears, which is 7500 ms
                // after the resume or flip that scheduled the show.
                showTip(fragment, TIP_ICON, TIP_TITLE);

                // Hide the tips after this time.
                mHandler.postDelayed(mRunnableHideTip, TIP_HIDE_DELAY);
            }
        }
    }

    @Override
    public void updateView(int id) {
        Debug.v("index: %d, id: %d", mIndex, id);

        if (null == mChildFragmentManager) {
            return;
        }
        // Both faces are updated so they stay in step whichever one is visible; ids other than the
        // two loaders change nothing.
        final String[] TAGS = new String[]{TAG_FRONT_FRAGMENT, TAG_BACK_FRAGMENT};
        for (String TAG : TAGS) {
            Fragment fragment = mChildFragmentManager.findFragmentByTag(TAG);
            Debug.v("fragment: %s", fragment);

            if (null != fragment) {
                switch (id) {
                    case LOADER_FLASHCARD:
                        Debug.v("Updating flashcards");
                        ((SuperFlashcardFragment) fragment).setQuestion((FlashcardAsset) mAsset);
                        break;
                    case LOADER_CATEGORY:
                        Debug.v("Updating category");
                        ((SuperFlashcardFragment) fragment).setCategory(mCategoryAsset);
                        break;
                }
            }
        }
    }

    private void hideTip(String tag) {
        // Unlike the overridden hideTip, this method does not check mChildFragmentManager, so
        // callers must make sure it is set.
        Fragment fragment = mChildFragmentManager.findFragmentByTag(tag);
        if (null != fragment) {
            // The tip lives in the face's own child manager at R.id.card_view, where showTip
            // placed it; anything there that is not a TipsDialog is left alone.
            Fragment tipsFragment = fragment.getChildFragmentManager().findFragmentById(R.id.card_view);
            if (tipsFragment instanceof TipsDialog) {
                fragment.getChildFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .remove(tipsFragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    private void showTip(@NonNull Fragment fragment, @DrawableRes int iconId, @StringRes int titleId) {
        Debug.v();
        Fragment tipsFragment = TipsDialog.newInstance(iconId, titleId);
        fragment.getChildFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .add(R.id.card_view, tipsFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
