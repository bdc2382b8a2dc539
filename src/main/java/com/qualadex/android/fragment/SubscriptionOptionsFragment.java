/*
 * Shows the subscription plans as a list of selectable rows and buys the chosen one. onCreate
 * reads an optional preselected purchase order and starts a loader. onLoadFinished stores the
 * loaded orders in the inherited mPurchaseOrderAssets and asks for product info once billing is
 * ready. onPurchaseInfoReady then builds one row per order through updateView. A row counts as
 * chosen when its status view is selected, and startPurchase buys the first such row. The start
 * button stays disabled until updateView has drawn at least one option.
 */
package com.qualadex.android.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.SubscriptionHelper;
import com.qualadex.android.loader.PurchaseOrderUpgradeLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

public class SubscriptionOptionsFragment extends BaseUpgradeFragment {

    /**
     * Loader id handled here; onCreateLoader passes any other id to the superclass.
     */
    private static final int LOADER_PURCHASE_ORDER_ID = 240;

    private ViewGroup mOptionsHolder;
    private Button mStartButton;
    private TextView mBillingDescription;

    @Nullable
    private PurchaseOrderAsset mPurchaseOrderAsset;

    public SubscriptionOptionsFragment() {
        // Empty view constructor.
    }

    @NonNull
    public static SubscriptionOptionsFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @Nullable PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();

        final SubscriptionOptionsFragment fragment;
        fragment = new SubscriptionOptionsFragment();

        final Bundle arguments;
        arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);
        // The purchase order may be null; onCreate then leaves mPurchaseOrderAsset null.
        arguments.putParcelable("args_purchase_order", purchaseOrderAsset);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        final Bundle args;
        args = getArguments();

        // No arguments leaves mPurchaseOrderAsset null, so the first option starts selected.
        if (args != null) {
            mPurchaseOrderAsset = args.getParcelable("args_purchase_order");
        }

        // LoaderManager reuses a loader that already exists under this id. Otherwise it calls
        // onCreateLoader below.
        mLoaderManager.initLoader(LOADER_PURCHASE_ORDER_ID, null, this);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int id, Bundle args) {
        // The type name passed here is the same string that getPurchaseOrderTypeName returns.
        return id == LOADER_PURCHASE_ORDER_ID ? new PurchaseOrderUpgradeLoader(mContext, "Subscription") : super.onCreateLoader(id, args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_subscription_options, container, false);

        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Set toolbar close click listener.
        view.findViewById(R.id.btn_close).setOnClickListener(this);

        // Get options holder.
        mOptionsHolder = view.findViewById(R.id.options_holder);

        // Set start button click listener.
        mStartButton = view.findViewById(R.id.start_btn);
        // The start button stays unselected and disabled until updateView has drawn at least one
        // option, so there is nothing to buy before that.
        mStartButton.setSelected(false);
        mStartButton.setEnabled(false);
        mStartButton.setOnClickListener(this);

        // Get billing description.
        mBillingDescription = view.findViewById(R.id.billing_description);

        // setupLegalViews is inherited from BaseUpgradeFragment.
        setupLegalViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        final int loaderId;
        loaderId = loader.getId();

        switch (loaderId) {
            // This is the only case, so a break is not needed.
            case LOADER_PURCHASE_ORDER_ID: {
                Debug.v("purchaseOrderAssets: %s", data);
                // Unchecked cast: this loader must deliver an ArrayList of PurchaseOrderAsset.
                mPurchaseOrderAssets = (ArrayList<PurchaseOrderAsset>) data;

                // Product info is requested here only if the billing client is already ready.
                if (mBillingClient.isReady()) {
                    getProductInfos();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Debug.v(v.getId());

        final int id;
        id = v.getId();

        // The start button buys. Any other click, such as the close button, goes to the
        // superclass.
        if (id == R.id.start_btn) {
            startPurchase();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onPurchaseInfoReady() {
        Debug.v();
        // The id is passed on, although updateView does not use it.
        updateView(LOADER_PURCHASE_ORDER_ID);
    }

    @Override
    public void updateView(int id) {
        Debug.v();

        final int numSubscriptionOptions;
        // mPurchaseOrderAssets must be set here, which onLoadFinished does before product info is
        // requested.
        numSubscriptionOptions = mPurchaseOrderAssets.size();

        // Check exist subscription options
        if (numSubscriptionOptions > 0) {
            // Clear options.
            mOptionsHolder.removeAllViews();

            final LayoutInflater inflater;
            inflater = LayoutInflater.from(mContext);

            // Determine initially selected position.
            int selectedPosition;
            // indexOf compares with equals. When the preselected order is null or not in the list,
            // it gives -1 and the first option is selected instead. For example, with three
            // options and no match, index 0 is chosen.
            selectedPosition = mPurchaseOrderAssets.indexOf(mPurchaseOrderAsset);
            selectedPosition = selectedPosition >= 0 ? selectedPosition : 0;

            for (int i = 0; i < numSubscriptionOptions; i++) {
                final PurchaseOrderAsset purchaseOrder;
                purchaseOrder = mPurchaseOrderAssets.get(i);

                final View subscriptionOptionView;
                subscriptionOptionView = inflater.inflate(R.layout.view_subscription_option, mOptionsHolder, false);
                // The tag carries the order, so the click listener and startPurchase can read it
                // back from the row.
                subscriptionOptionView.setTag(purchaseOrder);
                subscriptionOptionView.setContentDescription(purchaseOrder.getName());
                // A click first clears every row without tracking, then selects this row with
                // tracking. So exactly one row stays selected and each click sends one event.
                subscriptionOptionView.setOnClickListener(view -> {
                    Debug.v();

                    // Deselect all pricing options.
                    for (int j = 0; j < mOptionsHolder.getChildCount(); j++) {
                        final View v;
                        v = mOptionsHolder.getChildAt(j);

                        updateSelectedView(v, (PurchaseOrderAsset) v.getTag(), false, false);
                    }

                    // Select this pricing option.
                    updateSelectedView(view, (PurchaseOrderAsset) view.getTag(), true, true);
                });

                // Only show the bottom divider line on the last option
                final View divider;
                divider = subscriptionOptionView.findViewById(R.id.divider_bottom);
                // With three options only the row at index 2 shows its bottom divider.
                divider.setVisibility(i == numSubscriptionOptions - 1 ? View.VISIBLE : View.GONE);

                final boolean isSelected;
                isSelected = i == selectedPosition;

                // The first pass never tracks, so showing the list does not count as a user
                // selection.
                updateSelectedView(subscriptionOptionView, purchaseOrder, isSelected, false);

                mOptionsHolder.addView(subscriptionOptionView);
            }

            // Enabled only when at least one option exists; an empty list leaves the button
            // disabled.
            mStartButton.setSelected(true);
            mStartButton.setEnabled(true);
        }
    }

    private void updateSelectedView(@NonNull View v, @NonNull PurchaseOrderAsset purchaseOrder, boolean isSelected, boolean trackerEnabled) {
        Debug.v();

        final SubscriptionHelper.Details details;
        // Period, trial and renewal details are all derived from the order's product details.
        details = new SubscriptionHelper.Details(purchaseOrder.getProductDetails());

        final ImageView statusView;
        statusView = v.findViewById(R.id.status_view);
        statusView.setSelected(isSelected);

        final String subscriptionPeriodText;
        subscriptionPeriodText = SubscriptionHelper.getSubscriptionPeriodText(mContext, details);
        Debug.v("subscriptionPeriodText: %s", subscriptionPeriodText);

        // Title and description are filled only when a period text exists; otherwise the row keeps
        // the text from its layout.
        if (!TextUtils.isEmpty(subscriptionPeriodText)) {
            final TextView titleView;
            titleView = v.findViewById(R.id.title);
            titleView.setText(subscriptionPeriodText);
            // The selected row's title is bold, the others normal.
            titleView.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);

            // Check if there's a trial period.
            final String subscriptionTrialPeriodText;
            subscriptionTrialPeriodText = SubscriptionHelper.getSubscriptionTrialPeriodText(mContext, details);
            Debug.v("subscriptionTrialPeriodText: %s", subscriptionTrialPeriodText);

            final TextView descriptionView;
            descriptionView = v.findViewById(R.id.description);

            // Check if there's a trial period text to display.
            if (subscriptionTrialPeriodText != null) {
                // A null trial text hides the description. An empty but non-null text still shows
                // the view, with nothing in it.
                descriptionView.setText(subscriptionTrialPeriodText);
                descriptionView.setVisibility(View.VISIBLE);
            }
            // No trial period text? Hide the description view.
            else {
                descriptionView.setVisibility(View.GONE);
            }
        }

        // The button label and billing note follow only the selected row. Because a row is always
        // selected on the first pass, these are set once options appear.
        if (isSelected) {
            if (SubscriptionHelper.isNonRenewingSubscription(details.basePlanPricingPhase)) {
                mStartButton.setText(R.string.buy_now_risk_free);
                mBillingDescription.setText(R.string.one_time_payment_subscription);
            } else {
                mStartButton.setText(R.string.become_a_member);
                mBillingDescription.setText(R.string.subscription_will_auto_renew);
            }
        }

        // Only user clicks pass true here, so the initial layout sends no tracking events.
        if (trackerEnabled) {
            // Track the user selecting a different purchase order.
            trackSelectedPurchaseOrder(purchaseOrder);
        }
    }

    @Override
    protected String getPurchaseOrderTypeName() {
        // Used by the superclass; it matches the type given to the loader.
        return "Subscription";
    }

    private void startPurchase() {
        Debug.v();

        // Walks the rows in order and buys the first one whose status view is selected. If no row
        // is selected, nothing happens.
        for (int i = 0; i < mOptionsHolder.getChildCount(); i++) {
            final View v;
            v = mOptionsHolder.getChildAt(i);

            final ImageView statusView;
            statusView = v.findViewById(R.id.status_view);

            if (statusView.isSelected()) {
                final PurchaseOrderAsset purchaseOrder;
                purchaseOrder = (PurchaseOrderAsset) v.getTag();
                final PurchaseOrderAsset currentlySubscribedPurchaseOrder;
                // The current subscription is passed along with the chosen order to
                // onBuyButtonClick.
                currentlySubscribedPurchaseOrder = SubscriptionHelper.getCurrentlySubscribedPurchaseOrder(mContext);

                // Buy the selected option.
                onBuyButtonClick(purchaseOrder, currentlySubscribedPurchaseOrder);
                // Stops after the first selected row, so at most one purchase starts per click.
                break;
            }
        }
    }

}
