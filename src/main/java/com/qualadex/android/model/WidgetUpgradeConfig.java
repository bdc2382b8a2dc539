/*
 * Holds the purchase order id, icon attachment id and texts of an upgrade widget. Gson reads these
 * through the @Expose fields, and writeToParcel and the protected Parcel constructor parcel them
 * in one shared order.
 */
package com.qualadex.android.model;

import android.os.Parcel;

import com.google.gson.annotations.Expose;

public class WidgetUpgradeConfig extends Asset {
    @Expose()
    public int purchase_order_id;
    @Expose()
    public int icon_attachment_id;
    @Expose()
    public String title;
    @Expose()
    public String description;
    @Expose()
    public String button_text;

    /**
     * Reads two ints and then three strings, the exact order writeToParcel uses. Being protected,
     * it is also open to subclasses.
     */
    protected WidgetUpgradeConfig(Parcel in) {
        purchase_order_id = in.readInt();
        icon_attachment_id = in.readInt();
        title = in.readString();
        description = in.readString();
        button_text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(purchase_order_id);
        dest.writeInt(icon_attachment_id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(button_text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WidgetUpgradeConfig> CREATOR = new Creator<WidgetUpgradeConfig>() {
        public WidgetUpgradeConfig createFromParcel(android.os.Parcel parcel) {
            return new WidgetUpgradeConfig(parcel);
        }

        public WidgetUpgradeConfig[] newArray(int size) {
            return new WidgetUpgradeConfig[size];
        }
    };
}
