/*
 * Shows one subscription tier as a page of a pager and lets the user buy it or switch to it.
 * newInstance packs the navigation item, this tier's purchase order, the user's active order and
 * the page index into the arguments. onCreate unpacks them and sends a viewed-upgrade analytics
 * event. onViewCreated binds the views, fills the description and billing text through updateView,
 * and requests product info if the billing client is ready. When the base class reports purchase
 * info ready, updateViewState sets the button, price, period and trial text from the product's
 * pricing phases, and purchase results reach the base class only for the page currently shown.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.TieredSubscriptionActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.ui.ContentWebView;

import java.util.HashMap;
import java.util.List;

/**
 * A fragment supporting tiered subscription purchase support.
 */
public class TieredSubscriptionFragment extends BaseUpgradeFragment {
    private static final String ARGS_INDEX = "args_index";

    private ContentWebView mContentWebView;
    private TextView mBillingDescription;
    private Button mButton;
    private TextView mPrice;
    private TextView mPeriod;
    private TextView mDetails;

    /**
     * The tier this page shows; when null, updateView and updateViewState leave the views
     * untouched and button clicks do nothing.
     */
    @Nullable
    private PurchaseOrderAsset mPurchaseOrderAsset;
    /**
     * Compared by reference, not with equals, against mPurchaseOrderAsset to decide whether this
     * page is the user's current subscription.
     */
    @Nullable
    private PurchaseOrderAsset mActivePurchaseOrderAsset;
    /**
     * Pager position of this page, matched against the activity's current item so purchase
     * callbacks only act on the visible page.
     */
    private int mIndex;

    /**
     * Instantiates a new instance of this fragment.
     *
     * @param navigationItemAsset      the navigation item
     * @param purchaseOrderAsset       the purchase order
     * @param activePurchaseOrderAsset the user's active purchase order (optional)
     * @param index                    the index in the view pager
     */
    public static TieredSubscriptionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                                         @Nullable PurchaseOrderAsset purchaseOrderAsset,
                                                         @Nullable PurchaseOrderAsset activePurchaseOrderAsset,
                                                         int index) {
        Debug.v();

        TieredSubscriptionFragment fragment = new TieredSubscriptionFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable("args_purchase_order", purchaseOrderAsset);
        args.putParcelable("args_active_purchase_order", activePurchaseOrderAsset);
        args.putInt(ARGS_INDEX, index);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Verifies the correct state of the UI and elements based on {@link SubscriptionHelper}.
     */
    private void updateViewState() {
        Debug.v();

        // Check current fragment is currently added to parent activity.
        if (isAdded() && mPurchaseOrderAsset != null) {
            // If the base plan phase is missing or its price is empty, the tier is marked
            // unavailable and returns early, so price and period keep whatever text they had.
            SubscriptionHelper.Details details = new SubscriptionHelper.Details(mPurchaseOrderAsset.getProductDetails());
            if (details.basePlanPricingPhase == null || TextUtils.isEmpty(details.basePlanPricingPhase.getFormattedPrice())) {
                mButton.setText(getString(R.string.not_available));
                mButton.setEnabled(false);
                mButton.setAlpha(0.6f);

                mDetails.setVisibility(View.GONE);

                return;
            }

            // A non-renewing base plan switches both the default buy text and the period wording
            // to one-time forms.
            boolean isOneTimePurchase = SubscriptionHelper.isNonRenewingSubscription(details.basePlanPricingPhase);

            int trialDays = SubscriptionHelper.getTrialDays(details.trialPricingPhase);
            Debug.v("trialDays: %d", trialDays);

            // Update button.
            if (mPurchaseOrderAsset == mActivePurchaseOrderAsset) {
                // The button has three states: this tier is the active one (disabled), another
                // tier is active ("switch to" plus this tier's name), or nothing is active (trial
                // or buy text).
                mButton.setText(R.string.current_subscription);
                mButton.setEnabled(false);
                mButton.setAlpha(0.6f);
            } else if (mActivePurchaseOrderAsset != null) {
                mButton.setText(mContext.getString(R.string.switch_to_x, mPurchaseOrderAsset.getName()));
                mButton.setEnabled(true);
                mButton.setAlpha(1.0f);
            } else {
                int buyButtonTextId = isOneTimePurchase ? R.string.buy_now_risk_free : R.string.become_a_member;

                // A trial wins over the one-time text: with trialDays 7 and no active order the
                // button reads start-your-free-trial even for a one-time purchase.
                mButton.setText(trialDays > 0 ? R.string.start_your_free_trial : buyButtonTextId);
                mButton.setEnabled(true);
                mButton.setAlpha(1.0f);
            }

            // Update price.
            String priceText = details.basePlanPricingPhase.getFormattedPrice();
            mPrice.setText(priceText);

            // Update period.
            String periodText = SubscriptionHelper.getSubscriptionPeriod(mContext, details.basePlanPricingPhase, isOneTimePurchase);
            // One-time purchases read as "for" the period, renewing ones as "per" period.
            mPeriod.setText(mContext.getString(isOneTimePurchase ? R.string.for_period : R.string.per_period, periodText));

            // Update details.
            if (trialDays > 0) {
                mDetails.setVisibility(View.VISIBLE);
                // For example, trialDays 14 shows that the first 14 days are free; with no trial
                // the line is hidden.
                mDetails.setText(mContext.getString(R.string.your_first_x_days_are_free, trialDays));
            } else {
                mDetails.setVisibility(View.GONE);
            }
        }
    }

    // Implementation of View.OnClickListener.
    @Override
    public void onClick(View view) {
        int id = view.getId();
        Debug.v("id: %d", id);

        // Only the buy button is handled; with no tier loaded the click is ignored.
        if (id == R.id.button) {
            if (mPurchaseOrderAsset != null) {
                onBuyButtonClick(mPurchaseOrderAsset, mActivePurchaseOrderAsset);
            }
        }
    }

    // Implementation of BaseFragment.
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        Bundle args = getArguments();
        if (args != null) {
            mPurchaseOrderAsset = args.getParcelable("args_purchase_order");
            mActivePurchaseOrderAsset = args.getParcelable("args_active_purchase_order");
            // Adds this tier to the inherited list of purchase orders the base class works with.
            mPurchaseOrderAssets.add(mPurchaseOrderAsset);
            mIndex = args.getInt(ARGS_INDEX);

            // Analytics properties hold the navigation item's extras plus the tier id and name
            // when a tier is present.
            HashMap<String, String> properties = new HashMap<>();
            Utils.addBundleExtras(mNavigationItemAsset, properties);
            if (mPurchaseOrderAsset != null) {
                properties.put(mContext.getString(R.string.property_purchase_order_id), String.valueOf(mPurchaseOrderAsset.getId()));
                properties.put(mContext.getString(R.string.property_purchase_order_name), String.valueOf(mPurchaseOrderAsset.getName()));
            }

            Analytics.getInstance().trackEvent(R.string.event_viewed_upgrade_screen, properties);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Kept in mView, which updateView checks before touching any view.
        mView = layoutInflater.inflate(R.layout.fragment_tiered_subcription, viewGroup, false);

        return mView;
    }

    // Implementation of BaseUpgradeFragment.
    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();

        updateViewState();
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Debug.v();

        // If the context is not a TieredSubscriptionActivity the update is dropped; otherwise only
        // the page whose index equals the current item passes it to the base class, so other pager
        // pages skip it.
        Context context = mContext;
        if (context instanceof TieredSubscriptionActivity) {
            int currentItem = ((TieredSubscriptionActivity) context).getCurrentItem();
            Debug.v("currentItem: %d, index: %d", currentItem, mIndex);
            if (mIndex == currentItem) {
                super.onPurchasesUpdated(billingResult, purchases);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Do not call super here.

        mContentWebView = view.findViewById(R.id.content_web_view);
        // These fields must be bound before updateView runs below, since it and updateViewState
        // write to them.
        mButton = view.findViewById(R.id.button);
        mButton.setOnClickListener(this);
        mPrice = view.findViewById(R.id.price);
        mPeriod = view.findViewById(R.id.period);
        mDetails = view.findViewById(R.id.details);
        mBillingDescription = view.findViewById(R.id.billing_description);

        // updateView does not use its index argument.
        updateView(0);
        setupLegalViews();

        // No product request is made here when the billing client is not yet ready.
        if (mBillingClient.isReady()) {
            getProductInfos();
        }
    }

    // Implementation of BaseFragment.
    @Override
    public void updateView(int index) {
        Debug.v();

        // Check current fragment is currently added to parent activity.
        if (!isAdded() || mPurchaseOrderAsset == null || mView == null) {
            return;
        }

        // Content description is "id:name", e.g. id 12 and name Gold give "12:Gold".
        mView.setContentDescription(mPurchaseOrderAsset.getId() + ":" + mPurchaseOrderAsset.getName());

        // A null description is passed to the web view as an empty string, while the content
        // description receives the raw value, null included.
        mContentWebView.setContent(null, mPurchaseOrderAsset.getDescriptionHtml() != null ? mPurchaseOrderAsset.getDescriptionHtml() : "");
        mContentWebView.setContentDescription(mPurchaseOrderAsset.getDescriptionHtml());

        // Billing text follows the order's one-time flag, not the pricing phase used in
        // updateViewState.
        mBillingDescription.setText(mPurchaseOrderAsset.isOneTimeSub() ? R.string.one_time_payment_subscription : R.string.subscription_will_auto_renew);

        updateViewState();
    }

    // Implementation of BaseUpgradeFragment.
    @Override
    protected String getPurchaseOrderTypeName() {
        return "Subscription";
    }
}
