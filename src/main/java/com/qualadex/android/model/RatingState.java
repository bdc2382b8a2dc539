/*
 * Holds one user's rating of a rateable item and moves it between JSON, the local database and
 * Parcels. Gson fills the four @Expose fields from the API response. The Cursor constructor reads
 * the same columns that getContentValues writes, so a stored row reads back into an equal set of
 * fields. Parcel writing and the private Parcel constructor share one field order, after the
 * BaseState fields.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import java.util.Objects;

@Api(path = "ratings")
public class RatingState extends BaseState {

    /**
     * Android rebuilds parcelled instances through this creator, which delegates to the private
     * Parcel constructor.
     */
    public static final Parcelable.Creator<RatingState> CREATOR = new Parcelable.Creator<RatingState>() {
        public RatingState createFromParcel(Parcel in) {
            return new RatingState(in);
        }

        public RatingState[] newArray(int size) {
            return new RatingState[size];
        }
    };

    @Expose
    private int rateable_id;

    @Expose
    private String rateable_type;

    @Expose
    private String rating_type;

    /**
     * Boxed so that null means no rating has been given, and each path below keeps that null
     * rather than turning it into 0.
     */
    @Expose
    private Integer rating;

    public RatingState() {
        super();
    }

    /**
     * Builds an unrated state for a given item; rating stays null until setRating is called.
     */
    public RatingState(int rateableId, String rateableType, String ratingType) {
        this.rateable_id = rateableId;
        this.rateable_type = rateableType;
        this.rating_type = ratingType;
    }

    /**
     * Reads only the columns present in the cursor, so a narrower projection simply leaves the
     * missing fields at 0 or null.
     */
    public RatingState(Cursor cursor) {
        super(cursor);

        int rateableIdIndex = cursor.getColumnIndex("rateable_id");
        if (rateableIdIndex != -1) {
            rateable_id = cursor.getInt(rateableIdIndex);
        }

        int rateableTypeIndex = cursor.getColumnIndex("rateable_type");
        if (rateableTypeIndex != -1) {
            rateable_type = cursor.getString(rateableTypeIndex);
        }

        int ratingTypeIndex = cursor.getColumnIndex("rating_type");
        if (ratingTypeIndex != -1) {
            rating_type = cursor.getString(ratingTypeIndex);
        }

        int ratingIndex = cursor.getColumnIndex("rating");
        // The isNull check keeps a SQL NULL rating as a Java null instead of reading it as a
        // number.
        if (ratingIndex != -1 && !cursor.isNull(ratingIndex)) {
            rating = cursor.getInt(ratingIndex);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public ContentValues getContentValues() {
        // The keys match the names the Cursor constructor looks up, so a row written from these
        // values can be read back by that constructor.
        ContentValues values = super.getContentValues();

        values.put("rateable_id", rateable_id);
        values.put("rateable_type", rateable_type);
        values.put("rating_type", rating_type);
        // A null rating is put as a null value, so the column stores NULL.
        values.put("rating", rating);

        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.RatingStates.CONTENT_URI;
    }

    public int getRateableId() {
        return rateable_id;
    }

    public String getRateableType() {
        return rateable_type;
    }

    @Nullable
    public Integer getRating() {
        return rating;
    }

    public String getRatingType() {
        return rating_type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                super.hashCode(),
                rateable_id,
                rateable_type,
                rating_type,
                rating
        );
    }

    public void setRateableId(int rateable_id) {
        this.rateable_id = rateable_id;
    }

    public void setRateableType(String rateable_type) {
        this.rateable_type = rateable_type;
    }

    public void setRating(@Nullable Integer rating) {
        this.rating = rating;
    }

    public void setRatingType(String rating_type) {
        this.rating_type = rating_type;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Base fields go first, then these four in a fixed order; the private Parcel constructor
        // must read them in exactly this order.
        super.writeToParcel(out, flags);
        out.writeInt(rateable_id);
        out.writeString(rateable_type);
        out.writeString(rating_type);
        // writeValue records the value's type, so a null rating survives the round trip through
        // readValue below.
        out.writeValue(rating);
    }

    private RatingState(Parcel in) {
        super(in);
        rateable_id = in.readInt();
        rateable_type = in.readString();
        rating_type = in.readString();
        rating = (Integer) in.readValue(Integer.class.getClassLoader());
    }
}
