/*
 * Carries the countdown widget's single integer setting, user_profile_config, filled by Gson or
 * rebuilt from a Parcel. The Parcel holds just that one int, written by writeToParcel and read
 * back by the private constructor that CREATOR calls. hashCode is derived from the same value, so
 * two instances with the same setting hash alike.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Objects;

/**
 * A data object that contains the configuration for supporting the Countdown widget.
 */
public class WidgetCountdownConfig
        extends Asset
{
    public static final Parcelable.Creator<WidgetCountdownConfig> CREATOR = new Parcelable.Creator<WidgetCountdownConfig>()
    {
        @Override
        public WidgetCountdownConfig createFromParcel(Parcel parcel)
        {
            return new WidgetCountdownConfig(parcel);
        }

        @Override
        public WidgetCountdownConfig[] newArray(int size)
        {
            return new WidgetCountdownConfig[size];
        }
    };

    // region Fields
    @Expose
    public int user_profile_config;
    // endregion

    /**
     * Constructor.
     *
     * @param parcel A {@link Parcel}.
     */
    private WidgetCountdownConfig(Parcel parcel)
    {
        // Reads the one int that writeToParcel writes. Any added field must be written and read at
        // the same position.
        user_profile_config = parcel.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(user_profile_config);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(user_profile_config);
    }
}
