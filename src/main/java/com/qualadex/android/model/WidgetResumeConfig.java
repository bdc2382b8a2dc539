/*
 * Carries the resume widget's single setting, resume_card_attachment_id, filled by Gson or rebuilt
 * from a Parcel. The Parcel holds just that int, written by writeToParcel and read back by the
 * private constructor that CREATOR calls. hashCode depends on this one value, so instances with
 * the same attachment id hash alike.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.Objects;

/**
 * A data object that contains the configuration for supporting the Resume widget.
 */
public class WidgetResumeConfig
        extends Asset
{
    public static final Parcelable.Creator<WidgetResumeConfig> CREATOR = new Parcelable.Creator<WidgetResumeConfig>()
    {
        @Override
        public WidgetResumeConfig createFromParcel(Parcel parcel)
        {
            return new WidgetResumeConfig(parcel);
        }

        @Override
        public WidgetResumeConfig[] newArray(int size)
        {
            return new WidgetResumeConfig[size];
        }
    };

    // region Fields
    @Expose
    public int resume_card_attachment_id;
    // endregion

    /**
     * Constructor.
     *
     * @param parcel A {@link Parcel}.
     */
    private WidgetResumeConfig(Parcel parcel)
    {
        // Reads the one int that writeToParcel writes. Any new field must be written and read at
        // the same position.
        resume_card_attachment_id = parcel.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(resume_card_attachment_id);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(resume_card_attachment_id);
    }
}
