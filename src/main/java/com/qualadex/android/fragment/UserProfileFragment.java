/*
 * Builds the user profile screen as a vertical stack of ProfileSection views inside the layout's
 * sections container, and rebuilds the whole stack from scratch in updateView whenever something
 * it shows may have changed. The triggers are the view being created, onResume, a content change
 * on the user or profile state tables, the catalog loader delivering its list, and a content sync
 * finishing. updateView reloads the active user and the upgrade status into fields before any
 * section builder runs, because the builders and their tap handlers read mUserAsset,
 * mUpgradeStatus, mCatalogSectionAssets and bIsSyncing rather than taking parameters. Each row is
 * a ProfileSectionItem whose ItemNotification callbacks navigate through FragmentFactory, open
 * dialogs, or write changes locally and then hand them to SyncUtils or NetworkClient for upload.
 * The content observer is registered in onResume and unregistered in onPause, so those
 * database-driven rebuilds happen only while the fragment is resumed.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;

import com.apptimize.Apptimize;
import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.ApptimizeHelper;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.HapticFeedbackHelper;
import com.qualadex.android.R;
import com.qualadex.android.StudyGoalHelper;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.TransitionHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.dialog.DashboardConfigurationDialogFragment;
import com.qualadex.android.dialog.DatePickerDialog;
import com.qualadex.android.dialog.PhoneNumberDialog;
import com.qualadex.android.dialog.ShareFreeTrialDialog;
import com.qualadex.android.loader.CatalogSectionsLoader;
import com.qualadex.android.model.App;
import com.qualadex.android.model.AppAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogSectionAsset;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.user.UserPhone;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.sync.SyncUtils;
import com.qualadex.android.ui.ProfileSection;
import com.qualadex.android.ui.ProfileSectionItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.text.WordUtils;

/**
 * The fragment relies on mContext, mView, mLoaderManager, mFragmentManager and
 * mNavigationItemAsset, which it does not declare and so inherits from BaseFragment; it also
 * passes itself to initLoader as the loader callbacks and overrides onCreateLoader and
 * onLoadFinished for that purpose.
 */
public class UserProfileFragment extends BaseFragment {

    /**
     * Id of the one loader this class creates; onCreateLoader and onLoadFinished handle only this
     * id themselves and pass every other id to BaseFragment.
     */
    private static final int LOADER_CATALOGS = 100;

    /**
     * Replaced at the start of every updateView call with the active user from the database; while
     * it is null, updateView renders nothing and keeps whatever sections were already on screen.
     */
    private UserAsset mUserAsset;
    /**
     * Assigned only inside updateView's guarded block and before any section builder runs;
     * createPlanSection, createUpgradeStatusSection and the share check dereference it, so they
     * must not be called before updateView has set it.
     */
    private UserHelper.UpgradeStatus mUpgradeStatus;
    /**
     * True while a sync is believed to be running: seeded from SyncUtils in onCreate, set when the
     * user taps the sync item while online, and cleared in syncContentCompleted.
     * createSettingsSection reads it to decide whether the sync row shows its progress bar.
     */
    private boolean bIsSyncing;
    /**
     * Null until the catalog loader first delivers; createCatalogSection returns null while it is
     * null, so the catalog section is simply absent from the earliest renders.
     */
    private ArrayList<CatalogSectionAsset> mCatalogSectionAssets;

    // Refreshes the view whenever the user or the profile state entries change
    private final ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        // Runs on the looper of the thread that built the fragment, because the no-argument
        // Handler binds to that thread. Both registrations pass notifyForDescendants true, so
        // changes to child URIs of either table also land here.
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Debug.v("User data changed (selfChange: %b, uri: %s)", selfChange, uri);
            // A full rebuild; updateView does not read its mode argument, so every caller passes
            // 0.
            updateView(0);
        }
    };

    /**
     * Fragments are recreated by the framework through this constructor, so any state must travel
     * in the arguments bundle set by newInstance rather than in constructor parameters.
     */
    public UserProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the navigation item into the arguments bundle under "key_navigation_item_asset", which
     * survives fragment recreation where a plain field would not.
     */
    public static UserProfileFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        UserProfileFragment fragment = new UserProfileFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Nothing here is wired to this listener; every row handles its own taps through its
     * ItemNotification, and the sign-out link sets its own lambda.
     */
    @Override
    public void onClick(View v) {
        Debug.v();
        // No views in this fragment (other than items) that are accessed directly
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // Captures a sync already in progress at creation time, so the sync row shows its progress
        // bar from the first render instead of only after the user taps it.
        bIsSyncing = SyncUtils.isSyncRunning();
        Debug.v("isSyncing: %b", bIsSyncing);
        // Starts the catalog loader or reconnects to one that already exists; its result arrives
        // later in onLoadFinished, which stores it and triggers a rebuild.
        mLoaderManager.initLoader(LOADER_CATALOGS, null, this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int loaderId, Bundle args) {
        Debug.v();
        Loader<?> loader = null;
        switch (loaderId) {
            case LOADER_CATALOGS: loader = new CatalogSectionsLoader(mContext); break;
            default: loader = super.onCreateLoader(loaderId, args); break;
        }
        return loader;
    }

    /**
     * Hides and disables the account and search entries that the parent menu may contribute, since
     * this screen replaces the account entry point and has nothing to search; the null checks
     * cover menus that lack either item.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Setup the account option
        MenuItem menuItemAccount = menu.findItem(R.id.user_account);
        if (menuItemAccount != null) {
            menuItemAccount.setVisible(false);
            menuItemAccount.setEnabled(false);
        }

        // Setup the action bar search field
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(false);
            searchMenuItem.setEnabled(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the inflated root in mView, which updateView requires before it builds anything;
        // attachToRoot is false because the fragment manager attaches the view itself.
        mView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        int loaderId = loader.getId();
        Debug.v(loaderId);
        switch (loaderId) {
            case LOADER_CATALOGS:
                // Load the catalog sections
                mCatalogSectionAssets = (ArrayList<CatalogSectionAsset>) data;

                // Update the view
                updateView(0);
                break;
            default:
                super.onLoadFinished(loader, data);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();

        // Unregister the content observer to listen for data changes
        mContext.getContentResolver().unregisterContentObserver(mContentObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();

        // Set the title and highlight
        setToolbarTitle(getString(R.string.user_profile));

        // Watch for data changes
        mContext.getContentResolver().registerContentObserver(DatabaseContract.UserProfileStateEntries.CONTENT_URI, true, mContentObserver);
        // The same observer watches both the profile state entries and the user tables, so a
        // change to either triggers one full rebuild.
        mContext.getContentResolver().registerContentObserver(DatabaseContract.User.CONTENT_URI, true, mContentObserver);

        // Update the view
        updateView(0);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The first point at which mView is set, so this is the first call that can render;
        // onResume renders again shortly afterwards.
        updateView(0);
    }

    @Override
    public void syncContentCompleted() {
        Debug.v();
        // Clears the flag before rebuilding, so the new sync row is created without a progress
        // bar.
        bIsSyncing = false;
        updateView(0);
    }

    @Override
    public void updateView(int updateMode) {
        Debug.v();
        // The user is reloaded on every call, so the sections always reflect the current database
        // row rather than a copy cached from an earlier render.
        mUserAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));

        // Renders only when the context, the root view and the user are all present; otherwise the
        // container keeps its previous children untouched.
        if ((mContext != null) && (mView != null) && (mUserAsset != null)) {
            // Load user upgrade status
            mUpgradeStatus = UserHelper.getUpgradeStatus(mContext);
            Debug.v("upgradeStatus: %s", mUpgradeStatus);

            // Setup the sign out link
            setupSignOutSection();

            ViewGroup sections = mView.findViewById(R.id.sections);
            // Every call starts from an empty container, and the order of the addView calls below
            // is the on-screen order of the sections.
            sections.removeAllViews();

            sections.addView(createAccountSection());

            // Share free trial section
            if (ApptimizeHelper.enableShareFreeTrial(mContext)) {
                // The share section appears only when the A/B flag is on and the upgrade status is
                // NO_UPGRADE_AVAILABLE.
                if (UserHelper.UpgradeStatus.Status.NO_UPGRADE_AVAILABLE.equals(mUpgradeStatus.status)
                        && !UserHelper.UpgradeStatus.Status.NOT_UPGRADEABLE_APP.equals(mUpgradeStatus.status)) {
                    sections.addView(createShare());
                }
            }

            // Study goal section
            View studyGoalSection = createStudyGoalSection();
            if (studyGoalSection != null) {
                sections.addView(studyGoalSection);
            }

            // Catalog Section
            View catalogSection = createCatalogSection();
            if (catalogSection != null) {
                sections.addView(catalogSection);
            }

            // Discussions section
            if (Utils.isDiscussionEnabled(mContext)) {
                sections.addView(createDiscussionSection());
            }

            // Plan section
            View planSection = createPlanSection();
            if (planSection != null) {
                sections.addView(planSection);
            }

            // A/B Testing Section
            boolean isTester = mUserAsset.isTester();
            // The A/B testing and upgrade status sections are shown only to users flagged as
            // testers.
            if (isTester) {
                sections.addView(createABTestingSection());
            }

            // Upgrade Status Section
            isTester = mUserAsset.isTester();
            if (isTester) {
                sections.addView(createUpgradeStatusSection());
            }

            // Classifications & Value For Dates
            if (!TextUtils.isEmpty(mUserAsset.getClassification())) {
                View journeySectionClassification = createJourneySectionClassification();
                if (journeySectionClassification != null) {
                    sections.addView(journeySectionClassification);
                }
                ArrayList<View> journeySectionDatesAndStatuses = createJourneySectionDatesAndStatuses(journeySectionClassification);
                for (View view : journeySectionDatesAndStatuses) {
                    sections.addView(view);
                }
            }

            // Customer success section
            sections.addView(createCustomerSuccessSection());

            // Settings Section
            sections.addView(createSettingsSection());

            // App version and content date
            setupAppInfoSection();
        }
    }

    /**
     * Adds one row per entry whose key is non-null and not yet listed in uniqueKeys, and appends
     * each added key to that list. The list is shared across calls, so a key is shown only under
     * the first classification that is processed. Example: uniqueKeys ["study_goal"] with entry
     * keys a, study_goal, a adds one row for a and returns true. The return value lets the caller
     * drop sections that ended up empty.
     */
    private boolean addUniqueSectionItems(@NonNull ProfileSection profileSection, @NonNull ArrayList<UserProfileStateEntry> userProfileStateEntries, @NonNull ArrayList<String> uniqueKeys, boolean currentClassification) {
        boolean added = false;
        for (UserProfileStateEntry userProfileStateEntry : userProfileStateEntries) {
            final String key = userProfileStateEntry.getKey();
            if ((key != null) && !uniqueKeys.contains(key)) {
                profileSection.addItem(createJourneyItem(userProfileStateEntry, currentClassification));
                uniqueKeys.add(key);
                added = true;
            }
        }
        return added;
    }

    /**
     * Starts the password change through UserUtils and reacts asynchronously: a failure shows the
     * server's message, if it has one, in a Snackbar, and a success opens the account screen with
     * action code 104 so the user can enter the new password.
     */
    private void changePassword() {
        Debug.v();
        Analytics.getInstance().trackEvent(R.string.event_change_password);
        NetworkClient.Callback userCallback = new NetworkClient.Callback() {
            @Override
            public void failed(Response response) {
                Debug.v(response.status);
                // The callback can arrive after the activity has started finishing, so the check
                // skips any UI on a dying activity; the cast also requires mContext to be an
                // Activity.
                if ((mContext != null) && !((Activity)mContext).isFinishing() && !TextUtils.isEmpty(response.message)) {
                    Snackbar.make(mView, response.message, Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public void success(Response response) {
                Debug.v();
                if ((mContext != null) && !((Activity)mContext).isFinishing()) {
                    // Move them to the account screen so they can enter a new password
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("user_account");
                    Bundle extras = navigationItemAsset.getExtraBundle();
                    extras.putInt("key_user_action", 104);
                    setFragment(navigationItemAsset);
                }
            }
        };
        UserUtils.changePassword(mContext, mUserAsset, userCallback);
    }

    /**
     * Lists every Apptimize variant assigned to this device as one row; tapping a row offers to
     * force or clear that variant, and a final row clears all forced variants. When getVariants
     * returns null, the section holds only its title.
     */
    @NonNull
    private View createABTestingSection() {
        Debug.v();
        final ProfileSection abTestingSection = new ProfileSection(mContext);
        abTestingSection.setTitle(getString(R.string.user_profile_ab_testing));

        Map<Long, Map<String, Object>> variants = Apptimize.getVariants();
        if (variants != null) {
            for(Map.Entry<Long, Map<String, Object>> entry: variants.entrySet()) {
                Map<String, Object> variantValue = entry.getValue();
                final Long variantId = entry.getKey();
                // Each value map is read for its experimentName and variantName; both are kept as
                // plain Objects and passed to getString only as format arguments.
                final Object experimentName = variantValue.get("experimentName");
                final Object variantName = variantValue.get("variantName");

                final String testEntry = getString(R.string.ab_testing_test_entry, experimentName, variantName);
                final ProfileSectionItem testSectionItem = new ProfileSectionItem(mContext);
                testSectionItem.setText(testEntry);
                testSectionItem.setNotification(new ProfileSectionItem.ItemNotification() {
                    @Override
                    public void onInfoSelected() {
                        Debug.v();
                    }

                    @Override
                    public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                        Debug.v();
                        CustomDialogFragment.Builder clearScheduleBuilder = new CustomDialogFragment.Builder(mContext);
                        clearScheduleBuilder.setTitle(testEntry)
                                .setPositiveButton(R.string.ab_testing_button_force, (dialog, which) -> {
                                    Debug.v("Force test");
                                    // The map key is the variant id, which is what forceVariant
                                    // and clearForcedVariant take, so each dialog acts only on the
                                    // row it was opened from.
                                    Apptimize.forceVariant(variantId);
                                    Toast.makeText(mContext, getString(R.string.ab_testing_test_done_force, testEntry), Toast.LENGTH_SHORT).show();
                                })
                                .setNegativeButton(R.string.ab_testing_button_clear, (dialog, which) -> {
                                    Debug.v("Clear test");
                                    Apptimize.clearForcedVariant(variantId);
                                    Toast.makeText(mContext, getString(R.string.ab_testing_test_done_clear, testEntry), Toast.LENGTH_SHORT).show();
                                });
                        clearScheduleBuilder.create().show();
                    }

                    @Override
                    public void onSwitchSelected(boolean selected) {
                        Debug.v();
                    }
                }, true, true, false);
                abTestingSection.addItem(testSectionItem);
            }

            // The clear-all row is added after the per-variant rows and only when a variant map
            // was returned.
            final ProfileSectionItem clearItem = new ProfileSectionItem(mContext);
            clearItem.setText(getString(R.string.ab_testing_button_clear_all));
            clearItem.setCustomColor(R.color.floater_text_two);
            clearItem.setNotification(new ProfileSectionItem.ItemNotification() {
                @Override
                public void onInfoSelected() {
                    Debug.v();
                }

                @Override
                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                    Debug.v();
                    Apptimize.clearAllForcedVariants();
                    Toast.makeText(mContext, getString(R.string.ab_testing_test_done_clear_all), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSwitchSelected(boolean selected) {
                    Debug.v();
                }
            }, true, true, false);
            abTestingSection.addItem(clearItem);
        }

        return abTestingSection;
    }

    /**
     * Guests get two rows that open the account screen with different action codes, 101 for
     * creating an account and 100 for signing in. Registered users get their first name if set,
     * their email with an info dialog, a change-password row, and a phone row when the product
     * variable enables it.
     */
    @NonNull
    private View createAccountSection() {
        Debug.v();

        // Account section
        final ProfileSection accountSection = new ProfileSection(mContext);
        accountSection.setTitle(getString(R.string.user_profile_account));

        boolean isGuestAccount = UserUtils.isGuestAccount(mUserAsset);
        if (isGuestAccount) {
            // Create Account
            ProfileSectionItem createAccount = new ProfileSectionItem(mContext);
            createAccount.setText(mContext.getString(R.string.guest_account_create_account));
            createAccount.setCustomColor(R.color.primary);
            createAccount.setNotification(new ProfileSectionItem.ItemNotification() {
                @Override
                public void onInfoSelected() {
                    Debug.v();
                }

                @Override
                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                    Debug.v();
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("user_account");
                    Bundle extras = navigationItemAsset.getExtraBundle();
                    extras.putInt("key_user_action", 101);
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                }

                @Override
                public void onSwitchSelected(boolean selected) {
                    Debug.v();
                }
            }, true, true, false);
            accountSection.addItem(createAccount);

            // Sign In
            ProfileSectionItem signIn = new ProfileSectionItem(mContext);
            signIn.setText(mContext.getString(R.string.guest_account_sign_in));
            signIn.setCustomColor(R.color.primary);
            signIn.setNotification(new ProfileSectionItem.ItemNotification() {
                @Override
                public void onInfoSelected() {
                    Debug.v();
                }

                @Override
                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                    Debug.v();
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("user_account");
                    Bundle extras = navigationItemAsset.getExtraBundle();
                    extras.putInt("key_user_action", 100);
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                }

                @Override
                public void onSwitchSelected(boolean selected) {
                    Debug.v();
                }
            }, true, true, false);
            accountSection.addItem(signIn);
        } else {

            // Add first name section item (if we have a first name)
            String fullName = mUserAsset.getFirstName();
            if (!TextUtils.isEmpty(fullName)) {
                final ProfileSectionItem nameItem = new ProfileSectionItem(mContext);
                nameItem.setText(fullName);
                accountSection.addItem(nameItem);
            }

            // Add email section item
            ProfileSectionItem emailItem = new ProfileSectionItem(mContext);
            emailItem.setText(mUserAsset.getEmail());
            emailItem.setCustomColor(R.color.text_tertiary_70_transparent);
            // The email row only offers an info dialog; tapping the row body does nothing, so the
            // email cannot be edited here.
            emailItem.setNotification(new ProfileSectionItem.ItemNotification() {
                @Override
                public void onInfoSelected() {
                    Debug.v();
                    CustomDialogFragment.Builder notificationBuilder = new CustomDialogFragment.Builder(mContext);
                    notificationBuilder.setTitle(R.string.user_profile_account_email_dialog_title);
                    notificationBuilder.setSubTitle(R.string.user_profile_account_email_dialog_message);
                    notificationBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
                    notificationBuilder.create().show();
                }

                @Override
                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                    Debug.v();
                }

                @Override
                public void onSwitchSelected(boolean selected) {
                    Debug.v();
                }
            }, false, false, true);
            accountSection.addItem(emailItem);

            // Change password section item
            ProfileSectionItem changePasswordSectionItem = new ProfileSectionItem(mContext);
            changePasswordSectionItem.setText(getString(R.string.user_profile_password));
            changePasswordSectionItem.setNotification(new ProfileSectionItem.ItemNotification() {
                @Override
                public void onInfoSelected() {
                    Debug.v();
                }

                @Override
                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                    Debug.v();
                    changePassword();
                }

                @Override
                public void onSwitchSelected(boolean selected) {
                    Debug.v();
                }
            }, true, true, false);
            accountSection.addItem(changePasswordSectionItem);

            // Phone section item
            boolean showPhoneNumber = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.show_phone_number), false);
            Debug.v("showPhoneNumber: %b", showPhoneNumber);
            if (showPhoneNumber) {

                // Create the section item
                final ProfileSectionItem phoneItem = new ProfileSectionItem(mContext);
                String phoneNumber = mUserAsset.getPhone();
                // An empty phone is shown as an empty string inside the label. Otherwise it is
                // formatted with PhoneNumberUtils for the country of the default locale, so the
                // same stored number can display differently on devices set to different regions.
                if (TextUtils.isEmpty(phoneNumber)) {
                    phoneNumber = "";
                } else {
                    String countryCode = Locale.getDefault().getCountry();
                    phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber, countryCode);
                }
                phoneItem.setText(getString(R.string.user_profile_phone, phoneNumber));
                phoneItem.setNotification(new ProfileSectionItem.ItemNotification() {
                    @Override
                    public void onInfoSelected() {
                        Debug.v();
                        CustomDialogFragment.Builder notificationBuilder = new CustomDialogFragment.Builder(mContext);
                        notificationBuilder.setTitle(R.string.user_profile_account_phone_dialog_title);
                        notificationBuilder.setSubTitle(R.string.user_profile_account_phone_dialog_message);
                        notificationBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
                        notificationBuilder.create().show();
                    }

                    @Override
                    public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                        Debug.v();
                        // Opens the phone dialog; when the number is saved, the resulting
                        // user-table change reaches the observer and rebuilds this row with the
                        // new value.
                        updatePhoneNumber();
                    }

                    @Override
                    public void onSwitchSelected(boolean selected) {
                        Debug.v();
                    }
                }, true, false, true);
                accountSection.addItem(phoneItem);
            }
        }

        return accountSection;
    }

    /**
     * Returns null when the loader has not yet delivered or when no page qualifies. Pages are
     * deduplicated across all catalog sections, kept in the order they are first met, and filtered
     * by purchase and expiry rules before each one becomes a row that opens
     * UserProfileCatalogFragment.
     */
    @Nullable
    private View createCatalogSection() {
        Debug.v();

        View catalogSection = null;

        if (mCatalogSectionAssets != null) {
            final ProfileSection profileSection = new ProfileSection(this.mContext);
            profileSection.setTitle(getString(R.string.catalog_user_profile));
            profileSection.setContentDescription(getString(R.string.catalog_user_profile));

            // Captured once, so every page is compared against the same instant.
            long now = System.currentTimeMillis();

            // Create a unique list of catalog pages
            ArrayList<CatalogPageAsset> catalogPageAssets = new ArrayList<>();
            for (CatalogSectionAsset catalogSectionAsset : mCatalogSectionAssets) {
                for (CatalogPageAsset catalogPageAsset : catalogSectionAsset.getCatalogPageAssets()) {
                    Debug.v("sectionId: %d catalogPageId: %d, purchaseEnabled: %b, paid: %s, free: %s, title: %s", catalogSectionAsset.getId(), catalogPageAsset.getId(), catalogPageAsset.getPurchaseEnabled(), catalogPageAsset.getPurchaseReceiptExpiresAtPaid(), catalogPageAsset.getPurchaseReceiptExpiresAtFree(), catalogPageAsset.getTitle());
                    // Deduplication relies on CatalogPageAsset.equals, so a page listed in several
                    // sections yields a single row.
                    if (!catalogPageAssets.contains(catalogPageAsset)) {
                        // Only add items that fit the criteria
                        if (catalogPageAsset.getPurchaseEnabled()
                                && ((catalogPageAsset.getPurchaseReceiptExpiresAtPaid() != null) || ((catalogPageAsset.getPurchaseReceiptExpiresAtFree() != null) && ((catalogPageAsset.getPurchaseReceiptExpiresAtFree() == 0) || (catalogPageAsset.getPurchaseReceiptExpiresAtFree() > now))))) {
                            catalogPageAssets.add(catalogPageAsset);
                        }
                    }
                }
            }
            for (CatalogPageAsset catalogPageAsset : catalogPageAssets) {
                ProfileSectionItem profileSectionItem = new ProfileSectionItem(mContext);
                profileSectionItem.setText(catalogPageAsset.getTitle());
                profileSectionItem.setNotification(new ProfileSectionItem.ItemNotification() {
                    @Override
                    public void onInfoSelected() {
                        Debug.v();
                    }

                    @Override
                    public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                        Debug.v();
                        String tag = UserProfileCatalogFragment.class.getSimpleName();
                        FragmentTransaction transaction = mFragmentManager.beginTransaction();
                        // Replaces the shared container and pushes onto the back stack under the
                        // class's simple name, so Back returns here. commitAllowingStateLoss lets
                        // the commit go through even after state has been saved, at the cost of
                        // this transaction being dropped if the activity is later restored.
                        transaction.replace(R.id.container, UserProfileCatalogFragment.newInstance(mNavigationItemAsset, catalogPageAsset, mUserAsset), tag).addToBackStack(tag).commitAllowingStateLoss();
                    }

                    @Override
                    public void onSwitchSelected(boolean selected) {
                        Debug.v();
                    }
                }, true, true, false);

                profileSection.addItem(profileSectionItem);
            }

            // A section without rows is discarded, so the caller receives null rather than a bare
            // title.
            if (profileSection.hasItems()) {
                catalogSection = profileSection;
            }
        }

        return catalogSection;
    }

    /**
     * Always returns a section with two rows: contact us, which starts the support email intent
     * through the activity, and FAQ, which opens a URL in a custom tab.
     */
    private ProfileSection createCustomerSuccessSection() {
        final ProfileSection customerSuccessSection = new ProfileSection(this.mContext);
        customerSuccessSection.setTitle(getString(R.string.user_profile_customer_success));

        // Contact Us Section Item
        final ProfileSectionItem contactUsItem = new ProfileSectionItem(this.mContext);
        contactUsItem.setText(getString(R.string.contact_us));
        contactUsItem.setNotification(new ProfileSectionItem.ItemNotification() {
            @Override
            public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                Debug.v("Open support email");
                new Utils.SupportEmailIntentBuilder((Activity) mContext).startIntent();
            }

            @Override
            public void onSwitchSelected(boolean selected) {
                Debug.v();
            }

            @Override
            public void onInfoSelected() {
            }
        }, true, true, false);
        customerSuccessSection.addItem(contactUsItem);

        // FAQs Section Item
        final String faqUrl = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.faq_support_url), "http://support.example/support");
        final ProfileSectionItem faqsItem = new ProfileSectionItem(this.mContext);
        faqsItem.setText(getString(R.string.faq));
        faqsItem.setNotification(new ProfileSectionItem.ItemNotification() {
            @Override
            public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem2) {
                Debug.v("Open external link to Help page");
                Utils.openUrlInCustomTabs(mContext, faqUrl, getString(R.string.value_profile));
            }

            @Override
            public void onSwitchSelected(boolean selected) {
                Debug.v();
            }

            @Override
            public void onInfoSelected() {
            }
        }, true, true, false);
        customerSuccessSection.addItem(faqsItem);

        return customerSuccessSection;
    }

    /**
     * A section with no title and a single row that routes to the "discussions" destination
     * through FragmentFactory.
     */
    @NonNull
    private View createDiscussionSection() {
        Debug.v("discussions section");
        final ProfileSection discussionSection = new ProfileSection(this.mContext);

        final ProfileSectionItem discussionItem = new ProfileSectionItem(this.mContext);
        discussionItem.setText(getString(R.string.discussions));
        discussionItem.setNotification(new ProfileSectionItem.ItemNotification() {
            @Override
            public void onInfoSelected() {
            }

            @Override
            public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("discussions");
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);

            }

            @Override
            public void onSwitchSelected(boolean selected) {
                Debug.v();
            }
        }, true, true, false);
        discussionSection.addItem(discussionItem);
        return discussionSection;
    }

    /**
     * Labels the row with the entry's display name, or failing that its key with underscores
     * turned into spaces and each word capitalised ("due_date" becomes "Due Date"). Date entries
     * show their formatted date and, only for the current classification when TransitionHelper
     * allows the "date" field, open a picker on tap. Status entries show a formatted status and,
     * when allowed for the "status" field, start the questionnaire. Entries that are neither get
     * only a label.
     */
    private ProfileSectionItem createJourneyItem(@NonNull UserProfileStateEntry userProfileStateEntry, boolean currentClassification) {
        Debug.v("currentClassification: %b, userProfileStateEntry: %s", currentClassification, userProfileStateEntry);

        final ProfileSectionItem journeyItem = new ProfileSectionItem(mContext);

        String displayName = userProfileStateEntry.getDisplayName();
        Debug.v("displayName: %s", displayName);
        if (TextUtils.isEmpty(displayName)) {
            displayName = userProfileStateEntry.getKey();
            Debug.v("key: %s", displayName);
            if (displayName != null) {
                // WordUtils.capitalize upper-cases the first letter of each space-separated word
                // and leaves the other letters as they are.
                displayName = displayName.replaceAll("_", " ");
                displayName = WordUtils.capitalize(displayName);
            }
        }
        journeyItem.setText(displayName);

        if (userProfileStateEntry.isValueDate()) {
            Debug.v("Value is date");

            // Set the description to be the formatted date value
            journeyItem.setDescription(userProfileStateEntry.getFormattedDateValueForUserDisplay());

            boolean enabled;
            // Dates from other classifications show their value but get no notification, so they
            // are read-only.
            if (currentClassification) {

                // Determine if this section item can be edited
                TransitionHelper transitionHelper = TransitionHelper.getInstance(mContext);
                enabled = transitionHelper.isFieldEnabled(userProfileStateEntry, "date", mUserAsset.getClassification());
                Debug.v("enabled: %b", enabled);
                if (enabled) {
                    journeyItem.setNotification(new ProfileSectionItem.ItemNotification() {
                        @Override
                        public void onInfoSelected() {
                            Debug.v();
                        }

                        @Override
                        public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                            Debug.v();
                            DatePickerDialog datePicker = new DatePickerDialog(mContext);
                            Calendar date = userProfileStateEntry.getValueAsCalenderDate();
                            // The month goes into the picker as Calendar's zero-based value and is
                            // read back into Calendar.set the same way, so the two directions stay
                            // consistent with each other.
                            datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                            datePicker.setOnSubmitListener((dialog, which) -> {
                                Debug.v();
                                Calendar calendar = Calendar.getInstance();
                                // Only year, month and day are set; the time-of-day fields keep
                                // the current time from getInstance.
                                calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                                String dateValue = userProfileStateEntry.getFormattedDateForApi(calendar);
                                Debug.v("apiDate: %s", dateValue);
                                userProfileStateEntry.setValue(dateValue);
                                // The entry is marked unsynced and saved locally before the upload
                                // is requested, so the upload works from the stored state and a
                                // failed upload still leaves the change on the device.
                                userProfileStateEntry.setSynced(false);
                                AssetHelper.saveState(mContext, userProfileStateEntry);

                                // Upload the changed profile state
                                SyncUtils.uploadUserProfileStates(mContext);

                                // Track the date update
                                HashMap<String, String> properties = new HashMap<>();
                                properties.put(getString(R.string.property_date), dateValue);
                                // The date type property is the entry key converted with '_' as
                                // the word separator.
                                properties.put(getString(R.string.property_date_type), Utils.convertToCamelcase(userProfileStateEntry.getKey(), '_'));
                                Analytics.getInstance().trackEvent(R.string.event_updated_journey_date, properties);
                            });
                            datePicker.show();
                        }

                        @Override
                        public void onSwitchSelected(boolean selected) {
                            Debug.v();
                        }
                    }, true, false, false);
                }
            }
        } else if (userProfileStateEntry.isValueStatus()) {
            Debug.v("Value is status");

            boolean enabled;
            if (currentClassification) {

                // Determine if this section item can be edited
                TransitionHelper transitionHelper = TransitionHelper.getInstance(mContext);
                // Editability is decided per field name, "status" here and "date" above, against
                // the user's current classification.
                enabled = transitionHelper.isFieldEnabled(userProfileStateEntry, "status", mUserAsset.getClassification());
                Debug.v("enabled: %b", enabled);

                // Set the description to be formatted based on enabled
                journeyItem.setDescription(userProfileStateEntry.getFormattedStatusValueForUserDisplay(mContext, enabled));
                if (enabled) {
                    journeyItem.setNotification(new ProfileSectionItem.ItemNotification() {
                        @Override
                        public void onInfoSelected() {
                        }

                        @Override
                        public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                            Debug.v();
                            TransitionHelper transitionHelper = TransitionHelper.getInstance(mContext);
                            transitionHelper.startQuestionnaire((Activity) mContext);
                        }

                        @Override
                        public void onSwitchSelected(boolean selected) {
                            Debug.v();
                        }
                    }, true, false, false);
                }
            } else {

                // Set the description to be formatted based on enabled
                enabled = false;
                // Statuses from other classifications are always formatted as not enabled and get
                // no tap handler.
                journeyItem.setDescription(userProfileStateEntry.getFormattedStatusValueForUserDisplay(mContext, enabled));
            }
        }

        return journeyItem;
    }

    /**
     * Returns null when no classification asset is found for the user; otherwise returns a section
     * with the journey title and one row naming the classification, whose info icon explains it
     * and whose tap does nothing.
     */
    @Nullable
    private View createJourneySectionClassification() {
        ClassificationAsset classificationAsset = AssetHelper.loadClassification(mContext, mUserAsset);
        Debug.v("classificationAsset: %s", classificationAsset);

        ProfileSection classificationSection = null;
        if (classificationAsset != null) {
            classificationSection = new ProfileSection(mContext);
            classificationSection.setTitle(getString(R.string.user_profile_journey));

            ProfileSectionItem classificationItem = new ProfileSectionItem(mContext);
            String displayName = classificationAsset.getDisplayName();
            if (TextUtils.isEmpty(displayName)) {
                displayName = classificationAsset.getName();
                // Unlike the journey entry rows, this fallback has no null check on the name, so
                // it expects getName to return a value whenever the display name is empty.
                displayName = displayName.replaceAll("_", " ");
                displayName = WordUtils.capitalize(displayName);
            }
            classificationItem.setText(displayName);
            classificationItem.setNotification(new ProfileSectionItem.ItemNotification() {
                @Override
                public void onInfoSelected() {
                    Debug.v();
                    CustomDialogFragment.Builder notificationBuilder = new CustomDialogFragment.Builder(mContext);
                    notificationBuilder
                            .setTitle(R.string.user_profile_journey_dialog_title)
                            .setSubTitle(R.string.user_profile_journey_dialog_message)
                            .setNegativeButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
                    notificationBuilder.create().show();
                }

                @Override
                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                }

                @Override
                public void onSwitchSelected(boolean selected) {
                    Debug.v();
                }
            }, false, false, true);
            classificationSection.addItem(classificationItem);
        }

        return classificationSection;
    }

    /**
     * Groups every profile state entry by classification name and turns each group into a section.
     * Entries of the user's current classification are always included, while other
     * classifications contribute only entries that have a value. Keys repeat across groups at most
     * once overall. Example: current "b" with entries (a, k1, "x"), (b, k1, ""), (b, k2, "") and
     * (c, k3, "") gives b:[k1, k2] and a:[k1]; c is dropped for its empty value, and section a
     * ends up empty because k1 is already used.
     */
    @NonNull
    private ArrayList<View> createJourneySectionDatesAndStatuses(@Nullable View classificationSection) {
        Debug.v();

        // Get list of sections and the items held by those sections
        ArrayList<View> sections = new ArrayList<>();

        String classification = mUserAsset.getClassification();

        // Get all of the user state entries
        ArrayList<UserProfileStateEntry> allUserProfileStateEntries = AssetHelper.loadUserProfileStateEntries(mContext);

        // Separate them into list for each classification
        Map<String, ArrayList<UserProfileStateEntry>> userProfileStateEntriesMap = new LinkedHashMap<>();
        // Inserted first so the current classification's section comes first in the
        // LinkedHashMap's iteration order and exists even when none of its entries has a value;
        // the caller has already ensured this name is non-empty.
        userProfileStateEntriesMap.put(classification, new ArrayList<>());
        Debug.v("classification: %s", classification);
        for (UserProfileStateEntry userProfileStateEntry : allUserProfileStateEntries) {
            Debug.v("userProfileStateEntry: %s", userProfileStateEntry);
            // Objects.equals tolerates entries whose classification name is null; such entries
            // join a null-keyed group only if they have a value.
            if (Objects.equals(classification, userProfileStateEntry.getClassificationName())) {

                // Always add this section regardless of a value
                userProfileStateEntriesMap.get(classification).add(userProfileStateEntry);
            } else {

                // Only add sections that have a value
                if (!TextUtils.isEmpty(userProfileStateEntry.getValue())) {
                    // computeIfAbsent creates each other group the first time its name is seen, so
                    // those groups keep the order in which they first appear in the loaded list.
                    userProfileStateEntriesMap.computeIfAbsent(userProfileStateEntry.getClassificationName(), s -> new ArrayList<>()).add(userProfileStateEntry);
                }
            }
        }

        ArrayList<String> uniqueKeys = new ArrayList<>();
        // Pre-seeding "study_goal" keeps that key out of every journey section.
        uniqueKeys.add("study_goal");
        for (Map.Entry<String, ArrayList<UserProfileStateEntry>> entry : userProfileStateEntriesMap.entrySet()) {
            ArrayList<UserProfileStateEntry> userProfileStateEntries = entry.getValue();
            String key = entry.getKey();

            // Create a new profile section to be created
            final ProfileSection profileSection = new ProfileSection(mContext);
            profileSection.setContentDescription(key);
            boolean currentClassification = Objects.equals(classification, key);
            if (currentClassification) {
                // The title is set only on the current classification's section and only when no
                // classification header exists, because that header already carries the same
                // journey title.
                if (classificationSection == null) {
                    profileSection.setTitle(getString(R.string.user_profile_journey));
                }
            }

            // Add the unique section items
            if (addUniqueSectionItems(profileSection, userProfileStateEntries, uniqueKeys, currentClassification)) {
                sections.add(profileSection);
            }
        }

        return sections;
    }

    /**
     * Picks the plan name from the app, but prefers the type name of the highest non-trial active
     * order when that order exists and is not free. Only "Tiered Pricing" and "Subscription"
     * produce rows, added in the order member since, status, action. Any other name, or no rows at
     * all, yields null so the caller omits the section.
     */
    @Nullable
    private View createPlanSection() {
        Debug.v();

        // Create the section
        ProfileSection planSection = new ProfileSection(mContext);

        // Add membership plan info item
        String membershipPlan = App.getInstance(mContext).getPurchaseOrderTypeName();
        Debug.v("purchaseOrderType: %s", membershipPlan);
        if ((mUpgradeStatus.highestNonTrialActivePurchaseOrder != null) && !mUpgradeStatus.highestNonTrialActivePurchaseOrder.isFree()) {
            membershipPlan = mUpgradeStatus.highestNonTrialActivePurchaseOrder.getPurchaseOrderTypeName();
            Debug.v("original purchaseOrderType: %s", membershipPlan);
        }
        String status = null;
        String action = null;
        String memberSince = null;
        ProfileSectionItem.ItemNotification notification = null;
        // Switching on a null String throws NullPointerException, hence this check before the
        // switch.
        if (membershipPlan != null) {
            switch (membershipPlan) {

                case "Tiered Pricing":
                    Debug.v();

                    // Set the status
                    if (mUpgradeStatus.highestNonTrialActivePurchaseOrder != null) {
                        // The status is the non-trial order's name, replaced by the trial label
                        // when a trial order is also active; a trial alone, with no non-trial
                        // order, sets no status.
                        status = mUpgradeStatus.highestNonTrialActivePurchaseOrder.getName();
                        if (mUpgradeStatus.highestTrialActivePurchaseOrder != null) {
                            status = getString(R.string.x_trial, mUpgradeStatus.highestTrialActivePurchaseOrder.getName());
                        }
                    }

                    // Set the action
                    if (UserHelper.UpgradeStatus.Status.UPGRADE_AVAILABLE.equals(mUpgradeStatus.status)) {
                        action = getString(R.string.user_profile_unlock);

                        // Open upgrade page
                        notification = new ProfileSectionItem.ItemNotification() {
                            @Override
                            public void onInfoSelected() {
                                Debug.v();
                            }

                            @Override
                            public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                                Debug.v();
                                FragmentFactory.showUpgradeScreen(mContext, getString(R.string.property_upgrade_screen_source_profile_screen), null);
                            }

                            @Override
                            public void onSwitchSelected(boolean selected) {
                                Debug.v();
                            }
                        };
                    }
                    break;

                case "Subscription":
                    Debug.v();
                    // No expiring non-trial order, or only a free one, means the user has not
                    // subscribed, so the row offers to start a membership unless a product
                    // variable hides it.
                    if ((mUpgradeStatus.highestNonTrialExpiresAtPurchaseOrder == null) || mUpgradeStatus.highestNonTrialExpiresAtPurchaseOrder.isFree()) {
                        // Start membership
                        Debug.v("start membership");

                        // Show the upgrade button if it is enabled
                        boolean hideUpgradeButton = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.hide_profile_upgrade), false);
                        Debug.v("hideProfileUpgrade: %b", hideUpgradeButton);
                        if (!hideUpgradeButton) {
                            // Set the action
                            action = getString(R.string.user_profile_become_a_member);

                            // Open upgrade page
                            notification = new ProfileSectionItem.ItemNotification() {
                                @Override
                                public void onInfoSelected() {
                                    Debug.v();
                                }

                                @Override
                                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                                    Debug.v();
                                    FragmentFactory.showUpgradeScreen(mContext, getString(R.string.property_upgrade_screen_source_profile_screen), null);
                                }

                                @Override
                                public void onSwitchSelected(boolean selected) {
                                    Debug.v();
                                }
                            };
                        }
                    } else {
                        // Subscribed
                        Debug.v("subscribed");
                        PurchaseReceiptAsset purchaseReceiptAsset = mUpgradeStatus.highestNonTrialExpiresAtPurchaseOrder.getPurchaseReceipt();
                        if (purchaseReceiptAsset != null) {

                            // Show the manage subscription button if enabled
                            boolean hideManageSubscriptionButton = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.hide_profile_manage_subscription), false);
                            Debug.v("hideProfileManageSubscription: %b", hideManageSubscriptionButton);
                            // The status assignment sits inside this branch, so hiding the manage
                            // button through the product variable also removes the expiry status
                            // row.
                            if (!hideManageSubscriptionButton) {
                                // Get the manage type
                                String manageStoreType = purchaseReceiptAsset.getPlatform();
                                Debug.v("platform: %s", manageStoreType);

                                // Get the correct manage subscription button to use
                                if (getString(R.string.api_purchase_receipt_platform_android).equalsIgnoreCase(manageStoreType)) {

                                    // Set the action
                                    action = getString(R.string.user_profile_manage_subscription);

                                    // Open Google Play Store Subscription Page
                                    notification = new ProfileSectionItem.ItemNotification() {
                                        @Override
                                        public void onInfoSelected() {
                                            Debug.v();
                                        }

                                        @Override
                                        public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                                            Debug.v();
                                            // The field is read when the row is tapped, so it uses
                                            // the status from the most recent rebuild.
                                            SubscriptionHelper.openManageSubscriptionScreen(mContext, mUpgradeStatus.highestNonTrialExpiresAtPurchaseOrder.getGoogleProductId());
                                        }

                                        @Override
                                        public void onSwitchSelected(boolean selected) {
                                            Debug.v();
                                        }

                                    };
                                } else if (getString(R.string.api_purchase_receipt_platform_web_app).equalsIgnoreCase(manageStoreType)) {

                                    // Set the action
                                    final String manageSubscriptionUrl = AssetHelper.loadProductVar(mContext, getString(R.string.manage_subscription_url), null);
                                    // Web subscriptions get a manage action only when a manage URL
                                    // product variable is configured.
                                    if (manageSubscriptionUrl != null) {
                                        action = getString(R.string.user_profile_manage_subscription);

                                        // Open the web subscription page
                                        notification = new ProfileSectionItem.ItemNotification() {
                                            @Override
                                            public void onInfoSelected() {
                                                Debug.v();
                                            }

                                            @Override
                                            public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                                                Debug.v();
                                                Utils.openUrlInCustomTabs(mContext, manageSubscriptionUrl, mContext.getString(R.string.value_profile));
                                            }

                                            @Override
                                            public void onSwitchSelected(boolean selected) {
                                                Debug.v();
                                            }
                                        };
                                    }
                                }

                                // Use the active status (since they have a current membership) as the plan
                                status = SubscriptionHelper.getExpiresAtString(mContext, purchaseReceiptAsset);
                            }
                        }

                        // Show the member since plan if it is enabled
                        if ((mUpgradeStatus.firstPurchaseOrder != null) && (mUpgradeStatus.firstPurchaseOrder.getPurchaseReceipt() != null)) {
                            boolean hideMemberSinceEntry = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.hide_profile_member_since), false);
                            Debug.v("hideMemberSince: %b", hideMemberSinceEntry);
                            if (!hideMemberSinceEntry) {
                                memberSince = getString(R.string.user_profile_member_since_x, DateUtils.formatDateTime(mContext, mUpgradeStatus.firstPurchaseOrder.getPurchaseReceipt().getPurchasedAt(), DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR));
                            }
                        }
                    }
                    break;
            }
        }

        // Add the member since entry
        if (memberSince != null) {
            ProfileSectionItem memberSinceItem = new ProfileSectionItem(mContext);
            memberSinceItem.setText(memberSince);
            memberSinceItem.setCustomColor(R.color.text_tertiary_70_transparent);
            planSection.addItem(memberSinceItem);
        }

        // Add the status entry
        if (status != null) {
            ProfileSectionItem statusItem = new ProfileSectionItem(mContext);
            statusItem.setText(status);
            statusItem.setCustomColor(R.color.text_tertiary_70_transparent);
            planSection.addItem(statusItem);
        }

        // Add the action entry
        if (action != null) {
            ProfileSectionItem actionItem = new ProfileSectionItem(mContext);
            actionItem.setText(action);
            // Every branch that sets an action also sets its notification, so the action row
            // always has a handler.
            actionItem.setNotification(notification, true, true, false);
            planSection.addItem(actionItem);
        }

        return planSection.hasItems() ? planSection : null;
    }

    /**
     * Always returns a titled section with a sync row and a haptic switch, plus a reset-progress
     * row unless a product variable disables it (it defaults to shown), and a dashboard
     * configuration row when that A/B flag is on.
     */
    @NonNull
    private View createSettingsSection() {
        Debug.v();

        // Create the section for the items to be placed
        ProfileSection settingsSection = new ProfileSection(mContext);
        settingsSection.setTitle(getString(R.string.user_profile_settings));

        // Sync Progress section item
        ProfileSectionItem syncProgressItem = new ProfileSectionItem(mContext);
        // The row label can be overridden by a product variable, with the built-in string as the
        // fallback.
        syncProgressItem.setText(AssetHelper.loadProductVar(mContext, getString(R.string.profile_progress_title), getString(R.string.user_profile_sync_progress)));
        // The progress bar mirrors bIsSyncing at build time; the rebuild in syncContentCompleted
        // is what turns it off.
        syncProgressItem.setProgressbar(bIsSyncing);
        syncProgressItem.setNotification(new ProfileSectionItem.ItemNotification() {
            @Override
            public void onInfoSelected() {
                Debug.v();
            }

            @Override
            public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                Debug.v();
                syncProgress(profileSectionItem);
            }

            @Override
            public void onSwitchSelected(boolean selected) {
                Debug.v();
            }
        }, true, true, false);
        settingsSection.addItem(syncProgressItem);

        // Reset progress section item
        boolean resettableProgress = AssetHelper.loadProductVar(mContext, getString(R.string.resettable_progress), true);
        Debug.v("resettableProgress: %b", resettableProgress);
        if (resettableProgress) {
            final ProfileSectionItem resetProgressItem = new ProfileSectionItem(mContext);
            resetProgressItem.setText(getString(R.string.user_profile_reset_progress));
            resetProgressItem.setCustomColor(R.color.floater_text_two);
            resetProgressItem.setNotification(new ProfileSectionItem.ItemNotification() {
                @Override
                public void onInfoSelected() {
                    Debug.v();
                }

                @Override
                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                    Debug.v();
                    resetProgress(profileSectionItem);
                }

                @Override
                public void onSwitchSelected(boolean selected) {
                    Debug.v();
                }
            }, true, true, false);
            settingsSection.addItem(resetProgressItem);
        }

        // Haptic feedback section item
        ProfileSectionItem hapticFeedbackSectionItem = new ProfileSectionItem(mContext);
        hapticFeedbackSectionItem.setText(getString(R.string.user_profile_haptic_feedback));
        // The switch starts from the stored setting, and each toggle below writes that setting
        // back before tracking the new value as "true" or "false".
        hapticFeedbackSectionItem.setSwitchState(HapticFeedbackHelper.isHapticFeedbackSettingsEnabled(mContext));
        hapticFeedbackSectionItem.setNotification(new ProfileSectionItem.ItemNotification() {
            @Override
            public void onInfoSelected() {
                Debug.v();
            }

            @Override
            public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                Debug.v();
            }

            @Override
            public void onSwitchSelected(boolean selected) {
                Debug.v("selected: %b", selected);
                HapticFeedbackHelper.setHapticFeedbackSettings(mContext, selected);
                HashMap<String, String> properties = new HashMap<>();
                properties.put(getString(R.string.property_value), Boolean.toString(selected));
                Analytics.getInstance().trackEvent(R.string.event_haptic_feedback_settings, properties);
            }
        }, false, false, false, true);
        settingsSection.addItem(hapticFeedbackSectionItem);


        if (ApptimizeHelper.enableDashboardTabsConfiguration(mContext)) {
            final ProfileSectionItem reorderTabsItem = new ProfileSectionItem(mContext);
            reorderTabsItem.setText(mContext.getString(R.string.configure_dashboard));
            reorderTabsItem.setNotification(new ProfileSectionItem.ItemNotification() {
                @Override
                public void onInfoSelected() {
                    Debug.v();
                }

                @Override
                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                    Debug.v();
                    // Requires mContext to be a FragmentActivity, since the dialog is shown
                    // through it.
                    DashboardConfigurationDialogFragment.newInstance().show((FragmentActivity) mContext);
                }

                @Override
                public void onSwitchSelected(boolean selected) {
                    Debug.v();
                }
            }, true, true, false);
            settingsSection.addItem(reorderTabsItem);
        }

        return settingsSection;
    }

    /**
     * A titled section with one row that opens the share free trial dialog and records that it was
     * opened from the profile screen.
     */
    private View createShare() {
        Debug.v();
        final ProfileSection shareFreeTrialSection = new ProfileSection(mContext);
        shareFreeTrialSection.setTitle(getString(R.string.share_free_trial_profile_header));

        final ProfileSectionItem shareFreeTrialItem = new ProfileSectionItem(mContext);
        shareFreeTrialItem.setText(getString(R.string.share_free_trial_profile_item));
        shareFreeTrialItem.setCustomColor(R.color.primary);
        shareFreeTrialItem.setNotification(new ProfileSectionItem.ItemNotification() {
            @Override
            public void onInfoSelected() {
                Debug.v();
            }

            @Override
            public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                Debug.v();
                ShareFreeTrialDialog.display(mFragmentManager);
                Analytics.getInstance().trackEvent(R.string.event_viewed_ab_share_popup_from_profile_screen);
            }

            @Override
            public void onSwitchSelected(boolean selected) {
                Debug.v();
            }
        }, true, true, false);
        shareFreeTrialSection.addItem(shareFreeTrialItem);

        return shareFreeTrialSection;
    }

    /**
     * Returns null when there is no study goal configuration; otherwise returns an untitled
     * section whose single row shows the configuration's display name and opens the internal study
     * goal screen.
     */
    @Nullable
    private View createStudyGoalSection() {
        Debug.v();

        // Get the study goals to determine if we have one set or not
        UserProfileConfigurationAsset studyGoalConfigurationAsset = StudyGoalHelper.getStudyGoalConfig(mContext);
        ProfileSection userGoalSection = null;
        if (studyGoalConfigurationAsset != null) {
            userGoalSection = new ProfileSection(mContext);

            // Study goal section item
            final ProfileSectionItem selectedOptionItem = new ProfileSectionItem(mContext);
            selectedOptionItem.setText(studyGoalConfigurationAsset.getDisplayName());
            selectedOptionItem.setNotification(new ProfileSectionItem.ItemNotification() {
                @Override
                public void onInfoSelected() {
                    Debug.v();
                }

                @Override
                public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                    Debug.v();
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                    navigationItemAsset.setNavigationDestination("internal_study_goal");
                    FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                    Analytics.getInstance().trackEvent(R.string.event_viewed_edit_study_goal_from_profile);
                }

                @Override
                public void onSwitchSelected(boolean selected) {
                    Debug.v();
                }
            }, true, true, false);
            userGoalSection.addItem(selectedOptionItem);
        }

        return userGoalSection;
    }

    /**
     * Tester diagnostics: the first row shows the upgrade status enum via String.valueOf, which
     * prints "null" instead of throwing when the status is null, followed by one row per purchase
     * receipt.
     */
    @NonNull
    private View createUpgradeStatusSection() {
        Debug.v();

        // Purchase section
        final ProfileSection purchaseSection = new ProfileSection(mContext);
        purchaseSection.setTitle(getString(R.string.user_profile_purchase_receipts));

        // Status Item
        ProfileSectionItem upgradeStatusItem = new ProfileSectionItem(mContext);
        upgradeStatusItem.setText(String.valueOf(mUpgradeStatus.status));
        purchaseSection.addItem(upgradeStatusItem);

        // Get all purchase receipts regardless of account/device
        ArrayList<PurchaseReceiptAsset> purchaseReceiptAssets = AssetHelper.loadPurchaseReceipts(mContext.getContentResolver(), mUserAsset, false);
        for (PurchaseReceiptAsset purchaseReceiptAsset : purchaseReceiptAssets) {
            ProfileSectionItem purchaseReceiptItem = new ProfileSectionItem(mContext);

            // Set the name and id
            PurchaseOrderAsset purchaseOrderAsset = AssetHelper.loadPurchaseOrder(mContext.getContentResolver(), purchaseReceiptAsset.getPurchaseOrderId());
            // "NULL" marks a receipt whose purchase order is not found locally; otherwise the
            // title is "name :: id".
            String title = "NULL";
            if (purchaseOrderAsset != null) {
                title = purchaseOrderAsset.getName() + " :: " + purchaseOrderAsset.getId();
            }
            purchaseReceiptItem.setText(title);

            // Set the description to be the expires date
            String expires = "NULL";
            // An expiry of 0 is shown as "NULL". Other values are formatted in the default time
            // zone, with ZZ printing the offset with a colon.
            if (purchaseReceiptAsset.getExpiresAt() != 0) {
                expires = DateFormatUtils.format(purchaseReceiptAsset.getExpiresAt(), "yyyy-MM-dd'T'HH:mm:ssZZ");
            }
            purchaseReceiptItem.setDescription("Expires :: " + expires);

            purchaseSection.addItem(purchaseReceiptItem);
        }

        return purchaseSection;
    }

    /**
     * Asks for confirmation first; only on yes does it show the row's progress bar and clear
     * progress through UserUtils, which is handed mView as well as the user.
     */
    private void resetProgress(@NonNull final ProfileSectionItem profileSectionItem) {
        Debug.v();
        CustomDialogFragment.Builder resetProgressBuilder = new CustomDialogFragment.Builder(mContext);
        resetProgressBuilder.setSubTitle(R.string.reset_confirm)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    Debug.v();
                    profileSectionItem.setProgressbar(true);
                    UserUtils.clearProgress(mContext, mView, mUserAsset);
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
        resetProgressBuilder.create().show();
    }

    /**
     * Setup the app version and the content version date
     */
    private void setupAppInfoSection() {
        Debug.v();

        // Set the app version
        TextView versionTextView = mView.findViewById(R.id.version);
        // The version label is built by filling the version text into the version format resource.
        versionTextView.setText(String.format(getString(R.string.version), "7.35.6163"));

        // Set content date
        TextView contentTextView = mView.findViewById(R.id.content);
        // updated_at is treated as seconds: multiplying by 1000L converts it to the milliseconds
        // formatDateTime expects, and the long literal keeps the product in long arithmetic. Only
        // the date and year are shown.
        String lastUpdatedDate = DateUtils.formatDateTime(mContext, AssetHelper.loadSyncHistoryItem(mContext.getContentResolver(), AppAsset.class).updated_at * 1000L, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        contentTextView.setText(getString(R.string.content, lastUpdatedDate));
    }

    private void setupSignOutSection() {
        Debug.v();
        // Guests have no sign-out link; registered users get an underlined link that asks for
        // confirmation before logging out.
        TextView signoutTextView = mView.findViewById(R.id.signout);
        boolean isGuestAccount = UserUtils.isGuestAccount(mUserAsset);
        if (isGuestAccount) {
            signoutTextView.setVisibility(View.GONE);
        } else {
            // OR-ing the flag keeps the paint flags already set and adds the underline.
            signoutTextView.setPaintFlags(signoutTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            signoutTextView.setOnClickListener(v -> signOut());
        }
    }

    private void signOut() {
        Debug.v();
        CustomDialogFragment.Builder signOutBuilder = new CustomDialogFragment.Builder(mContext);
        // Logout runs only from the positive button; cancel just dismisses the dialog.
        final DialogInterface.OnClickListener signOutListener = (dialog, which) -> UserUtils.logout(mContext);
        signOutBuilder.setSubTitle(R.string.ua_sign_out_message)
                .setPositiveButton(R.string.ua_signout, signOutListener)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        signOutBuilder.create().show();
    }

    /**
     * Force sync progress
     * @param profileSectionItem the item that shows the sync progress
     */
    private void syncProgress(@NonNull final ProfileSectionItem profileSectionItem) {
        Debug.v();

        // Check for the network connection
        boolean isNetworkAvailable = Utils.isNetworkAvailable(mContext);
        // Offline, the method only shows a Snackbar and leaves the flag and the progress bar
        // unchanged. The tap is tracked in both cases.
        if (isNetworkAvailable) {
            Debug.v();

            // Mark the sync as running
            bIsSyncing = true;
            profileSectionItem.setProgressbar(true);

            // First, upload local data (if we need to)
            SyncUtils.uploadStates(mContext, mUserAsset, true, success -> {
                Debug.v("Staring content sync");

                // Start a content sync once the upload has finished
                SyncUtils.syncContent();
            });
        } else {
            Snackbar.make(mView, getString(R.string.offline_message), Snackbar.LENGTH_LONG).show();
        }

        // Tracking
        Analytics.getInstance().trackEvent(R.string.event_tapped_on_sync_button);
    }

    /**
     * Opens the phone dialog prefilled with the stored number; the apply listener acts only when
     * the returned phone is non-null and differs from the stored one.
     */
    private void updatePhoneNumber() {
        Debug.v();

        // Show the phone number dialog
        final DialogInterface.OnClickListener phoneDialogApplyListener = (dialog, which) -> {
            Debug.v();
            // The cast ties this listener to PhoneNumberDialog; it cannot be reused for any other
            // dialog type.
            PhoneNumberDialog phoneNumberDialog = (PhoneNumberDialog)dialog;
            String phone = phoneNumberDialog.getPhone();
            Debug.v("phone: %s", phone);
            if (phone != null) {
                if (!Objects.equals(mUserAsset.getPhone(), phone)) {
                    Debug.v("phone is updated");
                    UserPhone userPhone = new UserPhone(phone);
                    Debug.v("userPhone: %s", userPhone.toString());

                    // Upload the user phone
                    String path = UserAsset.class.getAnnotation(Api.class).path();
                    String url = "https://web-service.example/api/v3/" + path;
                    // The PUT is started without a callback, so this method neither waits for nor
                    // reacts to the server's answer.
                    new NetworkClient.Builder(mContext)
                            .setMethod(NetworkClient.Method.PUT)
                            .setRequestBody(userPhone.toString())
                            .setUserAsset(mUserAsset)
                            .setUrl(url)
                            .buildAndExecute();

                    // Update locally the new phone number
                    mUserAsset.setPhone(phone);
                    AssetHelper.saveUser(mContext, mUserAsset);
                }
            }
        };
        new PhoneNumberDialog(mContext, phoneDialogApplyListener, mUserAsset.getPhone()).show();
    }
}
