/*
 * Shows a purchase screen for one catalog page: a marquee of images above a pager of one or two
 * pages of purchase cards (add-ons, then extensions when any exist). The catalog page comes from
 * the arguments, and onCreate starts a loader whose CatalogPageData fills the combined purchase
 * list and draws the view. The view is drawn again when purchase info is ready. Each pager page is
 * an AddOnItemsFragment built from the same page data. Its purchase listener is handed over when
 * the page attaches to this fragment's child manager, so setOnPurchaseSelectedListener must be
 * called before pages attach. Tab switches send analytics events, and an unrealized receipt opens
 * an activation dialog after a delay.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.ProductDetails;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.CatalogHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.CatalogMarqueeAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.CatalogPageDataLoader;
import com.qualadex.android.loader.CatalogPageDataLoader.CatalogPageData;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;
import java.util.HashMap;

public class CatalogPricingFragment extends BaseUpgradeFragment {

    private static final String KEY_CATALOG_PAGE = "key_catalog_page";

    /**
     * One pager page of purchase cards; position 0 lists the add-ons and position 1 the extensions
     * of the shared page data.
     */
    public static class AddOnItemsFragment extends Fragment {

        private static final String ARGS_CATALOG_PAGE_DATA = "args_catalog_page_data";
        private static final String ARGS_CATALOG_PAGE      = "args_catalog_page";
        private static final String ARGS_POSITION          = "args_position";

        /**
         * Pager position that picks the card list: 0 for add-ons, 1 for extensions.
         */
        private int mPosition;

        private CatalogPageAsset             mCatalogPageAsset;
        private CatalogPageData              mCatalogPageData;
        /**
         * Set by the parent when this page attaches; while null, taps on a card do nothing.
         */
        private OnPurchaseSelectedListener   mOnPurchaseSelectedListener;

        public interface OnPurchaseSelectedListener {

            void onPurchaseSelected(@NonNull PurchaseOrderAsset purchaseOrderAsset);

        }

        /**
         * Everything the page needs goes into the arguments, so the page can be rebuilt from them
         * when it is recreated.
         */
        public static AddOnItemsFragment newInstance(int position,
                                                     @NonNull CatalogPageAsset catalogPageAsset,
                                                     @NonNull CatalogPageData catalogPageData) {
            Debug.v();
            Bundle bundle = new Bundle();
            bundle.putInt(ARGS_POSITION, position);
            bundle.putParcelable(ARGS_CATALOG_PAGE_DATA, catalogPageData);
            bundle.putParcelable(ARGS_CATALOG_PAGE, catalogPageAsset);
            AddOnItemsFragment fragment = new AddOnItemsFragment();
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            Debug.v();
            super.onCreate(savedInstanceState);

            Bundle bundle = getArguments();
            // Without arguments the fields keep their defaults: position 0 and null page asset and
            // data.
            if (bundle != null) {
                mPosition = bundle.getInt(ARGS_POSITION);
                mCatalogPageAsset = bundle.getParcelable(ARGS_CATALOG_PAGE);
                mCatalogPageData = bundle.getParcelable(ARGS_CATALOG_PAGE_DATA);
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            Debug.v();
            View view = inflater.inflate(R.layout.fragment_addon_items, container, false);

            // The extensions page without a purchase receipt shows an info line built from the
            // page title; a null title is passed as an empty string.
            if (mPosition == 1 && mCatalogPageData.purchaseReceiptAsset == null) {
                TextView tvInfo2 = view.findViewById(R.id.info);
                tvInfo2.setText(Html.fromHtml(getString(R.string.addon_requires_addon_purchase, mCatalogPageAsset.getTitle() == null ? "" : mCatalogPageAsset.getTitle()), Html.FROM_HTML_MODE_LEGACY));
            }

            ViewGroup cardsHolder = view.findViewById(R.id.cards_holder);

            // By design the details view will show either Extensions or AddOns
            ArrayList<PurchaseOrderAsset> cardData = new ArrayList<>();
            // Any position other than 0 or 1 keeps the empty list, so no cards are added.
            switch (mPosition) {
                case 0:
                    cardData = mCatalogPageData.addOns;
                    break;
                case 1:
                    cardData = mCatalogPageData.extensions;
                    break;
            }

            // One card is inflated per purchase order, in list order, and appended to
            // cards_holder.
            for (PurchaseOrderAsset purchaseOrderAsset : cardData) {
                View cardView = inflater.inflate(R.layout.item_addon_card, cardsHolder, false);

                TextView name = cardView.findViewById(R.id.name);
                name.setText(purchaseOrderAsset.getName());

                ProductDetails productDetails = purchaseOrderAsset.getProductDetails();
                Debug.v("productDetails: %s", productDetails);

                TextView price = cardView.findViewById(R.id.price);
                Button button = cardView.findViewById(R.id.button);

                // Buy is enabled only when the product has a one-time offer priced above zero and,
                // on the extensions page, a purchase receipt exists. Example: an extension at
                // 1990000 micros with no receipt stays disabled, and an add-on at 0 micros is
                // disabled on either page.
                boolean enableButton = (productDetails != null && productDetails.getOneTimePurchaseOfferDetails() != null && productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() > 0)
                        && (mCatalogPageData.purchaseReceiptAsset != null || !(mPosition == 1));

                if (enableButton) {
                    price.setText(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());

                    button.setEnabled(true);
                    button.setAlpha(1f);
                } else {
                    // The price text keeps its layout value and the button is dimmed to 30%
                    // opacity.
                    button.setEnabled(false);
                    button.setAlpha(0.3f);
                }
                // The lambda reads the listener field at tap time, so a listener set after the
                // cards are built still receives the tap.
                button.setOnClickListener(v -> {
                    Debug.v("onPurchaseSelectedListener: %s", mOnPurchaseSelectedListener);
                    if (mOnPurchaseSelectedListener != null) {
                        mOnPurchaseSelectedListener.onPurchaseSelected(purchaseOrderAsset);
                    }
                });

                cardsHolder.addView(cardView);
            }

            return view;
        }

        /**
         * The parent calls this as the page attaches; null stops taps from being reported.
         */
        public void setOnPurchaseSelectedListener(@Nullable OnPurchaseSelectedListener listener) {
            Debug.v();
            mOnPurchaseSelectedListener = listener;
        }

    }

    /**
     * Last tab reported to analytics; it starts at -1 so the first selected tab, even position 0,
     * is always tracked.
     */
    private int mActiveTabIndex;
    private AddOnItemsFragment.OnPurchaseSelectedListener mOnPurchaseSelectedListener;
    private CatalogPageAsset mCatalogPageAsset;
    private CatalogPageData mCatalogPageData;
    /**
     * Pager page to open first, read from the navigation item's extra bundle in onCreate.
     */
    private int mTabIndex;

    /**
     * Filled once in onCreate from the navigation item's extras and sent with the upgrade screen
     * event.
     */
    private final HashMap<String, String> mAnalyticsProperties;

    public CatalogPricingFragment() {
        mTabIndex = 0;
        mAnalyticsProperties = new HashMap<>();
        mActiveTabIndex = -1;
    }

    /**
     * The extensions page and its tabs are hidden whenever the loaded extension list is empty;
     * both the tab holder and the adapter's page count use this test.
     */
    private static boolean hideExtensions(@NonNull CatalogPageData catalogPageData) {
        return catalogPageData.extensions.isEmpty();
    }

    /**
     * The navigation item is stored under its own key next to the catalog page; onCreate here
     * reads back only the catalog page.
     */
    public static CatalogPricingFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull CatalogPageAsset catalogPageAsset) {
        Debug.v();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        bundle.putParcelable(KEY_CATALOG_PAGE, catalogPageAsset);
        CatalogPricingFragment fragment = new CatalogPricingFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    private void trackTabSelected(@NonNull TabLayout.Tab tab) {
        Debug.v();
        int position = tab.getPosition();
        // Selecting the tab that is already active sends nothing, so each switch reports one
        // event.
        if (mActiveTabIndex != position) {
            mActiveTabIndex = position;

            int eventId = 0;
            switch (position) {
                case 0:
                    eventId = R.string.event_viewed_add_on_tab;
                    // The purchase screen value is written into the navigation item's extras
                    // before they are copied below, so the event records which tab was viewed.
                    mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen), getString(R.string.value_add_on));
                    break;
                case 1:
                    eventId = R.string.event_viewed_extensions_tab;
                    mNavigationItemAsset.getExtraBundle().putString(getString(R.string.property_purchase_screen), getString(R.string.value_extension));
                    break;
            }

            // Positions other than 0 and 1 leave eventId at 0, and no event is sent.
            if (eventId != 0) {
                HashMap<String, String> properties = new HashMap<>();
                Utils.addBundleExtras(mNavigationItemAsset, properties);

                Analytics.getInstance().trackEvent(eventId, properties);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registered on the child fragment manager, where the pager adapter places its pages; each
        // attaching page gets whatever listener this fragment holds at that moment.
        getChildFragmentManager().addFragmentOnAttachListener((fragmentManager, childFragment) -> {
            Debug.v("childFragment: %s", childFragment);
            if (childFragment instanceof AddOnItemsFragment) {
                AddOnItemsFragment fragment = (AddOnItemsFragment) childFragment;
                fragment.setOnPurchaseSelectedListener(mOnPurchaseSelectedListener);
            }
        });
    }

    @Override
    public void onClick(View v) {
        Debug.v();
        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mCatalogPageAsset = bundle.getParcelable(KEY_CATALOG_PAGE);
        }

        Bundle extraBundle = mNavigationItemAsset.getExtraBundle();
        // Bundle.getInt returns 0 when the key is absent, so the add-ons page opens by default.
        mTabIndex = extraBundle.getInt("extra_bundle_add_on_tab_index");

        Debug.v("mTabIndex: %d, mCatalogPageAsset: %s", mTabIndex, mCatalogPageAsset);

        Utils.addBundleExtras(mNavigationItemAsset, mAnalyticsProperties);

        // Loader id 0 is the only one used; onCreateLoader ignores the id and always builds the
        // page data loader.
        mLoaderManager.initLoader(0, null, this);
    }

    @Override
    @NonNull
    public Loader<?> onCreateLoader(int id, Bundle args) {
        Debug.v();
        return new CatalogPageDataLoader(mContext, mCatalogPageAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_addon_pricing, container, false);

        return mView;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v();
        mCatalogPageData = (CatalogPageData) data;

        // The list is rebuilt on each load, add-ons first and then extensions, so entries from an
        // earlier load do not pile up.
        mPurchaseOrderAssets.clear();
        mPurchaseOrderAssets.addAll(mCatalogPageData.addOns);
        mPurchaseOrderAssets.addAll(mCatalogPageData.extensions);

        // Product details are requested here only when the billing client is already ready.
        if (mBillingClient.isReady()) {
            getProductInfos();
        }

        updateView(0);
    }

    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();

        // If the Fragment is no longer attached to the Activity, then ignore.
        if (isAdded()) {
            // Rebuilding the view lets the cards pick up the prices now present in the product
            // details.
            updateView(0);

            Analytics.getInstance().trackEvent(R.string.event_viewed_upgrade_screen, mAnalyticsProperties);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The close button goes to onClick, which only defers to the base class.
        view.findViewById(R.id.btn_close).setOnClickListener(this);

        ((TextView) view.findViewById(R.id.product_name)).setText(mCatalogPageAsset.getTitle());
    }

    public void setOnPurchaseSelectedListener(@Nullable AddOnItemsFragment.OnPurchaseSelectedListener listener) {
        Debug.v();
        mOnPurchaseSelectedListener = listener;
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v();
        // Nothing is drawn while the purchase list is null or empty, so an empty load leaves the
        // layout as inflated.
        if (mPurchaseOrderAssets != null && mPurchaseOrderAssets.size() > 0) {
            ViewPager2 marquee = mView.findViewById(R.id.marquee);
            CatalogMarqueeAdapter adapterMarquee = new CatalogMarqueeAdapter(mContext, mCatalogPageAsset.getMarqueeAssets());
            TabLayout pageIndicator = mView.findViewById(R.id.marquee_page_indicator);
            marquee.setAdapter(adapterMarquee);

            // The empty tab callback sets no text, so the indicator only marks the current marquee
            // page.
            new TabLayoutMediator(pageIndicator, marquee, (tab, position) -> { }).attach();

            // Each call builds new adapters from the current page data, so a second call replaces
            // the pages with ones that see fresh product details.
            PackagesAdapter packagesAdapter = new PackagesAdapter(this, mCatalogPageAsset, mCatalogPageData);
            ViewPager2 packages = mView.findViewById(R.id.packages);
            packages.setAdapter(packagesAdapter);
            // Jumps to the starting page without animation; ViewPager2 clamps the index, so with
            // extensions hidden an index of 1 lands on the only page.
            packages.setCurrentItem(mTabIndex, false);

            View tabsHolder = mView.findViewById(R.id.tabs_holder);

            if (hideExtensions(mCatalogPageData)) {
                // Hide extensions
                tabsHolder.setVisibility(View.GONE);
            } else {
                // Show extensions
                tabsHolder.setVisibility(View.VISIBLE);

                TabLayout tabs = mView.findViewById(R.id.tabs);

                // Selection changes feed trackTabSelected; unselect and reselect do nothing.
                tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        Debug.v();
                        trackTabSelected(tab);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        // do nothing
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        // do nothing
                    }

                });

                // Tab titles come from the adapter: the packages title at 0 and the extensions
                // title at 1.
                new TabLayoutMediator(tabs, packages, (tab, position) -> tab.setText(packagesAdapter.getTabTitle(position))).attach();
            }

            // An unrealized receipt opens the activation dialog after the configured delay, with
            // source name and source type both set to the same value.
            if (mCatalogPageData.purchaseReceiptAsset != null && mCatalogPageData.purchaseReceiptAsset.isUnrealized()) {
                mHandler.postDelayed(() -> {
                    final String propertyValue = getString(R.string.value_add_on_upgrade_screen);
                    final HashMap<String, String> properties = new HashMap<>();
                    properties.put(getString(R.string.property_source_name), propertyValue);
                    properties.put(getString(R.string.property_source_type), propertyValue);

                    CatalogHelper.displayActivatePurchaseReceiptDialog(mContext, mCatalogPageData.purchaseReceiptAsset, properties, result -> {
                        // A TRUE result opens the dashboard asset found for this catalog page; any
                        // other result, or a dashboard that fails to load, finishes the host
                        // activity, so mContext must be an Activity.
                        if (Boolean.TRUE.equals(result)) {
                            final BaseAsset resultCategoryAsset = AssetHelper.loadCatalogAppDashboardAsset(mContext, mCatalogPageAsset.getId());
                            if (resultCategoryAsset != null) {
                                CatalogHelper.openDashboard((Activity) mContext, resultCategoryAsset.getId());
                                return;
                            }
                        }

                        ((Activity) mContext).finish();
                    });
                }, getResources().getInteger(R.integer.upgrade_activate_purchase_delay));
            }
        }
    }

    /**
     * Fixed type name this screen reports for its purchase orders.
     */
    @Override
    protected String getPurchaseOrderTypeName() {
        return "Tiered Pricing";
    }

    /**
     * Page source for the packages pager; as a FragmentStateAdapter built from this fragment, it
     * adds its pages to this fragment's child manager, where the onAttach listener sees them.
     */
    private static class PackagesAdapter extends FragmentStateAdapter {
        Context mContext;
        CatalogPageAsset mCatalogPageAsset;
        CatalogPageData mCatalogPageData;

        public PackagesAdapter(@NonNull Fragment fragment,
                               @NonNull CatalogPageAsset catalogPageAsset,
                               @NonNull CatalogPageData catalogPageData) {
            super(fragment);
            mContext = fragment.getContext();
            mCatalogPageAsset = catalogPageAsset;
            mCatalogPageData = catalogPageData;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return AddOnItemsFragment.newInstance(position, mCatalogPageAsset, mCatalogPageData);
        }

        @Override
        public int getItemCount() {
            // One page when extensions are empty, otherwise two.
            return hideExtensions(mCatalogPageData) ? 1 : 2;
        }

        @Nullable
        public String getTabTitle(int position) {
            // Returns null when the fragment had no context at construction, or for positions
            // other than 0 and 1.
            if (mContext != null) {
                switch (position) {
                    case 0:
                        return mContext.getString(R.string.addon_packages);
                    case 1:
                        return mContext.getString(R.string.addon_extensions);
                }
            }

            return null;
        }
    }

}
