package com.qualadex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Callback;
import com.qualadex.android.ChallengeHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.NotificationHelper;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.RequestCode;
import com.qualadex.android.FentetecHelper;
import com.qualadex.android.ShareHelper;
import com.qualadex.android.SplashLoaderResults;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.TourHelper;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.TrialCountDownTimer;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.dialog.DashboardConfigurationDialogFragment;
import com.qualadex.android.dialog.ShareFreeTrialDialog;
import com.qualadex.android.fragment.TabbedFragment;
import com.qualadex.android.fragment.TabbedInnerFragment;
import com.qualadex.android.loader.BottomNavigationLoader;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.WidgetActivityTrackerConfig;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.ui.RateLimitCounter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

// Home screen of the app that contains bottom navigation of destinations, each loaded into a tab.
public class HomeWidgetActivity extends BaseActivity implements NavigationBarView.OnItemSelectedListener, LoaderManager.LoaderCallbacks<LinkedHashMap<Integer, NavigationItemAsset>>, InstallStateUpdatedListener {

    /**
     * Extras key for an item's position in the bottom bar. It is -1 when the item was not added.
     */
    public static final String KEY_DASHBOARD_INDEX = "key_dashboard_index";

    /**
     * Upper bound compared with messagesSinceLastUserPause when deciding whether to show the
     * new-messages icon.
     */
    private static final long MAX_DAYS_NEW_MESSAGES = 7L;

    private boolean bHasNewMessages;
    /**
     * 0 means no preferred dashboard. It is set from a dashboard deeplink and cleared after the
     * first tab selection.
     */
    private int mPreferredDashboardId;
    private ContentObserver mContentObserver;
    private CountDownTimer mTrialCountDownTimer;
    private RateLimitCounter mRateLimitCounter;
    private TextView mTrialMemberCta;
    private TextView mTrialDetails;
    private View mTrialBannerContainer;
    private View mContainer;
    private BottomNavigationView mBottomNavigationView;
    /**
     * Insertion order sets the order of the bottom bar items.
     */
    private LinkedHashMap<Integer, NavigationItemAsset> mBottomNavigationItemsAssets = new LinkedHashMap<>();
    private AppUpdateManager mAppUpdateManager;
    private UserHelper.UpgradeStatus mUpgradeStatus;

    /**
     * Check if we should automatically start the user on the quiz screen (A/B test)
     */
    private void checkAutoStartQuestionsABTest() {
        Debug.v();

        boolean apptimizeAutoStartQuestions = ApptimizeHelper.autoStartQuestions(mContext);
        Debug.v("apptimizeAutoStartQuestions: %b", apptimizeAutoStartQuestions);

        if (apptimizeAutoStartQuestions) {

            // Questions count as available unless rate limiting applies to an upgradeable user who
            // has no credits left.
            boolean hasAvailableQuestions = true;

            if (RateLimitHelper.getInstance(mContext).isRateLimitEnabled()) {
                if (!UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(mUpgradeStatus.status)
                        && !UserHelper.UpgradeStatus.Status.NOT_UPGRADEABLE_APP.equals(mUpgradeStatus.status)) {
                    if (RateLimitHelper.getInstance(mContext).isRateLimitEnabled()) {
                        if (!RateLimitHelper.getInstance(mContext).hasRemainingCredits()) {
                            hasAvailableQuestions = false;
                        }
                    }
                }
            }

            Debug.v("hasAvailableQuestions: %b", hasAvailableQuestions);

            if (hasAvailableQuestions) {
                DashboardWidgetAsset dashboardWidgetAsset = AssetHelper.loadDashboardWidgetAssetByType(mContext, "today");
                Debug.v("dashboardWidgetAsset: %s", dashboardWidgetAsset);

                if (dashboardWidgetAsset != null) {
                    WidgetActivityTrackerConfig config = null;
                    try {
                        // A config that can't be parsed leaves config null, which skips auto-start
                        // without an error.
                        config = (WidgetActivityTrackerConfig) AssetFactory.createAssetFromResponse(WidgetActivityTrackerConfig.class, dashboardWidgetAsset.getConfig());
                    } catch (Exception e) {
                        // Ignore
                    }

                    if (config != null) {
                        int todayQuickStartNavItemId = config.today_quick_start_nav_item_id;

                        // Only positive ids name a navigation item; 0 or less means no quick-start
                        // target.
                        if (todayQuickStartNavItemId > 0) {
                            NavigationItemAsset navigationItemAsset = AssetHelper.loadNavigationItem(mContext, String.valueOf(todayQuickStartNavItemId));
                            Debug.v("navigationItemAsset: %s", navigationItemAsset);

                            if (navigationItemAsset != null) {
                                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Anytime we return to this screen check whether a guest user is using the app.
     * If we have a guest user, show the sign in and sign up links.
     */
    private void checkGuestAccount() {
        Debug.v();
        final View guestUserHolder = findViewById(R.id.guest_account_holder);

        if (UserUtils.isGuestAccount(mContext)) {
            guestUserHolder.setVisibility(View.VISIBLE);

            TextView guestUserSignIn = guestUserHolder.findViewById(R.id.sign_in);
            // OR-ing the flag keeps the paint flags already set and adds the underline.
            guestUserSignIn.setPaintFlags(guestUserSignIn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            guestUserSignIn.setOnClickListener(v -> {
                Debug.v();
                Debug.v("Guest account - sign in");
                NavigationItemAsset navItem = new NavigationItemAsset();
                navItem.setNavigationDestination("user_account");
                // The sign-in and sign-up links differ only in this key_user_action value.
                navItem.getExtraBundle().putInt("key_user_action", 100);
                FragmentFactory.setFragment((Activity) mContext, navItem);
            });

            TextView guestUserSignUp = guestUserHolder.findViewById(R.id.sign_up);
            guestUserSignUp.setPaintFlags(guestUserSignUp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            guestUserSignUp.setOnClickListener(v -> {
                Debug.v("Guest account - sign up");
                NavigationItemAsset navItem = new NavigationItemAsset();
                navItem.setNavigationDestination("user_account");
                navItem.getExtraBundle().putInt("key_user_action", 101);
                FragmentFactory.setFragment((Activity) mContext, navItem);
            });
        } else {
            guestUserHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Check the splash loader results passed in the intent and show the upgrade screen if requested.
     */
    private void checkLoaderResults() {
        Debug.v();

        // Check for results from the loader in the splash activity
        Bundle intentExtraBundle = getIntent().getBundleExtra("key_intent_extra");
        if (intentExtraBundle != null) {
            SplashLoaderResults loaderResults = intentExtraBundle.getParcelable("args_splash_loader_results");
            Debug.v("loaderResults: %s", loaderResults);

            // Runs only on first creation, so the upgrade screen is not shown again when the
            // activity is recreated.
            if (loaderResults != null && loaderResults.showUpgrade) {
                showUpgradeScreen();
            }
        }
    }

    /**
     * Check if we need to show the Notifications dialog. We check:
     * - The general notification channel is disabled
     * - The user is eligible for the dashboard notification modal
     * - The modal cooldown period is finished
     * If we don't have notification access we display a notification modal to the user. When the user
     * accepts the notifications request is started, when they deny no action is completed.
     */
    private void checkNotificationsEnabled() {
        if (!NotificationHelper.isGeneralChannelEnabled(mContext) &&
                NotificationHelper.isEligibleForDashboardNotificationModal(mContext) &&
                NotificationHelper.isNotificationModalCoolDownFinished(mContext)) {
            final HashMap<String, String> analyticsData = new HashMap<>();
            analyticsData.put(getString(R.string.property_source_type), getString(R.string.value_dashboard));
            new CustomDialogFragment.Builder(mContext)
                    .setCancelable(false)
                    .setProductVarTypeId(R.string.modal_config_push_notification_dashboard)
                    .setIcon(R.drawable.ic_notifications_general)
                    .setIconHeight(R.dimen.dialog_ic_notifications_height)
                    .setTitle(R.string.news_you_can_use)
                    .setSubTitle(R.string.turn_on_notifications)
                    .setOnDialogCreatedListener(customDialogFragment -> {
                        analyticsData.put(getString(R.string.property_title_text), customDialogFragment.getTitle());
                        Analytics.getInstance().trackEvent(R.string.event_viewed_premessage_modal, analyticsData);
                    })
                    .setPositiveButton(getString(R.string.yes), true, 0, (dialog, which) -> {
                        NotificationHelper.startNotificationsRequest(HomeWidgetActivity.this, "hlt_notification_channel_general");
                        NotificationHelper.resetNotificationModalCoolDown(mContext);
                        Analytics.getInstance().trackEvent(R.string.event_selected_yes_on_premessage_modal, analyticsData);
                    })
                    .setNeutralButton(R.string.not_right_now, (dialog, which) ->
                            Analytics.getInstance().trackEvent(R.string.event_dismissed_premessage_modal, analyticsData))
                    .create()
                    .show();
            // Only show dialog once
            NotificationHelper.setEligibleForDashboardNotificationModal(mContext, false);
            // Update the cool down state
            NotificationHelper.updateNotificationModalCoolDownState(mContext);
        }
    }

    /**
     * Makes sure that the Rate Limit Counter is showing on the Dashboard if:
     * - Rate limiting is enabled and the user can upgrade.
     * - The new counter design is enabled.
     */
    private void checkRateLimitCounter() {
        Debug.v();
        if (RateLimitHelper.getInstance(mContext).isRateLimitEnabled()
                && ApptimizeHelper.useNewCounterDesign(mContext)
                && !UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(mUpgradeStatus.status)
                && !UserHelper.UpgradeStatus.Status.NOT_UPGRADEABLE_APP.equals(mUpgradeStatus.status)) {

            int currentCredits = RateLimitHelper.getInstance(mContext).getCurrentCredits();
            int totalCredits = RateLimitHelper.getInstance(mContext).getTotalCredits();

            mRateLimitCounter.setVisibility(View.VISIBLE);
            // The counter shows used credits out of the total. For example, 10 total with 3
            // remaining shows 7 of 10.
            mRateLimitCounter.setProgress(totalCredits - currentCredits, totalCredits, null);
        } else {
            mRateLimitCounter.setVisibility(View.GONE);
        }
    }

    /**
     * Check whether the app share dialog should be displayed
     */
    private void checkShareAppMessage() {
        ShareHelper.checkHomeShareMessage(this);
    }

    /**
     * If the user has a paid subscription, A/B test showing the user a share free trial popup,
     * and a second time three days after the first one.
     */
    private void checkShareFreeTrialABTest() {
        Debug.v();

        if (mUpgradeStatus != null) {
            // Applies only to users with no upgrade left, meaning paid users, and needs a receipt
            // on their highest non-trial order.
            if (ApptimizeHelper.enableShareFreeTrial(mContext) &&
                    UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(mUpgradeStatus.status) &&
                    !UserHelper.UpgradeStatus.Status.NOT_UPGRADEABLE_APP.equals(mUpgradeStatus.status)) {

                Debug.v("user is paid check when it was purchased");

                PurchaseOrderAsset purchaseOrderAsset = mUpgradeStatus.highestNonTrialActivePurchaseOrder;
                if (purchaseOrderAsset != null && purchaseOrderAsset.getPurchaseReceipt() != null) {
                    Context context = mContext;
                    int activeUserId = UserHelper.getActiveUser(context);

                    // Time user purchased subscription
                    long timePurchased = purchaseOrderAsset.getPurchaseReceipt().getPurchasedAt();
                    // Time now
                    long timeNow = System.currentTimeMillis();
                    Debug.v("timePurchased: %s, timeNow: %s", timePurchased, timeNow);

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    // The keys include the active user id, so each account on the device keeps its
                    // own reminder times. A stored value of 0 means that reminder has not been
                    // shown.
                    long firstReminder = prefs.getLong(String.format("share_free_trial_reminder_user_%1$s_1", activeUserId), 0);
                    if (firstReminder == 0) {
                        // No reminders ever displayed
                        ShareFreeTrialDialog.display(mFragmentManager);

                        // Store time first reminder shown
                        prefs.edit()
                                .putLong(String.format("share_free_trial_reminder_user_%1$s_1", activeUserId), timeNow)
                                .apply();

                        // Track when first ab share popup is viewed from home screen
                        Analytics.getInstance().trackEvent(R.string.event_viewed_ab_share_popup_1_from_home_screen);
                    } else {
                        // At least one reminder has already been displayed
                        long secondReminder = prefs.getLong(String.format("share_free_trial_reminder_user_%1$s_2", activeUserId), 0);
                        if (secondReminder == 0) {
                            // Check if 3 days have passed since the first reminder
                            if ((firstReminder + TimeUnit.DAYS.toMillis(3)) < timeNow) {
                                ShareFreeTrialDialog.display(mFragmentManager);

                                // Store time second reminder shown
                                prefs.edit()
                                        .putLong(String.format("share_free_trial_reminder_user_%1$s_2", activeUserId), timeNow)
                                        .apply();

                                // Track when second ab share popup is viewed from home screen
                                Analytics.getInstance().trackEvent(R.string.event_viewed_ab_share_popup_2_from_home_screen);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Check if Apptimize has a TodoList designated as a priority (A/B test),
     * if it does, navigate to that screen.
     */
    private void checkTodoListABTest() {
        int priorityTodoListId = ApptimizeHelper.getPriorityTodoListId(this);
        // 0 means no priority list is set.
        if (priorityTodoListId != 0) {
            // Verify that the TodoList asset actually exists
            if (AssetHelper.loadTodoListAsset(this, priorityTodoListId) != null) {
                // This TodoList screen has precedence over all other screens, so navigate to it
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("todo_list");
                navigationItemAsset.setResourceId(priorityTodoListId);
                FragmentFactory.setFragment(this, navigationItemAsset);
            }
        }
    }

    /**
     * Check if the trial banner should be displayed.
     * There are 3 states: Trial Active, Trial Expired, or Trial N/A
     * 1. Trial Active: The trial banner is displayed along with the amount of time that is remaining in the
     * trial. When the timer finishes the user content is refreshed.
     * 2. Trial Expired: The trial banner is displayed with a description that full access has expired, if enabled.
     * 3. Trial N/A: The trial banner is not displayed.
     */
    private void checkTrialBannerStatus() {
        Debug.v();
        UserHelper.UpgradeStatus.Status upgradeStatus = mUpgradeStatus.status;

        // Called on every onResume and on every user content refresh. A new countdown is started
        // from the receipt expiry each time, and onPause cancels the current one.
        if (upgradeStatus == UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE) {
            // Display the trial banner inside of a countdown timer
            Debug.v("Trial Active");
            mTrialCountDownTimer = new TrialCountDownTimer(
                    mUpgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt() - System.currentTimeMillis()) {
                @Override
                public void onFinish() {
                    Debug.v("Trial Time's Up");
                    // Refresh the screen which will reset the trial banner, if needed
                    refreshUserContent(HomeWidgetActivity.this);
                }

                @Override
                public void updateTimerView(@NonNull TimeHolder timeHolder) {
                    Debug.v("Trial Time Remaining: %s", timeHolder.toString());

                    long hours = timeHolder.hours;
                    if (hours >= 24) {
                        // Rounds up to whole days. For example, 50 hours left gives 50 / 24 + 1 =
                        // 3 days, and exactly 24 hours gives 2 days.
                        long daysRemaining = hours / 24 + 1;
                        getTrialDetails().setText(getString(R.string.x_remain_of_full_free_access, getString(R.string.x_days, daysRemaining)));
                    } else {
                        String hourMinuteSecond = getString(R.string.x_hr_y_min_z_sec, hours, timeHolder.minutes, timeHolder.seconds);
                        getTrialDetails().setText(getString(R.string.x_remain_of_full_free_access, hourMinuteSecond));
                    }
                }
            }.start();

            mTrialMemberCta.setTextColor(ContextCompat.getColor(mContext, R.color.accent_three));
            mTrialBannerContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.nav_item_5));
            mTrialBannerContainer.setVisibility(View.VISIBLE);
        } else if (upgradeStatus == UserHelper.UpgradeStatus.Status.TRIAL_EXPIRED ||
                (upgradeStatus == UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE && mUpgradeStatus.latestTrialExpiredPurchaseOrder != null)) {
            // Trial has expired and the user can upgrade
            Debug.v("Trial Expired and user can upgrade");

            boolean showExpiredTrialBanner = AssetHelper.loadProductVar(mContext, getString(R.string.show_expired_trial_banner), false);
            Debug.v("showExpiredTrialBanner: %b", showExpiredTrialBanner);

            if (showExpiredTrialBanner) {
                mTrialDetails.setText(getString(R.string.your_full_access_has_expired));
                mTrialMemberCta.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                mTrialBannerContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.accent_two));
                mTrialBannerContainer.setVisibility(View.VISIBLE);
            } else {
                mTrialBannerContainer.setVisibility(View.GONE);
            }
        } else {
            // Hide the trial banner - trial is not available
            Debug.v("Trial Not Available");
            mTrialBannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Tag each bottom navigation item view with the navigation destination of its menu item.
     */
    private void createMenuTags() {
        Debug.v();

        // Before updating the menu tags we need to make sure we have bottom navigation items and views
        View bottomTabsParentView = mBottomNavigationView.getChildAt(0);

        if (bottomTabsParentView instanceof BottomNavigationMenuView) {
            // Loop through the menu items and assign the destination tag to the item view
            BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) bottomTabsParentView;

            Menu menu = mBottomNavigationView.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);

                NavigationItemAsset navigationItemAsset = mBottomNavigationItemsAssets.get(menuItem.getItemId());
                if (navigationItemAsset != null) {
                    View bottomNavigationItemView = bottomNavigationMenuView.getChildAt(i);
                    if (bottomNavigationItemView != null) {
                        // The tag is the destination string, so an item view can be found by
                        // destination rather than by position.
                        bottomNavigationItemView.setTag(navigationItemAsset.getNavigationDestination());
                    }
                }
            }
        }
    }

    /**
     * Helper method to determine top level navigation icon based on the current selection status.
     */
    private int getMenuIconResourceId(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, boolean setSelected) {
        int menuResId;
        if (setSelected) {
            menuResId = navigationItemAsset.getActiveNavigationIconId();
        } else {
            menuResId = navigationItemAsset.getNavigationIconId();
        }

        if (menuResId != 0) {
            // Look up the drawable resource ID by its name
            menuResId = Utils.getResourceDrawableFromString(context, "nav_icon_" + menuResId);

            // If the resource ID was not found for the unselected state, use the default icon
            if (menuResId == 0 && !setSelected) {
                menuResId = R.drawable.icon_btn_default;
            }
        }

        return menuResId;
    }

    /**
     * Load new Fentetec messages
     */
    private void reloadMessages() {
        Debug.v();
        FentetecHelper.loadSupportedMessages(mContext, false, (messageAsset, newMessage, messagesSinceLastUserPause) -> {
            Debug.v();

            // Both conditions must hold: a new message and a count below MAX_DAYS_NEW_MESSAGES.
            // The flag only takes effect when the menu is rebuilt.
            bHasNewMessages = newMessage && messagesSinceLastUserPause < MAX_DAYS_NEW_MESSAGES;
            Debug.v("bHasNewMessages: %b", bHasNewMessages);

            // Rebuilds the options menu so that onCreateOptionsMenu swaps in the new-messages
            // icon.
            invalidateOptionsMenu();

            // Check for important messages
            FentetecHelper.checkImportantMessages(mContext, messageAsset);
        });
    }

    /**
     * Refresh the navigation (bottom tabs).
     */
    private void reloadNavigation() {
        Debug.v();

        if (mLoaderManager != null) {
            // The bottom navigation loader uses id 0, as set by initLoader in onCreate. Before
            // that it doesn't exist and nothing is reloaded. Results arrive in onLoadFinished.
            Loader<Object> bottomNavigationLoader = mLoaderManager.getLoader(0);
            if (bottomNavigationLoader != null) {
                bottomNavigationLoader.forceLoad();
            }
        }
    }

    /**
     * Request app update from Play Store
     */
    private void requestAppUpdate(@NonNull AppUpdateInfo appUpdateInfo, @AppUpdateType int appUpdateType) {
        Debug.v("Requesting app update type code: %s", appUpdateType);

        try {
            mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, appUpdateType,
                    // The current activity making the update request.
                    HomeWidgetActivity.this,
                    // Include a request code to later monitor this update request.
                    RequestCode.REQUEST_APP_UPDATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show a snackbar prompting the user to restart the app for the update flows
     * that require an install prompt
     */
    private void requestInstallUpdate() {
        Debug.v("Request install update");

        Context context = mContext;
        if (context != null) {
            if (mAppUpdateManager != null) {
                // Stays up until the user acts. completeUpdate installs the downloaded update and
                // restarts the app.
                Snackbar snackbar = Snackbar.make(mCoordinatorLayout, context.getString(R.string.an_update_has_just_been_downloaded_restart_now), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(mContext.getString(R.string.yes), view -> mAppUpdateManager.completeUpdate());
                snackbar.show();
            }
        }
    }

    /**
     * Select the passed in tab.
     *
     * @param force Force tab selection.
     * @return true if tab was selected; otherwise false.
     */
    private boolean selectTabIndex(int selectIndex, boolean force) {
        Debug.v("selectIndex: %b", selectIndex);

        boolean itemSelected = false;
        int selectedItemId = mBottomNavigationView.getSelectedItemId();

        Debug.v("selectedItemId: %d", selectedItemId);

        if (mBottomNavigationItemsAssets.size() > 0) {
            for (Map.Entry<Integer, NavigationItemAsset> entry : mBottomNavigationItemsAssets.entrySet()) {
                int itemId = entry.getKey();
                NavigationItemAsset navigationItemAsset = entry.getValue();

                int dashboardIndex = navigationItemAsset.getExtraBundle().getInt(KEY_DASHBOARD_INDEX, -1);
                // A match that is already selected returns false unless forced. onBackPressed
                // depends on that false to decide that the first tab was already showing and the
                // activity may close. If no item carries this index, for example when the map is
                // empty, the result is also false.
                if (dashboardIndex == selectIndex) {
                    // If forced or item not already selected proceed
                    if (selectedItemId != itemId || force) {
                        // setSelectedItemId behaves like a tap and calls onNavigationItemSelected
                        // before it returns. That callback still reads mPreferredDashboardId to
                        // build the dashboard group fragment, so the reset below has to come after
                        // this call.
                        mBottomNavigationView.setSelectedItemId(itemId);

                        // Once we select a tab manually (via setting the index) reset the preferred dashboard ID since
                        // we're overriding it anyway, setting it back to the default state
                        mPreferredDashboardId = 0;

                        itemSelected = true;
                    }
                    break;
                }
            }
        }

        Debug.v("itemSelected: %b", itemSelected);
        return itemSelected;
    }

    /**
     * Send analytics for selecting a navigation item
     */
    private void sendAnalytics(@NonNull NavigationItemAsset navigationItemAsset) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_nav_item_id), String.valueOf(navigationItemAsset.getId()));
        properties.put(mContext.getString(R.string.property_nav_item_name), navigationItemAsset.getName());
        properties.put(mContext.getString(R.string.property_nav_group_id), String.valueOf(navigationItemAsset.getNavigationGroupId()));
        properties.put(mContext.getString(R.string.property_nav_group_name), navigationItemAsset.getExtraBundle().getString("key_navigation_group_name"));
        Analytics.getInstance().trackEvent(R.string.event_selected_nav_item, properties);
    }

    /**
     * Send Analytics for trial banner
     */
    private void sendTrialBannerAnalytics() {
        HashMap<String, String> analyticsData = new HashMap<>();

        String destination = null;
        String resourceId = null;
        int selectedItemId = mBottomNavigationView.getSelectedItemId();
        if (selectedItemId != 0) {
            NavigationItemAsset navigationItemAsset = mBottomNavigationItemsAssets.get(selectedItemId);
            if (navigationItemAsset != null) {
                destination = navigationItemAsset.getNavigationDestination();
                if (navigationItemAsset.getResourceId() != 0) {
                    resourceId = String.valueOf(navigationItemAsset.getResourceId());
                }
            }
        }
        // Null values are stored when no tab is selected or the item has no resource id.
        analyticsData.put(getString(R.string.property_destination), destination);
        analyticsData.put(getString(R.string.property_resource_id), resourceId);

        long timeLeftInTrial = 0;
        // Stays 0 when there is no active trial. The value is negative if the trial has already
        // passed its expiry.
        if (mUpgradeStatus.highestTrialActivePurchaseOrder != null) {
            timeLeftInTrial = mUpgradeStatus.highestTrialActivePurchaseOrder.getPurchaseReceipt().getExpiresAt() - System.currentTimeMillis();
        }
        analyticsData.put(getString(R.string.property_time_left_in_trial), String.valueOf(timeLeftInTrial));

        Analytics.getInstance().trackEvent(R.string.event_selected_trial_banner, analyticsData);
    }

    /**
     * Set the navigation icon of the menu item based on the current selection status. If no selected icon
     * is found, the unselected icon is used.
     */
    private void setMenuIcon(@NonNull Context context, @NonNull MenuItem menuItem, @NonNull NavigationItemAsset navigationItemAsset, boolean setSelected) {
        int menuResId = getMenuIconResourceId(context, navigationItemAsset, setSelected);

        // If we didn't find the correct resource ID, default to the unselected icon
        if (menuResId == 0) {
            menuResId = getMenuIconResourceId(context, navigationItemAsset, false);
        }

        menuItem.setIcon(menuResId);
    }

    /**
     * Setup bottom navigation item [optionally selected]. The provided menuItem should correspond with the
     * navigationItemAsset parameter, and if this navigation item is the current selected navigation item
     * all of the other menu items will be reset back to their base unselected state.
     */
    private void setupBottomNavigationMenuItem(@NonNull Context context, @NonNull MenuItem menuItem, @NonNull NavigationItemAsset navigationItemAsset, boolean selected) {
        Debug.v("menuItem: %s, selected: %b", menuItem, selected);

        // If we selected this menu item we should reset all other [unselected] menu items (in case a diff menu item was previously selected)
        if (selected) {
            Menu menu = mBottomNavigationView.getMenu();
            int menuSize = menu.size();

            for (int i = 0; i < menuSize; i++) {
                MenuItem menuItemIterator = menu.getItem(i);
                NavigationItemAsset navigationItemAssetIterator = mBottomNavigationItemsAssets.get(menuItemIterator.getItemId());
                if (navigationItemAssetIterator != null) {
                    setMenuIcon(context, menuItemIterator, navigationItemAssetIterator, false);
                }
            }
        }

        // Set the menu icon/active icon
        setMenuIcon(context, menuItem, navigationItemAsset, selected);
    }

    /**
     * Show the upgrade screen if available.
     */
    private void showUpgradeScreen() {
        Debug.v();

        Context context = mContext;
        int activeUserId = UserHelper.getActiveUser(context);
        UserAsset activeUserAsset = AssetHelper.loadUser(context, activeUserId);
        // If the active user can't be loaded, nothing is shown and the popup is not marked as
        // viewed.
        if (activeUserAsset != null) {
            BaseAsset preferredPurchaseOrderAsset = SubscriptionHelper.getPreferredPurchaseOrderAsset(mContext, activeUserAsset);
            if (preferredPurchaseOrderAsset != null) {
                NavigationItemAsset navItem = new NavigationItemAsset();
                navItem.setNavigationDestination("purchase_order");
                navItem.setResourceId(preferredPurchaseOrderAsset.getId());
                navItem.getExtraBundle().putString(getString(R.string.property_source_type), getString(R.string.property_upgrade_screen_source_app_launch));
                FragmentFactory.setFragment(this, navItem);
            } else {
                // Fallback
                FragmentFactory.showUpgradeScreen(mContext);
            }

            // Mark the upgrade screen popup as viewed
            UserHelper.setViewedUpgradeScreenPopup(mContext);
        }
    }

    /**
     * Set the base or selected bottom navigation item icons
     */
    private void updateBottomNavigation() {
        Debug.v();

        int selectIndex = 0;
        Menu menu = mBottomNavigationView.getMenu();
        // Cleared first because this runs again on every loader result; without it the items would
        // be added twice.
        menu.clear();

        int menuSize = mBottomNavigationItemsAssets.size();
        int maxMenuSize = mBottomNavigationView.getMaxItemCount();
        Debug.v("menuSize: %d, maxMenuSize: %d", menuSize, maxMenuSize);

        // With a single item the bar is hidden, but that item is still added and selected below,
        // so its content is still shown.
        if (menuSize > 1) {
            mBottomNavigationView.setVisibility(View.VISIBLE);
        } else { // menuSize <= 1
            // If there's only one item in the bottom navigation bar it does not make sense to show it
            mBottomNavigationView.setVisibility(View.GONE);
        }

        // Items beyond getMaxItemCount are left out. For example, 7 assets with a maximum of 5 add
        // only the first 5, at indices 0 to 4. Skipped assets get no index, so selectTabIndex can
        // never reach them.
        if (menuSize > 0 && maxMenuSize > 0) {
            int i = 0;
            for (Map.Entry<Integer, NavigationItemAsset> entry : mBottomNavigationItemsAssets.entrySet()) {
                if (maxMenuSize > 0) {
                    NavigationItemAsset navigationItemAsset = entry.getValue();

                    // Select the index of the preferred dashboard
                    if (Utils.isPreferredDashboard(navigationItemAsset, mPreferredDashboardId)) {
                        Debug.v("isPreferredDashboard index: %d", i);
                        // Defaults to index 0. If several items match the preferred dashboard, the
                        // last match wins.
                        selectIndex = i;
                    }

                    // Store index in extras bundle
                    navigationItemAsset.getExtraBundle().putInt(KEY_DASHBOARD_INDEX, i);

                    // The menu item id is the map key, and the key is how every other method finds
                    // the asset for a menu item.
                    MenuItem menuItem = menu.add(Menu.NONE, entry.getKey(), i, navigationItemAsset.getName());

                    setupBottomNavigationMenuItem(mContext, menuItem, navigationItemAsset, false);

                    maxMenuSize--;
                    i++;
                } else {
                    break;
                }
            }

            // Select the initial index
            selectTabIndex(selectIndex, true);
            // Tag the menu item views with their destinations
            createMenuTags();
        }
    }

    /**
     * Update the local upgrade status of the user.  Needs to reflect changes from the server that have been stored locally.
     */
    private void updateUpgradeStatus() {
        Debug.v();
        mUpgradeStatus = UserHelper.getUpgradeStatus(mContext);
        Debug.v("upgradeStatus: %s", mUpgradeStatus.status);
    }

    /**
     * Update the user content when the purchase receipts or the user have changed
     * by refreshing the upgrade status, the trial banner and the navigation
     */
    private void updateUserContent() {
        Debug.v();
        // The upgrade status is refreshed first because the banner check reads it.
        updateUpgradeStatus();
        checkTrialBannerStatus();
        reloadNavigation();
    }

    @Override
    public void onBackPressed() {
        Debug.v();
        Fragment fragment = mFragmentManager.findFragmentById(R.id.container);
        if (fragment instanceof TabbedFragment) {
            // First check if we should navigate back inside of the tabbed fragment
            // If there is only one screen in the tab we should select the first tab
            boolean canGoBack = ((TabbedFragment) fragment).navigateBack();
            Debug.v("canGoBack: %b", canGoBack);

            if (canGoBack) {
                return;
            }
        }

        // Else go back to the first tab; only exit if the first tab is already selected
        boolean firstItemSelected = selectTabIndex(0, false);
        Debug.v("firstItemSelected: %b", firstItemSelected);
        if (!firstItemSelected) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v("savedInstanceState: %s", savedInstanceState);

        mBottomNavigationView = findViewById(R.id.bottom_navigation);
        mBottomNavigationView.setOnItemSelectedListener(HomeWidgetActivity.this);

        mTrialBannerContainer = findViewById(R.id.trial_banner);
        mTrialBannerContainer.setOnClickListener(v -> {
            FragmentFactory.showUpgradeScreen(mContext, getString(R.string.property_upgrade_screen_source_home_trial_banner), null);
            sendTrialBannerAnalytics();
        });
        mTrialDetails = findViewById(R.id.details);
        mTrialMemberCta = findViewById(R.id.member_cta);
        mContainer = findViewById(R.id.container);
        mRateLimitCounter = findViewById(R.id.rate_limit_counter);

        // Load the existing page navigation items
        mLoaderManager.initLoader(0, null, this);

        // Refresh the user content when the observed data changes
        mContentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Debug.v("Data updated (selfChange: %b, uri: %s)", selfChange, uri);
                refreshUserContent(HomeWidgetActivity.this);
            }
        };

        // Watch for updates to user purchase receipts
        mContext.getContentResolver().registerContentObserver(DatabaseContract.PurchaseReceipts.CONTENT_URI, false, mContentObserver);

        // Watch for updates to user asset
        mContext.getContentResolver().registerContentObserver(DatabaseContract.User.CONTENT_URI, true, mContentObserver);

        // Must run before the checks below, because they read mUpgradeStatus.
        updateUpgradeStatus();

        reloadNavigation();

        // Runs only on first creation. On recreation the fragment manager restores the tab
        // content, and the deeplink, update, share, upgrade and quick-start prompts must not fire
        // a second time.
        if (savedInstanceState == null) {
            // Must run before updateBottomNavigation. A dashboard deeplink sets
            // mPreferredDashboardId, and that value decides which tab is selected first.
            checkForDeeplinks();
            checkForAppUpdate();

            // Check for app share dialog
            checkShareAppMessage();
            checkTodoListABTest();

            // Here the map may still be the empty one set at construction. In that case the bar is
            // hidden and nothing is selected until onLoadFinished rebuilds it with the loaded
            // items.
            updateBottomNavigation();

            checkLoaderResults();

            checkAutoStartQuestionsABTest();
        }
    }

    @NonNull
    @Override
    public Loader<LinkedHashMap<Integer, NavigationItemAsset>> onCreateLoader(int loaderId, @Nullable Bundle bundle) {
        Debug.v();
        return new BottomNavigationLoader(mContext, bundle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Debug.v();
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        MenuItem userAccountMenuItem = menu.findItem(R.id.user_account);
        if (userAccountMenuItem != null) {
            Drawable navigationIcon = userAccountMenuItem.getIcon();
            if (navigationIcon != null) {
                navigationIcon.mutate();
                navigationIcon.setTint(ContextCompat.getColor(mContext, R.color.text_tertiary));
            }
        }
        MenuItem messagesMenuItem = menu.findItem(R.id.action_messages);
        if (messagesMenuItem != null) {
            messagesMenuItem.setIcon(ContextCompat.getDrawable(mContext, bHasNewMessages ? R.drawable.ic_messages_new : R.drawable.ic_messages));
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Debug.v();

        mContext.getContentResolver().unregisterContentObserver(mContentObserver);
        if (mAppUpdateManager != null) mAppUpdateManager.unregisterListener(this);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<LinkedHashMap<Integer, NavigationItemAsset>> loader) {
        Debug.v();
        // Not used
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        Debug.v("menuItem: %s", menuItem);

        boolean supportedDestination = false;

        NavigationItemAsset navigationItemAsset = mBottomNavigationItemsAssets.get(menuItem.getItemId());
        if (navigationItemAsset != null) {
            // Copy asset so we don't modify the original reference
            navigationItemAsset = new NavigationItemAsset(navigationItemAsset);

            String destination = navigationItemAsset.getNavigationDestination();
            Debug.v("destination: %s", destination);

            supportedDestination = NavigationDestination.isNavigationItemSupportedInsideTab(destination);
            Debug.v("supported: %b", supportedDestination);

            if (supportedDestination) {
                // Switch the icons around
                setupBottomNavigationMenuItem(mContext, menuItem, navigationItemAsset, true);

                // Create tabbed fragment
                TabbedFragment fragment;
                if ("dashboard_group".equals(navigationItemAsset.getNavigationDestination())) {
                    // Special case
                    fragment = TabbedInnerFragment.newInstance(navigationItemAsset, mPreferredDashboardId);
                } else {
                    // Default
                    fragment = TabbedFragment.newInstance(navigationItemAsset);
                }

                // Display fragment container and tabbed top navigation items
                mFragmentManager.beginTransaction()
                        .replace(R.id.container, fragment)
                        .commitAllowingStateLoss();

                mContainer.setContentDescription(menuItem.getTitle());
            } else {
                // Upgrade destinations use the buy now preferred purchase order config
                if (NavigationDestination.isUpgradeDestination(destination)) {
                    navigationItemAsset.getExtraBundle().putInt("key_extra_preferred_po_config_res", R.string.preferred_po_via_buy_now);
                }

                // This destination is not supported inside of the tabbed fragment, navigate to it outside of the tabs
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
            }

            // Analytics
            sendAnalytics(navigationItemAsset);
        }

        // For the navigation bar, true means "show this item as selected". Destinations opened
        // outside the tabs return false, so the previously selected tab stays highlighted.
        return supportedDestination;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Debug.v();

        if (mTrialCountDownTimer != null) {
            // Stops ticks while the screen is hidden; onResume starts a new timer.
            mTrialCountDownTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.v();

        // Refreshed on every resume, because purchases or the user may have changed while the
        // screen was in the background. The checks below read the new status.
        updateUpgradeStatus();
        checkTrialBannerStatus();

        TourHelper.checkForTour(mContext, "topic_bookmarks", mContext.getString(R.string.tour_topic_bookmarks_2_title), mContext.getString(R.string.tour_topic_bookmarks_2_text),
                null, "bookmarks", false, 2);

        // Check for pending analytics data that needs to be sent to the server
        Analytics.getInstance().syncAnalyticsData();

        // Check for a transition message
        boolean reload = TransitionHelper.getInstance(mContext).checkForMessage(this);
        Debug.v("reload: %b", reload);

        // If a transition message was displayed, reload entire navigation
        if (reload) {
            reloadNavigation();
        }

        reloadMessages();
        checkNotificationsEnabled();
        checkGuestAccount();
        checkRateLimitCounter();

        checkShareFreeTrialABTest();

        // Check if a challenge was started
        ChallengeHelper.checkForChallengeStart(mContext, mUpgradeStatus);

        // Check if a challenge finished and display finish up popup
        ChallengeHelper.checkForFinishedPopUp(mContext, new Callback() {
            @Override
            public void onCompleted(boolean success) {
                Debug.v();
                checkForChallengeUpgradeOffer();
            }
        });

        checkForDashboardTabsConfiguration();
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        Debug.v();

        showHomeAsUp(false);

        // Analytics
        Analytics.getInstance().tagScreen(getString(R.string.screen_tag_home_dashboards));
    }

    @Override
    public void onLoadFinished(@NonNull Loader<LinkedHashMap<Integer, NavigationItemAsset>> loader, LinkedHashMap<Integer, NavigationItemAsset> data) {
        Debug.v();
        // Replaces the map as a whole. The new assets carry no KEY_DASHBOARD_INDEX until
        // updateBottomNavigation writes it.
        mBottomNavigationItemsAssets = data;
        updateBottomNavigation();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_home_widget;
    }

    @Override
    public void onStateUpdate(InstallState state) {
        Debug.v("Install status: %s; Install error code: %s", state.installStatus(), state.installErrorCode());
        switch (state.installStatus()) {
            // Only a finished download leads to an action; failures and cancellations are just
            // logged.
            case InstallStatus.DOWNLOADED: {
                requestInstallUpdate();
                break;
            }
            case InstallStatus.FAILED: {
                Debug.v("App update failed. Error code: %s", state.installErrorCode());
                break;
            }
            case InstallStatus.CANCELED: {
                Debug.v("User cancelled app update.");
                break;
            }
        }
    }

    @Override
    boolean displayToolbarTitle() {
        return false;
    }

    private TextView getTrialDetails() {
        return mTrialDetails;
    }


    /**
     * Shared entry point for the trial timer and the content observer, both of which hold their
     * own reference to this activity.
     */
    private static void refreshUserContent(HomeWidgetActivity homeWidgetActivity) {
        homeWidgetActivity.updateUserContent();
    }

    private void checkForAppUpdate() {
        Debug.v("Checking for app update.");
        mAppUpdateManager = AppUpdateManagerFactory.create(mContext);

        // Check for an update.
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            Debug.v("Update availability: %s; Update version code: %s", appUpdateInfo.updateAvailability(), appUpdateInfo.availableVersionCode());

            switch (appUpdateInfo.updateAvailability()) {
                case UpdateAvailability.UPDATE_NOT_AVAILABLE: {
                    /* Do nothing. */
                    break;
                }
                case UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS: {
                    Debug.v("Update in progress. Continuing...");
                    // The download finished earlier, for example in a previous session, so the
                    // user is offered the restart again.
                    if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        requestInstallUpdate();
                    }
                    break;
                }
                case UpdateAvailability.UPDATE_AVAILABLE: {
                    Debug.v("Update available. Initiate user notification...");
                    // Check if flexible updates are allowed.
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        // Register the listener to follow the install state; it is unregistered in onDestroy.
                        mAppUpdateManager.registerListener(HomeWidgetActivity.this);

                        // Request the update.
                        requestAppUpdate(appUpdateInfo, AppUpdateType.FLEXIBLE);
                    }
                    break;
                }
            }
        });
    }

    private void checkForDeeplinks() {
        Debug.v("Deeplink: %s", mNavigationItemAsset);
        // The cases without a break fall through on purpose. "flashcard" sets the unlock flag,
        // then runs the "dashboard" step that copies the item's resource id into
        // mPreferredDashboardId, then reaches default and starts the deeplink. The home-type cases
        // sit after default and break without navigating, because this screen is already their
        // target.
        switch (mNavigationItemAsset.getNavigationDestination()) {
            case "flashcard":
                // Display the unlock rationale on the flashcard screen
                mNavigationItemAsset.getExtraBundle().putBoolean("key_unlock_rationale", true);
            case "dashboard":
                Debug.v("Dashboard");
                mPreferredDashboardId = mNavigationItemAsset.getResourceId();
            default:
                FragmentFactory.startDeeplinkNavigationItem(this, mNavigationItemAsset);
                break;
            case "home_reference":
            case "internal_landing":
            case "login":
            case "home":
                Debug.v("Already on home screen.");
                break;
        }
    }

    /**
     * If enabled, ask users created more than 3 days ago once whether they want to configure the dashboard tabs.
     */
    private void checkForDashboardTabsConfiguration() {
        Debug.v();

        if (ApptimizeHelper.enableDashboardTabsConfiguration(mContext)) {
            final Context context = mContext;
            UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            if (userAsset != null) {
                // The creation time is stored in seconds. For example, 1,700,000 s becomes
                // 1,700,000,000 ms.
                long userCreatedAt = userAsset.getCreatedAt() * 1000L; // Convert seconds to milliseconds
                Debug.v("userCreatedAtMillis: %s", userCreatedAt);

                // Three days in milliseconds: 259,200,000.
                long toSeconds = TimeUnit.DAYS.toMillis(3);
                if (userCreatedAt < (System.currentTimeMillis() - toSeconds)) {
                    // User was created more than 3 days ago
                    boolean dismissed = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(String.format(Locale.getDefault(), "configure_dashboard_tabs_dismissed_user_%1$d", userAsset.getId()), false);
                    Debug.v("userDismissed: %b", dismissed);

                    if (!dismissed) {
                        new CustomDialogFragment.Builder(context)
                                .setTitle(R.string.configure_dashboard)
                                .setSubTitle(R.string.configure_dashboard_question)
                                .setPositiveButton(R.string.configure_dashboard_yes, (dialog, which) -> {
                                    Debug.v();
                                    DashboardConfigurationDialogFragment.newInstance().show((FragmentActivity) mContext);
                                })
                                .setNeutralButton(R.string.configure_dashboard_maybe_later, null)
                                .create()
                                .show();


                        // Set the flag to not display this dialog again
                        PreferenceManager.getDefaultSharedPreferences(mContext)
                                .edit()
                                .putBoolean(String.format(Locale.getDefault(), "configure_dashboard_tabs_dismissed_user_%1$d", userAsset.getId()), true)
                                .commit();
                    }
                }
            }
        }
    }

}
