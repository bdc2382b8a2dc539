/*
 * Drives an upgrade screen through Google Play Billing: it connects a BillingClient, attaches
 * product details to its purchase orders, launches purchase flows and reacts to their results.
 * onCreate builds the client with the fragment as purchase listener and starts a connection; a
 * successful setup runs getProductInfos, which fills in ProductDetails on matching entries of
 * mPurchaseOrderAssets and then calls the subclass hook onPurchaseInfoReady on the handler. Buy
 * clicks go through purchaseItem, which may reconnect and retry once. onPurchasesUpdated handles
 * the outcome, and a processed purchase marks the activity result OK, refreshes user and receipt
 * data in the background, then finishes the activity.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Callback;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.dialog.LoadingDialogFragment;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.sync.SyncUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Abstract because subclasses must give the purchase type name used for both product and purchase
 * queries, and must handle the moment product details are ready.
 */
public abstract class BaseUpgradeFragment extends BaseFragment implements BillingClientStateListener, PurchasesUpdatedListener {

    public static final String ARGS_PURCHASE_ORDER = "args_purchase_order";
    static final String ARGS_ACTIVE_PURCHASE_ORDER = "args_active_purchase_order";

    /**
     * Built in onCreate and ended in onDestroy; every query, purchase launch and reconnect in this
     * class goes through this one client.
     */
    BillingClient mBillingClient;

    /**
     * Purchase orders offered on the screen; getProductInfos stores the fetched ProductDetails
     * directly on these objects, and purchaseItem reads them back, so an order without details
     * cannot be bought.
     */
    ArrayList<PurchaseOrderAsset> mPurchaseOrderAssets = new ArrayList<>();

    /**
     * Counts reconnect attempts over the fragment's whole life and is never reset, so
     * disconnections and failed launches share one budget of two reconnects.
     */
    private int mReconnectCount;

    public BaseUpgradeFragment() {
        mReconnectCount = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        // The fragment itself is the PurchasesUpdatedListener, so every purchase result from this
        // client arrives in onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mContext)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // Passing this as the state listener means onBillingSetupFinished runs when the connection
        // is ready and starts the product query.
        mBillingClient.startConnection(this);
        mTitle = mNavigationItemAsset.getName();
        // The result defaults to canceled so leaving the screen without a purchase reports that;
        // onPurchaseCompleted later replaces it with RESULT_OK.
        setResults(Activity.RESULT_CANCELED);
    }

    @Override
    public void updateView(int options) {
        /*
         * This is where we would re-populate our views with new information when necessary.
         * We don't do that at this point, so leave as no-op.
         */
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the connection opened in onCreate.
        mBillingClient.endConnection();
    }

    @Override
    public void onClick(View v) {
        Debug.v(v.getId());
        switch (v.getId()) {
            // The close button behaves like the system back action of the hosting activity.
            case R.id.btn_close:
                ((BaseActivity) mContext).onBackPressed();
                break;
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Any non-OK setup result is ignored here, so product details are never loaded and
        // onPurchaseInfoReady is never called for that connection.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready. We can query purchase details now.
            getProductInfos();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Reconnects with this fragment as listener, so a successful reconnect runs
        // getProductInfos again; reconnectClient caps how often this can happen.
        reconnectClient(this);
    }

    /**
     * Get product details for item(s)
     */
    void getProductInfos() {
        Debug.v("purchaseOrders: %s", mPurchaseOrderAssets);

        // With no orders nothing is queried and onPurchaseInfoReady is not called, so the list
        // must already be filled when this method runs.
        if (mPurchaseOrderAssets.size() == 0) {
            return;
        }

        QueryProductDetailsParams params = PurchaseHelper.buildQueryProductDetailsParams(mPurchaseOrderAssets, getPurchaseOrderTypeName());
        // A null params result from the helper also ends the call silently, without calling
        // onPurchaseInfoReady.
        if (params == null) {
            return;
        }

        // The query is asynchronous; its result is handed back to the handler's thread via
        // mHandler.post before the subclass hook runs.
        mBillingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            int responseCode = billingResult.getResponseCode();
            Debug.v("Response code: %d", responseCode);

            StringBuilder rawBillingData = new StringBuilder();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                for (ProductDetails productDetails : productDetailsList) {
                    rawBillingData.append(productDetails.toString()).append("; ");
                    // Matching is by Google product id, and the break means only the first order
                    // with that id gets the details; a second order sharing the id keeps null
                    // details.
                    for (PurchaseOrderAsset purchaseOrderAsset : mPurchaseOrderAssets) {
                        if (productDetails.getProductId().equals(purchaseOrderAsset.getGoogleProductId())) {
                            purchaseOrderAsset.setProductDetails(productDetails);
                            break;
                        }
                    }
                }
            }

            // The response code is appended on every outcome, so the analytics event is sent for
            // failed queries too, with an empty detail list.
            rawBillingData.append("Response code: ").append(responseCode);
            HashMap<String, String> properties = new HashMap<>();
            properties.put(mContext.getString(R.string.property_billing_raw_data), rawBillingData.toString());
            Analytics.getInstance().trackEvent(R.string.event_billing_service_info_response, properties);

            // onPurchaseInfoReady runs even when the query failed, so subclasses must cope with
            // orders whose product details are still null.
            mHandler.post(() -> onPurchaseInfoReady());
        });
    }

    /**
     * Once product info is retrieved, this method is called
     */
    protected abstract void onPurchaseInfoReady();

    public void onBuyButtonClick(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v("purchaseOrderAsset: %s", purchaseOrderAsset);
        // The single-argument form is a plain purchase with no subscription being replaced.
        onBuyButtonClick(purchaseOrderAsset, null);
    }

    public void onBuyButtonClick(@NonNull PurchaseOrderAsset newPurchaseOrderAsset, @Nullable PurchaseOrderAsset oldPurchaseOrderAsset) {
        Debug.v(newPurchaseOrderAsset);

        // The first launch allows one reconnect-and-retry; the analytics events below are sent
        // even when purchaseItem returns early without launching anything.
        purchaseItem(getActivity(), newPurchaseOrderAsset, oldPurchaseOrderAsset, true);

        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_purchase_order_id), String.valueOf(newPurchaseOrderAsset.getId()));
        Analytics.getInstance().trackEvent(R.string.event_started_purchase_transaction, properties);
        Analytics.getInstance().trackEvent(R.string.event_upgrade_button_pressed, properties);
    }

    private void purchaseItem(@NonNull Activity activity,
                              @NonNull final PurchaseOrderAsset purchaseOrderAsset,
                              @Nullable final PurchaseOrderAsset oldPurchaseOrderAsset,
                              boolean reconnectOnDisconnect) {
        ProductDetails productDetails = purchaseOrderAsset.getProductDetails();
        Debug.v("productDetails: %s, purchaseOrderAsset: %s", productDetails, purchaseOrderAsset);
        // Orders whose details never arrived, or lack an id or type, are skipped silently with no
        // message to the user.
        if (productDetails == null ||
                TextUtils.isEmpty(productDetails.getProductId()) ||
                TextUtils.isEmpty(productDetails.getProductType())) {
            return;
        }

        final BillingFlowParams.ProductDetailsParams productDetailsParams = PurchaseHelper.buildProductDetailsParams(productDetails);
        BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams = PurchaseHelper.buildSubscriptionUpdateParams(oldPurchaseOrderAsset);

        // Changing a subscription needs update parameters built from the old order; when they
        // cannot be built the user sees a toast and no flow starts.
        if (oldPurchaseOrderAsset != null && subscriptionUpdateParams == null) {
            Debug.v("Unable to change subscription. Missing old subscription data");
            Toast.makeText(mContext, R.string.cannot_modify_subscription, Toast.LENGTH_LONG).show();
            return;
        }

        BillingFlowParams billingFlowParams = PurchaseHelper.buildBillingFlowParams(productDetailsParams, subscriptionUpdateParams);
        if (billingFlowParams == null) {
            return;
        }

        // launchBillingFlow only reports whether the flow could start; the purchase outcome itself
        // is delivered later to onPurchasesUpdated.
        BillingResult billingResult = mBillingClient.launchBillingFlow(activity, billingFlowParams);
        Debug.v("Launch billing response: %d", billingResult.getResponseCode());
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                // The relaunch below passes false, so a disconnection on the retry does not
                // reconnect again; the retry also only happens if reconnectClient still has
                // budget.
                if (reconnectOnDisconnect) {
                    reconnectClient(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Runs only after the reconnect succeeds; a failed setup drops the
                                // purchase attempt without notice.
                                relaunchPurchase(BaseUpgradeFragment.this, activity, purchaseOrderAsset, oldPurchaseOrderAsset, false);
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            // Nothing to do - We don't continue trying to relaunch purchase if second try fails.
                        }
                    });
                }
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Debug.v("Attempted to purchase owned item. Resetting activity...");
                // An already owned item resets the activity instead of showing an error.
                UserUtils.resetActivity(activity);
                break;
        }

        // The launch response code is recorded for every outcome, including OK, disconnection and
        // ownership conflicts.
        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(billingResult.getResponseCode()));
        properties.put(mContext.getString(R.string.property_product_id), productDetails.getProductId());
        Analytics.getInstance().trackEvent(R.string.event_billing_service_launch_purchase_flow_response, properties);
    }

    private void setResults(int results) {
        Debug.v("results: %d", results);
        ((Activity) mContext).setResult(results, ((Activity) mContext).getIntent());
    }

    /**
     * Attempts to reconnect the billing client, at most two times.
     *
     * @param billingClientStateListener listener
     */
    private void reconnectClient(@NonNull BillingClientStateListener billingClientStateListener) {
        // Example: the first call sees 0, connects and sets 1; the second connects and sets 2; a
        // third call does nothing, and its listener is never invoked.
        if (mReconnectCount < 2) {
            mBillingClient.startConnection(billingClientStateListener);
            mReconnectCount++;
        }
    }

    /**
     * Records which purchase order the user picked, together with the navigation item's extra
     * values.
     */
    void trackSelectedPurchaseOrder(@NonNull PurchaseOrderAsset purchaseOrderAsset) {
        Debug.v();

        HashMap<String, String> properties = new HashMap<>();
        properties.put(getString(R.string.property_purchase_order_id), String.valueOf(purchaseOrderAsset.getId()));
        properties.put(getString(R.string.property_purchase_order_name), purchaseOrderAsset.getName());

        BaseBundle bundle = mNavigationItemAsset.getExtraBundle();
        if (bundle != null) {
            // Extra bundle entries are added after the id and name, so an extra with the same key
            // replaces those values; null values are left out.
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    properties.put(key, value.toString());
                }
            }
        }
        Analytics.getInstance().trackEvent(R.string.event_selected_subscription_type, properties);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Every purchase update is first logged raw, then a second event is built that is only
        // sent if a purchase is processed.
        int responseCode = billingResult.getResponseCode();
        Debug.v("responseCode: %d", responseCode);

        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(responseCode));
        properties.put(mContext.getString(R.string.property_billing_raw_data), purchases != null ? purchases.toString() : "");
        Analytics.getInstance().trackEvent(R.string.event_billing_service_raw_purchase_response, properties);

        // valid_purchase_data starts as false and is switched to true once any purchase is
        // processed.
        HashMap<String, String> eventProperties = new HashMap<>();
        eventProperties.put(mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(false));
        eventProperties.put(mContext.getString(R.string.property_billing_service_purchase_response_code), String.valueOf(responseCode));

        boolean success = false;
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases != null) {
                    // With several purchases the raw data, product id and order id are overwritten
                    // on each pass, so the event holds the last purchase's values even if only an
                    // earlier one was processed.
                    for (Purchase purchase : purchases) {
                        Debug.v("purchase: %s", purchase);
                        eventProperties.put(mContext.getString(R.string.property_billing_raw_data), purchase.toString());
                        eventProperties.put(mContext.getString(R.string.property_product_id), PurchaseHelper.getProductIdFromPurchase(purchase));
                        eventProperties.put(mContext.getString(R.string.property_order_id), purchase.getOrderId());
                        if (PurchaseHelper.processPurchase(mContext, mBillingClient, purchase, mNavigationItemAsset.getExtraBundle(), false)) {
                            eventProperties.put(mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(true));
                                success = true;
                        }
                    }
                }
                break;
            // Response codes other than OK and USER_CANCELED only produce the raw analytics event.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Debug.v("Purchase Canceled");

                // A "canceled" response may still belong to a completed purchase, so query the
                // existing purchases and process the recent ones individually.
                QueryPurchasesParams params = PurchaseHelper.buildQueryPurchasesParamsWithPurchaseType(getPurchaseOrderTypeName());
                if (params != null) {
                    // The purchases query is asynchronous, so any completion from this path
                    // happens inside its callback.
                    mBillingClient.queryPurchasesAsync(params, (queryBillingResult, list) -> {
                        boolean successfulPurchaseFound = false;
                        if (queryBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            for (Purchase purchase : list) {
                                // Don't process purchases that are older than 5 minutes
                                if ((System.currentTimeMillis() - purchase.getPurchaseTime()) >= TimeUnit.MINUTES.toMillis(5)) {
                                    continue;
                                }

                                if (PurchaseHelper.processPurchase(mContext, mBillingClient, purchase, mNavigationItemAsset.getExtraBundle(), false)) {
                                    eventProperties.put(mContext.getString(R.string.property_billing_service_valid_purchase_data), String.valueOf(true));
                                    eventProperties.put(mContext.getString(R.string.property_product_id), PurchaseHelper.getProductIdFromPurchase(purchase));
                                    eventProperties.put(mContext.getString(R.string.property_order_id), purchase.getOrderId());
                                    // Marks in analytics that the completed purchase was found
                                    // only through the canceled response.
                                    eventProperties.put(getString(R.string.property_caught_google_play_response_bug), String.valueOf(true));
                                    successfulPurchaseFound = true;
                                }
                            }
                        }
                        if (successfulPurchaseFound) {
                            onPurchaseCompleted(eventProperties);
                        }
                    });
                    // Returning skips the success check below, which would be false here; the
                    // canceled path finishes only through its callback.
                    return;
                }
                break;
        }
        if (success) {
            onPurchaseCompleted(eventProperties);
        }
    }

    /**
     * Completes a processed purchase: logs the final event, reports success to the caller, then
     * waits for refreshed data before leaving.
     */
    private void onPurchaseCompleted(@NonNull HashMap<String, String> properties) {
        Debug.v();
        Analytics.getInstance().trackEvent(R.string.event_billing_service_purchase_response, properties);
        // mContext can be null once the fragment is detached, in which case only the analytics
        // event is sent.
        if (mContext != null) {
            setResults(Activity.RESULT_OK);
            LoadingDialogFragment loadingDialogFragment = LoadingDialogFragment.newInstance(mContext.getString(R.string.verifying_purchase));
            loadingDialogFragment.show(mContext);
            // The success flag is ignored; the callback always closes the dialog and finishes the
            // activity if the fragment is still attached.
            final Callback callback = success -> {
                Debug.v();
                if (mContext != null) {
                    loadingDialogFragment.cancel();
                    ((BaseActivity) mContext).finish(); // Exit screen
                }
            };

            // A fresh single-thread executor is created per completion and shut down by its only
            // task once it has posted the callback.
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(() -> {
                Debug.v("Updating user and receipt data from api");
                // Load the user asset, then update user and receipt data.
                try {
                    // If no user can be loaded the sync is skipped, but the screen still closes.
                    UserAsset userAsset = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
                    if (userAsset != null) {
                        // Wait 3 seconds before updating the user and receipts.
                        Thread.sleep(3000);

                        // The user state is downloaded before the purchase receipts.
                        SyncUtils.downloadStates(mContext, userAsset, UserAsset.class);
                        SyncUtils.downloadStates(mContext, userAsset, PurchaseReceiptAsset.class);
                    }
                } catch (Exception e) {
                    /* fail silently */
                }

                // Reached after success, a missing user or any exception, so the dialog is always
                // dismissed and the screen always exits.
                mHandler.post(() -> callback.onCompleted(true));
                executorService.shutdown();
            });
        }
    }

    /**
     * Relaunches a purchase flow
     *
     * @param baseUpgradeFragment BaseUpgradeFragment
     * @param activity            Activity
     * @param purchaseOrderAsset  PurchaseOrderAsset for new purchase
     * @param oldPurchaseOrder    PurchaseOrderAsset for old purchase (if replacing subscription)
     * @param reconnectOnDisconnect true if we should reconnect if disconnected. false otherwise.
     */
    static void relaunchPurchase(@NonNull BaseUpgradeFragment baseUpgradeFragment,
                                 @NonNull Activity activity,
                                 @NonNull PurchaseOrderAsset purchaseOrderAsset,
                                 @Nullable PurchaseOrderAsset oldPurchaseOrder,
                                 boolean reconnectOnDisconnect) {
        // Static entry point used by the reconnect listener in purchaseItem to retry the same
        // purchase on this fragment.
        baseUpgradeFragment.purchaseItem(activity, purchaseOrderAsset, oldPurchaseOrder, reconnectOnDisconnect);
    }

    /**
     * Shows the privacy policy and terms and conditions links, each opening a dialog, if
     * 1. these views exist in the view AND
     * 2. the corresponding product variable exists
     */
    void setupLegalViews() {
        // Each link is only made visible here, never hidden, so its starting visibility comes from
        // the layout when the view exists but its text is empty.
        Debug.v();

        // Handle the setup of the privacy policy link
        View privacyPolicyView = mView.findViewById(R.id.privacy_policy);
        if (privacyPolicyView != null) {
            // A null default means a missing product variable gives null, which TextUtils.isEmpty
            // treats as empty; the loaded text is captured for the click dialog.
            final String privacyPolicyText = AssetHelper.loadProductVar(mContext, getString(R.string.privacy_policy), null);
            if (!TextUtils.isEmpty(privacyPolicyText)) {
                // Show the privacy policy button if the product variable exists
                privacyPolicyView.setVisibility(View.VISIBLE);
                privacyPolicyView.setOnClickListener((v) -> {
                    CustomDialogFragment customDialogFragment = new CustomDialogFragment.Builder(mContext)
                            .setTitle(R.string.privacy_policy_title)
                            .setSubTitle(privacyPolicyText)
                            .create();
                    customDialogFragment.show();
                });
            }
        }

        // Handle the setup of the terms and conditions link
        View termsConditionsView = mView.findViewById(R.id.terms_conditions);
        if (termsConditionsView != null) {
            // Loaded once at setup, so the dialog shows the text as it was when the view was
            // prepared.
            final String termsAndConditions = AssetHelper.loadProductVar(mContext, getString(R.string.terms_and_conditions), null);
            if (!TextUtils.isEmpty(termsAndConditions)) {
                // Show the T&C button if the product variable exists
                termsConditionsView.setVisibility(View.VISIBLE);
                termsConditionsView.setOnClickListener((v) -> {
                    CustomDialogFragment customDialogFragment = new CustomDialogFragment.Builder(mContext)
                            .setTitle(R.string.terms_conditions)
                            .setSubTitle(termsAndConditions)
                            .create();
                    customDialogFragment.show();
                });
            }
        }
    }

    /**
     * Used both to build the product details query and to query existing purchases after a
     * canceled response.
     */
    protected abstract String getPurchaseOrderTypeName();
}
