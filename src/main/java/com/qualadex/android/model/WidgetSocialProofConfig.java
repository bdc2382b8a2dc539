/*
 * Holds the header, title, description, attachment id and share details of a social proof widget.
 * Gson reads these through the @Expose fields, and the object is passed between Android components
 * as a Parcel. writeToParcel and the private Parcel constructor walk the same ten fields in the
 * same order, so the two must change together. CREATOR is the hook the framework uses to rebuild
 * an instance.
 */
package com.qualadex.android.model;

import com.google.gson.annotations.Expose;

import java.util.Objects;

public class WidgetSocialProofConfig extends Asset {
    @Expose()
    public String social_proof_header;
    @Expose()
    public String social_proof_title;
    @Expose()
    public String social_proof_description;
    @Expose()
    public int social_proof_attachment_id;
    @Expose()
    public String social_proof_share_text;
    @Expose()
    public String social_proof_share_title;
    @Expose()
    public String social_proof_share_description;
    @Expose()
    public String social_proof_share_url;
    @Expose()
    public String social_proof_share_sc;

    public String bgImageUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                social_proof_header,
                social_proof_title,
                social_proof_description,
                social_proof_attachment_id,
                social_proof_share_text,
                social_proof_share_title,
                social_proof_share_description,
                social_proof_share_url,
                social_proof_share_sc,
                bgImageUrl
        );
    }

    /**
     * Writes the ten fields in declaration order: the attachment id goes as an int and every other
     * field as a nullable string. A new field must be added here and in the Parcel constructor at
     * the same position.
     */
    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        parcel.writeString(social_proof_header);
        parcel.writeString(social_proof_title);
        parcel.writeString(social_proof_description);
        parcel.writeInt(social_proof_attachment_id);
        parcel.writeString(social_proof_share_text);
        parcel.writeString(social_proof_share_title);
        parcel.writeString(social_proof_share_description);
        parcel.writeString(social_proof_share_url);
        parcel.writeString(social_proof_share_sc);
        parcel.writeString(bgImageUrl);
    }

    public static final Creator<WidgetSocialProofConfig> CREATOR = new Creator<WidgetSocialProofConfig>() {
        public WidgetSocialProofConfig createFromParcel(android.os.Parcel parcel) {
            return new WidgetSocialProofConfig(parcel);
        }

        public WidgetSocialProofConfig[] newArray(int size) {
            return new WidgetSocialProofConfig[size];
        }
    };

    /**
     * Reads back in exactly the order writeToParcel wrote, so a mismatch would shift every later
     * value into the wrong field. No other constructor is declared, so outside this class an
     * instance comes only from CREATOR.
     */
    private WidgetSocialProofConfig(android.os.Parcel in) {
        social_proof_header = in.readString();
        social_proof_title = in.readString();
        social_proof_description = in.readString();
        social_proof_attachment_id = in.readInt();
        social_proof_share_text = in.readString();
        social_proof_share_title = in.readString();
        social_proof_share_description = in.readString();
        social_proof_share_url = in.readString();
        social_proof_share_sc = in.readString();
        bgImageUrl = in.readString();
    }
}
