/*
 * Shows a list of asset descriptions one at a time and hosts the fragments that render the current
 * one, a content fragment and, for audio/video attachments, a player fragment in a header
 * container. The list and current index come from the navigation item's extra bundle.
 * setCurrentIndex is the central step: it reloads the selected asset in full, swaps it into the
 * list, refreshes its rating, and notifies both fragments. It then restarts two loaders whose
 * results are attached to the current asset. For audio/video attachments, turning to landscape
 * makes the header fill the window and removes the content fragment, and the toolbar's primary
 * button steps to the next asset or finishes on the last one.
 */
package com.qualadex.android.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetDescriptionChildNotifications;
import com.qualadex.android.AssetDescriptionHostNotifications;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.RatingHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.fragment.AssetDescriptionFragment;
import com.qualadex.android.fragment.PlayerFragment;
import com.qualadex.android.loader.AssetViewLoader;
import com.qualadex.android.loader.ContentSourceLoader;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AssetViewAsset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.ContentSourceAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Rateable;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class AssetDescriptionActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, AssetDescriptionHostNotifications, CustomCoordinatorLayout.ViewActions {

    /**
     * Extra-bundle key for the parcelable list read in onCreate; the bundle must carry it, since
     * every later call indexes into mAssetDescriptions.
     */
    public static final String KEY_ASSET_DESCRIPTIONS = "key_asset_descriptions";
    /**
     * Extra-bundle key for the position; setCurrentIndex writes it back so the bundle always
     * follows the current asset.
     */
    public static final String KEY_INDEX = "key_index";

    /**
     * Loader ids must differ so onCreateLoader and onLoadFinished can tell the two loaders apart.
     */
    private static final int LOADER_CONTENT_SOURCE = 101;
    private static final int LOADER_ASSET_VIEW = 102;

    /**
     * Position in mAssetDescriptions that getCurrentAsset reads, so it must stay within 0..size-1;
     * setCurrentIndex range-checks new values, but the value read in onCreate is used as given.
     */
    private int mIndex = 0;
    /**
     * Replaced in onCreate by the list from the extra bundle; setCurrentIndex then overwrites
     * entries in place with fully loaded copies.
     */
    private ArrayList<AssetDescription> mAssetDescriptions = new ArrayList<>();

    /**
     * Header slot for the player; it is made visible only for audio/video attachments and set to
     * GONE otherwise, so the content can take its space.
     */
    private View mHeaderContainer;

    // --------------------------------------------------
    // region PRIVATE METHODS
    // --------------------------------------------------

    private void addFragmentAssetDescription() {
        Debug.v();

        // replace rather than add, so re-entering portrait after landscape removed the fragment
        // never stacks two content fragments in the same container.
        final AssetDescriptionFragment assetDescriptionFragment = AssetDescriptionFragment.newInstance(mNavigationItemAsset);
        mFragmentManager.beginTransaction()
                .replace(
                        R.id.container_content,
                        assetDescriptionFragment,
                        assetDescriptionFragment.getClass().getSimpleName()
                )
                .addToBackStack(this.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void notifyAssetViewUpdate() {
        Debug.v();

        // Only the fragment in the content container is told, and only if it implements the
        // notification interface; any other fragment, or an empty container, is skipped.
        Fragment fragment = mFragmentManager.findFragmentById(R.id.container_content);
        if (fragment instanceof AssetDescriptionChildNotifications) {
            ((AssetDescriptionChildNotifications) fragment).assetViewsUpdated();
        }
    }

    private void notifyContentSourceUpdate() {
        Debug.v();

        Fragment fragment = mFragmentManager.findFragmentById(R.id.container_content);
        if (fragment instanceof AssetDescriptionChildNotifications) {
            ((AssetDescriptionChildNotifications) fragment).contentSourceUpdated();
        }
    }

    private void notifyFinish() {
        Debug.v();

        Fragment fragment;

        // The header fragment is told before the content fragment, and both are told before the
        // activity finishes.
        fragment = mFragmentManager.findFragmentById(R.id.container_header);
        if (fragment instanceof AssetDescriptionChildNotifications) {
            ((AssetDescriptionChildNotifications) fragment).notifyFinish();
        }

        fragment = mFragmentManager.findFragmentById(R.id.container_content);
        if (fragment instanceof AssetDescriptionChildNotifications) {
            ((AssetDescriptionChildNotifications) fragment).notifyFinish();
        }
    }

    private void notifyIndexUpdate() {
        Debug.v();

        Fragment fragment = mFragmentManager.findFragmentById(R.id.container_content);
        if (fragment instanceof AssetDescriptionChildNotifications) {
            ((AssetDescriptionChildNotifications) fragment).indexUpdated();
        }
        // The title comes from the current asset, so this runs after setCurrentIndex has swapped
        // in the reloaded copy.
        setToolbarTitle(getCurrentAsset().getDisplayTitle());
    }

    private void notifyRatingUpdate() {
        Debug.v();

        Fragment fragment;

        fragment = mFragmentManager.findFragmentById(R.id.container_content);
        if (fragment instanceof AssetDescriptionChildNotifications) {
            ((AssetDescriptionChildNotifications) fragment).ratingUpdated();
        }

        // Both containers get the rating update, so either one can redraw rating state after
        // saveRating or an index change.
        fragment = mFragmentManager.findFragmentById(R.id.container_header);
        if (fragment instanceof AssetDescriptionChildNotifications) {
            ((AssetDescriptionChildNotifications) fragment).ratingUpdated();
        }
    }

    private void removeFragmentAssetDescription() {
        Debug.v();

        // Does nothing when the content container is already empty, e.g. on a second landscape
        // change.
        final Fragment fragment = mFragmentManager.findFragmentById(R.id.container_content);
        if (fragment != null) {
            mFragmentManager.beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    private void setupHeaderFragment() {
        Debug.v();

        final AssetDescription assetDescription = getCurrentAsset();
        // Only audio/video attachments get a player. The header is set up only from onCreate, so
        // it is not rebuilt when the index later moves to a different asset.
        if (assetDescription instanceof AttachmentAsset &&
                MediaHelper.isAttachmentMediaTypeAudioVideo((AttachmentAsset) assetDescription)) {
            mHeaderContainer.setVisibility(View.VISIBLE);
            PlayerFragment playerFragment = PlayerFragment.newInstance(mNavigationItemAsset);
            mFragmentManager.beginTransaction()
                    .replace(
                            R.id.container_header,
                            playerFragment,
                            playerFragment.getClass().getSimpleName()
                    )
                    .addToBackStack(this.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            mHeaderContainer.setVisibility(View.GONE);
        }
    }

    private boolean supportsLandscapeFullscreen() {
        Debug.v();

        // Same test as setupHeaderFragment; it decides whether orientation changes rework the
        // layout and whether back first leaves landscape.
        final AssetDescription assetDescription = getCurrentAsset();
        return assetDescription instanceof AttachmentAsset &&
                MediaHelper.isAttachmentMediaTypeAudioVideo((AttachmentAsset) assetDescription);
    }

    private void updateNavigationMenu() {
        Debug.v();

        if (mCoordinatorLayout instanceof CustomCoordinatorLayout) {
            final AssetDescription assetDescription = getCurrentAsset();
            // The toolbar shows only when there is more than one asset and the current one is an
            // image, a humankit attachment, or an audio/video attachment in portrait. Example with
            // 3 assets: at index 1, 3 > 2 gives the next icon; at index 2, 3 > 3 is false, so the
            // done icon appears.
            if (mAssetDescriptions.size() > 1 &&
                    assetDescription instanceof AttachmentAsset &&
                    ((MediaHelper.isAttachmentMediaTypeAudioVideo((AttachmentAsset) assetDescription) && !isLandscape()) ||
                            MediaHelper.isAttachmentMediaTypeImage((AttachmentAsset) assetDescription) ||
                            MediaHelper.isAttachmentMediaTypeHumankit((AttachmentAsset) assetDescription))) {
                // Show "next" while further assets remain, "done" on the last one.
                boolean hasNextAsset = mAssetDescriptions.size() > mIndex + 1;
                ((CustomCoordinatorLayout) mCoordinatorLayout).setToolbarVisibility(View.VISIBLE);
                ((CustomCoordinatorLayout) mCoordinatorLayout).updateButtonPrimary(
                        hasNextAsset ? R.drawable.ic_menu_next : R.drawable.ic_menu_done,
                        true
                );
            } else {
                ((CustomCoordinatorLayout) mCoordinatorLayout).setToolbarVisibility(View.GONE);
            }
        }
    }

    /**
     * Portrait restores the content fragment, a 16:9 header pinned to the top, the status bar and
     * the toolbar. Landscape removes the content, stretches the header top to bottom with no
     * ratio, and goes fullscreen. Any other orientation value changes nothing.
     */
    private void updateOrientationUi(int orientation) {
        Debug.v("orientation: %d", orientation);

        FrameLayout headerContainer;
        ConstraintLayout parentContainer;
        ConstraintLayout.LayoutParams layoutParams;
        android.view.WindowManager.LayoutParams attrs;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                addFragmentAssetDescription();
                headerContainer = findViewById(R.id.container_header);
                parentContainer = findViewById(R.id.asset_description_activity);
                layoutParams = (ConstraintLayout.LayoutParams) headerContainer.getLayoutParams();
                layoutParams.dimensionRatio = getString(R.string.aspect_ratio_16_9);
                layoutParams.topToTop = parentContainer.getId();
                // -1 clears the bottom constraint, so the 16:9 ratio alone sets the header height
                // from its width.
                layoutParams.bottomToBottom = -1;
                attrs = getWindow().getAttributes();
                // Clears only the fullscreen bit and leaves the window's other flags as they were
                // before writing them back.
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                hideToolbar(false);
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                removeFragmentAssetDescription();
                headerContainer = findViewById(R.id.container_header);
                parentContainer = findViewById(R.id.asset_description_activity);
                layoutParams = (ConstraintLayout.LayoutParams) headerContainer.getLayoutParams();
                // Without a ratio, the top and bottom constraints below let the header fill the
                // whole parent.
                layoutParams.dimensionRatio = null;
                layoutParams.topToTop = parentContainer.getId();
                layoutParams.bottomToBottom = parentContainer.getId();
                attrs = getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                hideToolbar(true);
                break;
        }
    }

    // --------------------------------------------------
    // endregion PRIVATE METHODS
    // --------------------------------------------------

    // --------------------------------------------------
    // region PROTECTED METHODS
    // --------------------------------------------------

    @Override
    public int getContentView() {
        // Layout resource this activity supplies through getContentView.
        return R.layout.activity_asset_description;
    }

    // --------------------------------------------------
    // endregion PROTECTED METHODS
    // --------------------------------------------------

    // --------------------------------------------------
    // region ASSET DESCRIPTION HOST METHODS
    // --------------------------------------------------

    @NonNull
    @Override
    public ArrayList<AssetDescription> getAllAssets() {
        // Returns the live list, not a copy, so setCurrentIndex's set() on it changes what every
        // caller sees.
        return mAssetDescriptions;
    }

    @NonNull
    @Override
    public AssetDescription getCurrentAsset() {
        // Throws IndexOutOfBoundsException if mIndex is outside the list, including when the list
        // is empty.
        return mAssetDescriptions.get(mIndex);
    }

    @Override
    public int getCurrentIndex() {
        return mIndex;
    }

    @Override
    public void setCurrentIndex(int index) {
        Debug.v("index: %s", index);

        // Out-of-range indexes are ignored completely: the index, the bundle and the toolbar stay
        // unchanged.
        if (index < 0 || index >= getAllAssets().size()) {
            return;
        }

        mIndex = index;
        mNavigationItemAsset.getExtraBundle().putInt(KEY_INDEX, mIndex);
        AssetDescription assetDescription = getCurrentAsset();

        // Deck and Attachment entries are reloaded by id through AssetHelper, and a deck also gets
        // its cards. Other types keep the description as it is. If a load returns null, the steps
        // below are skipped except updateNavigationMenu, although mIndex has already moved.
        switch (assetDescription.getType()) {
            case "Deck":
                DeckAsset deckAsset = AssetHelper.loadDeckAsset(
                        mContext,
                        assetDescription.getId()
                );
                Debug.v("deckAsset: %s", deckAsset);
                if (deckAsset != null) {
                    deckAsset.setCards(
                            AssetHelper.loadCardAssets(
                                    mContext,
                                    deckAsset.getId()
                            )
                    );
                }
                assetDescription = deckAsset;
                break;
            case "Attachment":
                AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(
                        mContext,
                        assetDescription.getId()
                );
                Debug.v("attachmentAsset: %s", attachmentAsset);
                assetDescription = attachmentAsset;
                break;
        }

        if (assetDescription != null) {
            // Swapping the full object into the list makes getCurrentAsset, the loaders and the
            // fragments all see the reloaded asset.
            getAllAssets().set(mIndex, assetDescription);
            // Rating state is read for the "updown" kind and stored on the asset before the
            // fragments are told about the rating.
            if (assetDescription instanceof Rateable) {
                ((Rateable) assetDescription).setRatingState(
                        AssetHelper.loadRatingStateForAssetId(
                                mContext.getContentResolver(),
                                (Rateable) assetDescription,
                                "updown"
                        )
                );
            }
            // The index is announced before the rating, so fragments switch to the new asset
            // before redrawing its rating.
            notifyIndexUpdate();
            notifyRatingUpdate();

            // Start fresh.
            mLoaderManager.destroyLoader(LOADER_CONTENT_SOURCE);
            // initLoader alone would return the existing loader built for the previous asset.
            // Destroying it first makes onCreateLoader run again for the new current asset, and
            // forceLoad starts the load at once.
            mLoaderManager.initLoader(LOADER_CONTENT_SOURCE, null, this).forceLoad();

            // Start fresh.
            mLoaderManager.destroyLoader(LOADER_ASSET_VIEW);
            mLoaderManager.initLoader(LOADER_ASSET_VIEW, null, this).forceLoad();
        }

        // Runs even when nothing was reloaded, so the next/done icon always matches mIndex.
        updateNavigationMenu();
    }

    // --------------------------------------------------
    // endregion ASSET DESCRIPTION HOST METHODS
    // --------------------------------------------------

    // --------------------------------------------------
    // region LIFE CYCLE METHODS
    // --------------------------------------------------

    @Override
    public void onBackPressed() {
        Debug.v();

        // For fullscreen-capable media in landscape, back only asks for portrait; a second back
        // then finishes.
        if (supportsLandscapeFullscreen() && isLandscape()) {
            requestOrientation(Configuration.ORIENTATION_PORTRAIT);
        } else {
            // Fragments are notified before finish so they can react while the activity is still
            // alive.
            notifyFinish();
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Debug.v();

        // Only audio/video attachments rework the layout on rotation; others keep the portrait
        // layout in any orientation.
        if (supportsLandscapeFullscreen()) {
            updateOrientationUi(newConfig.orientation);
        }

        updateNavigationMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Load from asset extra.
        mIndex = mNavigationItemAsset.getExtraBundle().getInt(KEY_INDEX, 0);
        // The list comes from the bundle as it was parcelled; mIndex read just above must be valid
        // for it, because setupHeaderFragment and updateNavigationMenu read the current asset
        // right away.
        mAssetDescriptions = mNavigationItemAsset.getExtraBundle().getParcelableArrayList(KEY_ASSET_DESCRIPTIONS);
        Debug.v("mIndex: %d, mAssetDescriptions: %s", mIndex, mAssetDescriptions);

        // Find views.
        mHeaderContainer = findViewById(R.id.container_header);

        // Setup menu.
        if (mCoordinatorLayout instanceof CustomCoordinatorLayout) {
            ((CustomCoordinatorLayout) mCoordinatorLayout).setupMenu(
                    3,
                    null,
                    this
            );
        }

        // Only on first creation: on recreation the fragment manager restores the fragments, so
        // adding them again would duplicate them.
        if (savedInstanceState == null) {
            setupHeaderFragment();
            // Non-media assets always get the portrait layout, whatever the device orientation is.
            updateOrientationUi(supportsLandscapeFullscreen()
                    ? getResources().getConfiguration().orientation
                    : Configuration.ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calling setCurrentIndex with the unchanged index makes each resume reload the asset, its
        // rating and both loaders.
        setCurrentIndex(mIndex);
    }

    // --------------------------------------------------
    // endregion LIFE CYCLE METHODS
    // --------------------------------------------------

    // --------------------------------------------------
    // region LOADER CALLBACKS
    // --------------------------------------------------

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, @Nullable Bundle args) {
        Debug.v();

        switch (id) {
            case LOADER_CONTENT_SOURCE:
                // Each loader captures the current asset's ids when it is created, which is why
                // setCurrentIndex destroys the loaders before re-creating them.
                return new ContentSourceLoader(mContext, getCurrentAsset().getContentSourceId());
            case LOADER_ASSET_VIEW:
                return new AssetViewLoader(mContext, getCurrentAsset().getId(), getCurrentAsset().getType());
        }
        // Unknown ids get a plain Loader that does no loading of its own.
        return new Loader<>(mContext);
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v(loader);

        switch (loader.getId()) {
            case LOADER_CONTENT_SOURCE:
                // Results of any other type, including null, are dropped; a match is attached to
                // whichever asset is current when the load finishes.
                if (data instanceof ContentSourceAsset) {
                    getCurrentAsset().setContentSourceAsset((ContentSourceAsset) data);
                    notifyContentSourceUpdate();
                }
                break;
            case LOADER_ASSET_VIEW:
                if (data instanceof AssetViewAsset) {
                    getCurrentAsset().setAssetViewAsset((AssetViewAsset) data);
                    notifyAssetViewUpdate();
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        Debug.v();
    }

    // --------------------------------------------------
    // endregion LOADER CALLBACKS
    // --------------------------------------------------

    // --------------------------------------------------
    // region ASSET DESCRIPTION NOTIFICATION METHODS
    // --------------------------------------------------

    @Override
    public void onFinished() {
        Debug.v();

        // When a child reports that it has finished, the activity leaves landscape fullscreen by
        // asking for portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
    }

    // --------------------------------------------------
    // endregion ASSET DESCRIPTION NOTIFICATION METHODS
    // --------------------------------------------------

    // --------------------------------------------------
    // region VIEW ACTION METHODS
    // --------------------------------------------------

    @Override
    public void onButtonAssetTrayClick() {
        Debug.v();
    }

    @Override
    public void onButtonPrimaryClick() {
        Debug.v();

        // Only attachments are tracked; other asset types go straight to the next-step decision.
        final AssetDescription assetDescription = getCurrentAsset();

        // Track tapped next event.
        if (assetDescription instanceof AttachmentAsset) {

            // The event carries the attachment's id, content type and title under property names
            // taken from string resources.
            HashMap<String, String> eventProperties = new HashMap<>();

            eventProperties.put(
                    getString(R.string.property_attachment_id),
                    String.valueOf(((AttachmentAsset) assetDescription).getId())
            );
            eventProperties.put(
                    getString(R.string.property_attachment_type),
                    ((AttachmentAsset) assetDescription).getContentContentType()
            );
            eventProperties.put(
                    getString(R.string.property_attachment_title),
                    ((AttachmentAsset) assetDescription).getDisplayTitle()
            );

            Analytics.getInstance().trackEvent(
                    R.string.event_tapped_next_topic,
                    eventProperties
            );
        }

        // Decide next action.
        if (mAssetDescriptions.size() > mIndex + 1) {
            // With assets remaining and a PlayerFragment in the header, the player is asked to
            // start index mIndex + 1 and the index is not changed here. Otherwise the index is
            // advanced and reloaded, e.g. 1 becomes 2 out of 3.
            final Fragment fragment = mFragmentManager.findFragmentById(R.id.container_header);
            if (fragment instanceof PlayerFragment) {
                ((PlayerFragment) fragment).startNextAttachment(mIndex + 1);
            } else {
                setCurrentIndex(++mIndex);
            }
        }
        else {
            // On the last asset, the primary button (shown as done) notifies both fragments and
            // closes the activity.
            notifyFinish();
            finish();
        }
    }

    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable item) {
        Debug.v();
    }

    // --------------------------------------------------
    // endregion VIEW ACTION METHODS
    // --------------------------------------------------

    // --------------------------------------------------
    // region NAVIGATION METHODS
    // --------------------------------------------------

    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset selectedItem) {
        Debug.v();
    }

    @Override
    public void saveRating(boolean stared, boolean thumbedDown) {
        // Non-rateable assets are ignored. For rateable ones, the new rating is derived from the
        // two flags, saved together with the thumbed-down flag, and announced to both containers.
        final AssetDescription assetDescription = getCurrentAsset();
        if (assetDescription instanceof Rateable) {
            Integer rating = RatingHelper.getNewRating(stared, thumbedDown);
            RatingHelper.saveRating(
                    mContext,
                    ((Rateable) assetDescription),
                    rating,
                    thumbedDown,
                    0,
                    null
            );

            notifyRatingUpdate();
        }
    }

    @Override
    public void sendMenuAnalytics(int modeFlags) {
        Debug.v();
    }

    @Override
    public void requestOrientation(int orientation) {
        Debug.v("orientation: %d", orientation);

        // The value is passed through unchanged to setRequestedOrientation, which triggers
        // onConfigurationChanged if the rotation happens.
        setRequestedOrientation(orientation);
    }

    // --------------------------------------------------
    // endregion NAVIGATION METHODS
    // --------------------------------------------------
}
