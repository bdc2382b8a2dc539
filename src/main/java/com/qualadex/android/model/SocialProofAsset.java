/*
 * Asset carrying four aggregate counters: active users and questions answered, each with a "_1h"
 * or "_24h" counterpart. Gson fills the counters from the @Expose fields. The @Api path
 * "social_proof" is the alternate array key that ResponseAssetDeserializer looks for. The counters
 * are parcelled as four longs in a fixed order.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.Objects;

@Api(path = "social_proof")
public class SocialProofAsset extends Asset {

    public static final Parcelable.Creator<SocialProofAsset> CREATOR = new Parcelable.Creator<SocialProofAsset>() {
        @Override
        public SocialProofAsset createFromParcel(Parcel source) {
            return new SocialProofAsset(source);
        }

        @Override
        public SocialProofAsset[] newArray(int size) {
            return new SocialProofAsset[size];
        }
    };

    @Expose
    public long total_active_users;

    @Expose
    public long total_active_users_1h;

    @Expose
    public long total_questions_answered;
    
    @Expose
    public long total_questions_answered_24h;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares only the four counters, not inherited Asset state. It requires the exact same
     * class, so an instance of a subclass is never equal to one of this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SocialProofAsset asset = (SocialProofAsset) o;
        return total_active_users == asset.total_active_users &&
               total_active_users_1h == asset.total_active_users_1h &&
               total_questions_answered == asset.total_questions_answered &&
               total_questions_answered_24h == asset.total_questions_answered_24h;
    }

    @Override
    public int hashCode() {
        return Objects.hash(
                total_active_users,
                total_active_users_1h,
                total_questions_answered,
                total_questions_answered_24h);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(total_active_users);
        dest.writeLong(total_active_users_1h);
        dest.writeLong(total_questions_answered);
        dest.writeLong(total_questions_answered_24h);
    }

    /**
     * No-argument constructor used when the object is created empty, for example before Gson fills
     * it.
     */
    public SocialProofAsset() {}

    public SocialProofAsset(Parcel in) {
        total_active_users = in.readLong();
        total_active_users_1h = in.readLong();
        total_questions_answered = in.readLong();
        total_questions_answered_24h = in.readLong();
    }
}
