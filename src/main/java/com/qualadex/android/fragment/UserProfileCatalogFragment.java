/*
 * Shows the profile page for one catalog page owned by a user: a licence section with the purchase
 * expiry date and an add-ons entry, a customer-support entry, and, depending on the page's state,
 * an enable or disable action. newInstance packs the catalog page and user into the arguments,
 * onCreate unpacks them, and onResume sets the toolbar title and calls updateView. updateView
 * reloads the catalog page through AssetHelper and rebuilds every section from scratch. The click
 * handlers read the shared mCatalogPageAsset, and a successful disable reloads it and rebuilds the
 * view again.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.CatalogHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.App;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.ui.ProfileSection;
import com.qualadex.android.ui.ProfileSectionItem;

import java.util.HashMap;

public class UserProfileCatalogFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read back by onCreate; both sides must use the same
     * constants.
     */
    public static final String KEY_CATALOG = "key_catalog";
    public static final String KEY_USER = "key_user";

    /**
     * Starts as the parcel from the arguments, then is replaced by a fresh load on each
     * updateView, so handlers built there see the latest page state.
     */
    private CatalogPageAsset mCatalogPageAsset;
    private UserAsset mUserAsset;

    /**
     * Looks up the purchase receipt by the page's purchase order id and formats its expiry as a
     * date with year, or returns null so the item shows no description.
     */
    @Nullable
    private String getExpirationDate() {
        Debug.v();
        PurchaseReceiptAsset purchaseReceiptAsset = AssetHelper.loadPurchaseReceiptCatalog(
                mContext,
                mCatalogPageAsset.getPurchaseOrderId(),
                false);
        Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);
        // An expiry of zero or below counts as "no expiry"; the value goes straight to
        // DateUtils.formatDateTime, which reads it as milliseconds since the epoch.
        if (purchaseReceiptAsset != null && purchaseReceiptAsset.getExpiresAt() > 0) {
            return DateUtils.formatDateTime(
                    mContext,
                    purchaseReceiptAsset.getExpiresAt(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        }
        return null;
    }

    /**
     * Builds the fragment with its three assets in the arguments bundle; going through this method
     * is what makes mCatalogPageAsset and mUserAsset non-null later.
     */
    public static UserProfileCatalogFragment newInstance(
            @NonNull NavigationItemAsset navigationItemAsset,
            @NonNull CatalogPageAsset catalogPageAsset,
            @NonNull UserAsset userAsset) {
        Debug.v();
        UserProfileCatalogFragment fragment = new UserProfileCatalogFragment();
        Bundle bundle = new Bundle();
        // Stored under the same literal key that WelcomeFragment.newInstance uses for its
        // navigation item.
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        bundle.putParcelable(KEY_CATALOG, catalogPageAsset);
        bundle.putParcelable(KEY_USER, userAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    /*
     * Lifecycle Methods
     * ------------------------------------------------------------ */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle bundle = getArguments();
        // Without arguments both fields stay null, and updateView dereferences them, so the
        // fragment has to be created through newInstance.
        if (bundle != null) {
            mCatalogPageAsset = bundle.getParcelable(KEY_CATALOG);
            mUserAsset = bundle.getParcelable(KEY_USER);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        Debug.v();
        // Clears every item already in the menu, including any added by the super call, so this
        // screen shows no options.
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater,
                             @Nullable ViewGroup viewGroup,
                             @Nullable Bundle savedInstanceState) {
        // The inflated layout is kept in mView because updateView looks up the sections container
        // inside it.
        mView = layoutInflater.inflate(R.layout.fragment_user_profile_child_add_on, viewGroup, false);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Debug.v();
    }

    @Override
    public void onPause() {
        super.onPause();
        Debug.v();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        setToolbarTitle(getString(R.string.catalog_user_profile));
        // Rebuilding on every resume means returning from the upgrade screen or the support email
        // shows current data.
        updateView(0);
    }

    /*
     * Click Handlers
     * ------------------------------------------------------------ */

    @Override
    public void onClick(View view) {
        Debug.v();
    }

    /*
     * General Methods
     * ------------------------------------------------------------ */

    @Override
    public void updateView(int direction) {
        Debug.v();
        // Reloads the page by its id and the user's id so the sections reflect stored state, not
        // the possibly stale parcel.
        mCatalogPageAsset = AssetHelper.loadCatalogPageAsset(
                mContext, mCatalogPageAsset.getId(), mUserAsset.getId(), false);

        ViewGroup sections = mView.findViewById(R.id.sections);
        // Needed because updateView runs on every resume and after a disable; without it each run
        // would append a duplicate set of sections.
        sections.removeAllViews();

        ProfileSection sectionLicence = new ProfileSection(mContext);
        sectionLicence.setTitle(mCatalogPageAsset.getTitle());

        ProfileSectionItem itemExpirationDate = new ProfileSectionItem(mContext);
        itemExpirationDate.setText(getString(R.string.user_profile_add_on_expiration_date));
        itemExpirationDate.setDescription(getExpirationDate());
        // The expiry row's handlers only log, and it passes false for all three flags, unlike the
        // tappable rows below.
        itemExpirationDate.setNotification(new ProfileSectionItem.ItemNotification() {

            @Override
            public void onInfoSelected() {
                Debug.v();
            }

            @Override
            public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                Debug.v();
            }

            @Override
            public void onSwitchSelected(boolean isChecked) {
                Debug.v();
            }
        }, false, false, false);
        sectionLicence.addItem(itemExpirationDate);

        ProfileSectionItem itemAddOns = new ProfileSectionItem(mContext);
        itemAddOns.setText(getString(R.string.user_profile_add_on_add_ons));
        itemAddOns.setNotification(new ProfileSectionItem.ItemNotification() {

            @Override
            public void onInfoSelected() {
                Debug.v();
            }

            @Override
            public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                Debug.v();
                // Opens the upgrade screen for the page loaded at the time this row was built.
                CatalogHelper.openCatalogUpgradeScreen(
                        mContext,
                        mCatalogPageAsset,
                        0);
            }

            @Override
            public void onSwitchSelected(boolean isChecked) {
                Debug.v();
            }
        }, true, true, false);
        sectionLicence.addItem(itemAddOns);

        sections.addView(sectionLicence);

        ProfileSection sectionButton = new ProfileSection(mContext);

        ProfileSectionItem itemContactSupport = new ProfileSectionItem(mContext);
        itemContactSupport.setText(getString(R.string.user_profile_add_on_customer_support));
        itemContactSupport.setNotification(new ProfileSectionItem.ItemNotification() {

            @Override
            public void onInfoSelected() {
                Debug.v();
            }

            @Override
            public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                Debug.v();
                // Casts the context to Activity, so the fragment must be attached to an Activity;
                // the subject reads like "ProductName - PageTitle".
                new Utils.SupportEmailIntentBuilder((Activity) mContext)
                        .setSubject(App.getInstance(mContext).getProductName()
                                + " - "
                                + mCatalogPageAsset.getTitle())
                        .startIntent();
            }

            @Override
            public void onSwitchSelected(boolean isChecked) {
                Debug.v();
            }
        }, true, true, false);
        sectionButton.addItem(itemContactSupport);

        sections.addView(sectionButton);

        // One timestamp feeds both checks so they judge the page at the same instant.
        long currentTime = System.currentTimeMillis();
        boolean displayActionButtonAsDisableButton =
                CatalogHelper.displayActionButtonAsDisableButton(
                        mCatalogPageAsset,
                        currentTime);
        boolean displayActionButtonAsOpenButton =
                CatalogHelper.displayActionButtonAsOpenButton(
                        mCatalogPageAsset,
                        currentTime);

        // The checks give three outcomes: disable true shows a Disable row; disable false and open
        // false shows an Enable row; disable false and open true adds no action section at all.
        Debug.v("displayActionButtonAsDisableButton: %b, displayActionButtonAsOpenButton: %b",
                displayActionButtonAsDisableButton,
                displayActionButtonAsOpenButton);

        // view
        if (displayActionButtonAsDisableButton || !displayActionButtonAsOpenButton) {
            // props
            final HashMap<String, String> sourceProperties = new HashMap<>();
            // The add-on and source entries carry the same id and title, and the source type is
            // fixed to the catalog home page value; the map is final so the click handlers below
            // can capture it.
            sourceProperties.put(
                    mContext.getString(R.string.property_add_on_id),
                    String.valueOf(mCatalogPageAsset.getId()));
            sourceProperties.put(
                    mContext.getString(R.string.property_add_on_name),
                    mCatalogPageAsset.getTitle());
            sourceProperties.put(
                    mContext.getString(R.string.property_source_id),
                    String.valueOf(mCatalogPageAsset.getId()));
            sourceProperties.put(
                    mContext.getString(R.string.property_source_name),
                    mCatalogPageAsset.getTitle());
            sourceProperties.put(
                    mContext.getString(R.string.property_source_type),
                    mContext.getString(R.string.value_catalog_home_page));

            ProfileSection sectionActionButton = new ProfileSection(mContext);

            ProfileSectionItem sectionActionItem = new ProfileSectionItem(mContext);
            // disable
            if (displayActionButtonAsDisableButton) {
                Debug.v("Button disable");
                // Disable uses the floater_text_two colour, while Enable below uses primary, so
                // the two states look different.
                sectionActionItem.setText(getString(R.string.catalog_button_disable));
                sectionActionItem.setCustomColor(R.color.floater_text_two);
                sectionActionItem.setNotification(new ProfileSectionItem.ItemNotification() {

                    @Override
                    public void onInfoSelected() {
                        Debug.v();
                    }

                    @Override
                    public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                        Debug.v();
                        // The callback gets a success flag; only on success is the page reloaded
                        // and the whole view rebuilt, and on failure the current rows stay as they
                        // are.
                        CatalogHelper.displayDialogDisable(
                                mContext,
                                mCatalogPageAsset,
                                sourceProperties,
                                result -> {
                                    Debug.v("success: %b", result);
                                    if (result) {
                                        // disabled
                                        mCatalogPageAsset =
                                                AssetHelper.loadCatalogPageAsset(
                                                        mContext,
                                                        mCatalogPageAsset.getId(),
                                                        mUserAsset.getId(),
                                                        false);
                                        // Rebuilding replaces this very row, so the next tap may
                                        // show Enable or no action depending on the reloaded
                                        // state.
                                        updateView(0);
                                    }
                                });
                    }

                    @Override
                    public void onSwitchSelected(boolean isChecked) {
                        Debug.v();
                    }
                }, true, true, false);
            }
            // enable / add
            else {
                Debug.v("Button enable / add");
                sectionActionItem.setText(getString(R.string.catalog_button_enable));
                sectionActionItem.setCustomColor(R.color.primary);
                sectionActionItem.setNotification(new ProfileSectionItem.ItemNotification() {

                    @Override
                    public void onInfoSelected() {
                        Debug.v();
                    }

                    @Override
                    public void onItemSelected(@NonNull ProfileSectionItem profileSectionItem) {
                        Debug.v();
                        // No result callback here, so the screen refreshes only on the next
                        // updateView, such as the following onResume.
                        CatalogHelper.displayDialogAdd(
                                mContext,
                                mCatalogPageAsset,
                                sourceProperties);
                    }

                    @Override
                    public void onSwitchSelected(boolean isChecked) {
                        Debug.v();
                    }
                }, true, true, false);
            }
            sectionActionButton.addItem(sectionActionItem);

            sections.addView(sectionActionButton);
        }
    }
}
