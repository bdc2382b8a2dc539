/*
 * Static helpers that drive catalog add-on pages: they decide which action button a page shows
 * from its free and paid receipt expiry times, build the click listeners and dialogs for adding,
 * disabling and opening an add-on, and show the delayed-purchase activation prompt. Expiry fields
 * follow one rule throughout: null means no receipt, 0 means it never expires, and any other value
 * counts only while it is strictly greater than the supplied current time. Query helpers read
 * catalog pages and purchase orders through the content resolver for attachments, categories,
 * flashcards, learning modules, navigation items and topics. Several paths cast the given Context
 * to Activity, so those callers must pass an Activity. The analytics properties map is passed
 * through and may be changed by the activation dialog.
 */
package com.qualadex.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.activity.HomeWidgetActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.BaseDialogFragment;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.text.StringSubstitutor;

/**
 * Holds no instance state; every member is static, so results depend only on the arguments, the
 * content resolver and the shared singletons it calls.
 */
public class CatalogHelper {

    /**
     * Extra-bundle key under which openCatalogUpgradeScreen stores the requested tab index on the
     * navigation item it builds.
     */
    public static final String EXTRA_BUNDLE_ADD_ON_PURCHASE_TAB_INDEX = "extra_bundle_add_on_tab_index";

    /**
     * Returns a listener that shows the add dialog on each click. The dialog's positive button
     * casts the context to Activity, so an Activity must be supplied.
     */
    public static View.OnClickListener createActionButtonOnClickListenerAdd(@NonNull final Context context,
                                                                            @NonNull final CatalogPageAsset asset,
                                                                            @NonNull final HashMap<String, String> properties) {
        Debug.v();
        return v -> displayDialogAdd(context, asset, properties);
    }

    /**
     * Returns a listener that shows the disable dialog; the nullable callback is passed straight
     * through and is only invoked after a receipt has been expired and saved.
     */
    public static View.OnClickListener createActionButtonOnClickListenerDisable(@NonNull final Context context,
                                                                                @NonNull final CatalogPageAsset asset,
                                                                                @NonNull final HashMap<String, String> properties,
                                                                                @Nullable final Callback callback) {
        Debug.v();
        return v -> displayDialogDisable(context, asset, properties, callback);
    }

    /**
     * Returns a listener that opens the add-on's dashboard. The context is cast to Activity when a
     * dashboard is found, so an Activity must be supplied.
     */
    public static View.OnClickListener createActionButtonOnClickListenerOpen(@NonNull final Context context,
                                                                             @NonNull final CatalogPageAsset asset,
                                                                             @NonNull final HashMap<String, String> properties) {
        Debug.v();
        return v -> {
            Debug.v();

            // Tracked before the lookup, so the event is recorded even when no dashboard asset
            // exists and the click then does nothing else.
            Analytics.getInstance().trackEvent(R.string.event_opened_add_on, properties);

            // The dashboard is found by the catalog page id. When no matching asset loads, the
            // click ends here without navigating or showing any message.
            final BaseAsset dashboardAsset = AssetHelper.loadCatalogAppDashboardAsset(context, asset.getId());

            if (dashboardAsset != null) {
                openDashboard((Activity) context, dashboardAsset.getId());
            }
        };
    }

    /**
     * Visibility of any action button depends only on the page's purchaseEnabled flag; receipt
     * state is handled by the two variants below.
     */
    public static boolean displayActionButton(@NonNull final CatalogPageAsset asset) {
        Debug.v("purchaseEnabled: %b", asset.getPurchaseEnabled());
        final boolean buttonDisplay = asset.getPurchaseEnabled();
        Debug.v("displayActionButton: %b", buttonDisplay);
        return buttonDisplay;
    }

    /**
     * True only when purchasing is enabled, no paid receipt is active and a free receipt is
     * active. Example with currentTime 1000: free 0, paid null gives true; free 2000, paid 0 gives
     * false because the paid receipt counts as purchased; free 900 gives false because 900 is not
     * greater than 1000.
     */
    public static boolean displayActionButtonAsDisableButton(@NonNull final CatalogPageAsset asset, final long currentTime) {
        Debug.v("expiresAtFree: %s, expiresAtPaid: %s, timeNow: %s", asset.getPurchaseReceiptExpiresAtFree(), asset.getPurchaseReceiptExpiresAtPaid(), currentTime);
        final boolean buttonDisplay = displayActionButton(asset) &&
                !isCatalogPurchased(asset, currentTime) &&
                asset.getPurchaseReceiptExpiresAtFree() != null &&
                (asset.getPurchaseReceiptExpiresAtFree() == 0 || asset.getPurchaseReceiptExpiresAtFree() > currentTime);
        Debug.v("displayActionButtonAsDisableButton: %b", buttonDisplay);
        return buttonDisplay;
    }

    /**
     * True when either receipt is active, regardless of purchaseEnabled. Example with currentTime
     * 1000: free 500, paid 2000 gives true through the paid branch; free null, paid 1000 gives
     * false because the comparison is strict; free 0 gives true.
     */
    public static boolean displayActionButtonAsOpenButton(@NonNull final CatalogPageAsset asset, final long currentTime) {
        Debug.v("expiresAtFree: %s, expiresAtPaid: %s, timeNow: %s", asset.getPurchaseReceiptExpiresAtFree(), asset.getPurchaseReceiptExpiresAtPaid(), currentTime);
        final boolean buttonDisplay = (asset.getPurchaseReceiptExpiresAtFree() != null &&
                (asset.getPurchaseReceiptExpiresAtFree() == 0 || asset.getPurchaseReceiptExpiresAtFree() > currentTime)) ||
                asset.getPurchaseReceiptExpiresAtPaid() != null &&
                        (asset.getPurchaseReceiptExpiresAtPaid() == 0 || asset.getPurchaseReceiptExpiresAtPaid() > currentTime);
        Debug.v("displayActionButtonAsOpenButton: %b", buttonDisplay);
        return buttonDisplay;
    }

    /**
     * Shows the delayed-purchase activation prompt for the receipt's purchase order. If that order
     * cannot be loaded nothing is shown and the listener is never registered.
     */
    public static void displayActivatePurchaseReceiptDialog(@NonNull final Context context,
                                                            @NonNull final PurchaseReceiptAsset asset,
                                                            @NonNull final HashMap<String, String> properties,
                                                            @Nullable final BaseDialogFragment.OnDismissListener listener) {
        Debug.v();
        final PurchaseOrderAsset purchaseOrder = AssetHelper.loadPurchaseOrder(context.getContentResolver(), asset.getPurchaseOrderId());

        if (purchaseOrder != null) {
            // These puts change the caller's map, so the order id and name travel with this and
            // every later event sent with the same properties, including the activation and
            // not-yet events below.
            properties.put(context.getString(R.string.property_unrealized_purchase_order_id), String.valueOf(purchaseOrder.getId()));
            properties.put(context.getString(R.string.property_unrealized_purchase_order_name), purchaseOrder.getName());
            Analytics.getInstance().trackEvent(R.string.event_viewed_delayed_purchase_modal, properties);
            // Auto-dismiss is turned off, so each button handler must close the dialog itself
            // through dismissWithResult; the result flag reaches the supplied dismiss listener.
            final CustomDialogFragment dialogFragment = new CustomDialogFragment.Builder(context)
                    .setIcon(R.drawable.ic_calendar_countdown)
                    .setIconHeight(R.dimen.catalog_dialog_icon_size)
                    .setTitle(context.getString(R.string.catalog_is_it_go_time))
                    .setTitleSize(R.dimen.text_size_26)
                    .setSubTitle(context.getString(R.string.catalog_activate_add_on, purchaseOrder.getDaysUntilExpiration()))
                    .setSubTitleLineHeightMultiplier(1.5f)
                    .setDisableAutoDismiss(true)
                    .setOnDismissListener(listener)
                    .setPositiveButton(context.getString(R.string.catalog_ready_to_activate), true, R.color.nav_item_4, (dialog, which) -> {
                        // While the activation request is in flight the dialog cannot be
                        // cancelled, both buttons are disabled and the loading indicator is shown,
                        // so a second tap cannot start another activation or close the prompt
                        // early.
                        final CustomDialogFragment customDialogFragment = (CustomDialogFragment) dialog;
                        final Dialog innerDialog = customDialogFragment.getDialog();
                        innerDialog.setCancelable(false);
                        innerDialog.findViewById(R.id.button_positive).setEnabled(false);
                        innerDialog.findViewById(R.id.button_neutral).setEnabled(false);
                        innerDialog.findViewById(R.id.loading_indicator).setVisibility(View.VISIBLE);

                        // The dialog stays locked until the network callback fires: success
                        // records the activation and dismisses with true, failure dismisses with
                        // false and then shows a long toast.
                        PurchaseHelper.activatePurchaseReceipt(context, asset, new NetworkClient.Callback() {

                            @Override
                            public void success(Response response) {
                                Analytics.getInstance().trackEvent(R.string.event_activated_delayed_purchase, properties);
                                customDialogFragment.dismissWithResult(true);
                            }

                            @Override
                            public void failed(Response response) {
                                customDialogFragment.dismissWithResult(false);
                                Toast.makeText(context, R.string.catalog_failed_to_activate, Toast.LENGTH_LONG).show();
                            }

                        });
                    })
                    .setNeutralButton(R.string.catalog_not_yet, (dialog, which) -> {
                        // Choosing not yet records the event and dismisses with false, the same
                        // result a failed activation reports.
                        Analytics.getInstance().trackEvent(R.string.event_selected_later_on_delayed_purchase, properties);
                        ((CustomDialogFragment) dialog).dismissWithResult(false);
                    })
                    .create();
            dialogFragment.show();
        }
    }

    /**
     * Shows the add prompt built from the page's add texts and icon. The selection event is
     * tracked on opening, before the user picks either button.
     */
    public static void displayDialogAdd(@NonNull final Context context,
                                        @NonNull final CatalogPageAsset asset,
                                        @NonNull final HashMap<String, String> properties) {
        Debug.v();

        Analytics.getInstance().trackEvent(R.string.event_selected_add_on, properties);

        // A null add description becomes an empty string before HTML parsing, so the subtitle is
        // empty rather than failing.
        final CustomDialogFragment dialogFragment = new CustomDialogFragment.Builder(context)
                .setIconUrl(asset.getAddIconUrl())
                .setIconHeight(R.dimen.catalog_card_item_icon_size)
                .setTitle(asset.getAddTitle())
                .setTitleSize(R.dimen.text_size_26)
                .setSubTitle(Html.fromHtml(asset.getAddDescription() == null ? "" : asset.getAddDescription(), 0))
                .setPositiveButton(asset.getAddAffirmativeButtonText(), true, R.color.floater_two, (dialog, which) -> {
                    // The positive button starts the questionnaire through the Activity cast of
                    // the context, then records that the prompt was viewed.
                    Debug.v();
                    FragmentFactory.startCatalogQuestionnaireForResults((Activity) context, asset, properties);
                    Analytics.getInstance().trackEvent(R.string.event_viewed_add_on_prompt, properties);
                })
                .setNeutralButton(asset.getAddNegativeButtonText(), null)
                .create();
        dialogFragment.show();
    }

    /**
     * Shows the disable prompt built from the page's remove texts and icon; the neutral button has
     * no handler beyond closing the dialog.
     */
    public static void displayDialogDisable(@NonNull final Context context,
                                            @NonNull final CatalogPageAsset asset,
                                            @NonNull final HashMap<String, String> properties,
                                            @Nullable final Callback callback) {
        Debug.v();
        final CustomDialogFragment dialogFragment = new CustomDialogFragment.Builder(context)
                .setIconUrl(asset.getRemoveIconUrl())
                .setIconHeight(R.dimen.catalog_card_item_icon_size)
                .setTitle(asset.getRemoveTitle())
                .setTitleSize(R.dimen.text_size_26)
                .setSubTitle(Html.fromHtml(asset.getRemoveDescription() == null ? "" : asset.getRemoveDescription(), 0))
                .setPositiveButton(asset.getRemoveAffirmativeButtonText(), true, R.color.accent_two, (dialog, which) -> {
                    Debug.v();
                    // Loads the catalog receipt for the page's purchase order. If none is found,
                    // nothing is saved and the callback is skipped.
                    final PurchaseReceiptAsset purchaseReceiptAsset = AssetHelper.loadPurchaseReceiptCatalog(context, asset.getPurchaseOrderId(), true);
                    Debug.v("purchaseReceiptAsset: %s", purchaseReceiptAsset);

                    if (purchaseReceiptAsset != null) {
                        // Expiry and mobile creation time get the same timestamp, ending the
                        // receipt at this moment; under the strict greater-than checks used here a
                        // value equal to now no longer counts as active.
                        final long currentTime = System.currentTimeMillis();
                        purchaseReceiptAsset.setExpiresAt(currentTime);
                        purchaseReceiptAsset.setMobileCreatedAt(currentTime);
                        // State is saved before the callback runs, so a callback that reloads data
                        // sees the expired receipt.
                        AssetHelper.saveState(context, purchaseReceiptAsset);
                        if (callback != null) {
                            callback.onCompleted(true);
                        }
                    }

                    // Recorded whether or not a receipt was found and expired.
                    Analytics.getInstance().trackEvent(R.string.event_disabled_add_on, properties);
                })
                .setNeutralButton(asset.getRemoveNegativeButtonText(), null)
                .create();
        dialogFragment.show();
    }

    /**
     * Convenience overload that passes 0 as the catalog page id.
     */
    @Nullable
    public static CatalogPageAsset getCatalogPageForAssetTypePurchaseOrder(@NonNull final Context context,
                                                                           @NonNull final PurchaseOrderAsset asset) {
        Debug.v();
        return getCatalogPageForAssetTypePurchaseOrder(context, asset, 0);
    }

    @Nullable
    public static CatalogPageAsset getCatalogPageForAssetTypePurchaseOrder(@NonNull final Context context,
                                                                           @NonNull final PurchaseOrderAsset asset,
                                                                           final int catalogPageId) {
        Debug.v();
        // Orders with a parent resolve through the parent: parentId 12 and id 40 look up 12, while
        // parentId 0 looks up 40.
        final int resourceId = asset.getParentId() > 0 ? asset.getParentId() : asset.getId();
        return AssetHelper.loadCatalogPageAssetByPurchaseOrder(context, resourceId, catalogPageId);
    }

    /**
     * Returns the pages linked to an attachment, ordered by section sort order, or an empty list
     * when the query returns no cursor. Rows that build an equal page asset are kept once, at
     * their first position; contains makes this quadratic in the row count.
     */
    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeAttachment(@NonNull final Context context,
                                                                                    final int attachmentId,
                                                                                    final int resourceFilter) {
        Debug.v();
        final ArrayList<CatalogPageAsset> assets = new ArrayList<>();
        final Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPages.buildCatalogPagesAssetTypeAttachmentUri(String.valueOf(attachmentId)),
                CatalogPageAsset.getProjectionCatalogSection(resourceFilter), null, null, "catalog_pages_catalog_sections.sort_order");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                final CatalogPageAsset catalogPageAsset = new CatalogPageAsset(cursor);
                if (!assets.contains(catalogPageAsset)) {
                    assets.add(catalogPageAsset);
                }
            }
            cursor.close();
        }

        return assets;
    }

    /**
     * Same query, ordering and duplicate skipping as the attachment variant, keyed by category id;
     * an empty list when the cursor is null.
     */
    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeCategory(@NonNull final Context context,
                                                                                  final int categoryId,
                                                                                  final int resourceFilter) {
        Debug.v();
        final ArrayList<CatalogPageAsset> assets = new ArrayList<>();
        final Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPages.buildCatalogPagesAssetTypeCategoryUri(String.valueOf(categoryId)),
                CatalogPageAsset.getProjectionCatalogSection(resourceFilter), null, null, "catalog_pages_catalog_sections.sort_order");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                final CatalogPageAsset catalogPageAsset = new CatalogPageAsset(cursor);
                if (!assets.contains(catalogPageAsset)) {
                    assets.add(catalogPageAsset);
                }
            }
            cursor.close();
        }

        return assets;
    }

    /**
     * Same query, ordering and duplicate skipping as the attachment variant, keyed by flashcard
     * id; an empty list when the cursor is null.
     */
    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeFlashcard(@NonNull final Context context,
                                                                                   final int flashcardId,
                                                                                   final int resourceFilter) {
        Debug.v();
        final ArrayList<CatalogPageAsset> assets = new ArrayList<>();
        final Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPages.buildCatalogPagesAssetTypeFlashcardUri(String.valueOf(flashcardId)),
                CatalogPageAsset.getProjectionCatalogSection(resourceFilter), null, null, "catalog_pages_catalog_sections.sort_order");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                final CatalogPageAsset catalogPageAsset = new CatalogPageAsset(cursor);
                if (!assets.contains(catalogPageAsset)) {
                    assets.add(catalogPageAsset);
                }
            }
            cursor.close();
        }

        return assets;
    }

    /**
     * Same query, ordering and duplicate skipping as the attachment variant, keyed by learning
     * module id; an empty list when the cursor is null.
     */
    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeLearningModule(@NonNull final Context context,
                                                                                        final int learningModuleId,
                                                                                        final int resourceFilter) {
        Debug.v();
        final ArrayList<CatalogPageAsset> assets = new ArrayList<>();
        final Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPages.buildCatalogPagesAssetTypeLearningModuleUri(String.valueOf(learningModuleId)),
                CatalogPageAsset.getProjectionCatalogSection(resourceFilter), null, null, "catalog_pages_catalog_sections.sort_order");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                final CatalogPageAsset catalogPageAsset = new CatalogPageAsset(cursor);
                if (!assets.contains(catalogPageAsset)) {
                    assets.add(catalogPageAsset);
                }
            }
            cursor.close();
        }

        return assets;
    }

    /**
     * Same query, ordering and duplicate skipping as the attachment variant, keyed by navigation
     * item id; an empty list when the cursor is null.
     */
    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeNavigationItem(@NonNull final Context context,
                                                                                        final int navigationItemId,
                                                                                        final int resourceFilter) {
        Debug.v();
        final ArrayList<CatalogPageAsset> assets = new ArrayList<>();
        final Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPages.buildCatalogPagesAssetTypeNavigationItemUri(String.valueOf(navigationItemId)),
                CatalogPageAsset.getProjectionCatalogSection(resourceFilter), null, null, "catalog_pages_catalog_sections.sort_order");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                final CatalogPageAsset catalogPageAsset = new CatalogPageAsset(cursor);
                if (!assets.contains(catalogPageAsset)) {
                    assets.add(catalogPageAsset);
                }
            }
            cursor.close();
        }

        return assets;
    }

    /**
     * Same query, ordering and duplicate skipping as the attachment variant, keyed by topic id; an
     * empty list when the cursor is null.
     */
    @NonNull
    public static ArrayList<CatalogPageAsset> getCatalogPagesForAssetTypeTopic(@NonNull final Context context,
                                                                               final int topicId,
                                                                               final int resourceFilter) {
        Debug.v();
        final ArrayList<CatalogPageAsset> assets = new ArrayList<>();
        final Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPages.buildCatalogPagesAssetTypeTopicUri(String.valueOf(topicId)),
                CatalogPageAsset.getProjectionCatalogSection(resourceFilter), null, null, "catalog_pages_catalog_sections.sort_order");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                final CatalogPageAsset catalogPageAsset = new CatalogPageAsset(cursor);
                if (!assets.contains(catalogPageAsset)) {
                    assets.add(catalogPageAsset);
                }
            }
            cursor.close();
        }

        return assets;
    }

    @NonNull
    public static CharSequence getCatalogSubstitutedString(@NonNull final CatalogPageAsset asset,
                                                           @NonNull final String string,
                                                           @NonNull final String time) {
        // Replaces the {{remain_time}} and {{product_name}} macros, then parses the result as
        // HTML. Example: "{{product_name}} ends in {{remain_time}}" with title "Pro" and time "3
        // days" gives "Pro ends in 3 days".
        Debug.v();
        final Map<String, String> valuesMap = new HashMap<>();
        // Under the delimiters set below, an unknown macro such as {{other}} is left unchanged,
        // {{other|soon}} falls back to "soon", and a leading $ escapes a macro so it stays
        // literal.
        valuesMap.put("remain_time", time);
        // The page title is inserted before HTML parsing, so markup in it or in the time string is
        // rendered, not shown as text.
        valuesMap.put("product_name", asset.getTitle());

        // Build the substitutor and set the macro values.
        final StringSubstitutor substitutor = new StringSubstitutor(valuesMap, "{{", "}}", '$', "|");

        // Gather substituted value.
        final String substitutedValue = substitutor.replace(string);

        // Format and return.
        return Html.fromHtml(substitutedValue, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * True when any purchase order linked to the attachment, with the given type name and user
     * classification, is among the available orders of the purchase order helper. No matching
     * rows, or a null cursor, gives false. The match relies on PurchaseOrderAsset equality.
     */
    public static boolean isBasePlanAssetTypeAttachment(final Context context,
                                                        final int attachmentId,
                                                        @NonNull final String purchaseOrderTypeName,
                                                        @NonNull final String purchaseOrderUserClassificationName) {
        Debug.v("attachmentId: %d, purchaseOrderTypeName: %s, userClassificationName: %s", attachmentId, purchaseOrderTypeName, purchaseOrderUserClassificationName);
        final ArrayList<PurchaseOrderAsset> userProductOrderAssets = new ArrayList<>();
        final Cursor cursor = context.getContentResolver().query(DatabaseContract.PurchaseOrders.buildAssetTypeAttachmentUri(String.valueOf(attachmentId)),
                PurchaseOrderAsset.PROJECTION, "purchase_order_types.name=? AND purchase_orders.user_classification=?", new String[]{purchaseOrderTypeName, purchaseOrderUserClassificationName}, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                userProductOrderAssets.add(new PurchaseOrderAsset(cursor));
            }
            cursor.close();
        }

        // disjoint is true when the two collections share no element, so the negation is true on
        // at least one shared order.
        return !Collections.disjoint(PurchaseOrderHelper.getInstance(context).getPurchaseData().availableOrderAssets, userProductOrderAssets);
    }

    /**
     * Same filter and membership test as the attachment variant, for orders linked to a category.
     */
    public static boolean isBasePlanAssetTypeCategory(final Context context,
                                                      final int categoryId,
                                                      @NonNull final String purchaseOrderTypeName,
                                                      @NonNull final String purchaseOrderUserClassificationName) {
        Debug.v("categoryId: %d, purchaseOrderTypeName: %s, userClassificationName: %s", categoryId, purchaseOrderTypeName, purchaseOrderUserClassificationName);
        final ArrayList<PurchaseOrderAsset> userProductOrderAssets = new ArrayList<>();
        final Cursor cursor = context.getContentResolver().query(DatabaseContract.PurchaseOrders.buildAssetTypeCategoryUri(String.valueOf(categoryId)),
                PurchaseOrderAsset.PROJECTION, "purchase_order_types.name=? AND purchase_orders.user_classification=?", new String[]{purchaseOrderTypeName, purchaseOrderUserClassificationName}, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                userProductOrderAssets.add(new PurchaseOrderAsset(cursor));
            }
            cursor.close();
        }

        return !Collections.disjoint(PurchaseOrderHelper.getInstance(context).getPurchaseData().availableOrderAssets, userProductOrderAssets);
    }

    /**
     * Same filter and membership test as the attachment variant, for orders linked to a flashcard.
     */
    public static boolean isBasePlanAssetTypeFlashcard(final Context context,
                                                       final int flashcardId,
                                                       @NonNull final String purchaseOrderTypeName,
                                                       @NonNull final String purchaseOrderUserClassificationName) {
        Debug.v("flashcardId: %d, purchaseOrderTypeName: %s, userClassificationName: %s", flashcardId, purchaseOrderTypeName, purchaseOrderUserClassificationName);
        final ArrayList<PurchaseOrderAsset> userProductOrderAssets = new ArrayList<>();
        final Cursor cursor = context.getContentResolver().query(DatabaseContract.PurchaseOrders.buildAssetTypeFlashcardUri(String.valueOf(flashcardId)),
                PurchaseOrderAsset.PROJECTION, "purchase_order_types.name=? AND purchase_orders.user_classification=?", new String[]{purchaseOrderTypeName, purchaseOrderUserClassificationName}, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                userProductOrderAssets.add(new PurchaseOrderAsset(cursor));
            }
            cursor.close();
        }

        return !Collections.disjoint(PurchaseOrderHelper.getInstance(context).getPurchaseData().availableOrderAssets, userProductOrderAssets);
    }

    /**
     * Same filter and membership test as the attachment variant, for orders linked to a learning
     * module.
     */
    public static boolean isBasePlanAssetTypeLearningModule(final Context context,
                                                            final int learningModuleId,
                                                            @NonNull final String purchaseOrderTypeName,
                                                            @NonNull final String purchaseOrderUserClassificationName) {
        Debug.v("learningModuleId: %d, purchaseOrderTypeName: %s, userClassificationName: %s", learningModuleId, purchaseOrderTypeName, purchaseOrderUserClassificationName);
        final ArrayList<PurchaseOrderAsset> userProductOrderAssets = new ArrayList<>();
        final Cursor cursor = context.getContentResolver().query(DatabaseContract.PurchaseOrders.buildAssetTypeLearningModuleUri(String.valueOf(learningModuleId)),
                PurchaseOrderAsset.PROJECTION, "purchase_order_types.name=? AND purchase_orders.user_classification=?", new String[]{purchaseOrderTypeName, purchaseOrderUserClassificationName}, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                userProductOrderAssets.add(new PurchaseOrderAsset(cursor));
            }
            cursor.close();
        }

        return !Collections.disjoint(PurchaseOrderHelper.getInstance(context).getPurchaseData().availableOrderAssets, userProductOrderAssets);
    }

    /**
     * Same filter and membership test as the attachment variant, for orders linked to a navigation
     * item.
     */
    public static boolean isBasePlanAssetTypeNavigationItem(final Context context,
                                                            final int navigationItemId,
                                                            @NonNull final String purchaseOrderTypeName,
                                                            @NonNull final String purchaseOrderUserClassificationName) {
        Debug.v("navigationItemId: %d, purchaseOrderTypeName: %s, userClassificationName: %s", navigationItemId, purchaseOrderTypeName, purchaseOrderUserClassificationName);
        final ArrayList<PurchaseOrderAsset> userProductOrderAssets = new ArrayList<>();
        final Cursor cursor = context.getContentResolver().query(DatabaseContract.PurchaseOrders.buildAssetTypeNavigationItemUri(String.valueOf(navigationItemId)),
                PurchaseOrderAsset.PROJECTION, "purchase_order_types.name=? AND purchase_orders.user_classification=?", new String[]{purchaseOrderTypeName, purchaseOrderUserClassificationName}, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                userProductOrderAssets.add(new PurchaseOrderAsset(cursor));
            }
            cursor.close();
        }

        return !Collections.disjoint(PurchaseOrderHelper.getInstance(context).getPurchaseData().availableOrderAssets, userProductOrderAssets);
    }

    /**
     * Same filter and membership test as the attachment variant, for orders linked to a topic.
     */
    public static boolean isBasePlanAssetTypeTopic(final Context context,
                                                   final int topicId,
                                                   @NonNull final String purchaseOrderTypeName,
                                                   @NonNull final String purchaseOrderUserClassificationName) {
        Debug.v("topicId: %d, purchaseOrderTypeName: %s, userClassificationName: %s", topicId, purchaseOrderTypeName, purchaseOrderUserClassificationName);
        final ArrayList<PurchaseOrderAsset> userProductOrderAssets = new ArrayList<>();
        final Cursor cursor = context.getContentResolver().query(DatabaseContract.PurchaseOrders.buildAssetTypeTopicUri(String.valueOf(topicId)),
                PurchaseOrderAsset.PROJECTION, "purchase_order_types.name=? AND purchase_orders.user_classification=?", new String[]{purchaseOrderTypeName, purchaseOrderUserClassificationName}, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                userProductOrderAssets.add(new PurchaseOrderAsset(cursor));
            }
            cursor.close();
        }

        return !Collections.disjoint(PurchaseOrderHelper.getInstance(context).getPurchaseData().availableOrderAssets, userProductOrderAssets);
    }

    /**
     * Only the paid receipt counts. With currentTime 1000: paid 0 is true, paid 1500 is true, paid
     * 1000 is false because the comparison is strict, and null is false whatever the free receipt
     * holds.
     */
    public static boolean isCatalogPurchased(@NonNull final CatalogPageAsset asset, final long currentTime) {
        Debug.v("expiresAtFree: %s, expiresAtPaid: %s, timeNow: %s", asset.getPurchaseReceiptExpiresAtFree(), asset.getPurchaseReceiptExpiresAtPaid(), currentTime);
        return asset.getPurchaseReceiptExpiresAtPaid() != null &&
                (asset.getPurchaseReceiptExpiresAtPaid() == 0 || asset.getPurchaseReceiptExpiresAtPaid() > currentTime);
    }

    /**
     * Builds a purchase order navigation item for the page's order, carrying the tab index and the
     * page itself in its extra bundle, shows it through the Activity cast of the context, and
     * returns the item to the caller.
     */
    @NonNull
    public static NavigationItemAsset openCatalogUpgradeScreen(@NonNull final Context context,
                                                               @NonNull final CatalogPageAsset asset,
                                                               final int tabIndex) {
        Debug.v();
        final NavigationItemAsset mNavigationItem = new NavigationItemAsset();
        mNavigationItem.setNavigationDestination("purchase_order");
        mNavigationItem.setResourceId(asset.getPurchaseOrderId());
        mNavigationItem.getExtraBundle().putInt(EXTRA_BUNDLE_ADD_ON_PURCHASE_TAB_INDEX, tabIndex);
        mNavigationItem.getExtraBundle().putParcelable("key_extra_bundle_asset", asset);
        FragmentFactory.setFragment((Activity) context, mNavigationItem);
        return mNavigationItem;
    }

    /**
     * Builds a dashboard navigation item, encodes it as the deep-link data of an intent for
     * HomeWidgetActivity, and starts the home activity with that intent.
     */
    public static void openDashboard(@NonNull final Activity activity,
                                     final int dashboardId) {
        Debug.v("dashboardId: %d", dashboardId);
        final NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination("dashboard");
        item.setResourceId(dashboardId);
        final Intent intent = new Intent(activity, HomeWidgetActivity.class);
        intent.setData(Utils.createDeeplinkUri(item));
        FragmentFactory.startHomeActivity(activity, intent, null, null);
    }
}
