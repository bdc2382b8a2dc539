/*
 * Builds the rows of an attachments list for one navigation item. If the item's extra bundle holds
 * category ids, it loads the supported attachments of those categories and marks every one as
 * owned. Otherwise it loads the attachments for the item's resource id, keeps those with supported
 * media types, and orders them with purchase data. Purchased attachments come first, then each
 * available purchase order gets a header row followed by its attachments. Every start forces a
 * fresh load.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.adapter.AttachmentsAdapter;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class AttachmentsListLoader extends AsyncTaskLoader<ArrayList<AttachmentsAdapter.AttachmentHolder>> {
    /**
     * This key holds an int array in the navigation item's extra bundle, and whether that array is
     * present and non-empty decides which branch loadInBackground takes.
     */
    public static final String EXTRA_ATTACHMENTS_CATEGORY_IDS = "extra_attachments_category_ids";

    private final NavigationItemAsset mNavigationItemAsset;

    public AttachmentsListLoader(@NonNull Context context, @NonNull NavigationItemAsset asset) {
        super(context);
        Debug.v();
        mNavigationItemAsset = asset;
    }

    @Override
    protected void onStartLoading() {
        Debug.v();
        forceLoad();
    }

    @Override
    public ArrayList<AttachmentsAdapter.AttachmentHolder> loadInBackground() {
        Debug.v();
        long start;
        Context context = getContext();
        ArrayList<AttachmentsAdapter.AttachmentHolder> attachmentHolders = new ArrayList<>();
        start = System.currentTimeMillis();
        // A missing or empty array selects the purchase-based branch below.
        int[] contentIds = mNavigationItemAsset.getExtraBundle().getIntArray(EXTRA_ATTACHMENTS_CATEGORY_IDS);
        if (contentIds == null || contentIds.length == 0) {
            PurchaseOrderHelper.Data data = PurchaseOrderHelper.getInstance(context).getPurchaseData();
            Debug.v("Loading purchase receipts time: %dms", System.currentTimeMillis() - start);
            start = System.currentTimeMillis();
            ArrayList<AttachmentAsset> attachments = AssetHelper.loadAttachmentsForCategoryTypeId(context, mNavigationItemAsset.getResourceId());
            Debug.v("Attachments: %s", attachments);
            Debug.v("Loading attachment time: %dms", System.currentTimeMillis() - start);
            ArrayList<AttachmentsAdapter.AttachmentHolder> purchased = new ArrayList<>();
            // There is one section per available purchase order, kept index-aligned with
            // data.availableOrderAssets so that section i always belongs to order i.
            int sections = data.availableOrderAssets.size();
            Debug.v("sections: %d", sections + 1);
            ArrayList<ArrayList<AttachmentsAdapter.AttachmentHolder>> availableSections = new ArrayList<>();
            for (int i = 0; i < sections; i++) {
                availableSections.add(new ArrayList<AttachmentsAdapter.AttachmentHolder>());
            }
            for (AttachmentAsset attachment : attachments) {
                Debug.v("attachment: %s", attachment.getName());
                if (MediaHelper.isCategoriesSupportedMediaType(attachment.getContentContentType())) {
                    // A purchased attachment goes only into the owned list, and continue skips the
                    // order matching below, so it never also appears under an order.
                    if (data.purchasedAttachmentsIds.contains(attachment.getId())) {
                        AttachmentsAdapter.AttachmentHolder holder = new AttachmentsAdapter.AttachmentHolder();
                        holder.attachmentAsset = attachment;
                        holder.owned = true;
                        purchased.add(holder);
                        Debug.v("Attachment is purchased.");
                        continue;
                    }
                    // Only the first order whose attachment ids contain this id gets the
                    // attachment, and break stops the search. An attachment that is neither
                    // purchased nor in any order is dropped, and so is any attachment whose media
                    // type is not supported.
                    for (int i = 0; i < sections; i++) {
                        PurchaseOrderAsset purchaseOrderAsset = data.availableOrderAssets.get(i);
                        if (ArrayUtils.contains(purchaseOrderAsset.getAttachmentIds(), attachment.getId())) {
                            AttachmentsAdapter.AttachmentHolder holder = new AttachmentsAdapter.AttachmentHolder();
                            holder.attachmentAsset = attachment;
                            holder.purchaseOrderAsset = purchaseOrderAsset;
                            holder.owned = false;
                            availableSections.get(i).add(holder);
                            Debug.v("Attachment belongs to %s", purchaseOrderAsset.getName());
                            break;
                        }
                    }
                }
            }
            // For example, with purchased attachment A, order O1 containing B and order O2
            // matching nothing, the result is [A owned, header O1, B], and O2 gets no header
            // because its section is empty.
            attachmentHolders.addAll(purchased);
            for (int i = 0; i < sections; i++) {
                if (availableSections.get(i).size() > 0) {
                    PurchaseOrderAsset purchaseOrderAsset = data.availableOrderAssets.get(i);
                    // A header row carries only purchaseOrderAsset. Its attachmentAsset stays
                    // unset and owned keeps its default.
                    AttachmentsAdapter.AttachmentHolder holder = new AttachmentsAdapter.AttachmentHolder();
                    holder.purchaseOrderAsset = purchaseOrderAsset;
                    attachmentHolders.add(holder);
                    attachmentHolders.addAll(availableSections.get(i));
                }
            }
        } else {
            // This branch does no purchase check, so every returned attachment is shown as owned.
            ArrayList<AttachmentAsset> attachments = AssetHelper.loadSupportedAttachmentsForCategories(context, contentIds);
            for (AttachmentAsset attachment : attachments) {
                AttachmentsAdapter.AttachmentHolder attachmentHolder = new AttachmentsAdapter.AttachmentHolder();
                attachmentHolder.attachmentAsset = attachment;
                attachmentHolder.owned = true;
                attachmentHolders.add(attachmentHolder);
            }
            Debug.v("Loading attachments time: %dms", System.currentTimeMillis() - start);
        }
        return attachmentHolders;
    }
}
