/*
 * Builds a dashboard screen from widget assets and shows two optional banners above it. onCreate
 * starts a loader, and onLoadFinished passes its list to createWidgets. createWidgets clears the
 * shared widget holder and adds one child fragment per known widget type; a few types instead fill
 * their own fixed slot or set up the floating search button. Each onResume re-checks the
 * transition banner (first dashboard only) and the catalog banner, which is tied to the
 * dashboard's purchase order and receipt. The views found in onViewCreated and the countdown timer
 * are shared between these paths, and onPause and hiding the banner cancel the timer.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.CatalogHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.TrialCountDownTimer;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.DashboardWidgetLoader;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.transitions.Banner;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Implements the coordinator layout's action callbacks; of these, only the primary button click
 * does anything (it opens search).
 */
public class DashboardWidgetFragment extends BaseFragment implements CustomCoordinatorLayout.ViewActions {

	/**
	 * Loader id matched in onCreateLoader and onLoadFinished; any other id is passed to the
	 * superclass.
	 */
	private static final int LOADER_DASHBOARD = 100;
	/**
	 * Banner container from the layout; it stays null until onViewCreated and can be null if the
	 * layout lacks it.
	 */
	private View mCatalogBannerContainer;
	/**
	 * Set only in the countdown case of the catalog banner, and kept so onPause and hiding the
	 * banner can cancel it.
	 */
	private CountDownTimer mCatalogBannerCountDownTimer;
	/**
	 * Can be null if the layout has no such view, which is why setupSearchWidget checks it.
	 */
	private CustomCoordinatorLayout mCustomCoordinatorLayout;

	/**
	 * Finds the first catalog purchase order that lists this dashboard id, then loads its receipt
	 * and catalog page. If any of these is missing the banner is hidden; otherwise the text is
	 * chosen by receipt state: unrealized, expired, or within the extend window. A shown banner is
	 * made visible by updateCatalogBannerContent. With no catalog asset, the method returns before
	 * changing visibility.
	 */
	private void checkCatalogBannerVisibility(int dashboardId) {
		Debug.v("dashboard_id: %d", dashboardId);

		// Starts true; every branch that shows no content sets it false, so the single check at
		// the end hides the banner and stops any timer.
		boolean displayCatalogBanner = true;
		if (PurchaseOrderHelper.getInstance(mContext).getPurchaseData().catalogAsset == null) {
			return;
		}

		PurchaseOrderAsset finalPurchaseOrderAsset = null;
		// The first order whose dashboard ids contain the id wins, so the list order decides
		// between matches.
		for (PurchaseOrderAsset purchaseOrderAsset : PurchaseOrderHelper.getInstance(mContext).getPurchaseData().catalogPurchaseOrderAssets) {
			final int[] appDashboardIds = purchaseOrderAsset.getAppDashboardIds();
			Debug.v("appDashboardIds: %s", Arrays.toString(appDashboardIds));
			// For example, ids {3, 7} and dashboardId 7 gives a match.
			boolean containsId = ArrayUtils.contains(appDashboardIds, dashboardId);
			Debug.v("containsId: %b", containsId);
			if (containsId) {
				finalPurchaseOrderAsset = purchaseOrderAsset;
				break;
			}
		}
		Debug.v("finalPurchaseOrderAsset: %s", finalPurchaseOrderAsset);

		if (finalPurchaseOrderAsset == null) {
			displayCatalogBanner = false;
		} else {
			PurchaseReceiptAsset purchaseReceiptAsset = AssetHelper.loadPurchaseReceiptCatalog(mContext, finalPurchaseOrderAsset.getId(), false);
			Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);

			if (purchaseReceiptAsset == null) {
				displayCatalogBanner = false;
			} else {
				final CatalogPageAsset catalogPageAsset = AssetHelper.loadCatalogPageAssetByPurchaseOrder(mContext, finalPurchaseOrderAsset.getId());
				Debug.v("catalogPageAsset: %s", catalogPageAsset);

				if (catalogPageAsset == null) {
					displayCatalogBanner = false;
				} else {
					// One timestamp serves the expiry test and both day counts, so they agree with
					// each other.
					final long nowMillis = System.currentTimeMillis();
					final Date now = new Date(nowMillis);
					final Date expirationDate = new Date(purchaseReceiptAsset.getExpiresAt());
					final boolean isExpired = expirationDate.before(now);
					Debug.v("isExpired: %b", isExpired);

					// Unrealized is tested before expiry, so an unrealized receipt asks the user
					// to start access even when its expiry time has passed.
					if (purchaseReceiptAsset.isUnrealized()) {
						Debug.v("Unrealized purchase receipt");

						// Loads the order named by the receipt, which need not be the matched
						// order; its days until expiration fill the prompt.
						PurchaseOrderAsset purchaseOrderAsset = AssetHelper.loadPurchaseOrder(mContext.getContentResolver(), purchaseReceiptAsset.getPurchaseOrderId());
						if (purchaseOrderAsset == null) {
							displayCatalogBanner = false;
						} else {
							updateCatalogBannerContent(catalogPageAsset, purchaseReceiptAsset, mContext.getString(R.string.catalog_want_to_start_your_x_day_access, purchaseOrderAsset.getDaysUntilExpiration()), mContext.getString(R.string.catalog_im_ready));
						}
					} else if (isExpired) {
						if (!TextUtils.isEmpty(finalPurchaseOrderAsset.getExpiredBannerTextTemplate())) {
							// convert truncates, and the increment counts the current day. For
							// example, expiry 30 hours ago gives 1 day, then 2.
							long elapsedMillis = nowMillis - expirationDate.getTime();
							int elapsedDays = (int) TimeUnit.DAYS.convert(elapsedMillis, TimeUnit.MILLISECONDS);
							elapsedDays++;
							Debug.v("days: %s", elapsedDays);

							updateCatalogBannerContent(catalogPageAsset, purchaseReceiptAsset, CatalogHelper.getCatalogSubstitutedString(catalogPageAsset, finalPurchaseOrderAsset.getExpiredBannerTextTemplate(), mContext.getString(R.string.addon_banner_days, elapsedDays)), finalPurchaseOrderAsset.getExpiredBannerActionText());
						} else {
							displayCatalogBanner = false;
						}
					} else if (!TextUtils.isEmpty(finalPurchaseOrderAsset.getExtendBannerTextTemplate())) {
						// Same rounding as above: 36 hours left gives 1 then 2 (static text), and
						// 10 hours left gives 0 then 1 (countdown).
						long remainingMillis = purchaseReceiptAsset.getExpiresAt() - nowMillis;
						int remainingDays = (int) TimeUnit.DAYS.convert(remainingMillis, TimeUnit.MILLISECONDS);
						remainingDays++;
						Debug.v("days: %s", remainingDays);

						// The banner appears only inside the window; with show days 3, remaining 5
						// is hidden and remaining 3 is shown.
						if (remainingDays <= finalPurchaseOrderAsset.getExtendBannerShowDays()) {
							// A value of 1 means under 24 hours remain, which switches to a live
							// hours/minutes/seconds countdown.
							if (remainingDays > 1) {
								Debug.v("static format - x days remaining");

								updateCatalogBannerContent(catalogPageAsset, purchaseReceiptAsset, CatalogHelper.getCatalogSubstitutedString(catalogPageAsset, finalPurchaseOrderAsset.getExtendBannerTextTemplate(), mContext.getString(R.string.addon_banner_days, remainingDays)), finalPurchaseOrderAsset.getExtendBannerActionText());
							} else {
								Debug.v("countdown format - hours, mins, secs format");

								// An effectively final copy for the anonymous class, because
								// finalPurchaseOrderAsset is reassigned in the loop.
								final PurchaseOrderAsset finalFinalPurchaseOrderAsset = finalPurchaseOrderAsset;
								// Counts down the exact remaining millis; each tick rebuilds the
								// banner text and click handler with the current time left.
								mCatalogBannerCountDownTimer = new TrialCountDownTimer(purchaseReceiptAsset.getExpiresAt() - nowMillis) {
									@Override
									public void updateTimerView(@NonNull final TimeHolder timeHolder) {
										updateCatalogBannerContent(catalogPageAsset, purchaseReceiptAsset, CatalogHelper.getCatalogSubstitutedString(catalogPageAsset, finalFinalPurchaseOrderAsset.getExtendBannerTextTemplate(), DashboardWidgetFragment.this.mContext.getString(R.string.addon_banner_timer, timeHolder.hours, timeHolder.minutes, timeHolder.seconds)), finalFinalPurchaseOrderAsset.getExtendBannerActionText());
									}

									@Override
									public void onFinish() {
										Debug.v("AddOn time is up");
										// When time runs out, the check runs again; the receipt
										// now counts as expired, so the expired text is shown or
										// the banner is hidden.
										checkCatalogBannerVisibility(dashboardId);
									}
								};
								mCatalogBannerCountDownTimer.start();
							}
						} else {
							displayCatalogBanner = false;
						}
					} else {
						displayCatalogBanner = false;
					}
				}
			}
		}

		// Hiding goes through displayCatalogBanner so that a running countdown is also cancelled.
		if (!displayCatalogBanner) {
			displayCatalogBanner(false);
		}
	}

	/**
	 * Keeps the transition slot in line with TransitionHelper: adds a transition fragment when one
	 * is wanted and none is present, and removes the present one when none is wanted.
	 * commitAllowingStateLoss lets this run even after state has been saved.
	 */
	private void checkForTransitionBanner() {
		Debug.v();

		final boolean displayTransitionBanner = TransitionHelper.getInstance(mContext).checkForTransitionBanner();
		Debug.v("displayTransitionBanner: %b", displayTransitionBanner);

		final Fragment transitionFragment = mChildFragmentManager.findFragmentById(R.id.dashboard_widget_transition);
		Debug.v("transition fragment: %s", transitionFragment);

		if (displayTransitionBanner) {
			if (transitionFragment == null) {
				Banner banner = TransitionHelper.getInstance(mContext).getTransitionBanner();
				// If a banner is wanted but none is returned, nothing is added.
				if (banner != null) {
					mChildFragmentManager.beginTransaction().add(R.id.dashboard_widget_transition, WidgetTransitionFragment.newInstance(banner), null).commitAllowingStateLoss();
				}
			}
		} else {
			if (transitionFragment != null) {
				mChildFragmentManager.beginTransaction().remove(transitionFragment).commitAllowingStateLoss();
			}
		}
	}

	private void createWidgets(List<DashboardWidgetAsset> dashboardWidgets) {
		Debug.v("dashboardWidgets: %s", dashboardWidgets);

		Fragment fragment = mChildFragmentManager.findFragmentById(R.id.dashboard_widgets_holder);
		// findFragmentById returns one fragment at a time, so they are removed one by one.
		// commitNow is needed so the next lookup sees the removal; an async commit would keep
		// finding the same fragment and never leave the loop.
		while (fragment != null) {
			mChildFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
			fragment = mChildFragmentManager.findFragmentById(R.id.dashboard_widgets_holder);
			Debug.v("existingFragment: %s", fragment);
		}

		for (final DashboardWidgetAsset dashboardWidgetAsset : dashboardWidgets) {
			final String widgetType = dashboardWidgetAsset.getWidgetType();
			Debug.v("widgetType: %s", widgetType);
			// Null types are skipped, and unknown types fall to default, so neither adds anything.
			if (widgetType != null) {
				BaseFragment widgetFragment = null;
				switch (widgetType) {
					case "checklist":
						setupChecklistWidget(dashboardWidgetAsset);
						break;
					case "custom_quiz":
						widgetFragment = WidgetCustomQuizFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
						break;
					case "carousel":
						widgetFragment = WidgetCarouselFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
						break;
					case "today":
						widgetFragment = WidgetActivityTrackerFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
						break;
					case "tiles":
						widgetFragment = WidgetTilesFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
						break;
					case "upgrade":
						widgetFragment = WidgetUpgradeFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
						break;
					case "search":
						setupSearchWidget();
						break;
					// showcase and block both use the deck fragment.
					case "showcase":
					case "block":
						widgetFragment = WidgetDeckFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
						break;
					case "start":
						setupStartWidget(dashboardWidgetAsset);
						break;
					case "catalog":
						widgetFragment = WidgetCatalogFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
						break;
					case "countdown":
						widgetFragment = WidgetCountdownFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
						break;
					case "directory":
						widgetFragment = WidgetDirectoryFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
						break;
					case "question_of_the_day":
						widgetFragment = WidgetQuestionOfTheDayFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
						break;
					case "reference":
						widgetFragment = WidgetReferenceFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
						break;
					case "recommended_queue":
						widgetFragment = WidgetRecommendedQueueFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
						break;
					case "resume":
						widgetFragment = WidgetResumeFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
						break;
					case "social_proof":
						widgetFragment = WidgetSocialProofFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
						break;
					case "media_library":
						widgetFragment = WidgetMediaLibraryFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
						break;
					case "possibility_of_passing":
						widgetFragment = WidgetPossibilityOfPassingFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
						break;
					case "messages_marquee":
						widgetFragment = WidgetMessagesMarqueeFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
						break;
					case "test_prep":
						widgetFragment = WidgetTestPrepFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset);
						break;
					case "todo_list":
						setupTodoListWidget(dashboardWidgetAsset);
						break;
					default:
						break;
				}
				if (widgetFragment != null) {
					// Each add is committed separately, in list order.
					mChildFragmentManager.beginTransaction().add(R.id.dashboard_widgets_holder, widgetFragment, null).commitAllowingStateLoss();
				}
			}
		}
	}

	@Override
	public void onButtonAssetTrayClick() {
		Debug.v();
	}

	/**
	 * This button is the search button set up by setupSearchWidget.
	 */
	@Override
	public void onButtonPrimaryClick() {
		Debug.v();
		Utils.openSearchViaWidget(mContext);
	}

	@Override
	public void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable) {
		Debug.v();
	}

	@Override
	public void onClick(View view) {
		Debug.v();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initLoader reuses a live loader with this id instead of creating a new one; the fragment
		// arguments with the navigation item are passed to it.
		mLoaderManager.initLoader(LOADER_DASHBOARD, getArguments(), this);
	}

	@NonNull
	@Override
	public Loader<?> onCreateLoader(final int id, final Bundle args) {
		Debug.v();

		switch (id) {
			case LOADER_DASHBOARD:
				return new DashboardWidgetLoader(mContext, args);
		}

		// Ids not handled here go to the superclass.
		return super.onCreateLoader(id, args);
	}

	@Override
	@Nullable
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_dashboard_widget, container, false);

		return mView;
	}

	/**
	 * Hiding also cancels the timer, so it stops rewriting a banner that is gone.
	 */
	private void displayCatalogBanner(boolean visible) {
		Debug.v();

		if (visible) {
			mCatalogBannerContainer.setVisibility(View.VISIBLE);
		} else {
			mCatalogBannerContainer.setVisibility(View.GONE);
			if (mCatalogBannerCountDownTimer != null) {
				mCatalogBannerCountDownTimer.cancel();
			}
		}
	}

	@Override
	public void onLoadFinished(@NonNull Loader loader, final Object data) {
		final int id = loader.getId();

		Debug.v(id);

		switch (id) {
			case LOADER_DASHBOARD:
				// Unchecked cast: the dashboard loader has to deliver a List of
				// DashboardWidgetAsset.
				createWidgets((List<DashboardWidgetAsset>) data);
				break;
			default:
				super.onLoadFinished(loader, data);
				break;
		}
	}

	/**
	 * Puts the navigation item into the arguments, which onCreate also hands to the loader.
	 */
	public static DashboardWidgetFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
		Debug.v("navigationItemAsset: %s", navigationItemAsset);

		DashboardWidgetFragment fragment = new DashboardWidgetFragment();
		Bundle args = new Bundle();
		args.putParcelable("key_navigation_item_asset", navigationItemAsset);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
		Debug.v();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops ticks while paused; onResume runs the banner check again, which makes a fresh
		// timer if still needed.
		if (mCatalogBannerCountDownTimer != null) {
			mCatalogBannerCountDownTimer.cancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Debug.v();

		// Re-checked on each resume, so activation or expiry since the last visit shows up.
		reloadBanners();

		HashMap<String, String> properties = new HashMap<>();
		properties.put(getString(R.string.property_nav_item_name), mNavigationItemAsset.getName());
		Analytics.getInstance().trackEvent(R.string.event_viewed_dashboard, properties);
	}

	private void reloadBanners() {
		final Bundle extraBundle = mNavigationItemAsset.getExtraBundle();
		// Bundle.getInt gives 0 for a missing key, so a dashboard without an index counts as the
		// first one.
		int dashboardIndex = extraBundle.getInt("key_dashboard_index");
		Debug.v("dashboardIndex: %d", dashboardIndex);

		if (dashboardIndex == 0) {
			checkForTransitionBanner();
		}

		// The navigation item's resource id is used as the dashboard id when matching purchase
		// orders.
		checkCatalogBannerVisibility(mNavigationItemAsset.getResourceId());
	}

	private void setupChecklistWidget(@NonNull DashboardWidgetAsset dashboardWidgetAsset) {
		Debug.v();

		Fragment fragment = mChildFragmentManager.findFragmentById(R.id.dashboard_widget_todo_list);
		if (fragment == null) {
			mChildFragmentManager.beginTransaction().add(R.id.dashboard_widget_todo_list, WidgetChecklistFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset), null).commitAllowingStateLoss();
		}
	}

	private void setupSearchWidget() {
		Debug.v();

		// If the layout has no coordinator view, the search widget is skipped.
		if (mCustomCoordinatorLayout != null) {
			mCustomCoordinatorLayout.setupMenu(1, null, this);
			mCustomCoordinatorLayout.setFabIcon(R.drawable.icon_search, Utils.getSearchWidgetColor(mContext));
		}
	}

	private void setupStartWidget(@NonNull DashboardWidgetAsset dashboardWidgetAsset) {
		Debug.v();

		Fragment fragment = mChildFragmentManager.findFragmentById(R.id.dashboard_widget_start);
		if (fragment == null) {
			mChildFragmentManager.beginTransaction().add(R.id.dashboard_widget_start, WidgetStartFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset), null).commitAllowingStateLoss();
		}
	}

	private void setupTodoListWidget(@NonNull DashboardWidgetAsset dashboardWidgetAsset) {
		Debug.v();

		Fragment fragment = mChildFragmentManager.findFragmentById(R.id.dashboard_widget_todo_list);
		if (fragment == null) {
			mChildFragmentManager.beginTransaction().add(R.id.dashboard_widget_todo_list, WidgetTodoListFragment.newInstance(mNavigationItemAsset, dashboardWidgetAsset), null).commitAllowingStateLoss();
		}
	}

	@Override
	public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
		// Both lookups run before onResume, which uses them to check the banners.
		mCustomCoordinatorLayout = view.findViewById(R.id.floating_action_menu_view);
		mCatalogBannerContainer = view.findViewById(R.id.catalog_banner);
	}

	@Override
	public void sendMenuAnalytics(int menuIndex) {
		Debug.v();
	}

	@Override
	public void updateView(int dataId) {
		Debug.v();
	}

	/**
	 * Sets the banner text and the underlined action label, installs a click handler bound to
	 * these values, then shows the banner. Does nothing when the container is null. During a
	 * countdown it runs on each tick, so the handler always captures the latest text.
	 */
	private void updateCatalogBannerContent(@NonNull final CatalogPageAsset catalogPageAsset,
			@NonNull final PurchaseReceiptAsset purchaseReceiptAsset,
			@NonNull final CharSequence text,
			@Nullable final String actionText) {
		Debug.v();

		if (mCatalogBannerContainer != null) {
			((TextView) mCatalogBannerContainer.findViewById(R.id.text)).setText(text);

			TextView actionLabelTextView = mCatalogBannerContainer.findViewById(R.id.action_text);
			// OR adds the underline and keeps the label's other paint flags.
			actionLabelTextView.setPaintFlags(actionLabelTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			actionLabelTextView.setText(actionText);

			mCatalogBannerContainer.setOnClickListener(v -> {
				Debug.v();

				HashMap<String, String> properties = new HashMap<>();
				properties.put(getString(R.string.property_source_id), String.valueOf(mNavigationItemAsset.getResourceId()));
				properties.put(getString(R.string.property_source_name), mNavigationItemAsset.getName());
				properties.put(getString(R.string.property_source_type), mNavigationItemAsset.getNavigationDestination());
				// An unrealized receipt opens the activation dialog with a copy of the properties
				// made before the text is added. A TRUE result opens the catalog's dashboard.
				if (purchaseReceiptAsset.isUnrealized()) {
					CatalogHelper.displayActivatePurchaseReceiptDialog(mContext, purchaseReceiptAsset, new HashMap<>(properties), result -> {
						if (Boolean.TRUE.equals(result)) {
							CatalogHelper.openDashboard((Activity) mContext, mNavigationItemAsset.getResourceId());
						}
					});
				} else {
					// The deep link from openCatalogUpgradeScreen is logged as the link
					// destination.
					Uri uri = Utils.createDeeplinkUri(CatalogHelper.openCatalogUpgradeScreen(mContext, catalogPageAsset, 1));
					long timeLeftMillis = purchaseReceiptAsset.getExpiresAt() - System.currentTimeMillis();
					long timeLeftSeconds = 0;
					// Time left is floored at zero, so a banner tapped after expiry logs 0 seconds
					// rather than a negative value.
					if (timeLeftMillis > 0) {
						timeLeftSeconds = TimeUnit.MILLISECONDS.toSeconds(timeLeftMillis);
					}
					properties.put(getString(R.string.property_time_left_on_banner), String.valueOf(timeLeftSeconds));
					properties.put(getString(R.string.property_link_link_destination), uri.toString());
				}
				// Added in both branches, after the dialog's copy was taken, so only the tracked
				// event includes the text.
				properties.put(getString(R.string.property_text), text.toString());
				Analytics.getInstance().trackEvent(R.string.event_selected_banner, properties);
			});

			displayCatalogBanner(true);
		}
	}

}
