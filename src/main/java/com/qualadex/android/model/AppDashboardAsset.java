/*
 * Maps an app dashboard record, with its list of widget placements, between JSON (through the
 * @Expose fields), the local content provider and Android parcels. Reading from the database goes
 * through the Cursor constructor, which fills only the dashboard columns present in the cursor.
 * Writing goes through createInsertDatabaseOperations, which builds one insert for the dashboard
 * row and then one insert for each widget not flagged deleted, each keyed back to the dashboard
 * id. The widget list is filled from JSON or setAppDashboardDashboardWidgets, never from a cursor.
 * Equality and hashing cover the same fields, widgets included.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(
        path = "app_dashboards",
        deltas = false)
public class AppDashboardAsset extends BaseAsset {

    public static final String KEY_DASHBOARD_NAME = "key_dashboard_name";

    @Expose
    private String name;
    @Expose
    private String platform;
    @Expose
    private String user_classification;
    @Expose
    private boolean hidden_show_on_purchase;
    /**
     * Widget placements for this dashboard; it stays null when neither JSON nor the setter
     * supplied it, which is why the insert builder checks for null.
     */
    @Expose
    private ArrayList<AppDashboardDashboardWidget> app_dashboards_dashboard_widgets;

    public AppDashboardAsset() {

    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Returns a single delete on the dashboard URI, after it passes through
        // DatabaseContractHelper.setUriAsCalledFromSyncAdapter, matching the id column against the
        // inherited id.
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        operations.add(ContentProviderOperation.newDelete(uri)
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        // The dashboard insert is added first, so when the list is applied in order as a batch the
        // parent row precedes the widget rows that carry its id.
        operations.add(ContentProviderOperation.newInsert(uri)
                .withValues(getContentValues())
                .build());
        // Example: id 7 with widgets A (deleted false) and B (deleted true) yields two operations,
        // the dashboard insert and A's insert with app_dashboard_id 7. A null or empty list yields
        // only the dashboard insert.
        if (app_dashboards_dashboard_widgets != null) {
            for (AppDashboardDashboardWidget appDashboardDashboardWidget : app_dashboards_dashboard_widgets) {
                if (!appDashboardDashboardWidget.isDeleted()) {
                    uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.AppDashboardsDashboardWidgets.CONTENT_URI);
                    operations.add(ContentProviderOperation.newInsert(uri)
                            .withValues(appDashboardDashboardWidget.getContentValues(this.id))
                            .build());
                }
            }
        }
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AppDashboardAsset that = (AppDashboardAsset) o;

        // The widget lists are compared with ArrayList.equals, so the same widgets in a different
        // order make two assets unequal. The nested widget class defines no equals, so list
        // elements match only when they are the same objects.
        return hidden_show_on_purchase == that.hidden_show_on_purchase &&
                Objects.equals(name, that.name) &&
                Objects.equals(platform, that.platform) &&
                Objects.equals(user_classification, that.user_classification) &&
                Objects.equals(app_dashboards_dashboard_widgets, that.app_dashboards_dashboard_widgets);
    }

    public ArrayList<AppDashboardDashboardWidget> getAppDashboardsDashboardWidgets() {
        return app_dashboards_dashboard_widgets;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class's values and adds the dashboard columns. The widget list is
        // not part of this row; createInsertDatabaseOperations writes it as separate rows.
        ContentValues values = super.getContentValues();
        values.put("name", name);
        values.put("platform", platform);
        values.put("user_classification", user_classification);
        values.put("hidden_show_on_purchase", hidden_show_on_purchase);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.AppDashboards.CONTENT_URI;
    }

    public boolean getHiddenShowOnPurchase() {
        return hidden_show_on_purchase;
    }

    public String getName() {
        return name;
    }

    public String getPlatform() {
        return platform;
    }

    public String getUserClassification() {
        return user_classification;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, keeping the two consistent; a field added
        // to one must be added to the other.
        return Objects.hash(super.hashCode(), name, platform, user_classification, hidden_show_on_purchase, app_dashboards_dashboard_widgets);
    }

    public void setAppDashboardDashboardWidgets(@NonNull ArrayList<AppDashboardDashboardWidget> app_dashboards_dashboard_widgets) {
        this.app_dashboards_dashboard_widgets = app_dashboards_dashboard_widgets;
    }

    public void setHiddenShowOnPurchase(boolean hidden_show_on_purchase) {
        this.hidden_show_on_purchase = hidden_show_on_purchase;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setUserClassification(String user_classification) {
        this.user_classification = user_classification;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Each column is looked up by name and skipped when getColumnIndex returns -1, so a cursor
     * from a narrower projection leaves the missing fields at their defaults (null or false)
     * instead of throwing.
     */
    public AppDashboardAsset(Cursor cursor) {
        super(cursor);

        int columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("platform");
        if (columnIndex != -1) {
            platform = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("user_classification");
        if (columnIndex != -1) {
            user_classification = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("hidden_show_on_purchase");
        if (columnIndex != -1) {
            // ContentValues stores the boolean as an integer, so 1 reads back as true and any
            // other number, including 0, as false.
            hidden_show_on_purchase = cursor.getInt(columnIndex) == 1;
        }
    }

    private AppDashboardAsset(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<AppDashboardAsset> CREATOR = new Parcelable.Creator<AppDashboardAsset>() {

        @Override
        public AppDashboardAsset createFromParcel(Parcel in) {
            return new AppDashboardAsset(in);
        }

        @Override
        public AppDashboardAsset[] newArray(int size) {
            return new AppDashboardAsset[size];
        }
    };

    /**
     * One widget's placement on a dashboard: which widget, its sort position, whether it is
     * hidden, and a deleted flag that makes the insert builder skip it. It holds no dashboard id
     * of its own; the parent supplies one when the row is built.
     */
    public static class AppDashboardDashboardWidget {

        @Expose
        private int dashboard_widget_id;
        @Expose
        private boolean deleted;
        @Expose
        private boolean hidden;
        @Expose
        private int order;

        /**
         * Builds the join-table row. The JSON field order goes into the sort_order column,
         * matching getSortOrder and setSortOrder. The deleted flag is not stored because deleted
         * widgets are never inserted.
         */
        public ContentValues getContentValues(int appDashboardId) {
            ContentValues values = new ContentValues();
            values.put("app_dashboard_id", appDashboardId);
            values.put("dashboard_widget_id", dashboard_widget_id);
            values.put("sort_order", order);
            values.put("hidden", hidden);
            return values;
        }

        public int getDashboardWidgetId() {
            return dashboard_widget_id;
        }

        public int getSortOrder() {
            return order;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public boolean isHidden() {
            return hidden;
        }

        public void setDashboardWidgetId(int dashboard_widget_id) {
            this.dashboard_widget_id = dashboard_widget_id;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public void setSortOrder(int order) {
            this.order = order;
        }
    }
}
