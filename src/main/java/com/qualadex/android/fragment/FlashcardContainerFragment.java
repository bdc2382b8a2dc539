/*
 * Abstract pager page that shows one flashcard in a child SuperFlashcardFragment and builds its
 * menu, toolbar title and bookmark handling. onCreate starts up to three loaders for the
 * flashcard, its category and its bookmark state. onLoadFinished keeps only the bookmark result
 * and passes other results to the base class. updateView hands the flashcard or category to the
 * child found in R.id.container. Menu and toolbar work runs only while the fragment is resumed.
 * Subclasses override showTip and hideTip, which mHandler can run through mRunnableShowTip and
 * mRunnableHideTip.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.ShareHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.BookmarkStateLoader;
import com.qualadex.android.loader.CategoryAssetLoader;
import com.qualadex.android.loader.FlashcardAssetLoader;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardShareData;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationDestination;

import java.util.Locale;

/**
 * A basic Flashcard {@link BasePagerLoaderFragment} implementation.
 */
public abstract class FlashcardContainerFragment extends BasePagerLoaderFragment {
    /**
     * Loader ids used by onCreateLoader, onLoadFinished and updateView; handling them here shadows
     * the same ids in the base class's default branches.
     */
    public static final int LOADER_FLASHCARD = 101;
    public static final int LOADER_CATEGORY = 102;
    public static final int LOADER_BOOKMARK = 103;

    /**
     * Tip delays in milliseconds; posted from the same moment, they leave a 3500 ms gap between
     * showing and hiding.
     */
    public static final long TIP_DELAY_SHOW_TIME = 2000;
    public static final long TIP_DELAY_HIDE_TIME = 5500;

    /**
     * Key into the navigation item's extra bundle; if no entry is stored under this exact string,
     * mFlashcardShareData stays null and the share item is hidden.
     */
    public static final String KEY_FLASHCARD_SHARE_DATA = "key_flaschard_share_data";

    /**
     * {@link Handler} used to show & hide help tips.
     */
    protected Handler mHandler;
    /**
     * Flashcard status keys.
     */
    protected FlashcardStatus mFlashcardStatus;
    /**
     * Data used to share the current flashcard.
     */
    protected FlashcardShareData mFlashcardShareData;
    /**
     * Boolean indicating whether flashcard is flipped.
     */
    protected boolean mFlipped;
    /**
     * Category information in regards to the current flashcard.
     */
    protected CategoryAsset mCategoryAsset;
    /**
     * Bookmark state information for the current flashcard.
     */
    protected BookmarkState mBookmarkState;
    /**
     * {@link Runnable} to show a help tip.
     */
    protected Runnable mRunnableShowTip = this::showTip;
    /**
     * {@link Runnable} to hide a help tip.
     */
    protected Runnable mRunnableHideTip = this::hideTip;

    // region Life Cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs before the inherited fields below are read.
        super.onCreate(savedInstanceState);

        Debug.v();

        // A no-argument Handler binds to the current thread's Looper, which in onCreate is the
        // main thread, so posted tip runnables run on the UI thread.
        mHandler = new Handler();
        mFlashcardStatus = FlashcardStatus.getInstance(mContext);

        // Get some data that is related to sharing the flashcard.
        mFlashcardShareData = mNavigationItemAsset.getExtraBundle().getParcelable(KEY_FLASHCARD_SHARE_DATA);

        // Init loaders.
        mLoaderManager.initLoader(LOADER_FLASHCARD, null, this);
        // Quiz groupings skip the category loader, so mCategoryAsset can stay null;
        // updateActionBar then titles from the navigation item instead.
        if (!NavigationDestination.isQuizGrouping(mNavigationItemAsset.getNavigationDestination())) {
            mLoaderManager.initLoader(LOADER_CATEGORY, null, this);
        }

        // Learning modules get no options menu and no bookmark loader, so mBookmarkState stays
        // null for them.
        if ("internal_learning_module_asset".equals(mNavigationItemAsset.getNavigationDestination())) {
            setHasOptionsMenu(false);
        } else {
            Bundle bookmarkBundle = new Bundle();
            // These keys must match what BookmarkStateLoader reads; setFlashcardFavorite builds
            // the same bundle plus args_bookmarked. mAsset must be a FlashcardAsset or the cast
            // fails.
            bookmarkBundle.putInt("args_flashcard_id", mAsset.getId());
            bookmarkBundle.putInt("args_category_id", ((FlashcardAsset)mAsset).getCategoryId());
            mLoaderManager.initLoader(LOADER_BOOKMARK, bookmarkBundle, this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v("index: %d, loader: %d", mIndex, id);
        // The bookmark loader receives whichever bundle initLoader or restartLoader supplied, so
        // args_bookmarked is present only after a toggle.
        switch (id) {
            case LOADER_FLASHCARD:
                return new FlashcardAssetLoader(mContext, mNavigationItemAsset, mAsset.getId(), ((FlashcardAsset)mAsset).getCategoryId(), true, true);
            case LOADER_CATEGORY:
                return new CategoryAssetLoader(mContext, mNavigationItemAsset, ((FlashcardAsset)mAsset).getCategoryId(), false, false);
            case LOADER_BOOKMARK:
                return new BookmarkStateLoader(mContext, args);
            default:
                return super.onCreateLoader(id, args);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        // Only the bookmark result is stored here; the menu is not rebuilt, so the stored state is
        // shown the next time onCreateOptionsMenu runs.
        final int id = loader.getId();
        Debug.v("loader: %d, data: %s", id, data);
        switch (id) {
            case LOADER_BOOKMARK:
                mBookmarkState = (BookmarkState) data;
                break;
            default:
                super.onLoadFinished(loader, data);
        }
    }

    @Override
    public void updateView(int id) {
        Debug.v("index: %d, id: %d", mIndex, id);
        // The child in R.id.container must be a SuperFlashcardFragment. Ids other than flashcard
        // and category, such as LOADER_BOOKMARK, do nothing. updateView(LOADER_CATEGORY) passes
        // the current mCategoryAsset even if it is still null.
        if (mChildFragmentManager != null) {
            Fragment fragment = mChildFragmentManager.findFragmentById(R.id.container);
            Debug.v("fragment: %s", fragment);
            if (fragment != null) {
                switch (id) {
                    case LOADER_FLASHCARD:
                        Debug.v("Updating flashcards");
                        ((SuperFlashcardFragment)fragment).setQuestion((FlashcardAsset)mAsset);
                        break;
                    case LOADER_CATEGORY:
                        Debug.v("Updating category");
                        ((SuperFlashcardFragment)fragment).setCategory(mCategoryAsset);
                        break;
                }
            }
        }
    }

    /**
     * Shows a help tip. Should be overridden.
     */
    protected void showTip() {

    }

    /**
     * Hides a help tip. Should be overridden.
     */
    protected void hideTip() {

    }

    // endregion

    // region Menu

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Debug.v();

        // Fragments that are not resumed add no items and leave the toolbar alone.
        if (isResumed()) {

            // The product variable defaults to false, so the menu shows unless it is set; when
            // hidden, the toolbar title is still updated.
            boolean hideOverflowMenu = AssetHelper.loadProductVar(mContext, getString(R.string.hide_overflow_menu), false);
            if (!hideOverflowMenu) {
                inflater.inflate(R.menu.menu_flashcard, menu);

                // The item starts with the resource's title and icon, and keeps them while
                // mBookmarkState is null.
                MenuItem menuBookmarkAsset = menu.findItem(R.id.action_mark_importance);
                if (menuBookmarkAsset != null) {
                    updateFavoriteMenuItem(menuBookmarkAsset);
                }

                MenuItem menuShare = menu.findItem(R.id.action_share);
                // Sharing needs mFlashcardShareData, so the item is hidden when the extra bundle
                // had none.
                if (menuShare != null && mFlashcardShareData == null) {
                    menuShare.setVisible(false);
                }
            }

            updateActionBar();

            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Debug.v(item);

        switch (item.getItemId()) {
            case R.id.action_share:
                // The source property is added before the call so mAnalyticsProperties carries it
                // into the share. mContext must be an Activity.
                addAnalyticsProperty(R.string.property_source, mContext.getString(R.string.value_question));
                ShareHelper.shareFlashcard((Activity) mContext, mFlashcardShareData, mAsset.getId(), mAnalyticsProperties);
                return true;
            case R.id.action_talk_to_an_expert:
                showTalkToAnExpert();
                // The event is tracked after the email chooser is started, with the current
                // analytics properties.
                Analytics.getInstance().trackEvent(R.string.event_improved_asset, mAnalyticsProperties);
                return true;
            case R.id.action_mark_importance:
                toggleFavoriteMenuItem(item);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Toggles flashcard favorite state.
     *
     * @param item Menu item associated with favorite state.
     */
    private void toggleFavoriteMenuItem(MenuItem item) {
        Debug.v();

        if (item != null) {
            // The title stores the state: mark_unimportant means currently favorite. For example,
            // title mark_important gives favorite true, so the title becomes mark_unimportant, the
            // icon becomes ic_action_important, and the loader restarts with args_bookmarked true.
            String title = (String) item.getTitle();
            boolean favorite = !title.equals(getString(R.string.mark_unimportant));
            setFavoriteMenuItem(item, favorite);
            setFlashcardFavorite(favorite);
        }
    }

    /**
     * Updates flashcard favorite menu item.
     *
     * @param item Menu item associated with favorite state.
     */
    private void updateFavoriteMenuItem(MenuItem item) {
        Debug.v();

        if (mBookmarkState != null) {
            // A bookmark counts as favorite unless its state is marked deleted.
            boolean favorite = !mBookmarkState.isDeleted();
            setFavoriteMenuItem(item, favorite);
        }
    }

    /**
     * Sets flashcard favorite menu item.
     *
     * @param item Menu item associated with favorite state.
     */
    private void setFavoriteMenuItem(MenuItem item, boolean favorite) {
        Debug.v("menuItem: %s, favorite: %b", item, favorite);

        if (item != null) {
            int idRes;

            // The title set here is what toggleFavoriteMenuItem later reads back, so the strings
            // must stay in step with that comparison.
            if (favorite) {
                item.setTitle(R.string.mark_unimportant);
                idRes = R.drawable.ic_action_important;
            } else {
                item.setTitle(R.string.mark_important);
                idRes = R.drawable.ic_action_not_important;
            }

            // If the drawable cannot be resolved, the item keeps its previous icon.
            Drawable drawable = ContextCompat.getDrawable(mContext, idRes);
            if (drawable != null) {
                item.setIcon(drawable);
            }
        }
    }

    /**
     * Shows email client chooser to talk to an expert for listed asset to be improved.
     */
    private void showTalkToAnExpert() {
        Debug.v();

        // Without an asset the body stays null and that value is handed to the email intro string.
        String body = null;

        if (mAsset != null) {
            String categoryPath = Utils.generateCategoryPathString(mContext, mCategoryAsset);
            // Body layout is the category path followed by three paragraphs: question, flashcard
            // id and rationale, each with its localized label.
            String emailFormat = "%s<p>%s: %s</p><p>%s: %s</p><p>%s: %s</p>";
            body = String.format(Locale.getDefault(), emailFormat,
                    categoryPath, getString(R.string.question), ((FlashcardAsset) mAsset).getQuestion(),
                    getString(R.string.flashcard_id), mAsset.getId(),
                    getString(R.string.rationale), ((FlashcardAsset) mAsset).getRationale());
        }
        // App and device details are appended after the intro; mContext must be an Activity to
        // start the chooser.
        new Utils.SupportEmailIntentBuilder((Activity) mContext)
                .setBody(getString(R.string.email_intro, body) + Utils.getAppAndDeviceInfo(mContext))
                .startIntent();
    }

    /**
     * Sets flashcard as bookmarked or not.
     *
     * @param bookmark True if bookmarked, false if not bookmarked.
     */
    private void setFlashcardFavorite(boolean bookmark) {
        Debug.v(bookmark);

        if (mAsset != null) {
            // restartLoader, unlike initLoader, drops any existing bookmark loader and builds a
            // new one with these arguments, so args_bookmarked reaches BookmarkStateLoader; the
            // result then lands in onLoadFinished and replaces mBookmarkState.
            Bundle bookmarkBundle = new Bundle();
            bookmarkBundle.putInt("args_flashcard_id", mAsset.getId());
            bookmarkBundle.putInt("args_category_id", ((FlashcardAsset)mAsset).getCategoryId());
            bookmarkBundle.putBoolean("args_bookmarked", bookmark);
            mLoaderManager.restartLoader(LOADER_BOOKMARK, bookmarkBundle, this);

            // Only adding a bookmark is tracked; removing one sends no event.
            if (bookmark) {
                Analytics.getInstance().trackEvent(R.string.event_bookmarked_practice_question, mAnalyticsProperties);
            }
        }
    }

    // endregion

    // region Action Bar

    /**
     * Updates the toolbar title.
     */
    /* package */ void updateActionBar() {
        Debug.v("visible: %b, flashcard: %s, category: %s",
                isResumed(), mAsset, mCategoryAsset == null ? "null" : mCategoryAsset.getName());
        // For destinations that are neither a user quiz nor a quiz grouping, question of the day
        // uses its fixed string, otherwise the category name is used once loaded; with no category
        // yet the title is left unchanged. User quizzes and quiz groupings always use the
        // navigation item's name.
        if (isResumed()) {
            String navigationDestination = mNavigationItemAsset.getNavigationDestination();
            if(!NavigationDestination.isUserQuiz(navigationDestination)
                    && !NavigationDestination.isQuizGrouping(mNavigationItemAsset.getNavigationDestination())) {
                if (NavigationDestination.isQuestionOfTheDay(navigationDestination)) {
                    setToolbarTitle(mContext.getString(R.string.question_of_the_day));
                } else if (mCategoryAsset != null) {
                    setToolbarTitle(mCategoryAsset.getName());
                }
            } else {
                setToolbarTitle(mNavigationItemAsset.getName());
            }
        }
    }

    // endregion

    // region Status

    /**
     * Persists flashcard status to database using the current flashcard.
     *
     * @param statusKey Integer identifying flashcard status.
     */
    /* package */ void updateFlashcardStatus(int statusKey) {
        Debug.v(statusKey);

        // A statusKey of 0 is ignored: nothing is saved and no analytics property is added.
        if (mAsset != null && statusKey != 0) {
            AssetHelper.updateFlashcardState(mContext, (FlashcardAsset)mAsset, statusKey, null, null, null, null);
            // The analytics property records the readable status string that mFlashcardStatus maps
            // from the key.
            addAnalyticsProperty(R.string.property_asset_marked_as, mFlashcardStatus.getStatusString(statusKey));
        }
    }

    /**
     * Resets flashcard progress/state.
     *
     * @param flashcard Flashcard to reset state for.
     * @param save True if state should be saved to database.
     */
    /* package */ static void resetFlashcard(@NonNull Context context, @NonNull FlashcardAsset flashcard, boolean save) {
        Debug.v("save: %b", save);
        // Static, so it touches no fragment state; save controls whether the reset is written to
        // the database.
        AssetHelper.resetFlashcardState(context, flashcard, false, save);
    }

    // endregion
}
