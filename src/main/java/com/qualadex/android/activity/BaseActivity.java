/*
 * An abstract base for the app's screens: it inflates the subclass layout, unpacks the navigation
 * item and asset list from the launching intent, sets up the toolbar and options menu, and routes
 * the results of screens it launched. In onResume it registers a local broadcast receiver for sync
 * messages and re-reads the sync flags from shared preferences to show or hide a blocking "app is
 * upgrading" dialog. When that dialog closes after a sync, the activity is restarted. In onPause
 * it unregisters the receiver, closes the dialog without restarting and flushes analytics with the
 * resume timestamp. It also manages a full-screen overlay for HTML5 video from a WebView and shows
 * snackbar messages on the coordinator layout.
 */
package com.qualadex.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.CatalogHelper;
import com.qualadex.android.ChallengeHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.RequestCode;
import com.qualadex.android.FentetecHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.WelcomeOfferUpgradeScreenHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.LoadingDialogFragment;
import com.qualadex.android.model.AnnotationAsset;
import com.qualadex.android.model.App;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.ui.ChallengeUpgradeCountdown;
import com.qualadex.android.ui.CustomBaseLayout;
import com.qualadex.android.ui.CustomCoordinatorLayout;
import com.qualadex.android.ui.WelcomeOfferUpgradeCountdown;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses supply the layout through getContentView. Every view looked up by id (base_layout,
 * coordinator_layout, app_bar, toolbar and the countdown views) is null-checked, so a layout may
 * leave any of them out and the related features do nothing.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public static final String ARGS_SPLASH_LOADER_RESULTS = "args_splash_loader_results";

    /**
     * Read from "key_assets" in onCreate and replaced with an empty list when absent, so it is
     * never null after onCreate.
     */
    protected ArrayList<? extends Asset> mAssets;
    protected Context mContext;
    protected CoordinatorLayout mCoordinatorLayout;
    protected FragmentManager mFragmentManager;
    protected LoaderManager mLoaderManager;
    /**
     * Read from "key_navigation_item_asset" in onCreate and defaulted to an empty
     * NavigationItemAsset, so code such as isUserAuthenticating can call methods on it without a
     * null check.
     */
    protected NavigationItemAsset mNavigationItemAsset;

    /**
     * Null when the subclass layout has no view with the base_layout id.
     */
    @Nullable
    private CustomBaseLayout mCustomBaseLayout;
    private ActionBar mActionBar;
    private AppBarLayout mAppBarLayout;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Written only by showAppIsUpgradingDialog and read through isUpdateInProgress.
     */
    private boolean mContentUpdateInProgress;
    /**
     * Non-null only while the upgrading dialog is showing; the null check keeps repeated sync
     * checks from opening a second dialog.
     */
    private LoadingDialogFragment mLoadingDialog;
    /**
     * Loaded once in onCreate. While it is null, the About menu item is not forced visible and
     * selecting About does nothing.
     */
    private NavigationGroupAsset mAboutNavigationGroupAsset;
    private Toolbar mToolbar;
    /**
     * Set on every onResume and passed to Analytics.flush in onPause.
     */
    private long appStartTime;

    /**
     * Check whether the welcome upgrade offer countdown should be displayed.
     */
    private void checkForWelcomeUpgradeOffer() {
        Debug.v();

        // findViewById returns null when the current layout has no countdown view, and then the
        // offer check is skipped.
        WelcomeOfferUpgradeCountdown welcomeOfferUpgradeCountdown = findViewById(R.id.welcome_offer_upgrade_countdown);
        if (welcomeOfferUpgradeCountdown != null) {
            WelcomeOfferUpgradeScreenHelper.Config welcomeOfferUpgradeConfig = WelcomeOfferUpgradeScreenHelper.displayWelcomeOfferUpgradeScreenConfig(mContext);
            welcomeOfferUpgradeCountdown.display(welcomeOfferUpgradeConfig);
        }
    }

    /**
     * Hide the devices navigation bars.
     */
    private void hideSystemUi() {
        Debug.v();
        // IMMERSIVE keeps the bars hidden until the user swipes from a screen edge; showSystemUi
        // undoes these flags when the video overlay closes.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Returns true on the splash screen, or on the user account screen unless it was opened as the
     * profile (action 106). For example, a UserAccountActivity opened with action 100 gives
     * userAccount true and profile false, so the result is true. The re-authenticate broadcast
     * uses this so a second sign-in screen is not opened over one already in progress.
     */
    private boolean isUserAuthenticating() {
        Debug.v();

        // mContext is the activity itself, so these checks test the concrete subclass.
        boolean splash = mContext instanceof SplashActivity;
        boolean userAccount = mContext instanceof UserAccountActivity;
        // 106 is the user profile action.
        boolean profile = userAccount && ((mNavigationItemAsset.getExtraBundle()).getInt("key_user_action") == 106);

        Debug.v("Splash: %b, UserAccount: %b, Profile: %b", splash, userAccount, profile);

        boolean userIsAuthenticating = splash || (userAccount && !profile);

        Debug.v("userIsAuthenticating: %b", userIsAuthenticating);

        return userIsAuthenticating;
    }

    /**
     * Even though the splash screen has an upgrade dialog, if we navigate to a screen that loads
     * assets the user should still see an upgrade dialog until finished.
     */
    @SuppressLint("ApplySharedPref")
    private void showAppIsUpgradingDialog(boolean contentUpdateInProgress, boolean allowRestart) {
        Debug.v("contentUpdateInProgress: %s, allowRestart: %b", contentUpdateInProgress, allowRestart);

        // Stored before the check below so that isUpdateInProgress already reports the new state.
        mContentUpdateInProgress = contentUpdateInProgress;

        // Toggle the upgrading dialog if needed.
        if (isUpdateInProgress()) {
            if (mLoadingDialog == null) {
                mLoadingDialog = LoadingDialogFragment.newInstance(getString(R.string.app_is_upgrading));
                mLoadingDialog.show(mContext);
            }
        } else if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
            if (allowRestart) {
                UserUtils.resetActivity(this);
            }
        }
    }

    /**
     * Show the devices navigation bars.
     */
    private void showSystemUi() {
        Debug.v();
        // Setting only LAYOUT_STABLE clears the hide, fullscreen and immersive flags set by
        // hideSystemUi.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Check whether the challenge upgrade offer banner should be displayed.
     */
    protected void checkForChallengeUpgradeOffer() {
        Debug.v();

        ChallengeUpgradeCountdown challengeUpgradeCountdown = findViewById(R.id.challenge_upgrade_countdown);
        if (challengeUpgradeCountdown != null) {
            challengeUpgradeCountdown.display(ChallengeHelper.displayOfferBanner(mContext));
        }
    }

    /**
     * Show or hide the app is upgrading dialog based on whether or not a sync is currently active.
     */
    protected void checkForSyncUpgradeDialogStatus() {
        Debug.v();
        // The preference keys match the broadcast action names. Either flag being true keeps the
        // dialog up; when both are false an open dialog is closed and, since allowRestart is true
        // here, the activity is reset.
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        boolean forcedContentUpdate = settings.getBoolean("SYNC_FORCED_CONTENT_UPDATE", false);
        boolean priorityAssets = settings.getBoolean("SYNC_PRIORITY_ASSETS", false);
        showAppIsUpgradingDialog(forcedContentUpdate || priorityAssets, true);
    }

    /**
     * Layout resource id inflated by onCreate before any view lookup, so it must not depend on
     * views being present.
     */
    public abstract int getContentView();

    @Nullable
    public CoordinatorLayout getCoordinatorLayout() {
        return mCoordinatorLayout;
    }

    @Nullable
    public CustomBaseLayout getCustomBaseLayout() {
        return mCustomBaseLayout;
    }

    /**
     * Returns true only when an overlay was found and removed, which lets onBackPressed treat back
     * as "close the video" instead of navigating.
     */
    public boolean hideHTML5FullscreenVideo() {
        Debug.v();

        boolean success = false;

        // If the coordinator layout exists ...
        if (mCoordinatorLayout != null) {
            // Attempt to find the overlay...
            View videoOverlay = mCoordinatorLayout.findViewById(R.id.video_overlay);
            if (videoOverlay != null) {
                // Close the overlay...
                ((WebChromeClient.CustomViewCallback) videoOverlay.getTag()).onCustomViewHidden();
                mCoordinatorLayout.removeView(videoOverlay);
                showSystemUi();
                success = true;
            }
        }

        Debug.v("successful: %b", success);

        return success;
    }

    /**
     * GONE, rather than INVISIBLE, also frees the space the app bar took in the layout.
     */
    public void hideToolbar(boolean hidden) {
        Debug.v(hidden);

        if (mAppBarLayout != null) {
            mAppBarLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Used in Fragments to disable certain functionality while the app is being upgraded with
     * content.
     *
     * @return true means an upgrade restart is in progress.
     */
    protected boolean isUpdateInProgress() {
        return mContentUpdateInProgress;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Debug.v("requestCode: %d, resultCode: %d", requestCode, resultCode);

        // Request codes not listed here are handled only by the super call above.
        switch (requestCode) {
            case RequestCode.REQUEST_USER_ACCOUNT:
                // Exit the app when the launched screen was cancelled.
                if (resultCode == Activity.RESULT_CANCELED) {
                    // finishAffinity closes this activity and the ones below it in the task with
                    // the same affinity, so cancelling that screen leaves the app.
                    finishAffinity();
                }
                break;
            case RequestCode.REQUEST_CUSTOM_QUIZ_BUILDER: {
                // Custom quiz creation.
                Bundle bundle = intent != null ? intent.getBundleExtra("key_intent_extra") : null;
                if (bundle != null) {
                    // Zero means "no event"; result codes other than OK and CANCELED leave it
                    // zero, so nothing is tracked for them.
                    int messageId = 0;
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            NavigationItemAsset navigationItemAsset = bundle.getParcelable("key_navigation_item_asset");
                            if (navigationItemAsset != null) {
                                // On success the returned navigation item opens the newly built
                                // quiz.
                                FragmentFactory.setFragment(this, navigationItemAsset);
                            }

                            messageId = R.string.event_started_custom_quiz;
                            break;
                        case Activity.RESULT_CANCELED:
                            messageId = R.string.event_abandoned_custom_quiz_creation;
                            break;
                    }

                    @SuppressWarnings("unchecked")
                    HashMap<String, String> properties = (HashMap<String, String>) bundle.getSerializable("key_analytics_properties");
                    if (messageId != 0 && properties != null) {
                        Analytics.getInstance().trackEvent(messageId, properties);
                    }
                }
                break;
            }
            case RequestCode.REQUEST_UPGRADE_SCREEN:
                Debug.v("Upgrade Screen");

                // Upgrade screen was dismissed without a purchase.
                if (resultCode == Activity.RESULT_CANCELED && intent != null) {
                    Debug.v("User did not purchase anything");

                    Bundle bundle = intent.getBundleExtra("key_intent_extra");
                    Debug.v("bundle: %s", bundle);

                    if (bundle != null) {
                        NavigationItemAsset navigationItemAsset = bundle.getParcelable("key_navigation_item_asset");
                        Debug.v("navigationItemAsset: %s", navigationItemAsset);

                        if (navigationItemAsset != null) {
                            // The navigation item's resource id is treated as the purchase order
                            // id of the screen just shown; values of zero or less skip the welcome
                            // offer check.
                            int purchaseOrderId = navigationItemAsset.getResourceId();
                            Debug.v("purchaseOrderId: %d", purchaseOrderId);

                            if (purchaseOrderId > 0) {
                                // Check that the current welcome offer is not for the purchase order
                                // that was just shown on the upgrade screen.
                                Debug.v("Checking for welcome offer");
                                WelcomeOfferUpgradeScreenHelper.Config welcomeOfferUpgradeConfig = WelcomeOfferUpgradeScreenHelper.displayWelcomeOfferUpgradeScreenConfig(mContext);
                                // For example, if the upgrade screen showed order 5 and the active
                                // welcome offer is for order 7, the upgrade screen opens again for
                                // order 7. If the offer is also for order 5, nothing opens, so the
                                // same offer is not shown again.
                                if (welcomeOfferUpgradeConfig != null && welcomeOfferUpgradeConfig.purchase_order_id != purchaseOrderId) {
                                    // Open the upgrade screen again for the user based on this available offer.
                                    WelcomeOfferUpgradeScreenHelper.openUpgradeScreen(mContext);
                                }
                            }
                        }
                    }
                }
                break;
            case RequestCode.REQUEST_APP_UPDATE:
                Debug.v("App update result code: %s", resultCode);
                break;
            case RequestCode.REQUEST_CATALOG_QUESTIONNAIRE:
                Debug.v("Catalog Questionnaire");

                // Launch the dash board for the results from the questionnaire.
                if (Activity.RESULT_OK == resultCode && intent != null) {
                    Bundle bundle = intent.getBundleExtra("key_intent_extra");
                    Debug.v("bundle: %s", bundle);

                    NavigationItemAsset navigationItemAsset = bundle.getParcelable("key_navigation_item_asset");
                    Debug.v("navigationItemAsset: %s", navigationItemAsset);

                    if (navigationItemAsset != null) {
                        Bundle extraBundle = navigationItemAsset.getExtraBundle();
                        // The catalog page travels in the navigation item's extra bundle, and its
                        // id is used to look up the catalog's dashboard asset.
                        CatalogPageAsset catalogPageAsset = extraBundle.getParcelable("key_extra_bundle_asset");
                        Debug.v("catalogPageAsset: %s", catalogPageAsset);

                        if (catalogPageAsset != null) {
                            BaseAsset dashboardAsset = AssetHelper.loadCatalogAppDashboardAsset(mContext, catalogPageAsset.getId());
                            Debug.v("appDashboardAsset: %s", dashboardAsset);

                            if (dashboardAsset != null) {
                                CatalogHelper.openDashboard(BaseActivity.this, dashboardAsset.getId());
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Debug.v();

        // If a video is being displayed, hide it; otherwise act normally.
        if (!hideHTML5FullscreenVideo()) {
            // For example, with 2 entries the top fragment is popped and the previous one shows;
            // with 1 or 0 the activity finishes instead of popping its only fragment and leaving
            // an empty screen.
            int count = mFragmentManager.getBackStackEntryCount();
            Debug.v("count: %d", count);

            // Pop the back stack if there is more than one entry, otherwise finish.
            if (count > 1) {
                // The immediate variant runs the pop synchronously instead of queueing it.
                mFragmentManager.popBackStackImmediate();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Kept so subclasses and the inner receiver can use the activity as a Context.
        mContext = this;

        mFragmentManager = getSupportFragmentManager();

        mLoaderManager = LoaderManager.getInstance(this);

        // Must run before the findViewById calls below and before setupToolbar, which look up
        // views in this layout.
        setContentView(getContentView());

        // Get the root layout view.
        mCustomBaseLayout = findViewById(R.id.base_layout);

        // Get the easily recognized layout id coordinator_layout
        mCoordinatorLayout = findViewById(R.id.coordinator_layout);

        Intent intent = getIntent();
        // Launchers pack the navigation item and asset list into this nested bundle; when it is
        // absent both fall back to the defaults below.
        Bundle bundle = intent.getBundleExtra("key_intent_extra");
        if (bundle != null) {
            mNavigationItemAsset = bundle.getParcelable("key_navigation_item_asset");
            mAssets = bundle.getParcelableArrayList("key_assets");
        }

        // Sanity ...
        if (mNavigationItemAsset == null) {
            mNavigationItemAsset = new NavigationItemAsset();
        }

        // Sanity ...
        if (mAssets == null) {
            mAssets = new ArrayList<>();
        }

        Debug.v("Navigation item: %s, assets: %s", mNavigationItemAsset, mAssets.size());

        // Tool bar setup.
        setupToolbar();

        // Decides whether the About menu item is shown and what the About action opens.
        mAboutNavigationGroupAsset = AssetHelper.loadNavigationGroupByName(mContext, "about");

        // Setup the broadcast receiver for sync messages.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Debug.v("Broadcast received: %s", intent);
                String action = intent.getAction();
                switch (action) {
                    case "com.qualadex.dearbornstatespecific.SYNC_CONTENT_COMPLETED":
                        Debug.v();
                        // Clears the cached data before the fall-through below, so the sync status
                        // check and any restart it triggers work with fresh data.
                        syncContentCompleted();
                        // Fall through to update the upgrading dialog.
                    case "SYNC_FORCED_CONTENT_UPDATE":
                    case "SYNC_PRIORITY_ASSETS":
                        Debug.v();

                        // Show or hide the dialog.
                        checkForSyncUpgradeDialogStatus();
                        break;
                    case "com.qualadex.dearbornstatespecific.MESSAGES_STATUS_UPDATED":
                        Debug.v("Fentetec messages status updated");

                        // An empty hook here that subclasses can override.
                        fentetecMessagesStatusUpdated();
                        break;
                    case "com.qualadex.dearbornstatespecific.SYNC_AUTHENTICATE":
                        Debug.v("Re-authenticate user request.");
                        // Skip when the user is already authenticating.
                        if (!isUserAuthenticating()) {
                            // 102 is the default user action, 100 requests a sign in.
                            int userAction = intent.getIntExtra("key_user_action", 102);
                            // Only action 100 opens the sign-in screen; the default 102 and any
                            // other value are ignored.
                            switch (userAction) {
                                case 100:
                                    Debug.v("Requested user sign in.");
                                    // Opens the user account screen with the current intent and a
                                    // "session expired" message.
                                    FragmentFactory.startUserAccountActivityForResults(BaseActivity.this, BaseActivity.this.getIntent(), null, getString(R.string.ua_message_session_expired_please_sign_back_in), userAction);
                                    break;
                            }
                        }
                        break;
                }
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Debug.v();

        MenuInflater menuInflater = getMenuInflater();

        // Some product archetypes don't have an overflow menu with these options.
        boolean hidden = AssetHelper.loadProductVar(mContext, getString(R.string.hide_overflow_menu), false);
        if (!hidden) {
            // Inflate the menu; this adds items to the action bar if it is present.
            menuInflater.inflate(R.menu.menu_main, menu);

            // Check visibility for enabling/disabling a few items...
            MenuItem aboutMenuItem = menu.findItem(R.id.action_about);
            // The About item is forced visible and enabled only when the about navigation group
            // was found in onCreate.
            if (aboutMenuItem != null && mAboutNavigationGroupAsset != null) {
                aboutMenuItem.setVisible(true);
                aboutMenuItem.setEnabled(true);
            }
        } else {
            menuInflater.inflate(R.menu.menu_profile, menu);
        }

        // Hide a few items from certain screens.
        MenuItem userAccountMenuItem = menu.findItem(R.id.user_account);
        // On the user account screen, its own menu entry would open the same screen, so it is
        // hidden and disabled.
        if (userAccountMenuItem != null && this instanceof UserAccountActivity) {
            userAccountMenuItem.setVisible(false);
            userAccountMenuItem.setEnabled(false);
        }

        // Returning true makes the menu display.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.v();

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow goes through onBackPressed, so it also closes a video overlay or
                // pops the back stack instead of always finishing.
                onBackPressed();
                return true;
            case R.id.action_about:
                if (mAboutNavigationGroupAsset != null) {
                    // Open up the "About" application screen.
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("about");
                    // The About screen is driven by the id of the group loaded in onCreate.
                    navigationItemAsset.setResourceId(mAboutNavigationGroupAsset.getId());
                    navigationItemAsset.setName(getString(R.string.about_this_app));
                    FragmentFactory.setFragment(this, navigationItemAsset);
                }
                return true;
            case R.id.action_messages:
                FentetecHelper.openMessages(this);
                return true;
            case R.id.action_search: {
                // Open up the search screen.
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("search");
                navigationItemAsset.setName(getString(R.string.search));
                FragmentFactory.setFragment(this, navigationItemAsset);
                return true;
            }
            case R.id.action_upgrade:
                // Show the upgrade screen.
                Bundle extraBundle = new Bundle();
                // Tells the upgrade screen which preferred purchase order configuration to use,
                // and the source string records that it came from the tab bar.
                extraBundle.putInt("key_extra_preferred_po_config_res", R.string.preferred_po_via_buy_now);
                FragmentFactory.showUpgradeScreen(mContext, null, mContext.getString(R.string.property_upgrade_screen_source_tab_bar), null, extraBundle);
                Analytics.getInstance().trackEvent(R.string.event_tapped_on_upgrade);
                return true;
            case R.id.user_account: {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("user_account");
                // 106 is the user profile action.
                navigationItemAsset.getExtraBundle().putInt("key_user_action", 106);
                FragmentFactory.setFragment(this, navigationItemAsset);
                return true;
            }
        }

        // Items not handled above go to the framework, which returns false for them.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Debug.v();

        // Unregister the broadcast receiver since the activity has been paused.
        if (mBroadcastReceiver != null) {
            Debug.v("Unregistering receiver");
            // Pairs with the registration in onResume; without this the receiver would stay
            // registered across pause and resume.
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        }

        // Dismiss any content update dialog without restarting the activity.
        showAppIsUpgradingDialog(false, false);

        // Passes the timestamp taken in the latest onResume.
        Analytics.getInstance().flush(appStartTime);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Notification permission request.
            case RequestCode.REQUEST_NOTIFICATION_PERMISSION: {
                // grantResults can be empty when the permission request is interrupted, so index 0
                // is read only when present.
                if (grantResults.length > 0) {
                    Debug.v("Is notification permission granted: %b", grantResults[0] == PackageManager.PERMISSION_GRANTED);
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.v();
        // Taken on every resume, so the value passed to flush in onPause covers the most recent
        // foreground period.
        appStartTime = System.currentTimeMillis();

        // Register a receiver listening for messages from sync.
        if (mBroadcastReceiver != null) {
            // Local broadcasts stay inside the app process; this filter must list an action for
            // the receiver to get it.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("SYNC_FORCED_CONTENT_UPDATE");
            intentFilter.addAction("SYNC_PRIORITY_ASSETS");
            intentFilter.addAction("com.qualadex.dearbornstatespecific.SYNC_UPDATE");
            intentFilter.addAction("com.qualadex.dearbornstatespecific.SYNC_AUTHENTICATE");
            intentFilter.addAction("com.qualadex.dearbornstatespecific.SYNC_CONTENT_COMPLETED");
            intentFilter.addAction("com.qualadex.dearbornstatespecific.MESSAGES_STATUS_UPDATED");
            Debug.v("Registering receiver");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, intentFilter);
        }

        // Check if the app is currently upgrading due to content updates.
        checkForSyncUpgradeDialogStatus();

        // Check the FAB's status...
        if (mCustomBaseLayout != null) {
            // The upgrade button state is refreshed on each resume, as the purchase state may have
            // changed while paused.
            mCustomBaseLayout.checkUpgradeFAB(mContext);
        }

        // Both offer checks run on every resume, so countdowns reflect offers that started or
        // ended while paused.
        checkForChallengeUpgradeOffer();

        checkForWelcomeUpgradeOffer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the default user action (102).
        outState.putInt("key_user_action", 102);

        // The key is written before super so it is part of the saved state.
        super.onSaveInstanceState(outState);
    }

    /**
     * Has no effect when the layout has no app bar, since mActionBar then stays null.
     */
    public void setHomeAsUpIndicator(@DrawableRes int resourceId) {
        Debug.v(resourceId);

        if (mActionBar != null) {
            mActionBar.setHomeAsUpIndicator(resourceId);
        }
    }

    /**
     * Set the title of the tool bar, unless the activity does not display a toolbar title.
     *
     * @param title Assumed to be unformatted HTML.
     */
    public void setToolbarTitle(@Nullable String title) {
        // A null title clears the toolbar title and skips the analytics tag.
        Debug.v("title: %s", title);

        Spanned spanned = null;
        if (title != null) {
            // COMPACT mode with the blockquote flag separates block elements by single line
            // breaks, which keeps multi-part HTML titles on short lines.
            spanned = Html.fromHtml(title, Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE
                    | Html.FROM_HTML_MODE_COMPACT);
        }

        // Set the new title.
        if (mActionBar != null) {
            // Subclasses that return false from displayToolbarTitle always get an empty title,
            // though the screen is still tagged below.
            mActionBar.setTitle(displayToolbarTitle() ? spanned : null);
        }

        // Tag the screen for analytics.
        if (!TextUtils.isEmpty(spanned)) {
            // Only non-empty titles tag a screen; the null title set by setupToolbar tags nothing.
            Analytics.getInstance().tagScreen(String.valueOf(spanned));
        }
    }

    protected void setupToolbar() {
        Debug.v();

        // Without app_bar, mToolbar and mActionBar stay null, and every toolbar method in this
        // class becomes a no-op.
        mAppBarLayout = findViewById(R.id.app_bar);
        if (mAppBarLayout != null) {
            mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            mActionBar = getSupportActionBar();
            if (mActionBar != null) {
                // Starts with an empty title until a subclass sets one.
                setToolbarTitle(null);
            }
            // The up arrow is on by default; subclasses turn it off through showHomeAsUp(false).
            showHomeAsUp(true);
        }
    }

    public void showAnnotationOverlay(@NonNull AnnotationAsset asset, @Nullable String annotatedText, @Nullable Syncable syncable) {
        Debug.v();

        // The overlay and analytics strings both need a context, so the method returns early
        // without one.
        if (mContext == null) {
            return;
        }

        // The overlay needs the custom coordinator subclass; with a plain CoordinatorLayout
        // nothing is shown or tracked.
        if (mCoordinatorLayout != null & mCoordinatorLayout instanceof CustomCoordinatorLayout) {
            ((CustomCoordinatorLayout) mCoordinatorLayout).showAnnotationOverlay(asset, annotatedText);

            // Track viewing an annotation.
            HashMap<String, String> properties = new HashMap<>();
            // Property names come from string resources. The asset id and type are added only when
            // a syncable is given.
            properties.put(mContext.getString(R.string.property_annotation_id), String.valueOf(asset.getId()));
            properties.put(mContext.getString(R.string.property_annotated_text), annotatedText);
            if (syncable != null) {
                properties.put(mContext.getString(R.string.property_asset_id), String.valueOf(syncable.getId()));
                properties.put(mContext.getString(R.string.property_asset_type), syncable.getType());
            }

            Analytics.getInstance().trackEvent(R.string.event_viewed_annotation, properties);
        }
    }

    public void showHTML5FullscreenVideo(@NonNull View view, WebChromeClient.CustomViewCallback customViewCallback) {
        Debug.v();

        if (mCoordinatorLayout != null) {
            // Inflate the video layout ...
            ViewGroup videoOverlayHolder = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.view_video_fullscreen, mCoordinatorLayout, false);
            // Stored so hideHTML5FullscreenVideo can retrieve the callback from the overlay view
            // later.
            videoOverlayHolder.setTag(customViewCallback);

            // Get the video holder and add the view to it.
            ViewGroup videoHolder = videoOverlayHolder.findViewById(R.id.video_holder);
            // The WebView's custom video view goes inside the holder, not straight into the
            // coordinator.
            videoHolder.addView(view);

            // Add the view to the coordinator layout.
            mCoordinatorLayout.addView(videoOverlayHolder);

            // Hide the system.
            hideSystemUi();
        }
    }

    public void showHomeAsUp(boolean show) {
        Debug.v(show);

        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(show);
            // Both calls are needed: one shows the arrow and the other makes the home button
            // clickable.
            mActionBar.setHomeButtonEnabled(show);

            // Adjust the title margin when a logo is shown.
            if (mToolbar != null && mToolbar.getLogo() != null) {
                // When the toolbar has a logo, the title sits closer with the up arrow shown
                // (small padding) and further without it (extra-large padding).
                mToolbar.setTitleMarginStart(getResources().getDimensionPixelSize(show ? R.dimen.global_padding_small : R.dimen.global_padding_xlarge));
            }
        }
    }

    public void showMessage(@StringRes int resourceId) {
        Debug.v();
        // Resolves the string and falls through to the snackbar version.
        showMessage(getString(resourceId));
    }

    /**
     * Called from the receiver when a sync finishes, before the upgrading dialog is re-checked.
     * Subclasses can override it to drop more cached data.
     */
    protected void syncContentCompleted() {
        Debug.v();
        // What the splash loaded from the content before this sync loads again from the synced content.
        App.destroy();
        FlashcardStatus.destroy();
        PurchaseOrderHelper.getInstance(mContext).recreate();
    }

    /**
     * Package-private hook; subclasses in this package return false to keep the toolbar title
     * empty.
     */
    boolean displayToolbarTitle() {
        return true;
    }

    public void showMessage(@NonNull String message) {
        Debug.v();
        // An action id of 0 means the snackbar gets no action button.
        showMessage(message, 0, null);
    }

    public void showMessage(@NonNull String message, @StringRes int actionId, @Nullable View.OnClickListener listener) {
        Debug.v("message: %s", message);

        if (mCoordinatorLayout != null) {
            // The snackbar is attached to the coordinator layout; without one no message is shown.
            Snackbar snackbar = Snackbar.make(mCoordinatorLayout, message, Snackbar.LENGTH_LONG);
            if (actionId != 0) {
                snackbar.setAction(actionId, listener);
            }
            snackbar.show();
        }
    }

    /**
     * Empty default called when the messages status broadcast arrives; subclasses that show
     * message counts override it.
     */
    protected void fentetecMessagesStatusUpdated() {
    }
}
