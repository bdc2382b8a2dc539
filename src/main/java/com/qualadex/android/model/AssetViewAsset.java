/*
 * Holds a total view count for an asset, read from JSON through its exposed field and moved across
 * processes as a parcel holding that single long.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

@Api(path = "asset_views")
public class AssetViewAsset extends Asset {

    @Expose
    public long total_views;

    public AssetViewAsset() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "AssetViewAsset{"
                + "total_views=" + total_views
                + "}";
    }

    /**
     * The parcel holds only total_views, written as one long and read back in the same position by
     * the protected Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(total_views);
    }

    protected AssetViewAsset(Parcel in) {
        total_views = in.readLong();
    }

    public static final Parcelable.Creator<AssetViewAsset> CREATOR = new Parcelable.Creator<AssetViewAsset>() {

        @Override
        public AssetViewAsset createFromParcel(Parcel in) {
            return new AssetViewAsset(in);
        }

        @Override
        public AssetViewAsset[] newArray(int size) {
            return new AssetViewAsset[size];
        }
    };
}
