/*
 * Models one user profile state entry, a key and value pair read through a join that also brings
 * in the matching configuration's id, display name and data type, plus the classification's id and
 * name. The data type decides how value is read: as a yyyy-MM-dd date, a whole number, or a status
 * parsed as a boolean string. The getters turn value into display text or typed values. Only key
 * and value, plus whatever the superclass adds, go back out as ContentValues, so the joined
 * columns are read-only here. Parceling keeps all seven fields in one fixed order.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.time.DateFormatUtils;

public class UserProfileStateEntry extends BaseState
{
    /**
     * Column aliases used both in PROJECTION and by the Cursor constructor, so the query and the
     * reader stay in step through one name.
     */
    public static final String USER_PROFILE_STATE_CONFIGURATION_ID = "user_profile_state_configuration_id";
    public static final String DISPLAY_NAME = "display_name";
    public static final String DATA_TYPE = "data_type";
    public static final String CLASSIFICATION_ID = "classification_id";
    public static final String CLASSIFICATION_NAME = "classification_name";

    /**
     * Joins the state, configuration and classification tables. Each joined column gets an alias
     * from the constants above because the Cursor constructor looks columns up by those aliases,
     * not by qualified names.
     */
    public static final String[] PROJECTION = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter(
                    "user_profile_states._id"),
            "user_profile_states.key",
            "user_profile_states.value",
            "user_profile_configuration.id" + " AS " + USER_PROFILE_STATE_CONFIGURATION_ID,
            "user_profile_configuration.display_name" + " AS " + DISPLAY_NAME,
            "user_profile_configuration.data_type" + " AS " + DATA_TYPE,
            "classifications.id" + " AS " + CLASSIFICATION_ID,
            "classifications.name" + " AS " + CLASSIFICATION_NAME
    };

    public static final Parcelable.Creator<UserProfileStateEntry> CREATOR = new Parcelable.Creator<UserProfileStateEntry>()
    {
        @Override
        public UserProfileStateEntry createFromParcel(Parcel in)
        {
            return new UserProfileStateEntry(in);
        }

        @Override
        public UserProfileStateEntry[] newArray(int size)
        {
            return new UserProfileStateEntry[size];
        }
    };

    // region Constants
    private static final String DATE_FORMAT_API = "yyyy-MM-dd";

    /**
     * Month, day and two-digit year for display. When value does not parse, this pattern text
     * itself, lowercased, is what the display method returns.
     */
    private static final String DATE_FORMAT_USER_DISPLAY = "MM/dd/yy";
    // endregion

    // region Fields
    private int classification_id;
    private String classification_name;
    private String key;
    private String value;
    private String display_name;

    private String data_type;
    private int user_profile_state_configuration_id;
    // endregion

    public UserProfileStateEntry()
    {
        super();
    }

    /**
     * Any column missing from the cursor leaves its field at 0 or null. Key and value are found by
     * plain name, and the joined fields by their aliases.
     */
    public UserProfileStateEntry(Cursor cursor)
    {
        super(cursor);

        int index = cursor.getColumnIndex("key");

        if (index != -1)
        {
            key = cursor.getString(index);
        }

        index = cursor.getColumnIndex("value");

        if (index != -1)
        {
            value = cursor.getString(index);
        }

        index = cursor.getColumnIndex(DISPLAY_NAME);

        if (index != -1)
        {
            display_name = cursor.getString(index);
        }

        index = cursor.getColumnIndex(CLASSIFICATION_ID);

        if (index != -1)
        {
            classification_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex(CLASSIFICATION_NAME);

        if (index != -1)
        {
            classification_name = cursor.getString(index);
        }

        index = cursor.getColumnIndex(DATA_TYPE);

        if (index != -1)
        {
            data_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex(USER_PROFILE_STATE_CONFIGURATION_ID);

        if (index != -1)
        {
            user_profile_state_configuration_id = cursor.getInt(index);
        }
    }

    /**
     * Must read in writeToParcel's order: key, value, display name, classification id and name,
     * data type, then configuration id.
     */
    public UserProfileStateEntry(Parcel in)
    {
        super(in);

        key = in.readString();
        value = in.readString();
        display_name = in.readString();
        classification_id = in.readInt();
        classification_name = in.readString();
        data_type = in.readString();
        user_profile_state_configuration_id = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public int getClassificationId()
    {
        return classification_id;
    }

    public String getClassificationName()
    {
        return classification_name;
    }

    /**
     * Adds only key and value to the superclass values. Display name, data type and the
     * classification fields come from the join and are never stored through this object.
     */
    @Override
    public ContentValues getContentValues()
    {
        ContentValues values = super.getContentValues();

        values.put("key", key);
        values.put("value", value);

        return values;
    }

    public String getDataType()
    {
        return data_type;
    }

    @Override
    public Uri getDatabaseUri()
    {
        return DatabaseContract.UserProfileStateEntries.CONTENT_URI;
    }

    public String getDisplayName()
    {
        return display_name;
    }

    /**
     * Formats the calendar's instant with the same year-month-day pattern that getValueAsDate
     * parses, so a value written from this output reads back as the same day.
     */
    @NonNull
    public String getFormattedDateForApi(@NonNull Calendar calendar)
    {
        return DateFormatUtils.format(calendar.getTime(), DATE_FORMAT_API);
    }

    /**
     * Parses value through getValueAsDate and reformats it as month/day/two-digit year in the
     * default locale. If parsing fails, the pattern string is kept, so the caller gets "mm/dd/yy"
     * after lowercasing rather than an empty string.
     */
    @NonNull
    public String getFormattedDateValueForUserDisplay()
    {
        Debug.v("value: %s", value);

        Date date = getValueAsDate();
        String formatted = DATE_FORMAT_USER_DISPLAY;

        if (date != null)
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_USER_DISPLAY, Locale.getDefault());

            formatted = simpleDateFormat.format(date);
        }

        // Lowercasing leaves digits and slashes unchanged; it only alters the fallback pattern
        // text.
        formatted = formatted.toLowerCase();

        Debug.v("formatted: %s", formatted);

        return formatted;
    }

    /**
     * Returns the status of the state.
     *
     * @param context The context.
     * @param isFuture True if the user is viewing an item on a future day. False otherwise.
     * @return The formatted status.
     */
    @NonNull
    public String getFormattedStatusValueForUserDisplay(@NonNull Context context,
                                                        boolean isFuture)
    {
        Debug.v("value: %s", value);

        // Result when neither branch below applies: a current or past day whose value is null or
        // empty.
        String formatted = context.getString(R.string.user_profile_status_na);

        if (isFuture)
        {
            // If the user is viewing a day in the future, present the option to add a status.

            formatted = context.getString(R.string.user_profile_status_add);
        }
        else if (!TextUtils.isEmpty(value))
        {
            // If the user is viewing a day that is today or in the past, and the status is available,
            // set the value to either "Passed" or "Unsuccessful".

            formatted = context.getString(getStatusIsTrue()
                    ? R.string.user_profile_status_passed
                    : R.string.user_profile_status_unsuccessful);
        }

        Debug.v("formatted: %s", formatted);

        return formatted;
    }

    public String getKey()
    {
        return key;
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any letter case. "1", "yes", an empty string
     * and null all give false, which shows as unsuccessful.
     */
    public boolean getStatusIsTrue()
    {
        return Boolean.parseBoolean(value);
    }

    /**
     * @return Returns the id for the associated {@link UserProfileConfigurationAsset}
     * that maps to this user state.
     */
    public int getUserProfileStateConfigurationId()
    {
        return user_profile_state_configuration_id;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Never returns null. When value does not parse, the calendar keeps the current time from
     * Calendar.getInstance, and callers cannot tell that apart from a stored date.
     */
    @NonNull
    public Calendar getValueAsCalenderDate()
    {
        Calendar calendar = Calendar.getInstance();
        Date date = getValueAsDate();

        if (date != null)
        {
            calendar.setTime(date);
        }

        return calendar;
    }

    /**
     * Parses value with the yyyy-MM-dd pattern in the default locale. A null value or text that
     * does not fit makes parse throw, which is logged and gives a null result.
     */
    @Nullable
    public Date getValueAsDate()
    {
        Debug.v("value: %s", value);

        Date date = null;

        try
        {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_API,
                    Locale.getDefault());

            date = simpleDateFormat.parse(value);
        }
        catch (Exception e)
        {
            Debug.e(e);
        }

        return date;
    }

    /**
     * "42" gives 42, but "4.5", an empty string or null throws inside parseInt and falls back to
     * 0. A result of 0 is therefore either a real zero or a failed parse.
     */
    public int getValueAsInt()
    {
        int valueAsInt = 0;

        try
        {
            valueAsInt = Integer.parseInt(value);
        }
        catch (Exception e)
        {
            Debug.e(e);
        }

        return valueAsInt;
    }

    /**
     * Milliseconds since the epoch for a parsed date, or 0 when getValueAsDate returns null.
     */
    public long getValueAsTime()
    {
        Date date = getValueAsDate();

        return (date != null) ? date.getTime() : 0;
    }

    /**
     * Compares data_type to the DataType constants ignoring case, so "DATE" and "date" both match.
     * A null data_type makes all three checks false.
     */
    public boolean isValueDate()
    {
        return UserProfileConfigurationAsset.DataType.DATE.equalsIgnoreCase(data_type);
    }

    public boolean isValueNumber()
    {
        return UserProfileConfigurationAsset.DataType.NUMBER.equalsIgnoreCase(data_type);
    }

    public boolean isValueStatus()
    {
        return UserProfileConfigurationAsset.DataType.STATUS.equalsIgnoreCase(data_type);
    }

    public void setClassificationId(int classification_id)
    {
        this.classification_id = classification_id;
    }

    public void setClassificationName(String classification_name)
    {
        this.classification_name = classification_name;
    }

    public void setDataType(String data_type)
    {
        this.data_type = data_type;
    }

    public void setDisplayName(String display_name)
    {
        this.display_name = display_name;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setUserProfileStateConfigurationId(int user_profile_state_configuration_id)
    {
        this.user_profile_state_configuration_id = user_profile_state_configuration_id;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * This order defines the Parcel layout that the Parcel constructor reads, so both must change
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);

        dest.writeString(key);
        dest.writeString(value);
        dest.writeString(display_name);
        dest.writeInt(classification_id);
        dest.writeString(classification_name);
        dest.writeString(data_type);
        dest.writeInt(user_profile_state_configuration_id);
    }
}
