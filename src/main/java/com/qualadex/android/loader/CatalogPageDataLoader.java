/*
 * Gathers the data behind a catalog page. It attaches marquee assets to the page asset itself, and
 * when the page's purchase order exists it loads that order's purchase receipt, its add-on orders
 * and its extension orders. The result is cached in mCatalogPageData, so a start loads only while
 * nothing is cached. CatalogPageData implements Parcelable so the result can be written to and
 * rebuilt from a Parcel.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogPageMarqueeAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;

import java.util.ArrayList;

public class CatalogPageDataLoader extends AsyncTaskLoader<CatalogPageDataLoader.CatalogPageData> {
    private CatalogPageAsset mCatalogPageAsset;
    /**
     * This holds the last result. It is never cleared here, so after one load later starts do not
     * reload.
     */
    private CatalogPageData mCatalogPageData;

    public CatalogPageDataLoader(@NonNull Context context, @Nullable CatalogPageAsset asset) {
        super(context);
        Debug.v();
        mCatalogPageAsset = asset;
    }

    @Override
    protected void onStartLoading() {
        Debug.v();
        if (mCatalogPageData == null) {
            forceLoad();
        }
    }

    @Override
    public CatalogPageData loadInBackground() {
        Debug.v();
        // The result is never null. With a null page asset it holds a null receipt and two empty
        // lists.
        CatalogPageData catalogPageData = new CatalogPageData();
        Context context = getContext();
        Debug.v("mCatalogPageAsset: %s", mCatalogPageAsset);
        if (mCatalogPageAsset != null) {
            // Load marquee assets
            ArrayList<CatalogPageMarqueeAsset> marqueeAssets =
                    AssetHelper.loadCatalogPageMarqueeAssets(context, mCatalogPageAsset.getId());
            // This changes the asset passed to the constructor, so any other holder of that object
            // sees the marquee assets.
            mCatalogPageAsset.setMarqueeAssets(marqueeAssets);
            BaseAsset purchaseOrderAsset = AssetHelper.loadPurchaseOrder(context.getContentResolver(), mCatalogPageAsset.getPurchaseOrderId());
            Debug.v("purchaseOrderAsset: %s", purchaseOrderAsset);
            // Without a purchase order the receipt stays null and both lists stay empty.
            if (purchaseOrderAsset != null) {
                // Load purchase receipt, available Add Ons and Extensions
                catalogPageData.purchaseReceiptAsset =
                        AssetHelper.loadPurchaseReceiptCatalog(context, purchaseOrderAsset.getId(), false);
                Debug.v("purchaseReceiptAsset: %s", catalogPageData.purchaseReceiptAsset);
                // Add-ons and extensions are both looked up by the same order id and are told
                // apart by the type strings "Add On" and "Extension".
                catalogPageData.addOns =
                        AssetHelper.loadPurchaseOrderCatalogs(context, "Add On", purchaseOrderAsset.getId());
                catalogPageData.extensions =
                        AssetHelper.loadPurchaseOrderCatalogs(context, "Extension", purchaseOrderAsset.getId());
                Debug.v("addOns: %s", catalogPageData.addOns);
                Debug.v("extensions: %s", catalogPageData.extensions);
            }
        }
        mCatalogPageData = catalogPageData;
        return mCatalogPageData;
    }

    /**
     * Both lists start empty rather than null, so readers can iterate them without a null check
     * unless they were read back from a Parcel.
     */
    public static class CatalogPageData implements Parcelable {
        public PurchaseReceiptAsset purchaseReceiptAsset;
        public ArrayList<PurchaseOrderAsset> addOns = new ArrayList<>();
        public ArrayList<PurchaseOrderAsset> extensions = new ArrayList<>();

        public CatalogPageData() { }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order (receipt, add-ons, extensions) must match the read order in the
            // Parcel constructor, or the fields are read back wrongly.
            dest.writeParcelable(this.purchaseReceiptAsset, flags);
            dest.writeTypedList(this.addOns);
            dest.writeTypedList(this.extensions);
        }

        /**
         * Reads the fields in the same order they were written. A list written as null comes back
         * as null rather than empty.
         */
        protected CatalogPageData(Parcel in) {
            this.purchaseReceiptAsset = in.readParcelable(PurchaseReceiptAsset.class.getClassLoader());
            this.addOns = in.createTypedArrayList(PurchaseOrderAsset.CREATOR);
            this.extensions = in.createTypedArrayList(PurchaseOrderAsset.CREATOR);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
         */
        public static final Creator<CatalogPageData> CREATOR = new Creator<CatalogPageData>() {
            @Override
            public CatalogPageData createFromParcel(Parcel source) {
                return new CatalogPageData(source);
            }

            @Override
            public CatalogPageData[] newArray(int size) {
                return new CatalogPageData[size];
            }
        };
    }
}
