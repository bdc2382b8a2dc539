/*
 * Holds settings for an activity tracker widget: rate-limit ids and button texts, a quick start
 * navigation item id and a list of suggested study goals. Gson fills the exposed fields, and
 * SerializedName maps the shorter JSON keys onto the rate_limit_ fields. The resolved asset
 * objects and the visibility flag carry no Expose annotation and are plain public fields.
 * writeToParcel and the Parcel constructor share one field order, which must stay aligned.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Contains all the config options for the Activity Tracker.
 */
public class WidgetActivityTrackerConfig
        extends Asset
{
    public static final Parcelable.Creator<WidgetActivityTrackerConfig> CREATOR = new Parcelable.Creator<WidgetActivityTrackerConfig>()
    {
        @Override
        public WidgetActivityTrackerConfig createFromParcel(Parcel source)
        {
            return new WidgetActivityTrackerConfig(source);
        }

        @Override
        public WidgetActivityTrackerConfig[] newArray(int size)
        {
            return new WidgetActivityTrackerConfig[size];
        }
    };
    // region Fields
    @Expose
    @SerializedName("purchase_order_id")
    public int rate_limit_purchase_order_id;
    /**
     * Arrives from the JSON key category_type_ids. It travels through the Parcel with
     * writeIntArray and createIntArray, so a null array comes back as null.
     */
    @Expose
    @SerializedName("category_type_ids")
    public int[] rate_limit_category_type_ids;
    @Expose
    @SerializedName("background_attachment_id")
    public int rate_limit_background_attachment_id;
    @Expose
    @SerializedName("questions_remaining_text")
    public String rate_limit_questions_remaining_text;
    @Expose
    @SerializedName("resume_button_text")
    public String rate_limit_resume_button_text;
    @Expose
    @SerializedName("unlock_button_text")
    public String rate_limit_unlock_button_text;
    /**
     * Has no SerializedName, so the JSON key is the field name itself.
     */
    @Expose
    public int today_quick_start_nav_item_id;
    @Expose
    public ArrayList<StudyGoalOption> today_suggested_goals;
    /**
     * These four fields have no Expose annotation, so a Gson instance set to require Expose
     * neither reads nor writes them.
     */
    public NavigationItemAsset quickStartNavItem;
    public PurchaseOrderAsset rateLimitPurchaseOrderAsset;
    public AttachmentAsset rateLimitBackgroundAttachmentAsset;
    public boolean rateLimitVisible;
    // endregion

    public WidgetActivityTrackerConfig()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Prints the id array through Arrays.toString so its values show, rather than an array
     * reference.
     */
    @Override
    @NonNull
    public String toString()
    {
        return "WidgetActivityTrackerConfig{" +
                "visible=" + rateLimitVisible +
                ", purchase_order_id=" + rate_limit_purchase_order_id +
                ", category_type_ids=" + Arrays.toString(rate_limit_category_type_ids) +
                ", background_attachment_id=" + rate_limit_background_attachment_id +
                ", questions_remaining_text='" + rate_limit_questions_remaining_text + '\'' +
                ", resume_button_text='" + rate_limit_resume_button_text + '\'' +
                ", unlock_button_text='" + rate_limit_unlock_button_text + '\'' +
                ", today_quick_start_nav_item_id='" + today_quick_start_nav_item_id + '\'' +
                ", today_suggested_goals='" + today_suggested_goals + '\'' +
                ", quickStartNavItem=" + quickStartNavItem +
                ", rateLimitingPurchaseOrderAsset=" + rateLimitPurchaseOrderAsset +
                ", rateLimitingBackgroundAttachmentAsset=" + rateLimitBackgroundAttachmentAsset +
                '}';
    }

    /**
     * Order here must match the Parcel constructor. The boolean flag goes last, written as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.rate_limit_purchase_order_id);
        dest.writeIntArray(this.rate_limit_category_type_ids);
        dest.writeInt(this.rate_limit_background_attachment_id);
        dest.writeString(this.rate_limit_questions_remaining_text);
        dest.writeString(this.rate_limit_resume_button_text);
        dest.writeString(this.rate_limit_unlock_button_text);
        dest.writeInt(this.today_quick_start_nav_item_id);
        dest.writeTypedList(this.today_suggested_goals);
        dest.writeParcelable(this.quickStartNavItem, flags);
        dest.writeInt(this.rateLimitVisible ? 1 : 0);
    }

    /**
     * Reads fields in writeToParcel's order. Suggested goals always come back as a new ArrayList
     * filled by readTypedList, and the navigation item is read with NavigationItemAsset's class
     * loader.
     */
    protected WidgetActivityTrackerConfig(Parcel in)
    {
        this.rate_limit_purchase_order_id = in.readInt();
        this.rate_limit_category_type_ids = in.createIntArray();
        this.rate_limit_background_attachment_id = in.readInt();
        this.rate_limit_questions_remaining_text = in.readString();
        this.rate_limit_resume_button_text = in.readString();
        this.rate_limit_unlock_button_text = in.readString();
        this.today_quick_start_nav_item_id = in.readInt();
        this.today_suggested_goals = new ArrayList<>();
        in.readTypedList(this.today_suggested_goals, StudyGoalOption.CREATOR);
        this.quickStartNavItem = in.readParcelable(NavigationItemAsset.class.getClassLoader());
        this.rateLimitVisible = in.readInt() == 1;
    }
}
