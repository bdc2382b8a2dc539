/*
 * Converts a dashboard widget record between three forms: a Gson-exposed object, a
 * content-provider row and a Parcel. getContentValues adds the six widget columns to the base
 * values, and createInsertDatabaseOperations uses it to build its insert.
 * createDeleteDatabaseOperations builds two deletes keyed by the inherited id. The Cursor and
 * Parcel constructors let BaseAsset read its own part first and then fill the widget fields.
 * iconAttachmentUrl is carried only through parcels; it is never stored in the database, read from
 * a cursor or compared.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "dashboard_widgets")
@AssetType(type = "Widget")
public class DashboardWidgetAsset extends BaseAsset {

    /**
     * Columns to select from dashboard_widgets: the id plus the six columns that getContentValues
     * writes, each qualified with the table name.
     */
    public static final String[] PROJECTION = {
            "dashboard_widgets.id",
            "dashboard_widgets.name",
            "dashboard_widgets.navigation_group_id",
            "dashboard_widgets.widget_type",
            "dashboard_widgets.question_id",
            "dashboard_widgets.icon_attachment_id",
            "dashboard_widgets.config"
    };

    /**
     * Rebuilds each instance through the Parcel constructor, which must read values in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<DashboardWidgetAsset> CREATOR = new Parcelable.Creator<DashboardWidgetAsset>() {
        @Override
        public DashboardWidgetAsset createFromParcel(Parcel parcel) {
            return new DashboardWidgetAsset(parcel);
        }

        @Override
        public DashboardWidgetAsset[] newArray(int size) {
            return new DashboardWidgetAsset[size];
        }
    };

    @Expose
    private String name;

    @Expose
    private int navigation_group_id;

    @Expose
    private String widget_type;

    @Expose
    private int question_id;

    @Expose
    private int icon_attachment_id;

    @Expose
    private String config;

    // Non-model fields.
    private String iconAttachmentUrl;

    public DashboardWidgetAsset() {
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The first delete removes the widget's own row, matched on the inherited id, with the URI
        // passed through setUriAsCalledFromSyncAdapter.
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());

        // Ensure local app dashboard's dashboard widget (mapping) records get deleted (too).
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI))
                .withSelection("dashboard_widget_id=?",
                        new String[]{String.valueOf(id)})
                .build());

        // The list holds the widget delete first and then the delete of every mapping row whose
        // dashboard_widget_id equals this id; nothing runs here, because the caller applies the
        // operations.
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The list holds only this insert, built from every column in getContentValues.
        operations.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build());

        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            DashboardWidgetAsset widget = (DashboardWidgetAsset) obj;

            // Compares the id and the six stored fields directly and does not call super.equals;
            // iconAttachmentUrl is left out, so two widgets that differ only in that URL are
            // equal.
            return id == widget.id && Objects.equals(name, widget.name) &&
                    navigation_group_id == widget.navigation_group_id &&
                    Objects.equals(widget_type, widget.widget_type) && question_id == widget.question_id &&
                    icon_attachment_id == widget.icon_attachment_id && Objects.equals(config, widget.config);
        }
    }

    public String getConfig() {
        return config;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class values and adds the widget columns on top; iconAttachmentUrl
        // is not written, so a widget read back from the database has it null.
        ContentValues values = super.getContentValues();

        values.put("name", name);
        values.put("navigation_group_id", navigation_group_id);
        values.put("widget_type", widget_type);
        values.put("question_id", question_id);
        values.put("icon_attachment_id", icon_attachment_id);
        values.put("config", config);

        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DashboardWidgets.CONTENT_URI;
    }

    public int getIconAttachmentId() {
        return icon_attachment_id;
    }

    public String getIconAttachmentUrl() {
        return iconAttachmentUrl;
    }

    public String getName() {
        return name;
    }

    public int getNavigationGroupId() {
        return navigation_group_id;
    }

    public int getQuestionId() {
        return question_id;
    }

    public String getWidgetType() {
        return widget_type;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven values that equals compares, so equal widgets get equal hashes.
        return Objects.hash(id, name, navigation_group_id, widget_type, question_id, icon_attachment_id, config);
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public void setIconAttachmentId(int iconAttachmentId) {
        this.icon_attachment_id = iconAttachmentId;
    }

    public void setIconAttachmentUrl(String iconAttachmentUrl) {
        this.iconAttachmentUrl = iconAttachmentUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNavigationGroupId(int navigation_group_id) {
        this.navigation_group_id = navigation_group_id;
    }

    public void setQuestionId(int question_id) {
        this.question_id = question_id;
    }

    public void setWidgetType(String widgetType) {
        this.widget_type = widgetType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first, then three strings and four ints in a fixed order; the
        // Parcel constructor reads them back in that order, so any change to the order or count
        // must be made in both places.
        super.writeToParcel(dest, flags);

        dest.writeString(name);
        dest.writeInt(navigation_group_id);
        dest.writeString(widget_type);
        dest.writeInt(question_id);
        dest.writeInt(icon_attachment_id);
        dest.writeString(config);
        dest.writeString(iconAttachmentUrl);
    }

    public DashboardWidgetAsset(Parcel in) {
        // Reads the base part first, then the values in writeToParcel order, including
        // iconAttachmentUrl last.
        super(in);

        name = in.readString();
        navigation_group_id = in.readInt();
        widget_type = in.readString();
        question_id = in.readInt();
        icon_attachment_id = in.readInt();
        config = in.readString();
        iconAttachmentUrl = in.readString();
    }

    public DashboardWidgetAsset(Cursor cursor) {
        super(cursor);

        // Every column is optional: getColumnIndex returns -1 when the cursor lacks it, and the
        // field keeps its default. For example, a cursor with only id and name leaves
        // navigation_group_id at 0 and config null.
        int nameIndex = cursor.getColumnIndex("name");
        if (nameIndex != -1) {
            name = cursor.getString(nameIndex);
        }

        int navigationGroupIdIndex = cursor.getColumnIndex("navigation_group_id");
        if (navigationGroupIdIndex != -1) {
            navigation_group_id = cursor.getInt(navigationGroupIdIndex);
        }

        int widgetTypeIndex = cursor.getColumnIndex("widget_type");
        if (widgetTypeIndex != -1) {
            widget_type = cursor.getString(widgetTypeIndex);
        }

        int questionIdIndex = cursor.getColumnIndex("question_id");
        if (questionIdIndex != -1) {
            question_id = cursor.getInt(questionIdIndex);
        }

        int iconAttachmentIdIndex = cursor.getColumnIndex("icon_attachment_id");
        if (iconAttachmentIdIndex != -1) {
            icon_attachment_id = cursor.getInt(iconAttachmentIdIndex);
        }

        // iconAttachmentUrl is never read from a cursor, so it stays null until
        // setIconAttachmentUrl is called.
        int configIndex = cursor.getColumnIndex("config");
        if (configIndex != -1) {
            config = cursor.getString(configIndex);
        }
    }
}
