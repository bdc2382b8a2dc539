/*
 * Models one user profile configuration row: which profile column it describes, its display name,
 * its sort position and its data type, tied to a classification. An instance is built in one of
 * three ways: by Gson through the exposed fields, from a Cursor row, or from a Parcel. It leaves
 * as ContentValues or as one-item delete and insert operation lists aimed at the configurations
 * content URI. The Parcel constructor and writeToParcel must keep the same field order, after the
 * superclass's own fields. The field called order is stored in the sort_order column in both
 * directions.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Objects;

@Api(path = "user_profile_configurations",
     deltas = false)
public class UserProfileConfigurationAsset extends BaseAsset
{
    /**
     * Qualified column list for queries on this table. The Cursor constructor looks columns up by
     * their bare names, and any name it cannot find leaves its field at the default.
     */
    public static final String[] PROJECTION = new String[] {
            "user_profile_configuration.id",
            "user_profile_configuration.classification_id",
            "user_profile_configuration.user_profile_column_name",
            "user_profile_configuration.display_name",
            "user_profile_configuration.sort_order",
            "user_profile_configuration.data_type"
    };

    public static final Parcelable.Creator<UserProfileConfigurationAsset> CREATOR = new Parcelable.Creator<UserProfileConfigurationAsset>()
    {
        @Override
        public UserProfileConfigurationAsset createFromParcel(Parcel in)
        {
            return new UserProfileConfigurationAsset(in);
        }

        @Override
        public UserProfileConfigurationAsset[] newArray(int size)
        {
            return new UserProfileConfigurationAsset[size];
        }
    };

    /**
     * Data types for mapping the expected format and rendering of the configuration.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DataType
    {
        /**
         * Dates shall be in the format yyyy-mm-dd.
         */
        String DATE = "date";

        /**
         * UserProfileStateEntry compares these constants to its data_type ignoring case, so
         * "Number" or "NUMBER" also selects this type.
         */
        String NUMBER = "number";

        String STATUS = "status";
    }

    // region Fields
    @Expose
    private int classification_id;

    @Expose
    private String user_profile_column_name;

    @Expose
    private String display_name;

    /**
     * Called order here and in JSON, but written to and read from the sort_order column.
     */
    @Expose
    private int order;

    @Expose
    private String data_type;
    // endregion

    public UserProfileConfigurationAsset()
    {
        super();
    }

    /**
     * Reads each column only when getColumnIndex finds it. A projection without a column gives -1
     * and leaves that field at 0 or null instead of throwing.
     */
    public UserProfileConfigurationAsset(Cursor cursor)
    {
        super(cursor);

        int index = cursor.getColumnIndex("classification_id");

        if (index != -1)
        {
            classification_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("user_profile_column_name");

        if (index != -1)
        {
            user_profile_column_name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("display_name");

        if (index != -1)
        {
            display_name = cursor.getString(index);
        }

        index = cursor.getColumnIndex("sort_order");

        if (index != -1)
        {
            order = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("data_type");

        if (index != -1)
        {
            data_type = cursor.getString(index);
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: classification id, column name, display
     * name, order, data type. Reordering one side without the other shifts every later value.
     */
    public UserProfileConfigurationAsset(Parcel in)
    {
        super(in);

        classification_id = in.readInt();
        user_profile_column_name = in.readString();
        display_name = in.readString();
        order = in.readInt();
        data_type = in.readString();
    }

    /**
     * Returns a one-item list that deletes the row whose id column equals this asset's id, passing
     * the URI through setUriAsCalledFromSyncAdapter first.
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations()
    {
        // Create operations.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        operations.add(ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?",
                        new String[]{String.valueOf(id)})
                .build());

        return operations;
    }

    /**
     * Returns a one-item insert list whose values come from getContentValues, so the superclass
     * columns and these five columns are inserted together in one row.
     */
    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations()
    {
        // Create operations.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        operations.add(ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Uses getClass rather than instanceof, so a subclass instance never equals a plain one.
     * Superclass state must match before the five fields are compared, and Objects.equals lets
     * null strings equal each other.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass()))
        {
            return false;
        }

        if (!super.equals(o))
        {
            return false;
        }

        UserProfileConfigurationAsset that = (UserProfileConfigurationAsset) o;

        return (classification_id == that.classification_id)
                && (order == that.order)
                && Objects.equals(user_profile_column_name, that.user_profile_column_name)
                && Objects.equals(display_name, that.display_name)
                && Objects.equals(data_type, that.data_type);
    }

    public int getClassificationId()
    {
        return classification_id;
    }

    /**
     * Starts from the superclass values and adds this class's five columns. Order goes into
     * sort_order, the same name the Cursor constructor reads.
     */
    @Override
    public ContentValues getContentValues()
    {
        ContentValues values = super.getContentValues();

        values.put("classification_id", classification_id);
        values.put("user_profile_column_name", user_profile_column_name);
        values.put("display_name", display_name);
        values.put("sort_order", order);
        values.put("data_type", data_type);

        return values;
    }

    public String getDataType()
    {
        return data_type;
    }

    @Override
    public Uri getDatabaseUri()
    {
        return DatabaseContract.UserProfileConfigurations.CONTENT_URI;
    }

    public String getDisplayName()
    {
        return display_name;
    }

    public int getOrder()
    {
        return order;
    }

    public String getUserProfileColumnName()
    {
        return user_profile_column_name;
    }

    /**
     * Combines the superclass hash with the same five fields that equals compares, so equal
     * objects always get equal hashes.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(super.hashCode(), classification_id, user_profile_column_name, display_name, order, data_type);
    }

    public void setClassificationId(int classification_id)
    {
        this.classification_id = classification_id;
    }

    public void setDataType(String data_type)
    {
        this.data_type = data_type;
    }

    public void setDisplayName(String display_name)
    {
        this.display_name = display_name;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public void setUserProfileColumnName(String user_profile_column_name)
    {
        this.user_profile_column_name = user_profile_column_name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeInt(classification_id);
        dest.writeString(user_profile_column_name);
        dest.writeString(display_name);
        dest.writeInt(order);
        dest.writeString(data_type);
    }
}
