/*
 * Carries the messages marquee widget's days_until_disappear count, filled by Gson or rebuilt from
 * a Parcel. The value is a long, so writeToParcel uses writeLong and the private constructor uses
 * readLong. Reading it with readInt would take only part of the written bytes and misalign
 * anything that follows. hashCode depends on this one field alone.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Objects;

/**
 * A data object that contains the configuration for supporting the Messages Marquee widget.
 */
public class WidgetMessagesMarqueeConfig
        extends Asset
{
    public static final Parcelable.Creator<WidgetMessagesMarqueeConfig> CREATOR = new Parcelable.Creator<WidgetMessagesMarqueeConfig>()
    {
        @Override
        public WidgetMessagesMarqueeConfig createFromParcel(Parcel parcel)
        {
            return new WidgetMessagesMarqueeConfig(parcel);
        }

        @Override
        public WidgetMessagesMarqueeConfig[] newArray(int size)
        {
            return new WidgetMessagesMarqueeConfig[size];
        }
    };
    // region Fields
    @Expose
    public long days_until_disappear;
    // endregion

    /**
     * Constructor.
     *
     * @param parcel A {@link Parcel}.
     */
    private WidgetMessagesMarqueeConfig(Parcel parcel)
    {
        // Must read a long to match writeLong in writeToParcel.
        days_until_disappear = parcel.readLong();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(days_until_disappear);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeLong(days_until_disappear);
    }
}
