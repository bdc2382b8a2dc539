/*
 * Draws overlays on top of its own children: onboarding tooltips, with an optional pulse marker
 * pointing at a tagged child view, and an upgrade floating action button. Both live in one
 * full-size holder that sits above everything else. showUserOnboardingTip clears old views and
 * creates a TargetViewObserver. On every global layout pass, the observer calls renderView once
 * the tagged view has a nonzero screen position. renderView asks checkUiState whether the size or
 * the target centre changed, and redraws only then. Touching the holder, closing the tooltip or
 * pressing its action button runs cleanUp, which removes views, detaches the layout listener and
 * calls onDismiss.
 */
package com.qualadex.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.TieredSubscriptionActivity;
import com.qualadex.android.activity.TiersUpgradeActivity;
import com.qualadex.android.activity.UpgradeActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PvarConfigUpgradeFab;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Plain FrameLayout whose extra behaviour all goes through mLayoutHolder, added as a child during
 * construction.
 */
public class CustomBaseLayout extends FrameLayout {

	/**
	 * Tag that marks the upgrade FAB inside mLayoutHolder, so checkUpgradeFAB can find it and adds
	 * at most one.
	 */
	final String FAB_TAG = "TAG_FAB_UPGRADE";

	/**
	 * Bit flags that checkUiState ORs together; each is a distinct power of two. NO_CHANGE is set
	 * in both branches, so renderView tests only the other two bits.
	 */
	@Retention(RetentionPolicy.SOURCE)
	private @interface UiState {
		int NO_CHANGE = 1;
		int ORIENTATION_CHANGE = 2;
		int LAYOUT_CHANGE = 4;
	}

	/**
	 * Full-size overlay that receives the tooltip, pulse and FAB views, kept above the layout's
	 * other children.
	 */
	private FrameLayout mLayoutHolder;

	/**
	 * Holder size from the last checkUiState call; 0 means no measurement yet, which suppresses
	 * the orientation flag on the first call.
	 */
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;
	/**
	 * Cached target centre. It starts at -1, so a first call that computes 0,0 (no target) still
	 * reports a layout change and renders.
	 */
	private float mTargetX = -1f;
	private float mTargetY = -1f;

	/**
	 * Each constructor ends in init, so the overlay holder exists however the view is created.
	 */
	public CustomBaseLayout(@NonNull Context context) {
		super(context);
		Debug.v();

		init(context);
	}

	public CustomBaseLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		Debug.v();

		init(context);
	}

	public CustomBaseLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Debug.v();

		init(context);
	}

	/**
	 * Measures this view and the centre of the tagged view, compares both with the cached values,
	 * then overwrites the cache. Example: target on screen at (100, 300), size 200x100, status bar
	 * offset 63 gives targetX = 100 - 0 + 100 = 200 and targetY = 300 - 63 + 50 = 287.
	 */
	@UiState
	private int checkUiState(@NonNull Context context, @Nullable Object targetTag) {
		Debug.v();

		// These are this layout's own width and height, not the display's.
		int screenWidth = getWidth();
		int screenHeight = getHeight();

		Debug.v("screenWidth w: %s, screenHeight: %s", screenWidth, screenHeight);

		float targetX = 0;
		float targetY = 0;

		// With no tag, or a tag not found, the centre stays 0,0, which renderView reads as "no
		// anchor".
		if (targetTag != null) {
			View view = findViewWithTag(targetTag);
			Debug.v("view: %s", view);

			if (view != null) {
				// In case the CustomBaseLayout view starts below the status bar, we need to compensate for offset.
				Rect rect = new Rect();
				// Cast requires the context to be an Activity, otherwise it throws
				// ClassCastException.
				Window window = ((Activity) context).getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rect);
				int topOffset = rect.top;

				int leftOffset = rect.left;

				Debug.v("topOffset: %s, leftOffset: %s", topOffset, leftOffset);

				int[] location = new int[2];
				view.getLocationOnScreen(location);

				// Converts the screen position to coordinates within the visible frame and moves
				// to the view's centre.
				targetX = location[0] - leftOffset + view.getWidth()/2f;
				targetY = location[1] - topOffset + view.getHeight()/2f;
			}
		}

		Debug.v("targetX: %s, targetY: %s", targetX, targetY);

		int uiState = 0;

		// Check orientation change
		if (mScreenWidth != 0 && mScreenHeight != 0 && (mScreenWidth != screenWidth || mScreenHeight != screenHeight)) {
			// Only valid if previously set and screen diff does not match previous
			uiState |= UiState.NO_CHANGE | UiState.ORIENTATION_CHANGE;
		} else {
			// No change if previously set and same screen size
			uiState |= UiState.NO_CHANGE;
		}

		// Check layout change
		if (mTargetX != targetX || mTargetY != targetY) {
			uiState |= UiState.LAYOUT_CHANGE;
		}

		// Set the global values
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
		mTargetX = targetX;
		mTargetY = targetY;

		Debug.v("uiState: %d", uiState);

		return uiState;
	}

	/**
	 * Each flag selects one teardown step, so callers can re-render without ending the tour or
	 * dismiss fully. mTargetViewObserver is cleared only in the notify branch, and only when it
	 * has a tour interface.
	 */
	private void cleanUp(boolean removeTooltip, boolean removeTarget, boolean removeTargetObserver, boolean notifyTourListeners) {
		Debug.v("tooltip: %b, target: %b, listener: %b, userClosed: %b", removeTooltip, removeTarget, removeTargetObserver, notifyTourListeners);

		if (removeTargetObserver && mTargetViewObserver != null) {
			Debug.v("Removing layout listener");
			// Detaches the listener from the layout recorded in the observer, which stops further
			// renderView calls.
			mTargetViewObserver.mCustomBaseLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mTargetViewObserver.mLayoutListener);
		}

		if (removeTarget && mLayoutHolder != null) {
			// findViewById returns one match, so each call removes at most one pulse view and one
			// tooltip.
			View targetView = mLayoutHolder.findViewById(R.id.pulse);
			Debug.v("Removing target view: %s", targetView);
			if (targetView != null) {
				mLayoutHolder.removeView(targetView);
			}
		}

		if (removeTooltip && mLayoutHolder != null) {
			View tooltipView = mLayoutHolder.findViewById(R.id.tooltip);
			Debug.v("Removing tooltip view: %s", tooltipView);
			if (tooltipView != null) {
				mLayoutHolder.removeView(tooltipView);
			}
		}

		// onDismiss fires only when notifyTourListeners is true, which holds for user dismissals
		// but not for re-renders or new tips.
		if (notifyTourListeners && mTargetViewObserver != null && mTargetViewObserver.mTourInterface != null) {
			Debug.v("Notifying listeners");
			mTargetViewObserver.mTourInterface.onDismiss();
			mTargetViewObserver = null;
		}
	}

	@SuppressLint({"ClickableViewAccessibility"})
	private void init(@NonNull Context context) {
		Debug.v();

		mLayoutHolder = new FrameLayout(context);
		// Ensure the layout holder is always the last and top view
		mLayoutHolder.setZ(Float.MAX_VALUE);
		addView(mLayoutHolder, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		// A touch that reaches the holder, meaning one outside the tooltip's own clickable views,
		// dismisses everything. It then defers to this layout's FrameLayout touch handling for the
		// return value.
		mLayoutHolder.setOnTouchListener((view, motionEvent) -> {
			Debug.v("Touch outside the tooltip");
			cleanUp(true, true, true, true);
			return super.onTouchEvent(motionEvent);
		});
	}

	/**
	 * Holds every argument of one onboarding step. It re-runs check on each global layout pass
	 * until cleanUp detaches mLayoutListener, so the tooltip follows the target when it moves or
	 * the size changes.
	 */
	private static class TargetViewObserver {
		CustomBaseLayout mCustomBaseLayout;
		Context mContext;
		TourHelper.TourInterface mTourInterface;
		TourHelper.TourConfig mTourConfig;
		String mTitle;
		String mText;
		Object mTag;
		boolean mDisableTarget;
		NavigationItemAsset mAction;
		String mTour;
		int mUserId;
		int mSequenceNumber;
		Object[] mParams;
		ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

		/**
		 * Registers the layout listener first, then checks once right away, so a target that is
		 * already laid out renders without waiting for another pass.
		 */
		TargetViewObserver(@NonNull CustomBaseLayout customBaseLayout, @NonNull Context context, @Nullable TourHelper.TourInterface tourInterface, @NonNull TourHelper.TourConfig tourConfig, @Nullable String title, @Nullable String text, @Nullable Object tag, boolean disableTarget, @Nullable NavigationItemAsset action, @NonNull String tour, int userId, int sequenceNumber, @Nullable Object... params) {
			Debug.v("title: %s, text: %s, tag: %s", title, text, tag);

			mCustomBaseLayout = customBaseLayout;
			mContext = context;
			mTourInterface = tourInterface;
			mTourConfig = tourConfig;
			mTitle = title;
			mText = text;
			mTag = tag;
			mDisableTarget = disableTarget;
			mAction = action;
			mTour = tour;
			mUserId = userId;
			mSequenceNumber =  sequenceNumber;
			mParams = params;

			mLayoutListener = () -> {
				Debug.v();
				check();
			};

			mCustomBaseLayout.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);

			check();
		}

		/**
		 * Rendering may repeat on many layout passes; renderView itself skips the work when
		 * nothing moved.
		 */
		private void check() {
			Debug.v();
			if (isTargetReady(mCustomBaseLayout, mTag)) {
				mCustomBaseLayout.renderView(mContext, mTourConfig, mTitle, mText, mTag, mDisableTarget, mAction, mTour, mUserId, mSequenceNumber, mParams);
			}
		}

		/**
		 * A null tag is ready at once, giving a centred tooltip. A found view is ready once either
		 * screen coordinate is positive, so a view still at (0, 0) counts as not yet placed.
		 */
		private boolean isTargetReady(CustomBaseLayout customBaseLayout, @Nullable Object targetTag) {
			Debug.v("tag: %s", targetTag);
			boolean ready = true;
			if (targetTag != null) {
				View view = customBaseLayout.findViewWithTag(targetTag);
				Debug.v("view: %s", view);
				if (view != null) {
					int[] location = new int[2];
					view.getLocationOnScreen(location);

					ready = location[0] > 0 || location[1] > 0;
				} else {
					// View not inflated yet
					ready = false;
				}
			}

			Debug.v("ready: %b", ready);

			return ready;
		}
	}

	/**
	 * Observer for the step now shown, created in showUserOnboardingTip and read by cleanUp to
	 * detach and notify.
	 */
	private TargetViewObserver mTargetViewObserver;

	/**
	 * Builds the tooltip, and when anchored the pulse, in mLayoutHolder from the values
	 * checkUiState just cached. It then records the step with TourHelper.
	 */
	private void renderView(@NonNull Context context, @NonNull TourHelper.TourConfig configType, @Nullable String title, @Nullable String text, @Nullable Object targetTag, boolean disableTarget, @Nullable NavigationItemAsset actionAsset, @NonNull String tour, int userId, int sequenceNumber, @Nullable Object... params) {
		Debug.v("title: %s, text: %s, tag: %s, tour: %s, userId: %d, sequenceNumber: %d", title, text, targetTag, tour, userId, sequenceNumber);

		int uiState = checkUiState(context, targetTag);

		// Figure out the state we are in
		boolean uiOrientationChange = (uiState & UiState.ORIENTATION_CHANGE) == UiState.ORIENTATION_CHANGE;
		boolean uiLayoutChange = (uiState & UiState.LAYOUT_CHANGE) == UiState.LAYOUT_CHANGE;

		Debug.v("uiOrientationChange: %b, uiLayoutChange: %b", uiOrientationChange, uiLayoutChange);

		// Check if the tooltip view should be updated
		if (!uiOrientationChange && !uiLayoutChange) {
			Debug.v("No change");
			return;
		}

		Debug.v("Rendering new layout");

		// Make sure to remove existing views
		cleanUp(true, true, false, false);

		// Calculate all necessary values
		LayoutInflater inflater = LayoutInflater.from(context);
		// True when checkUiState found a target centre; false gives a centred tooltip with no
		// arrow or pulse.
		boolean renderTooltip = (mTargetX != 0 || mTargetY != 0);

		Debug.v("renderTarget: %b", renderTooltip);

		// Setup the new view (tooltip + target)
		View tooltipRoot = inflater.inflate(R.layout.view_tooltip, mLayoutHolder, true);

		// Store the tooltipLayout other parameters
		View tooltipLayout = tooltipRoot.findViewById(R.id.tooltip);

		TextView tooltipTitle = tooltipLayout.findViewById(R.id.tooltip_title);
		// Title and text are read as HTML; empty or null strings hide their TextView instead.
		if (!TextUtils.isEmpty(title)) {
			tooltipTitle.setText(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
		} else {
			tooltipTitle.setVisibility(GONE);
		}

		TextView tooltipText = tooltipLayout.findViewById(R.id.tooltip_text);
		if (!TextUtils.isEmpty(text)) {
			tooltipText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
		} else {
			tooltipText.setVisibility(GONE);
		}

		Button tooltipButton = tooltipLayout.findViewById(R.id.tooltip_button);
		if (actionAsset != null) {
			tooltipButton.setText(Html.fromHtml(actionAsset.getName(), Html.FROM_HTML_MODE_LEGACY));

			if (NavigationDestination.isHome(actionAsset.getNavigationDestination())) {
				Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_home);
				if (icon != null) {
					// mutate keeps the tint from changing other users of the same home drawable.
					icon.mutate();
					icon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.text_primary), PorterDuff.Mode.SRC_ATOP));
				}

				tooltipButton.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
			}

			// The action navigates first, then tears down the whole step, including the listener
			// and the onDismiss notification.
			tooltipButton.setOnClickListener(view -> {
				Debug.v("Clicked on tooltip");
				FragmentFactory.setFragment((Activity) context, actionAsset);
				cleanUp(true, true, true, true);
			});
		} else {
			// Hide the button if no action to perform
			tooltipButton.setVisibility(GONE);
		}

		View tooltipClose = tooltipLayout.findViewById(R.id.close);
		// Close passes removeTarget false, so the pulse view is not removed by this call; the
		// listener is still detached and listeners are notified.
		tooltipClose.setOnClickListener(view -> {
			Debug.v("Clicked on close button");
			cleanUp(true, false, true, true);
		});

		// Make sure the tooltip layout can measure the proper width + height
		tooltipRoot.measure(View.MeasureSpec.makeMeasureSpec(mScreenWidth, View.MeasureSpec.AT_MOST),
				            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int tooltipWidth = tooltipLayout.getMeasuredWidth();
		int tooltipHeight = tooltipLayout.getMeasuredHeight();

		Debug.v("tooltipWidth: %s, tooltipHeight: %s", tooltipWidth, tooltipHeight);

		View tooltipArrowTop = tooltipLayout.findViewById(R.id.tooltip_arrow_top);
		View tooltipArrowBottom = tooltipLayout.findViewById(R.id.tooltip_arrow_bottom);

		// Now displays the tooltiplayout
		if (renderTooltip) {
			Debug.v("Creating tooltip");

			// First calc the X, since the mTargetX/mTargetY can be off-screen
			float tooltipX = mTargetX;
			// Example: minX 32 and width 1080 give maxX 1048, so a targetX of 10 becomes 32 and
			// 1070 becomes 1048, keeping the tooltip on screen.
			int minX = context.getResources().getDimensionPixelSize(R.dimen.user_onboarding_tooltip_min);
			int maxX = mScreenWidth - minX;

			if (tooltipX < minX) {
				tooltipX = minX;
			} else if (tooltipX > maxX) {
				tooltipX = maxX;
			}

			// Calculate the side for the arrow as well
			int arrowX = (int) (tooltipX - mScreenWidth/2);

			// Calculate the Y location
			if (mTargetY < mScreenHeight/2f) {
				// Place tooltiplayout below
				tooltipArrowBottom.setVisibility(GONE);
				tooltipLayout.setY(mTargetY);
				tooltipArrowTop.setX(arrowX);
			} else {
				// Place tooltiplayout above
				tooltipArrowTop.setVisibility(GONE);
				tooltipLayout.setY(mTargetY - tooltipHeight);
				tooltipArrowBottom.setX(arrowX);
			}

			// The pulse is centred on the target: pulse size 96 and targetX 200 give x = 152.
			if (!disableTarget) {
				Debug.v("Creating pulse view");

				float pulseSize = context.getResources().getDimension(R.dimen.user_onboarding_pulse_layout_size);
				View pulseRoot = inflater.inflate(R.layout.pulse_view, mLayoutHolder, true);
				View pulseView = pulseRoot.findViewById(R.id.pulse);
				pulseView.setX(mTargetX - pulseSize/2f);
				pulseView.setY(mTargetY - pulseSize/2f);
			}
		} else {
			tooltipArrowTop.setVisibility(GONE);
			tooltipArrowBottom.setVisibility(GONE);

			// Center the tooltip
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tooltipLayout.getLayoutParams();
			layoutParams.gravity = Gravity.CENTER;
			tooltipLayout.setLayoutParams(layoutParams);
		}

		// Track this event
		TourHelper.trackEvent(context, tour, configType, userId, sequenceNumber, title, text, params);

		// Once the tooltip has been shown, update user's unique key
		TourHelper.updateUniqueKey(context, tour, userId, sequenceNumber);
	}

	/**
	 * Adds, removes or leaves the upgrade FAB in mLayoutHolder based on the fab_upgrade product
	 * variable and the user's upgrade status. Any exception, such as a parse failure, is caught
	 * and logged, and no FAB is added because addView comes last.
	 */
	public void checkUpgradeFAB(@NonNull Context context) {
		Debug.v();

		// Skip any upgrade-related pages
		if (!(context instanceof UpgradeActivity) && !(context instanceof TieredSubscriptionActivity) && !(context instanceof TiersUpgradeActivity)) {
			try {
				String productVar = AssetHelper.loadProductVar(context, context.getString(R.string.fab_upgrade), null);
				// With no product variable, nothing is added or removed, so an existing FAB stays.
				if (productVar != null) {
					// Check if FAB should be displayed
					UserHelper.UpgradeStatus.Status status = UserHelper.getUpgradeStatus(context).status;
					boolean fabAvailable = !UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(status) && !UserHelper.UpgradeStatus.Status.NOT_UPGRADEABLE_APP.equals(status);

					// See if it is already added
					View view = mLayoutHolder.findViewWithTag(FAB_TAG);

					// An existing FAB that is still available is left as is, so a changed
					// configuration does not restyle it.
					if (!fabAvailable && view != null) {
						// Remove existing FAB
						mLayoutHolder.removeView(view);
					} else if (fabAvailable && view == null) {
						// Add new FAB
						PvarConfigUpgradeFab fab = AssetFactory.createAssetFromResponse(PvarConfigUpgradeFab.class, productVar);

						int height;
						int textSize;
						int iconSize;
						int padding;

						if (fab.sizeMini) {
							height = context.getResources().getDimensionPixelSize(R.dimen.fab_upgrade_height_mini);
							textSize = context.getResources().getDimensionPixelSize(R.dimen.fab_upgrade_text_size_mini);
							iconSize = context.getResources().getDimensionPixelSize(R.dimen.fab_upgrade_icon_size_mini);
							padding = context.getResources().getDimensionPixelSize(R.dimen.fab_upgrade_padding_mini);
						} else {
							height = context.getResources().getDimensionPixelSize(R.dimen.fab_upgrade_height);
							textSize = context.getResources().getDimensionPixelSize(R.dimen.fab_upgrade_text_size);
							iconSize = context.getResources().getDimensionPixelSize(R.dimen.fab_upgrade_icon_size);
							padding = context.getResources().getDimensionPixelSize(R.dimen.fab_upgrade_padding);
						}

						// Add the actual fab
						View fabView;

						// Empty text gives a round icon-only button; otherwise an extended pill
						// button shows text and icon.
						if (TextUtils.isEmpty(fab.text)) {
							// Display a circle button
							FloatingActionButton circleFAB = new FloatingActionButton(context);

							circleFAB.setPadding(0, 0, 0, 0);
							circleFAB.setCustomSize(height);
							circleFAB.setMaxImageSize(iconSize);
							circleFAB.setRippleColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));

							fabView = circleFAB;
						} else {
							// Display a pill button
							ExtendedFloatingActionButton pillFAB = new ExtendedFloatingActionButton(context);

							pillFAB.setPadding(padding, 0, padding, 0);
							pillFAB.setIconSize(iconSize);
							pillFAB.setGravity(Gravity.CENTER);
							pillFAB.setRippleColor(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));

							fabView = pillFAB;
						}

						fabView.setTag(FAB_TAG);

						FrameLayout.LayoutParams fabViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						fabViewParams.gravity = Gravity.TOP|Gravity.RIGHT;
						fabViewParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.fab_upgrade_margin_vertical);
						fabViewParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.fab_upgrade_margin_vertical);
						fabViewParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.fab_upgrade_margin_horizontal);
						fabViewParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.fab_upgrade_margin_horizontal);
						fabViewParams.height = height;
						// Determine the gravity to place our fab
						int fabViewGravity = Gravity.TOP|Gravity.RIGHT;
						if (!TextUtils.isEmpty(fab.position)) {
							switch (fab.position) {
								case "topLeft":
									fabViewGravity = Gravity.TOP|Gravity.LEFT;
									break;
								case "topRight":
									fabViewGravity = Gravity.TOP|Gravity.RIGHT;
									break;
								case "bottomLeft":
									fabViewGravity = Gravity.BOTTOM|Gravity.LEFT;
									break;
								case "bottomRight":
									fabViewGravity = Gravity.BOTTOM|Gravity.RIGHT;
									break;
							}
						}
						fabViewParams.gravity = fabViewGravity;
						fabView.setLayoutParams(fabViewParams);

						if (fabView instanceof ExtendedFloatingActionButton) {
							((ExtendedFloatingActionButton) fabView).setText(fab.text);
							((ExtendedFloatingActionButton) fabView).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
							((ExtendedFloatingActionButton) fabView).setTextColor(ContextCompat.getColor(context, R.color.white));
							((ExtendedFloatingActionButton) fabView).setTypeface(((ExtendedFloatingActionButton) fabView).getTypeface(), Typeface.BOLD);
						}

						if (!TextUtils.isEmpty(fab.icon)) {
							// A result of 0 means no drawable matched the name, and the FAB is
							// shown without an icon.
							int resId = Utils.getResourceDrawableFromString(context, fab.icon);
							if (resId != 0) {
								if (fabView instanceof ExtendedFloatingActionButton) {
									((ExtendedFloatingActionButton) fabView).setIcon(ContextCompat.getDrawable(context, resId));
									((ExtendedFloatingActionButton) fabView).setIconTint(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
								} else if (fabView instanceof FloatingActionButton) {
									((FloatingActionButton) fabView).setImageDrawable(ContextCompat.getDrawable(context, resId));
									((FloatingActionButton) fabView).setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
								}
							}
						}

						if (!TextUtils.isEmpty(fab.color)) {
							// Color.parseColor throws IllegalArgumentException on a bad colour
							// string. The catch below absorbs it, and the FAB is never added.
							fabView.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(fab.color)));
						}

						fabView.setOnClickListener(view1 -> {
							Debug.v();
							Bundle extras = new Bundle();
							extras.putInt("key_extra_preferred_po_config_res", R.string.preferred_po_via_buy_now);
							FragmentFactory.showUpgradeScreen(context, null, context.getString(R.string.property_fab_upgrade), null, extras);
							// Track Click on fab upgrade
							Analytics.getInstance().trackEvent(
									R.string.event_tapped_on_fab_upgrade);
						});

						// Display the FAB on top of everything
						mLayoutHolder.addView(fabView);
					}
				}
			} catch (Exception e) {
				Debug.v(e);
			}
		}
	}

	/**
	 * Public entry for a tour step. It fully clears the previous step without calling onDismiss,
	 * then hands the new step to an observer that renders now or on a later layout pass.
	 */
	public void showUserOnboardingTip(@NonNull Context context, @Nullable TourHelper.TourInterface tourInterface, @NonNull TourHelper.TourConfig configType, @Nullable String title, @Nullable String text, @Nullable Object targetTag, boolean disableTarget, @Nullable NavigationItemAsset actionAsset, @NonNull String tour, int userId, int sequenceNumber, @Nullable Object... params) {
		Debug.v("title: %s, text: %s, tag: %s, tour: %s, userId: %d, sequenceNumber: %d", title, text, targetTag, tour, userId, sequenceNumber);

		// Make sure to remove existing views
		cleanUp(true, true, true, false);

		mTargetViewObserver = new TargetViewObserver(this, context, tourInterface, configType, title, text, targetTag, disableTarget, actionAsset, tour, userId, sequenceNumber, params);
	}
}
