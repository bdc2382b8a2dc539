/*
 * Groups four config ids, two lists of integer ids and up to four Message slots, and makes the
 * whole group Parcelable. The default constructor starts both lists empty rather than null, and
 * the Parcel constructor also builds fresh lists and fills them. writeToParcel and the Parcel
 * constructor share one field order. Each Message is nested through writeParcelable, so its own
 * Parcelable code runs inside this one.
 */
package com.qualadex.android.model.transitions;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class Transition implements Parcelable {

    public int date_config_id;
    public int status_config_id;
    public int questionnaire_id;
    public int dashboard_mobile_id;
    public List<Integer> classification_ids;
    public List<Integer> purchase_order_exclusion_ids;
    public Message message_1;
    public Message message_2;
    public Message message_3;
    public Message message_4;

    /**
     * Empty lists rather than null let callers add ids straight away on a newly built instance.
     */
    public Transition() {
        classification_ids = new ArrayList<>();
        purchase_order_exclusion_ids = new ArrayList<>();
    }

    @NonNull
    @Override
    public String toString() {
        return "Transition{" +
                "date_config_id=" + date_config_id +
                ", status_config_id=" + status_config_id +
                ", questionnaire_id=" + questionnaire_id +
                ", dashboard_mobile_id=" + dashboard_mobile_id +
                ", classification_ids=" + classification_ids +
                ", purchase_order_exclusion_ids=" + purchase_order_exclusion_ids +
                ", message_1=" + message_1 +
                ", message_2=" + message_2 +
                ", message_3=" + message_3 +
                ", message_4=" + message_4 +
                '}';
    }

    //----------------------------------------//
    // Parcelable
    //----------------------------------------//

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.date_config_id);
        dest.writeInt(this.status_config_id);
        dest.writeInt(this.questionnaire_id);
        dest.writeInt(this.dashboard_mobile_id);
        // writeList stores the size and then each element with a type tag, so the Integer values
        // come back as Integer when read.
        dest.writeList(this.classification_ids);
        dest.writeList(this.purchase_order_exclusion_ids);
        dest.writeParcelable(this.message_1, flags);
        dest.writeParcelable(this.message_2, flags);
        dest.writeParcelable(this.message_3, flags);
        dest.writeParcelable(this.message_4, flags);
    }

    protected Transition(Parcel in) {
        this.date_config_id = in.readInt();
        this.status_config_id = in.readInt();
        this.questionnaire_id = in.readInt();
        this.dashboard_mobile_id = in.readInt();
        // readList appends into the list it is given instead of creating one, so a new ArrayList
        // must exist before each call.
        this.classification_ids = new ArrayList<>();
        in.readList(this.classification_ids, List.class.getClassLoader());
        this.purchase_order_exclusion_ids = new ArrayList<>();
        in.readList(this.purchase_order_exclusion_ids, List.class.getClassLoader());
        // Any slot may be null on the writing side, and readParcelable then returns null, so empty
        // message slots stay empty after a round trip.
        this.message_1 = in.readParcelable(Message.class.getClassLoader());
        this.message_2 = in.readParcelable(Message.class.getClassLoader());
        this.message_3 = in.readParcelable(Message.class.getClassLoader());
        this.message_4 = in.readParcelable(Message.class.getClassLoader());
    }

    public static final Parcelable.Creator<Transition> CREATOR = new Parcelable.Creator<Transition>() {
        @Override
        public Transition createFromParcel(Parcel source) {
            return new Transition(source);
        }

        @Override
        public Transition[] newArray(int size) {
            return new Transition[size];
        }
    };
}
