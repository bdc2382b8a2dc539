/*
 * Describes one message, with timing in days, HTML text, ids, button labels and an optional nested
 * PushNotification and Banner, and makes it Parcelable. The constructor taking a Parcel reads
 * fields in exactly the order writeToParcel writes them, so adding or reordering a field means
 * changing both in step. Nested objects travel inside the same Parcel through their own CREATOR
 * fields.
 */
package com.qualadex.android.model.transitions;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable {

    public int time_offset_days;
    public int expires_days;
    public String text_html;
    public int topic_id;
    public int attachment_id;
    public PushNotification push_notification;
    public Banner banner;
    public String primary_button_text;
    public String secondary_button_text;
    public String prompt_name;

    @Override
    public String toString() {
        return "Message{" +
                "time_offset_days=" + time_offset_days +
                ", expires_days=" + expires_days +
                ", text_html='" + text_html + '\'' +
                ", topic_id=" + topic_id +
                ", attachment_id=" + attachment_id +
                ", push_notification=" + push_notification +
                ", banner=" + banner +
                ", primary_button_text='" + primary_button_text + '\'' +
                ", secondary_button_text='" + secondary_button_text + '\'' +
                ", prompt_name='" + prompt_name + '\'' +
                '}';
    }

    //----------------------------------------//
    // Parcelable
    //----------------------------------------//

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ints and strings are written in a fixed sequence, so moving any line here without the
     * matching read shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.time_offset_days);
        dest.writeInt(this.expires_days);
        dest.writeString(this.text_html);
        dest.writeInt(this.topic_id);
        dest.writeInt(this.attachment_id);
        // writeParcelable records the class name before the object and writes a null marker when
        // the field is null, so an absent push_notification or banner is read back as null.
        dest.writeParcelable(this.push_notification, flags);
        dest.writeParcelable(this.banner, flags);
        dest.writeString(this.primary_button_text);
        dest.writeString(this.secondary_button_text);
        dest.writeString(this.prompt_name);
    }

    public Message() {
    }

    protected Message(Parcel in) {
        this.time_offset_days = in.readInt();
        this.expires_days = in.readInt();
        this.text_html = in.readString();
        this.topic_id = in.readInt();
        this.attachment_id = in.readInt();
        // The class loader passed here lets the Parcel find PushNotification by the name written
        // ahead of it.
        this.push_notification = in.readParcelable(PushNotification.class.getClassLoader());
        this.banner = in.readParcelable(Banner.class.getClassLoader());
        this.primary_button_text = in.readString();
        this.secondary_button_text = in.readString();
        this.prompt_name = in.readString();
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
