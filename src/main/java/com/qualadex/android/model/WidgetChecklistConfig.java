/*
 * Carries the checklist widget's priority list of checklist ids, filled by Gson from
 * checklist_id_priority or rebuilt from a Parcel. That single array is the whole Parcel payload:
 * writeToParcel writes it with writeIntArray and the private constructor reads it back with
 * createIntArray, so a null array stays null.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Objects;

/**
 * A data object that contains the configuration for supporting the Checklist widget.
 */
public class WidgetChecklistConfig
        extends Asset
{
    public static final Parcelable.Creator<WidgetChecklistConfig> CREATOR = new Parcelable.Creator<WidgetChecklistConfig>()
    {
        @Override
        public WidgetChecklistConfig createFromParcel(Parcel parcel)
        {
            return new WidgetChecklistConfig(parcel);
        }

        @Override
        public WidgetChecklistConfig[] newArray(int size)
        {
            return new WidgetChecklistConfig[size];
        }
    };

    // region Fields
    @Expose
    public int[] checklist_id_priority;
    // endregion

    /**
     * Constructor.
     *
     * @param parcel A {@link Parcel}.
     */
    private WidgetChecklistConfig(Parcel parcel)
    {
        // Reached only through CREATOR, since the constructor is private, and it reads the one
        // array that writeToParcel writes.
        checklist_id_priority = parcel.createIntArray();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(checklist_id_priority);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeIntArray(checklist_id_priority);
    }
}
