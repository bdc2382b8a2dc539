/*
 * Holds one state of an asset association: its association id, a state string and a timestamp. It
 * is synced through the "asset_association_states" API path and stored in the
 * AssetAssociationStates table. Each field is read from a cursor, written to ContentValues, and
 * written to and read from a Parcel, with BaseState handling the shared part of each form.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

@Api(path = "asset_association_states")
public class AssetAssociationState extends BaseState {

    /**
     * Exposed, so this and the other exposed fields appear in the JSON from Asset.toString.
     */
    @Expose
    private int asset_association_id;

    @Expose
    private String state;

    @Expose
    private long timestamp;

    public AssetAssociationState() {
    }

    public AssetAssociationState(Cursor cursor) {
        super(cursor);
        // Each column is looked up by name and read only if present, so a narrower projection
        // leaves the other fields at 0 or null.
        int index = cursor.getColumnIndex("asset_association_id");
        if (index != -1) {
            asset_association_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("state");
        if (index != -1) {
            state = cursor.getString(index);
        }
        index = cursor.getColumnIndex("timestamp");
        if (index != -1) {
            timestamp = cursor.getLong(index);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        // Column names match the cursor constructor's, so a row written here reads back into the
        // same fields.
        contentValues.put("asset_association_id", asset_association_id);
        contentValues.put("state", state);
        contentValues.put("timestamp", timestamp);
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AssetAssociationStates.CONTENT_URI;
    }

    public void setAssetAssociationId(int assetAssociationId) {
        this.asset_association_id = assetAssociationId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order super, asset_association_id, state, timestamp. The Parcel
        // constructor below must read in exactly that order or the fields shift.
        super.writeToParcel(dest, flags);
        dest.writeInt(asset_association_id);
        dest.writeString(state);
        dest.writeLong(timestamp);
    }

    protected AssetAssociationState(Parcel in) {
        super(in);
        asset_association_id = in.readInt();
        state = in.readString();
        timestamp = in.readLong();
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<AssetAssociationState> CREATOR = new Parcelable.Creator<AssetAssociationState>() {
        @Override
        public AssetAssociationState createFromParcel(Parcel in) {
            return new AssetAssociationState(in);
        }

        @Override
        public AssetAssociationState[] newArray(int size) {
            return new AssetAssociationState[size];
        }
    };
}
