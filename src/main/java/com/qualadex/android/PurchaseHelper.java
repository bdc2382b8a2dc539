/*
 * Builds the parameter objects the Play Billing library needs to look up products, launch a
 * purchase or subscription change and query owned purchases. It also turns a purchase reported by
 * the library into a stored receipt. processPurchase matches the purchase's first product id to a
 * local purchase order, then stores and uploads a receipt keyed by the purchase token unless one
 * already exists. It acknowledges the purchase, and for a new purchase that is not a restore it
 * queries the price asynchronously to send an analytics event. activatePurchaseReceipt separately
 * starts a deferred receipt, saves it, uploads it on a background thread and reports back on the
 * main thread.
 */
package com.qualadex.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.sync.SyncUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Google Play Billing: the request parameters, and turning a purchase that Google Play reports into a purchase receipt.
 */
public class PurchaseHelper {

    /**
     * Only the exact, case-sensitive name "Subscription" maps to SUBS. Any other name, null
     * included, maps to INAPP.
     */
    @NonNull
    private static String getProductType(@Nullable String purchaseOrderTypeName) {
        return "Subscription".equals(purchaseOrderTypeName) ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP;
    }

    /**
     * Every product in the query gets the one type derived from purchaseOrderTypeName. Orders
     * without a Play product id are skipped, and null is returned when none remain, so callers can
     * skip the query.
     */
    @Nullable
    public static QueryProductDetailsParams buildQueryProductDetailsParams(@NonNull List<PurchaseOrderAsset> purchaseOrderAssets,
                                                                           @Nullable String purchaseOrderTypeName) {
        String productType = getProductType(purchaseOrderTypeName);
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (PurchaseOrderAsset purchaseOrderAsset : purchaseOrderAssets) {
            if (!TextUtils.isEmpty(purchaseOrderAsset.getGoogleProductId())) {
                products.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(purchaseOrderAsset.getGoogleProductId())
                        .setProductType(productType)
                        .build());
            }
        }
        if (products.isEmpty()) {
            return null;
        }
        return QueryProductDetailsParams.newBuilder().setProductList(products).build();
    }

    @NonNull
    public static BillingFlowParams.ProductDetailsParams buildProductDetailsParams(@NonNull ProductDetails productDetails) {
        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        // A subscription needs an offer token to select the offer. Details takes the first offer
        // that has a free trial, else the first offer. Without any offer no token is set, and
        // one-time products never get one.
        if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
            String offerToken = new SubscriptionHelper.Details(productDetails).offerToken;
            if (offerToken != null) {
                builder.setOfferToken(offerToken);
            }
        }
        return builder.build();
    }

    /**
     * The parameters replacing the old subscription, or null when it can't be replaced (no Google Play purchase token).
     */
    @Nullable
    public static BillingFlowParams.SubscriptionUpdateParams buildSubscriptionUpdateParams(@Nullable PurchaseOrderAsset oldPurchaseOrderAsset) {
        // The old receipt's platform receipt holds the Play purchase token, as processPurchase
        // stores it. With time proration the change takes effect at once, and the unused time of
        // the old plan is credited.
        if (oldPurchaseOrderAsset == null || oldPurchaseOrderAsset.getPurchaseReceipt() == null
                || TextUtils.isEmpty(oldPurchaseOrderAsset.getPurchaseReceipt().getPlatformReceipt())) {
            return null;
        }
        return BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                .setOldPurchaseToken(oldPurchaseOrderAsset.getPurchaseReceipt().getPlatformReceipt())
                .setReplaceProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION)
                .build();
    }

    @Nullable
    public static BillingFlowParams buildBillingFlowParams(@Nullable BillingFlowParams.ProductDetailsParams productDetailsParams,
                                                           @Nullable BillingFlowParams.SubscriptionUpdateParams subscriptionUpdateParams) {
        if (productDetailsParams == null) {
            return null;
        }
        // A flow always carries exactly one product.
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(ImmutableList.of(productDetailsParams));
        if (subscriptionUpdateParams != null) {
            builder.setSubscriptionUpdateParams(subscriptionUpdateParams);
        }
        return builder.build();
    }

    @NonNull
    public static QueryPurchasesParams buildQueryPurchasesParamsWithPurchaseType(@Nullable String purchaseOrderTypeName) {
        return buildQueryPurchasesParamsWithProductType(getProductType(purchaseOrderTypeName));
    }

    @NonNull
    public static QueryPurchasesParams buildQueryPurchasesParamsWithProductType(@NonNull String productType) {
        return QueryPurchasesParams.newBuilder().setProductType(productType).build();
    }

    @Nullable
    public static String getProductIdFromPurchase(@NonNull Purchase purchase) {
        List<String> products = purchase.getProducts();
        // Only the first product id is used; an empty list gives null, so no purchase order is
        // found.
        return products.isEmpty() ? null : products.get(0);
    }

    /**
     * Records a purchase Google Play reports as purchased: saves and uploads its receipt (once per purchase token),
     * acknowledges it and, unless it is restored at start, tracks it.
     *
     * @return Whether the purchase is a valid purchase of one of the app's purchase orders.
     */
    public static boolean processPurchase(@NonNull Context context, @NonNull BillingClient billingClient, @NonNull Purchase purchase,
                                          @Nullable Bundle extras, boolean restore) {
        Debug.v("purchase: %s, restore: %b", purchase, restore);
        // Pending or otherwise unfinished purchases return false before anything is saved.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return false;
        }
        String productId = getProductIdFromPurchase(purchase);
        PurchaseOrderAsset purchaseOrder = productId != null ? AssetHelper.loadPurchaseOrder(context.getContentResolver(), productId) : null;
        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        // Without a matching local purchase order or an active user, nothing is saved and the
        // purchase is not acknowledged here.
        if (purchaseOrder == null || userAsset == null) {
            Debug.v("Unknown product or no user");
            return false;
        }

        boolean recorded = false;
        // A receipt whose platform receipt equals this purchase token means the purchase was
        // handled before. A repeated report, such as a restore, then saves and uploads nothing
        // new.
        for (PurchaseReceiptAsset receipt : AssetHelper.loadPurchaseReceipts(context.getContentResolver(), userAsset, false)) {
            if (purchase.getPurchaseToken().equals(receipt.getPlatformReceipt())) {
                recorded = true;
                break;
            }
        }
        if (!recorded) {
            PurchaseReceiptAsset receipt = new PurchaseReceiptAsset();
            receipt.setPurchaseOrderId(purchaseOrder.getId());
            receipt.setPlatform(context.getString(R.string.api_purchase_receipt_platform_android));
            receipt.setPlatformReceipt(purchase.getPurchaseToken());
            receipt.setPaymentMethod(context.getString(R.string.api_purchase_receipt_payment_method_google_play));
            receipt.setPurchasedAt(purchase.getPurchaseTime());
            // The library's original purchase JSON is kept with the receipt as its subscription
            // data.
            receipt.setSubscriptionData(purchase.getOriginalJson());
            receipt.setAutoRenew(purchase.isAutoRenewing());
            // The receipt is saved locally first, then the receipt upload is started.
            AssetHelper.saveState(context, receipt);
            SyncUtils.uploadPurchaseReceipts(context);
        }

        // Acknowledgement also runs for already recorded purchases, so a purchase left
        // unacknowledged is acknowledged the next time it is processed. The result is only logged.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(params, billingResult -> Debug.v("acknowledge: %d", billingResult.getResponseCode()));
        }

        // Only a purchase recorded for the first time by this call, outside a restore, is tracked,
        // so each purchase token is counted once.
        if (!restore && !recorded) {
            trackPurchase(context, billingClient, purchase, purchaseOrder, extras);
        }
        // True also for purchases that were already recorded.
        return true;
    }

    private static void trackPurchase(@NonNull Context context, @NonNull BillingClient billingClient, @NonNull Purchase purchase,
                                      @NonNull PurchaseOrderAsset purchaseOrder, @Nullable Bundle extras) {
        // Extras become string properties; null values are skipped. The fixed properties below
        // overwrite an extra with the same key.
        HashMap<String, String> properties = new HashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    properties.put(key, value.toString());
                }
            }
        }
        properties.put(context.getString(R.string.property_product_id), purchaseOrder.getGoogleProductId());
        properties.put(context.getString(R.string.property_order_id), purchase.getOrderId());
        properties.put(context.getString(R.string.property_purchase_order_name), purchaseOrder.getName());

        // The price comes from the product's details.
        ArrayList<PurchaseOrderAsset> purchaseOrders = new ArrayList<>();
        purchaseOrders.add(purchaseOrder);
        // The query covers only this order's product. If the order has no Play product id, params
        // is null and no event is sent.
        QueryProductDetailsParams params = buildQueryProductDetailsParams(purchaseOrders, purchaseOrder.getPurchaseOrderTypeName());
        if (params == null) {
            return;
        }
        // The result code is not checked. An empty list leaves price 0 and a null currency, and
        // the event is still sent. With several details the last one's price wins: a one-time
        // offer price, else the base plan phase that Details chose.
        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            long priceMicros = 0;
            String currencyCode = null;
            for (ProductDetails productDetails : productDetailsList) {
                if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                    priceMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                    currencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                } else {
                    ProductDetails.PricingPhase basePlan = new SubscriptionHelper.Details(productDetails).basePlanPricingPhase;
                    if (basePlan != null) {
                        priceMicros = basePlan.getPriceAmountMicros();
                        currencyCode = basePlan.getPriceCurrencyCode();
                    }
                }
            }
            properties.put(context.getString(R.string.property_currency), currencyCode);
            // Micros become a decimal string: 4,990,000 with scale 6 is 4.990000, which strips to
            // "4.99".
            properties.put(context.getString(R.string.property_price), BigDecimal.valueOf(priceMicros, 6).stripTrailingZeros().toPlainString());
            // Dividing micros by 10,000 gives hundredths of the currency unit: 4,990,000 becomes
            // 499, and integer division drops the rest, so 1,234,567 becomes 123.
            Analytics.getInstance().trackPurchase(priceMicros / 10000, properties);
        });
    }

    /**
     * Activates a purchase receipt whose access was put off: it starts now and lasts the purchase order's days.
     */
    public static void activatePurchaseReceipt(@NonNull Context context, @NonNull PurchaseReceiptAsset purchaseReceiptAsset,
                                               @NonNull NetworkClient.Callback callback) {
        Debug.v("purchaseReceipt: %s", purchaseReceiptAsset);
        long now = System.currentTimeMillis();
        purchaseReceiptAsset.setUnrealized(false);
        purchaseReceiptAsset.setStartsAt(now);
        PurchaseOrderAsset purchaseOrder = AssetHelper.loadPurchaseOrder(context.getContentResolver(), purchaseReceiptAsset.getPurchaseOrderId());
        // The expiry is set only when the order loads and has a positive day count. Otherwise the
        // receipt keeps its previous expiry.
        if (purchaseOrder != null && purchaseOrder.getDaysUntilExpiration() > 0) {
            purchaseReceiptAsset.setExpiresAt(now + TimeUnit.DAYS.toMillis(purchaseOrder.getDaysUntilExpiration()));
        }
        // Marking the receipt unsynced and saving it happens on the calling thread, before the
        // upload reads it.
        purchaseReceiptAsset.setSynced(false);
        AssetHelper.saveState(context, purchaseReceiptAsset);

        // The handler is bound to the main looper, so the callback runs on the main thread
        // whatever thread called this method.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
            // The upload returns its Response synchronously, so it runs on a new thread. Without
            // an active user, an empty Response goes through the same successful check.
            Response response = userAsset != null ? SyncUtils.uploadPurchaseReceipts(context, userAsset) : new Response();
            handler.post(() -> {
                if (response.successful) {
                    callback.success(response);
                } else {
                    callback.failed(response);
                }
            });
        }).start();
    }
}
