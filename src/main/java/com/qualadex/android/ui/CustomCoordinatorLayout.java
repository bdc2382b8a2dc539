/*
 * Builds the bottom menu of a screen inside a CoordinatorLayout and runs an expandable "asset
 * tray" and bookmark/note indicators for the asset being shown. The menu is a plain floating
 * action button, a FAB with an overlay list, or a navigation bar whose extra items spill into an
 * overlay list, and its items come from a named navigation group. setupMenu must run first: it
 * inflates the layout once, captures the child views and stores the ViewActions callback.
 * setSyncableAsset then loads the bookmark, note and tray data, and syncUi attaches outside
 * indicator views. Menu clicks pass through onMenuItemSelected, which handles some destinations
 * here and then reports every selection to ViewActions. The tray's open/closed state lives as a
 * string tag on the tray layout, and ScrollBehavior hides or shows the menu as nested content
 * scrolls.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.annotation.StringRes;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.NoteDialogFragment;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * Shared state: mMenuItems holds each created item view, tagged with its NavigationItemAsset, and
 * the view fields stay null until setupMenu finds them in the inflated layout, so most methods
 * check them for null first.
 */
public class CustomCoordinatorLayout extends CoordinatorLayout {

    /**
     * Bundle key under which setupMenu stores the group name in each item's extra bundle, so later
     * handlers know which menu an item came from.
     */
    public static final String KEY_MENU_NAME = "key_menu_name";

    /**
     * Speed, in pixels per second as GestureDetector reports it, that an upward fling must beat to
     * send the tray full screen; upward velocity is negative, so the check negates it.
     */
    private static float FLING_VELOCITY_THRESHOLD = 6000;
    /**
     * Icon tag for items in the navigation bar; only these fall back to the default icon drawable
     * when their own icon is missing.
     */
    private static int ICON_TAG_NAVIGATION = 1;
    /**
     * Icon tag for items in the overlay list; these get no default icon, so a missing icon hides
     * the image view.
     */
    private static int ICON_TAG_OVERFLOW = 2;
    /**
     * Bar slots for navigation items. When there are more items than this, one slot goes to the
     * overflow button, so with 5 items the bar shows 2 and the other 3 go to the list.
     */
    private static int MAX_ICONS_IN_NAV = 3;

    /**
     * One of the MenuType values, set by setupMenu and read by the click, indicator and FAB icon
     * logic.
     */
    private int mMenuType;
    /**
     * Passed through to AssetHelper when a bookmark is toggled, along with the category asset.
     */
    private BaseAsset mSourceAsset;
    private CategoryAsset mCategoryAsset;
    /**
     * Asset whose bookmark, note and tray content are shown; null until setSyncableAsset, and
     * bookmark and note actions do nothing while it is null.
     */
    private Syncable mSyncable;
    /**
     * Null or deleted means "not bookmarked"; a non-null deleted state still lets the bookmark
     * action restore it.
     */
    private BookmarkState mBookmarkState;
    /**
     * Non-null means a note exists, which marks the note item as active.
     */
    private NoteState mNoteState;
    /**
     * Assets listed as buttons in the tray; replaced as a whole by updateAssetTray.
     */
    private ArrayList<AssetAssociable> mAssetTrayAssets;
    /**
     * Index of the bolded tray button; reset to 0 whenever the list is replaced, so it stays
     * within range when openAssetTray reads it back.
     */
    private int mAssetTraySelectedAssetIndex;
    /**
     * Every item view created by setupMenu, bar and list alike, scanned by setItemState to restyle
     * items by destination.
     */
    private ArrayList<View> mMenuItems;

    private Context mContext;
    private View mToolbarLayout;
    private FrameLayout mOverlay;
    private ImageButton mImageButtonFab;
    private ImageButton mImageButtonPrimary;
    private Button mImageButtonSecondary;
    private ImageButton mImageButtonAssetTray;
    private CardView mMenuOverflowHolder;
    private LinearLayout mMenuNavigationItemsLayout;
    private LinearLayout mMenuOverflowItemsLayout;
    private View mAssetTrayLayout;
    private View mImageBookmark;
    private View mImageNote;
    /**
     * Receiver for item selections, button clicks and analytics; every click path calls it without
     * a null check, so it must be set via setupMenu before the user can click.
     */
    private ViewActions mViewActions;

    /**
     * Two-argument constructor used when the layout is inflated from XML; no menu exists until
     * setupMenu is called.
     */
    public CustomCoordinatorLayout(final Context context,
                                   AttributeSet attributeSet) {
        super(context, attributeSet);

        Debug.v();

        // Lists start empty so size checks and loops work before any data is loaded.
        mAssetTrayAssets = new ArrayList<>();
        mAssetTraySelectedAssetIndex = 0;
        mContext = context;
        mMenuItems = new ArrayList<>();

        // Lets children draw outside their own bounds.
        setClipChildren(false);
    }

    /**
     * Installs the drag and fling handlers that resize the tray or make it full screen. Called
     * each time a topic is selected, replacing earlier listeners, and it needs mAssetTrayLayout to
     * contain the drag handle and the content view.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setInitialAssetTrayFullScreenAction() {
        Debug.v();

        // Dragging the handle enters full screen mode in the "upper zone" or resizes the tray in the "lower zone".
        View dragView = mAssetTrayLayout.findViewById(R.id.drag_view);
        dragView.setOnTouchListener((view, event) -> {
            // Only move events act; down and up fall through, but returning true still consumes
            // them so the handle keeps getting the rest of the gesture.
            if (MotionEvent.ACTION_MOVE == event.getAction()) {
                // Raw Y is in screen coordinates, so a finger above the upper-zone line, meaning a
                // smaller Y, switches to full screen.
                int rawResizeActionYPos = (int) event.getRawY();
                if (rawResizeActionYPos < getAssetTrayZoneUpper()) {
                    Debug.v("Asset tray entering to full screen");
                    assetTrayFullscreenMode(true);
                    updateAssetTrayButton(true);
                } else {
                    Debug.v("Asset tray resizing on drag");
                    assetTrayFullscreenMode(false);
                    // Resize asset tray to match either its actual height + Y axis difference (move of Y axis) or asset tray's min height.
                    ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
                    int minHeight = getAssetTrayZoneLower();
                    // getY is relative to the handle, so dragging above it gives a negative Y and
                    // a taller tray: height 600 with the finger at -40 gives 640, and at +30 gives
                    // 570.
                    int resizedHeight = (int) (layoutParams.height - event.getY());
                    Debug.v("minHeight: %d", minHeight);
                    Debug.v("resizedHeight: %d", resizedHeight);
                    // Floors the height at the lower-zone size; with a minimum of 300, a computed
                    // 250 becomes 300.
                    layoutParams.height = resizedHeight >= minHeight ? resizedHeight : minHeight;
                    mAssetTrayLayout.setLayoutParams(layoutParams);
                    // Keeps the tray button showing its "close" icon and the tag set to opened
                    // while the user resizes.
                    updateAssetTrayButton(true);
                }
            }
            return true;
        });

        // An upward fling on the content enters full screen mode.
        ContentSmartView contentWebView = mAssetTrayLayout.findViewById(R.id.view_topic_content);
        // If the content view has no rendered view yet, no fling handling is installed.
        View renderedView = contentWebView.getRenderedView();
        if (renderedView != null) {
            final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    Debug.v("onFling velocity: %s", velocityY);
                    // A fling at -7000 gives 7000, which exceeds 6000 and goes full screen; -5000
                    // or any downward fling does nothing.
                    if (-velocityY > FLING_VELOCITY_THRESHOLD) {
                        assetTrayFullscreenMode(true);
                    }
                    return true;
                }
            });
            renderedView.setOnTouchListener((view, event) -> {
                gestureDetector.onTouchEvent(event);
                // Returns false so the rendered view still handles its own scrolling and taps
                // while the detector only watches the events.
                return false;
            });
        }
    }

    /**
     * Switches the tray between full screen and normal mode. Only entering full screen sets a
     * height, while leaving keeps the current height, so callers set it first. It swaps the
     * toolbar, tray strip and bar background for the title, divider and collapse button.
     */
    private void assetTrayFullscreenMode(boolean fullscreenMode) {
        Debug.v("fullscreenMode: %b", fullscreenMode);

        if (fullscreenMode) {
            ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
            // Uses the larger side of this layout, e.g. 1920 for both 1080x1920 and 1920x1080, so
            // the tray covers the whole height in either orientation.
            layoutParams.height = getAssetTrayFullHeight();
            mAssetTrayLayout.setLayoutParams(layoutParams);
        }

        setToolbarVisibility(fullscreenMode ? GONE : VISIBLE);
        mAssetTrayLayout.findViewById(R.id.view_topic_title).setVisibility(fullscreenMode ? VISIBLE : GONE);
        mAssetTrayLayout.findViewById(R.id.view_topic_divider).setVisibility(fullscreenMode ? VISIBLE : GONE);
        View buttonCollapse = mAssetTrayLayout.findViewById(R.id.graphic_collapse);
        buttonCollapse.setVisibility(fullscreenMode ? VISIBLE : GONE);
        // Re-set on each call; the collapse button first restores the opened height, because
        // leaving full screen does not change the height itself.
        buttonCollapse.setOnClickListener(view -> {
            Debug.v();
            ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
            layoutParams.height = getAssetTrayOpenedHeight();
            mAssetTrayLayout.setLayoutParams(layoutParams);
            assetTrayFullscreenMode(false);
        });
        mAssetTrayLayout.findViewById(R.id.asset_tray).setVisibility(fullscreenMode ? GONE : VISIBLE);
        mAssetTrayLayout.findViewById(R.id.asset_tray_bar_bg_1).setVisibility(fullscreenMode ? GONE : VISIBLE);
    }

    /**
     * Height of the tray when closed; also the start value of the opening animation.
     */
    private int getAssetTrayClosedHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_closed);
    }

    private int getAssetTrayFullHeight() {
        return Math.max(getHeight(), getWidth()); // Take the max of height or width
    }

    private int getAssetTrayOpenedHeight() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_opened);
    }

    /**
     * Smallest height a drag resize may give the tray.
     */
    private int getAssetTrayZoneLower() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_zone_lower);
    }

    /**
     * Screen-Y line above which a drag switches the tray to full screen.
     */
    private int getAssetTrayZoneUpper() {
        return mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_zone_upper);
    }

    /**
     * Loads a drawable tinted with the tertiary text color; a resource id of 0, or a drawable that
     * cannot be loaded, gives null.
     */
    @Nullable
    private Drawable getDrawableAndStyleFromResourceId(@DrawableRes int drawableResourceId) {
        Drawable drawable = null;
        if (drawableResourceId != 0) {
            drawable = ContextCompat.getDrawable(mContext, drawableResourceId);
            if (drawable != null) {
                // Mutate the drawable so its color filter can be set.
                drawable.mutate();

                // Create a color filter to apply to the drawable.
                PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(
                        ContextCompat.getColor(mContext, R.color.text_tertiary),
                        PorterDuff.Mode.SRC_ATOP);
                // SRC_ATOP paints the color only over the icon's opaque pixels, keeping its shape
                // and transparency.
                drawable.setColorFilter(porterDuffColorFilter);
            }
        }
        return drawable;
    }

    /**
     * Finds an icon by resource name built from the numeric id, e.g. id 12 looks up "nav_icon_12".
     * An id of 0 skips the lookup, a lookup result of 0 counts as not found, and only then, if
     * allowed, the default button icon is used.
     */
    @Nullable
    private Drawable getDrawableFromNavigationItemIconId(int navigationIconId,
                                                         boolean allowDefaultResourceId) {
        int drawableResourceId = 0;
        if (navigationIconId != 0) {
            String drawableName = "nav_icon_" + String.valueOf(navigationIconId);
            drawableResourceId = Utils.getResourceDrawableFromString(mContext, drawableName);
        }
        if (drawableResourceId == 0 && allowDefaultResourceId) {
            drawableResourceId = R.drawable.icon_btn_default;
        }

        // Return the drawable tinted with the tertiary text color
        return drawableResourceId != 0
                ? getDrawableAndStyleFromResourceId(drawableResourceId)
                : null;
    }

    /**
     * Only a TopicAsset gives a name, its title; any other syncable, or none, gives null. showNote
     * uses it as the note dialog's name.
     */
    @Nullable
    private String getScreenName() {
        String screenName = null;
        if (mSyncable instanceof TopicAsset) {
            TopicAsset topicAsset = (TopicAsset) mSyncable;
            screenName = topicAsset.getTitle();
        }
        return screenName;
    }

    /**
     * Acts on a tapped menu item, then notifies ViewActions with the same item. An item that is
     * not purchased opens the "upgrade" destination instead of its own; otherwise the destination
     * string picks a local action, and any other destination goes to FragmentFactory. The casts of
     * mContext require the layout to live in an Activity.
     */
    private void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        if (!navigationItemAsset.isPurchased()) {
            NavigationItemAsset upgradeNavigationItemAsset = new NavigationItemAsset();
            upgradeNavigationItemAsset.setNavigationDestination("upgrade");
            FragmentFactory.setFragment((Activity)mContext, upgradeNavigationItemAsset);
        } else {
            String navigationDestination = navigationItemAsset.getNavigationDestination();
            switch (navigationDestination) {
                case "create_bookmark":
                    if (mSyncable != null && mBookmarkState != null) {
                        // Toggles the bookmark: an active state is deleted (delete=true) and a
                        // deleted one is restored (delete=false); with no loaded state at all,
                        // nothing happens.
                        boolean delete = !mBookmarkState.isDeleted();
                        BookmarkState bookmarkState = AssetHelper.updateBookmarkState(mContext, mSyncable, null, mSourceAsset, mCategoryAsset, delete);
                        // Feeds the new state back so the menu item and the outside indicator
                        // reflect it right away.
                        updateBookmarkState(bookmarkState);
                    }
                    break;
                case "create_note":
                    showNote();
                    break;
                case "email":
                    // With no Activity behind the context, the email action does nothing.
                    Activity activity = Utils.getActivity(mContext);
                    if (activity != null) {
                        // For a topic, the subject carries the product name and topic id, the body
                        // carries the id, and an analytics event is sent; any other syncable opens
                        // the support email with no preset text.
                        if (mSyncable instanceof TopicAsset) {
                            String improveThisTopics = activity.getString(
                                    R.string.improve_this_topic_subject,
                                    App.getInstance(activity).getProductName(),
                                    mSyncable.getId());
                            String improveThisTopicsBody = activity.getString(
                                    R.string.improve_this_topic_body,
                                    mSyncable.getId());
                            Utils.SupportEmailIntentBuilder supportEmailIntentBuilder =
                                    new Utils.SupportEmailIntentBuilder(activity);
                            supportEmailIntentBuilder
                                    .setSubject(improveThisTopics)
                                    .setBody(improveThisTopicsBody).startIntent();
                            mViewActions.sendMenuAnalytics(R.string.event_improved_asset);
                        } else {
                            Utils.SupportEmailIntentBuilder supportEmailIntentBuilder =
                                    new Utils.SupportEmailIntentBuilder(activity);
                            supportEmailIntentBuilder.startIntent();
                        }
                    }
                    break;
                case "suggest_topic":
                    // The suggestion URL comes from a product variable keyed by a string resource
                    // and opens in a Custom Tab.
                    String suggestUrl = AssetHelper.loadProductVar(
                            mContext,
                            mContext.getString(R.string.suggest_url),
                            null);
                    Utils.openUrlInCustomTabs(mContext, suggestUrl, mContext.getString(R.string.value_topic));
                    break;
                default:
                    FragmentFactory.setFragment((Activity)mContext, navigationItemAsset);
                    break;
            }
        }

        // Parent action on item selected
        mViewActions.onMenuItemSelected(navigationItemAsset);
    }

    /**
     * Sets an item's icon for its active or normal state. It reads the icon tag that setupMenu
     * puts on the image view, so that tag must be set before this runs, or the Integer cast fails
     * on null.
     */
    private void setupMenuItemIcon(@NonNull View menuItemView,
                                   boolean active) {
        ImageView imageView = menuItemView.findViewById(R.id.icon);
        if (imageView != null) {
            NavigationItemAsset navigationItemAsset = (NavigationItemAsset) menuItemView.getTag();

            // Try setting the drawable for the active state first.
            Drawable drawable = null;
            // Both lookups pass the same default flag, so a bar icon in active state with no
            // active icon gets the default drawable from this first lookup, and the fallback below
            // mostly matters for list icons.
            if (active) {
                drawable = getDrawableFromNavigationItemIconId(
                        navigationItemAsset.getActiveNavigationIconId(),
                        ((Integer)imageView.getTag()).intValue() == ICON_TAG_NAVIGATION);
            }

            // If no drawable was found for the active state, try falling back to the default state.
            if (drawable == null) {
                drawable = getDrawableFromNavigationItemIconId(
                        navigationItemAsset.getNavigationIconId(),
                        ((Integer)imageView.getTag()).intValue() == ICON_TAG_NAVIGATION);
            }

            // Set the icon drawable for the item, if a drawable was ultimately found.
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
                // The tint comes from the item's own color via Utils, given the tertiary text
                // color resource.
                int color = Utils.getNavigationItemColor(
                        mContext,
                        navigationItemAsset,
                        R.color.text_tertiary);
                imageView.setImageTintList(ColorStateList.valueOf(color));
            } else {
                // Hidden when no drawable exists; nothing here makes it visible again.
                imageView.setVisibility(GONE);
            }
        }
    }

    /**
     * Uses the active name only when the item is active and that name is non-empty, else the
     * normal name. The content description is set even without a text view, so accessibility still
     * reads the label.
     */
    private void setupMenuItemText(@NonNull View menuItemView,
                                   boolean active) {
        NavigationItemAsset navigationItemAsset = (NavigationItemAsset) menuItemView.getTag();
        String navigationItemText = navigationItemAsset.getName();
        if (active && !TextUtils.isEmpty(navigationItemAsset.getActiveName())) {
            navigationItemText = navigationItemAsset.getActiveName();
        }
        TextView textView = menuItemView.findViewById(R.id.text);
        if (textView != null) {
            textView.setText(navigationItemText);
            int textColor = Utils.getNavigationItemColor(
                    mContext,
                    navigationItemAsset,
                    R.color.text_tertiary);
            textView.setTextColor(textColor);
        }
        menuItemView.setContentDescription(navigationItemText);
    }

    /**
     * Adds a bold, faded header at the top of the overlay list for navigation menus, only when the
     * product variable gives non-empty text. It runs after all items are inserted, so index 0 puts
     * it above them.
     */
    private void setupOverflowHeader() {
        if (mMenuOverflowItemsLayout != null && mMenuType == MenuType.NAVIGATION) {
            String overflowHeaderText = AssetHelper.loadProductVar(
                    mContext,
                    mContext.getString(R.string.overflow_header),
                    null);
            if (!TextUtils.isEmpty(overflowHeaderText)) {
                View menuItemHeader = View.inflate(mContext, R.layout.menu_action_item_overflow_large, null);
                int padding = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_mid_small);
                View itemView = menuItemHeader.findViewById(R.id.item_view);
                itemView.setPadding(padding, padding, padding, padding);
                TextView textView = menuItemHeader.findViewById(R.id.text);
                // Pixel units because getDimensionPixelSize has already converted the dimension.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.text_copy));
                textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
                textView.setAlpha(0.43f);
                textView.setText(overflowHeaderText);
                menuItemHeader.setContentDescription(overflowHeaderText);
                mMenuOverflowItemsLayout.addView(menuItemHeader, 0);
            }
        }
    }

    /**
     * Shows the close icon while the overlay is open; a plain FAB keeps the icon given by
     * setFabIcon because it has no menu.
     */
    private void setupFabAsCloseMenu() {
        if (mMenuType != MenuType.FAB) {
            if (mImageButtonFab != null) {
                mImageButtonFab.setImageResource(R.drawable.ic_fab_close);
                mImageButtonFab.setContentDescription(mContext.getResources().getString(R.string.fab_menu_close_menu));
            }
        }
    }

    /**
     * Restores the open icon; skipped for a plain FAB for the same reason.
     */
    private void setupFabAsOpenMenu() {
        if (mMenuType != MenuType.FAB) {
            if (mImageButtonFab != null) {
                mImageButtonFab.setImageResource(R.drawable.ic_fab_open);
                mImageButtonFab.setContentDescription(mContext.getResources().getString(R.string.fab_menu_open_menu));
            }
        }
    }

    /**
     * Replaces the tray list and resets the selection to the first asset; the tray button shows
     * only when the list is non-empty, and the call also closes the tray.
     */
    private void updateAssetTray(@NonNull ArrayList<AssetAssociable> assetTrayAssets) {
        Debug.v();

        mAssetTrayAssets = assetTrayAssets;
        mAssetTraySelectedAssetIndex = 0;
        updateButtonAssetTray(mAssetTrayAssets.size() > 0);
    }

    /**
     * A note exists when the state is non-null. The outside note view is toggled only for FAB
     * types, because in a navigation bar the menu item itself shows the state.
     */
    private void updateNoteState(@Nullable NoteState noteState) {
        Debug.v();

        mNoteState = noteState;
        boolean active = mNoteState != null;
        setItemState("create_note", active);
        if (mImageNote != null && mMenuType != MenuType.NAVIGATION) {
            mImageNote.setVisibility(active ? VISIBLE : GONE);
        }
    }

    /**
     * Active means a bookmark exists and is not deleted; the outside view follows the same
     * FAB-only rule as notes.
     */
    private void updateBookmarkState(@Nullable BookmarkState bookmarkState) {
        Debug.v();

        mBookmarkState = bookmarkState;
        boolean active = mBookmarkState != null && !mBookmarkState.isDeleted();
        setItemState("create_bookmark", active);
        if (mImageBookmark != null && mMenuType != MenuType.NAVIGATION) {
            mImageBookmark.setVisibility(active ? VISIBLE : GONE);
        }
    }

    /**
     * Restyles the text and icon of every item with this destination, so duplicates all change and
     * an unknown destination changes nothing. Each view's tag must be a NavigationItemAsset, as
     * setupMenu makes it.
     */
    private void setItemState(@NonNull String navigationDestination,
                              boolean active) {
        Debug.v("destination: %s, active: %b", navigationDestination, active);

        for (View view : mMenuItems) {
            NavigationItemAsset navigationItemAsset = (NavigationItemAsset)view.getTag();
            if (navigationItemAsset.getNavigationDestination().equals(navigationDestination)) {
                setupMenuItemText(view, active);
                setupMenuItemIcon(view, active);
            }
        }
    }

    /**
     * Fades a view in. clearAnimation first stops any running animation, and the view becomes
     * visible only when the new one starts, so it never flashes at full opacity.
     */
    private void animateIn(@NonNull View view) {
        Debug.v();

        view.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.view_animate_alpha_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        view.startAnimation(animation);
    }

    /**
     * Opens the overlay menu with a fade.
     */
    private void openMenu() {
        Debug.v();

        setupFabAsCloseMenu();
        if (mAssetTrayLayout != null) {
            // Pads the bottom of the list by the tray's current height so the lowest items are not
            // hidden behind an open tray.
            mMenuOverflowItemsLayout.setPaddingRelative(0, 0, 0, mAssetTrayLayout.getHeight());
        }
        if (mOverlay != null) {
            animateIn(mOverlay);
        }
    }

    /**
     * Hides the overlay at once, with no animation.
     */
    private void closeMenu() {
        Debug.v();

        setupFabAsOpenMenu();
        if (mOverlay != null) {
            mOverlay.setVisibility(GONE);
        }
    }

    /**
     * Makes a full-size, 60%-black overlay that starts hidden; both the menu and the annotation
     * popup use it.
     */
    private FrameLayout createOverlay() {
        FrameLayout overlay = new FrameLayout(mContext);
        overlay.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setBackgroundColor(ContextCompat.getColor(mContext, R.color.black_60_transparent));
        overlay.setVisibility(GONE);
        return overlay;
    }

    /**
     * Grows the tray from closed to opened height with a decelerating animation and rebuilds one
     * button per asset each time. The button at the stored index is bolded and its topic is
     * loaded. The state tag is set first, so a quick second tap already sees the tray as open.
     */
    private void openAssetTray() {
        Debug.v();

        if (mImageButtonAssetTray != null && mAssetTrayLayout != null) {
            Debug.v("Asset Tray - Opening");

            updateAssetTrayButton(true);

            ValueAnimator valueAnimator = ValueAnimator.ofInt(getAssetTrayClosedHeight(), getAssetTrayOpenedHeight());
            valueAnimator.addUpdateListener(valueAnimator1 -> {
                ViewGroup.LayoutParams layoutParams1 = mAssetTrayLayout.getLayoutParams();
                layoutParams1.height = (Integer) valueAnimator1.getAnimatedValue();
                mAssetTrayLayout.setLayoutParams(layoutParams1);
            });
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.setDuration(mContext.getResources().getInteger(R.integer.animation_duration));
            valueAnimator.start();

            // Old buttons are removed so repeated opens do not pile up duplicates.
            ViewGroup assetTrayButtonsHolder = mAssetTrayLayout.findViewById(R.id.asset_tray_buttons_holder);
            assetTrayButtonsHolder.removeAllViews();
            HorizontalScrollView horizontalScrollView = mAssetTrayLayout.findViewById(R.id.asset_tray);
            // Resets the strip to its left edge; the selected button is centered later.
            horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            if (mAssetTrayAssets.size() > 0) {
                for (int i = 0; i < mAssetTrayAssets.size(); i++) {
                    AssetAssociable assetAssociable = mAssetTrayAssets.get(i);

                    Button button = (Button)LayoutInflater.from(mContext).inflate(R.layout.asset_tray_button, assetTrayButtonsHolder, false);
                    button.setTag(assetAssociable);
                    button.setText(assetAssociable.getAssetAssociationButtonText());
                    button.setTypeface(button.getTypeface(), Typeface.NORMAL);
                    // Each click rescans all buttons and compares by identity, so the old
                    // selection loses its bold and the clicked index is stored for the next open.
                    button.setOnClickListener(view -> {
                        Debug.v("button clicked: %s", view);
                        boolean selected;
                        for (int i1 = 0; i1 < assetTrayButtonsHolder.getChildCount(); i1++) {
                            Button childButton = (Button) assetTrayButtonsHolder.getChildAt(i1);
                            selected = childButton == view;

                            if (selected) {
                                mAssetTraySelectedAssetIndex = i1;
                            }

                            setSelectedAssetTrayAsset(horizontalScrollView, childButton, selected);
                        }
                    });
                    assetTrayButtonsHolder.addView(button);
                }

                // Set selected button in the asset tray.
                Button buttonSelected = (Button) assetTrayButtonsHolder.getChildAt(mAssetTraySelectedAssetIndex);
                setSelectedAssetTrayAsset(horizontalScrollView, buttonSelected, true);
            }
        }

        // Close menu to make sure when it's reopened menu is not stuck opened in the "close menu" state.
        closeMenu();
    }

    /**
     * Snaps the tray to closed height without animation and shows the "open" icon.
     * updateButtonAssetTray calls this too, so any change to the button's visibility also closes
     * the tray.
     */
    private void closeAssetTray() {
        Debug.v();

        if (mImageButtonAssetTray != null && mAssetTrayLayout != null) {
            Debug.v("Asset Tray - Closing");

            ViewGroup.LayoutParams layoutParams = mAssetTrayLayout.getLayoutParams();
            layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.asset_tray_closed);
            mAssetTrayLayout.setLayoutParams(layoutParams);

            updateAssetTrayButton(false);
        }

        // Close menu to make sure when it's reopened menu is not stuck opened in the "close menu" state.
        closeMenu();
    }

    /**
     * Bolds or un-bolds one tray button. For a newly selected TopicAsset it also loads the title,
     * hidden until full screen, and the content, centers the button and re-installs the gesture
     * handlers. Other asset types only change typeface.
     */
    private void setSelectedAssetTrayAsset(@NonNull HorizontalScrollView horizontalScrollView,
                                           @NonNull Button buttonSelected,
                                           boolean buttonSelectedActive) {
        Debug.v("selected: %b", buttonSelectedActive);

        buttonSelected.setTypeface(Typeface.create(buttonSelected.getTypeface(), buttonSelectedActive
                ? Typeface.BOLD
                : Typeface.NORMAL));

        if (buttonSelectedActive) {
            AssetAssociable assetAssociable = (AssetAssociable) buttonSelected.getTag();
            if (assetAssociable instanceof TopicAsset) {
                TopicAsset topicAsset = (TopicAsset) assetAssociable;

                View buttonCollapse = mAssetTrayLayout.findViewById(R.id.graphic_collapse);
                buttonCollapse.setVisibility(GONE);

                ContentSmartView titleWebView = mAssetTrayLayout.findViewById(R.id.view_topic_title);
                titleWebView.setTextFontWeight(getResources().getInteger(R.integer.font_weight_bold), true);
                titleWebView.setContent(topicAsset, topicAsset.getAssetAssociationButtonText(), "title");
                titleWebView.setVisibility(GONE);

                mAssetTrayLayout.findViewById(R.id.view_topic_divider).setVisibility(GONE);
                ContentSmartView contentWebView = mAssetTrayLayout.findViewById(R.id.view_topic_content);
                contentWebView.setContent(topicAsset, topicAsset.getContent(), "content");

                // Scroll the asset assets in the tray to center the selected asset
                horizontalScrollView.smoothScrollTo((int) (buttonSelected.getX()
                        + buttonSelected.getWidth() / 2
                        - getWidth()/ 2), 0);

                setInitialAssetTrayFullScreenAction();
            }
        }
    }

    // Public API

    /**
     * Sets the FAB icon using the specified image resource.
     *
     * @param drawableResourceId The drawable resource Id for the FAB icon.
     * @param colorResourceId Tint color
     */
    public void setFabIcon(@DrawableRes int drawableResourceId,
                           @ColorInt int colorResourceId) {
        Debug.v("drawableResourceId: %d", drawableResourceId);

        if (mImageButtonFab != null) {
            mImageButtonFab.setImageResource(drawableResourceId);
            mImageButtonFab.setBackgroundTintList(ColorStateList.valueOf(colorResourceId));
        }
    }

    /**
     * Sets a syncable asset.
     *
     * @param syncable The syncable asset.
     * @param sourceAsset Optional source asset.
     * @param categoryAsset Optional category asset.
     */
    public void setSyncableAsset(@NonNull Syncable syncable,
                                 @Nullable BaseAsset sourceAsset,
                                 @Nullable CategoryAsset categoryAsset) {
        Debug.v();

        mSyncable = syncable;
        mSourceAsset = sourceAsset;
        mCategoryAsset = categoryAsset;

        // Update bookmark state.
        updateBookmarkState(AssetHelper.loadBookmarkState(mContext, mSyncable, null));

        // Update note state.
        updateNoteState(AssetHelper.loadNoteState(mContext, mSyncable, null));

        // Update asset tray.
        updateAssetTray(AssetHelper.loadTopicAssetAssociationsAssetTray(mContext, mSyncable));
    }

    /**
     * Does nothing until setupMenu has found the toolbar holder in the inflated layout.
     */
    public void setToolbarVisibility(int toolbarVisibility) {
        if (mToolbarLayout != null) {
            mToolbarLayout.setVisibility(toolbarVisibility);
        }
    }

    /**
     * Setup menu
     *
     * @param menuType Either FAB, FAB_MENU or NAVIGATION
     * @param menuString The name of the navigation group to load the menu items from.
     */
    public void setupMenu(@MenuType int menuType,
                          @Nullable String menuString,
                          ViewActions viewActions) {
        Debug.v("menuType: %d, menuString: %s", menuType, menuString);

        mMenuType = menuType;
        mViewActions = viewActions;

        // Safely get navigation group items.
        int fabMenuItemsCount = 0;
        // Stays empty when the name is null or the group is not found, so the menu is built with
        // no items.
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();
        if (menuString != null) {
            BaseAsset navigationGroupAsset = AssetHelper.loadNavigationGroupByName(mContext, menuString);
            Debug.v("navigationGroupAsset: %s", navigationGroupAsset);
            if (navigationGroupAsset != null) {
                navigationItemAssets = AssetHelper.loadNavigationItemsByGroupIdWithOwnership(
                        mContext,
                        navigationGroupAsset.getId(),
                        null);
            }
        }
        Debug.v("navigationItemAssets: %s", navigationItemAssets);
        // Counts how many items go into bar slots; each case below adjusts it.
        fabMenuItemsCount = navigationItemAssets.size();

        // Determine layout and properties.
        int layoutResourceId = R.layout.menu_fab;
        int menuOverflowMode = GONE;
        int marginBottom = 0;
        int menuItemInflateIndex = 0;
        int gravity = Gravity.RIGHT;
        switch (menuType) {
            case MenuType.FAB:
                // No menu items for the plain FAB.
                gravity = Gravity.RIGHT;
                fabMenuItemsCount = 0;
                break;
            case MenuType.FAB_MENU:
                // A FAB menu with no items inflates nothing, since the layout id becomes 0; with
                // items, all of them go to the overlay list because the count is zeroed.
                menuOverflowMode = fabMenuItemsCount > 0 ? VISIBLE : GONE;
                layoutResourceId = menuOverflowMode == VISIBLE ? R.layout.menu_fab : 0;
                marginBottom = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_vertical_fab);
                gravity = Gravity.RIGHT;
                fabMenuItemsCount = 0;
                break;
            case MenuType.NAVIGATION:
                // Set overflow mode. If more navigation menu items exist than maximum icons, include overflow and reduce maximum number of icons to display.
                menuOverflowMode = fabMenuItemsCount > MAX_ICONS_IN_NAV ? VISIBLE : GONE;
                if (menuOverflowMode == VISIBLE) {
                    fabMenuItemsCount = MAX_ICONS_IN_NAV - 1;
                    // Navigation items are inserted after the overflow item.
                    menuItemInflateIndex = 1;
                }
                layoutResourceId = R.layout.menu_navigation;
                marginBottom = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_vertical_navigation);
                gravity = Gravity.LEFT;
                break;
            default:
                // An unknown type inflates nothing and puts every item in the list, if a list
                // exists.
                layoutResourceId = 0;
                gravity = Gravity.NO_GRAVITY;
                fabMenuItemsCount = 0;
                break;
        }

        // Create overlay.
        if (menuOverflowMode == VISIBLE && mOverlay == null) {
            mOverlay = createOverlay();
            mOverlay.setOnClickListener(view -> closeMenu());
            addView(mOverlay);

            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.menu_offset_horizontal);
            int radius = mContext.getResources().getDimensionPixelSize(R.dimen.xxxlarge_corner_radius);

            // Setup menu overflow holder.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            // Side margins from the horizontal offset and a bottom margin from the type's vertical
            // offset keep the card above the FAB or bar.
            layoutParams.setMargins(padding, 0, padding, marginBottom);
            mMenuOverflowHolder = new CardView(mContext);
            mMenuOverflowHolder.setLayoutParams(layoutParams);
            mMenuOverflowHolder.setRadius(radius);
            mOverlay.addView(mMenuOverflowHolder);

            // Setup menu overflow items.
            mMenuOverflowItemsLayout = new LinearLayout(mContext);
            mMenuOverflowItemsLayout.setOrientation(LinearLayout.VERTICAL);
            mMenuOverflowItemsLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            mMenuOverflowItemsLayout.setContentDescription(mContext.getString(R.string.menu_overflow));
            mMenuOverflowHolder.addView(mMenuOverflowItemsLayout);
        }

        // Inflate layout.
        Debug.v("layoutId: %d", layoutResourceId);
        // This guard makes inflation happen only on the first successful call; these fields are
        // set just below.
        if (layoutResourceId != 0 && mMenuNavigationItemsLayout == null && mImageButtonFab == null) {
            ViewGroup viewGroup = (ViewGroup) View.inflate(mContext, layoutResourceId, null);
            addView(viewGroup);

            // Searched across the whole coordinator, not only the new view group.
            mToolbarLayout = findViewById(R.id.toolbar_holder);
            mMenuNavigationItemsLayout = viewGroup.findViewById(R.id.navigation_bar_menu);
            if (mMenuType != MenuType.NAVIGATION) {
                // Hide the navigation bar views for fab and fab_menu layouts
                View navigationBarBg1 = viewGroup.findViewById(R.id.navigation_bar_bg_1);
                if (navigationBarBg1 != null) {
                    navigationBarBg1.setVisibility(GONE);
                }
                View navigationBarBg2 = viewGroup.findViewById(R.id.navigation_bar_bg_2);
                if (navigationBarBg2 != null) {
                    navigationBarBg2.setVisibility(GONE);
                }
                if (mMenuNavigationItemsLayout != null) {
                    mMenuNavigationItemsLayout.setVisibility(GONE);
                }
            }

            // Setup
            mImageButtonFab = viewGroup.findViewById(R.id.button_fab);
            if (mImageButtonFab != null) {
                mImageButtonFab.setOnClickListener(mMnuClickListener);
            }
            mImageButtonPrimary = viewGroup.findViewById(R.id.button_action_primary);
            // Buttons start hidden until callers give them content; the tray button update also
            // closes the tray.
            updateButtonPrimary(0, false);
            mImageButtonSecondary = viewGroup.findViewById(R.id.button_action_secondary);
            updateButtonSecondary((AssetAssociable)null);
            mAssetTrayLayout = viewGroup.findViewById(R.id.asset_tray_layout);
            mImageButtonAssetTray = viewGroup.findViewById(R.id.button_asset_tray);
            updateButtonAssetTray(false);

            // If navigation menu layout is available and overflow is set to VISIBLE, include item that opens overflow.
            if (mMenuNavigationItemsLayout != null && menuOverflowMode == VISIBLE) {
                View menuActionItemOverflow = View.inflate(mContext, R.layout.menu_action_item_navigation, null);
                menuActionItemOverflow.setContentDescription(mContext.getString(R.string.menu));
                menuActionItemOverflow.findViewById(R.id.item_view).setOnClickListener(mMnuClickListener);
                ImageView imageView = menuActionItemOverflow.findViewById(R.id.icon);
                imageView.setImageDrawable(getDrawableAndStyleFromResourceId(R.drawable.ic_more_options_vertical));
                if (mMenuNavigationItemsLayout != null) {
                    mMenuNavigationItemsLayout.addView(menuActionItemOverflow);
                }
            }

            // Set layout params
            CoordinatorLayout.LayoutParams layoutParams =
                    (CoordinatorLayout.LayoutParams)viewGroup.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = gravity | Gravity.BOTTOM;

            // Set behaviour for appear/disappear
            ScrollBehavior<View> scrollBehavior =
                    new ScrollBehavior<>();
            ((CoordinatorLayout.LayoutParams) viewGroup.getLayoutParams()).setBehavior(
                    scrollBehavior);

            // Inflate navigation menu items, overflow menu items or fab menu items.
            for (final NavigationItemAsset navigationItemAsset : navigationItemAssets) {
                // Add menu name into navigation item bundle for later analytics
                navigationItemAsset.getExtraBundle().putString(KEY_MENU_NAME, menuString);

                // Get the layout resource for menu action item.
                View menuActionItemView;
                View menuActionItemViewContent;
                int menuActionItemViewIconTag;
                if (fabMenuItemsCount > 0) {
                    menuActionItemView = View.inflate(mContext, R.layout.menu_action_item_navigation, null);
                    menuActionItemViewContent = menuActionItemView.findViewById(R.id.item_view);
                    menuActionItemViewIconTag = ICON_TAG_NAVIGATION;
                    if (mMenuNavigationItemsLayout != null) {
                        mMenuNavigationItemsLayout.addView(menuActionItemView, menuItemInflateIndex);
                    }
                    fabMenuItemsCount--;
                } else {
                    int menuActionItemLayout = mMenuType == MenuType.NAVIGATION
                            ? R.layout.menu_action_item_overflow_large
                            : R.layout.menu_action_item_overflow;

                    menuActionItemView = View.inflate(mContext, menuActionItemLayout, null);
                    menuActionItemViewContent = menuActionItemView.findViewById(R.id.item_view);
                    menuActionItemViewIconTag = ICON_TAG_OVERFLOW;

                    // Set layout gravity.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menuActionItemViewContent.getLayoutParams();
                    lp.gravity = gravity;

                    if (mMenuOverflowItemsLayout != null) {
                        if (mMenuType == MenuType.FAB_MENU) {
                            // Override any drawable set for the overflow menu holder.
                            mMenuOverflowHolder.setBackground(null);
                        } else if (mMenuType == MenuType.NAVIGATION) {
                            // Need the menu width to match the parent layout's
                            mMenuOverflowItemsLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        }
                        mMenuOverflowItemsLayout.addView(menuActionItemView, 0);
                    }
                }

                // Update the basic view contents.
                ImageView icon = menuActionItemView.findViewById(R.id.icon);
                // The row tag is read by setItemState and the setup methods; the icon tag must be
                // set before setupMenuItemIcon runs below.
                menuActionItemView.setTag(navigationItemAsset);
                icon.setTag(menuActionItemViewIconTag);
                // A tap hides the overlay and restores the FAB icon before acting, so the menu is
                // closed when the destination opens.
                menuActionItemViewContent.setOnClickListener(v -> {
                    Debug.v();
                    if (mOverlay != null) {
                        mOverlay.setVisibility(GONE);
                    }
                    setupFabAsOpenMenu();
                    onMenuItemSelected(navigationItemAsset);
                });
                menuActionItemViewContent.setTag(navigationItemAsset.getNavigationDestination());

                // Add to our list of items.
                mMenuItems.add(menuActionItemView);

                // Set the initial state icon.
                setupMenuItemIcon(menuActionItemView, false);

                // Set the initial state text.
                setupMenuItemText(menuActionItemView, false);
            }

            // Add header to the overflow, if anything is found.
            setupOverflowHeader();
        }

        // Lastly, always make sure menu is closed on initialization (even if it was open before).
        closeMenu();
    }

    /**
     * Opens the note dialog for the current asset with its current note; a change reported by the
     * dialog updates the note item and indicator. Does nothing without an asset and needs a
     * FragmentActivity context.
     */
    private void showNote() {
        Debug.v();

        if (mSyncable != null) {
            // Generate our NavigationItemAsset object to pass into the dialog.
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setName(getScreenName());

            // Create our note dialog fragment.
            NoteDialogFragment noteDialogFragment =
                    NoteDialogFragment.newInstance(
                            navigationItemAsset,
                            mNoteState,
                            mSyncable,
                            null);
            noteDialogFragment.setOnUpdateListener(noteState -> {
                Debug.v();
                updateNoteState(noteState);
            });

            // Display the dialog fragment.
            noteDialogFragment.show((FragmentActivity) mContext);
        }
    }

    /**
     * Shows an annotation in a fresh overlay of its own, separate from the menu overlay. A tap on
     * the background or the close button removes it from the layout rather than hiding it, so
     * repeated calls do not leave hidden overlays behind.
     */
    public void showAnnotationOverlay(@NonNull AnnotationAsset annotationAsset,
                                      @Nullable String title) {
        Debug.v();

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        // Create overlay
        FrameLayout overlay = createOverlay();

        OnClickListener closeListener = v -> CustomCoordinatorLayout.this.removeView(overlay);

        overlay.setVisibility(GONE);
        overlay.setOnClickListener(closeListener);
        CustomCoordinatorLayout.this.addView(overlay);

        ViewGroup annotationOverlayHolder = (ViewGroup) layoutInflater.inflate(
                R.layout.view_annotation_overlay,
                overlay,
                false);
        // Setting even a null listener makes the card clickable, so taps on it are consumed and do
        // not reach the overlay's close listener.
        annotationOverlayHolder.setOnClickListener(null);
        annotationOverlayHolder.findViewById(R.id.close).setOnClickListener(closeListener);
        ContentWebView contentWebView = annotationOverlayHolder.findViewById(R.id.content_web_view);
        contentWebView.setContent(annotationAsset, annotationAsset.getBody());
        // An empty or null title leaves the layout's own title text.
        if (!TextUtils.isEmpty(title)) {
            ((TextView)annotationOverlayHolder.findViewById(R.id.title)).setText(title);
        }
        overlay.addView(annotationOverlayHolder);

        // The card slides up while the dark background fades in.
        Animation animationIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
        annotationOverlayHolder.startAnimation(animationIn);
        animateIn(overlay);
    }

    /**
     * Syncs the CustomCoordinatorLayout UI with the NavigationItemAsset item.
     *
     * @param navigationDestination The navigate action.
     * @param viewResourceId The view resource id.
     */
    public void syncUi(@NonNull String navigationDestination,
                       @IdRes int viewResourceId) {
        Debug.v("navigationDestination: %s, resourceId: %d", navigationDestination, viewResourceId);

        syncUi(navigationDestination, findViewById(viewResourceId));
    }

    /**
     * Syncs the CustomCoordinatorLayout UI with the NavigationItemAsset item.
     *
     * @param navigationDestination The navigate action.
     * @param targetView The view.
     */
    public void syncUi(@NonNull String navigationDestination,
                       @Nullable View targetView) {
        Debug.v("navigationDestination: %s, view: %s", navigationDestination, targetView);

        switch (navigationDestination) {
            case "create_bookmark":
                // Set the bookmark button view.
                mImageBookmark = targetView;
                if (targetView != null) {
                    // Automatically hide the target view.
                    targetView.setVisibility(GONE);

                    // No OnClickListener for bookmarking, the menu action item handles it.

                    // Update bookmark state.
                    if (mSyncable != null) {
                        updateBookmarkState(AssetHelper.loadBookmarkState(mContext, mSyncable, null));
                    }
                }
                break;
            case "create_note":
                // Set the note view.
                mImageNote = targetView;
                if (targetView != null) {
                    // Automatically hide the target view.
                    targetView.setVisibility(GONE);

                    // Set the OnClickListener.
                    targetView.setOnClickListener(view -> showNote());

                    // Update note state.
                    if (mSyncable != null) {
                        updateNoteState(AssetHelper.loadNoteState(mContext, mSyncable, null));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows or hides the tray button and tray together and always closes the tray, so a newly
     * shown tray starts closed. The click listener toggles the tray, then notifies ViewActions.
     */
    public void updateButtonAssetTray(boolean visible) {
        Debug.v();

        if (mImageButtonAssetTray != null) {
            mImageButtonAssetTray.setVisibility(visible ? VISIBLE : GONE);
            mImageButtonAssetTray.setOnClickListener(view -> {
                Debug.v();
                toggleAssetTray();
                mViewActions.onButtonAssetTrayClick();
            });
        }

        if (mAssetTrayLayout != null) {
            mAssetTrayLayout.setVisibility(visible ? VISIBLE : GONE);
        }

        closeAssetTray();
    }

    /**
     * A resource id of 0 clears the image. The click closes the menu before notifying ViewActions.
     */
    public void updateButtonPrimary(@DrawableRes int primaryDrawableResId,
                                    boolean visible) {
        Debug.v();

        if (mImageButtonPrimary != null) {
            Drawable primaryDrawable = primaryDrawableResId != 0
                    ? ContextCompat.getDrawable(mContext, primaryDrawableResId)
                    : null;
            mImageButtonPrimary.setImageDrawable(primaryDrawable);
            mImageButtonPrimary.setVisibility(visible ? VISIBLE : GONE);
            mImageButtonPrimary.setOnClickListener(view -> {
                closeMenu();
                mViewActions.onButtonPrimaryClick();
            });
        }
    }

    /**
     * Shows the button with the asset's label, and passes that asset back on click; null hides the
     * button and clears its text.
     */
    public void updateButtonSecondary(@Nullable AssetAssociable assetAssociable) {
        Debug.v("assetAssociable: %s", assetAssociable);

        if (mImageButtonSecondary != null) {
            if (assetAssociable != null) {
                mImageButtonSecondary.setText(assetAssociable.getAssetAssociationButtonText());
                mImageButtonSecondary.setVisibility(VISIBLE);
                mImageButtonSecondary.setOnClickListener(view -> {
                    closeMenu();
                    mViewActions.onButtonSecondaryClick(assetAssociable);
                });
            } else {
                mImageButtonSecondary.setText(null);
                mImageButtonSecondary.setVisibility(GONE);
            }
        }
    }

    /**
     * Empty or null text hides the button; otherwise the click reports null as the asset.
     */
    public void updateButtonSecondary(@Nullable String secondaryText) {
        Debug.v("buttonText: %s", secondaryText);

        if (mImageButtonSecondary != null) {
            if (TextUtils.isEmpty(secondaryText)) {
                mImageButtonSecondary.setText(null);
                mImageButtonSecondary.setVisibility(GONE);
            } else {
                mImageButtonSecondary.setText(secondaryText);
                mImageButtonSecondary.setVisibility(VISIBLE);
                mImageButtonSecondary.setOnClickListener(view -> {
                    closeMenu();
                    mViewActions.onButtonSecondaryClick(null);
                });
            }
        }
    }

    /**
     * Inner so it can reach the outer overlay, context and tray. Each animation field is non-null
     * from when that animation starts until the opposite one starts, so once hidden, further
     * downward scrolls do nothing until an upward scroll shows the layout.
     */
    public class ScrollBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
        private Animation mShowAnimation;
        private Animation mHideAnimation;

        ScrollBehavior() {
            Debug.v();
        }

        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                           @NonNull V child, @NonNull View directTargetChild,
                                           @NonNull View target, int axes, int type) {
            Debug.v("onStartNestedScroll");
            // Accepts vertical-only nested scrolls; anything else goes to the base behavior.
            return (axes == ViewCompat.SCROLL_AXIS_VERTICAL)
                    || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
        }

        @Override
        public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
                                       @NonNull V child,
                                       @NonNull View target, int type) {
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
            Debug.v("onStopNestedScroll");
        }

        @Override
        public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
                                   @NonNull View target, int dxConsumed, int dyConsumed,
                                   int dxUnconsumed, int dyUnconsumed, int type,
                                   @NonNull int[] consumed) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed,
                    dxUnconsumed, dyUnconsumed, type, consumed);
            Debug.v();

            // Movements of 1 pixel or less are ignored: dy 5 hides, dy -5 shows, dy 1 does
            // nothing.
            if ((dyConsumed > 1 || dyUnconsumed > 1) && mHideAnimation == null) {
                // User scrolled down and the FAB is currently visible -> hide the FAB
                hideLayout(child);
            } else if ((dyConsumed < -1 || dyUnconsumed < -1) && mShowAnimation == null) {
                // User scrolled up and the FAB is currently not visible -> show the FAB
                showLayout(child);
            }
        }

        /**
         * Closes the overlay at once, cancels any show in progress, and fades the layout out. When
         * it ends the layout becomes INVISIBLE, keeping its space, and the tray closes.
         */
        private void hideLayout(@NonNull final V child) {
            Debug.v();

            if (mOverlay != null) {
                mOverlay.setVisibility(GONE);
            }

            // Cancel any show animation currently in progress.
            if (mShowAnimation != null) {
                mShowAnimation.cancel();
                mShowAnimation = null;
            }

            mHideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.view_animate_translate_alpha_out);
            mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hide the view.
                    child.setVisibility(INVISIBLE);

                    // Close asset tray.
                    closeAssetTray();
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
            child.startAnimation(mHideAnimation);
        }

        /**
         * Cancels any hide in progress, animates the layout back, sets it visible when the
         * animation ends, and resets the FAB icon in case the menu was open when it hid.
         */
        private void showLayout(@NonNull final V child) {
            // Cancel any hide animations currently in progress.
            if (mHideAnimation != null) {
                mHideAnimation.cancel();
                mHideAnimation = null;
            }

            // Show the main layout menu view.
            mShowAnimation = AnimationUtils.loadAnimation(mContext, R.anim.view_animate_translate_alpha_in);
            mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    child.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) { }
            });
            child.startAnimation(mShowAnimation);

            // Always make sure the FAB is set to the OPEN icon resource.
            setupFabAsOpenMenu();
        }
    }

    /**
     * Values for setupMenu: a plain FAB, a FAB that opens the overlay list, or a bottom navigation
     * bar.
     */
    @IntDef({MenuType.FAB, MenuType.FAB_MENU, MenuType.NAVIGATION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MenuType {
        int FAB = 1;
        int FAB_MENU = 2;
        int NAVIGATION = 3;
    }

    /**
     * Strings stored as the tray layout's tag to mark it opened or closed.
     */
    @StringDef({AssetTrayState.ASSET_TRAY_CLOSED, AssetTrayState.ASSET_TRAY_OPENED})
    @Retention(RetentionPolicy.SOURCE)
    @interface AssetTrayState {
        String ASSET_TRAY_CLOSED = "closed";
        String ASSET_TRAY_OPENED = "opened";
    }

    /**
     * Callbacks the hosting screen supplies to setupMenu for selections, button clicks and
     * analytics.
     */
    public interface ViewActions {

        void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset);

        void onButtonPrimaryClick();

        void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable);

        void onButtonAssetTrayClick();

        void sendMenuAnalytics(@StringRes int eventResId);
    }

    /**
     * Shared by the FAB and the bar's overflow button. A plain FAB runs the primary action;
     * otherwise the overlay is toggled, with nothing happening if no overlay exists, and an
     * analytics event is sent on each open.
     */
    private final OnClickListener mMnuClickListener = view -> {

        Debug.v();

        if (mMenuType == MenuType.FAB) {
            mViewActions.onButtonPrimaryClick();
        } else {
            if (mOverlay != null) {
                if (mOverlay.getVisibility() == VISIBLE) {
                    closeMenu();
                } else {
                    openMenu();
                    Analytics.getInstance().trackEvent(R.string.event_viewed_floating_action_screen);
                }
            }
        }
    };

    /**
     * Any tag other than "opened", including null before the first update, counts as closed, so
     * the first tap opens the tray.
     */
    private void toggleAssetTray() {
        Debug.v();

        Object tag = mAssetTrayLayout.getTag();
        if (AssetTrayState.ASSET_TRAY_OPENED.equals(tag)) {
            closeAssetTray();
        } else {
            openAssetTray();
        }
    }

    /**
     * Sets the button icon and the layout tag together so the icon and toggleAssetTray agree; both
     * tray views must be non-null.
     */
    private void updateAssetTrayButton(boolean opened) {
        Debug.v("opened: %b", opened);

        int drawableResourceId = opened
                ? R.drawable.ic_asset_tray_close
                : R.drawable.ic_asset_tray_open;
        mImageButtonAssetTray.setImageDrawable(ContextCompat.getDrawable(mContext, drawableResourceId));
        mAssetTrayLayout.setTag(opened
                ? AssetTrayState.ASSET_TRAY_OPENED
                : AssetTrayState.ASSET_TRAY_CLOSED);
    }
}
