/*
 * Converts a row that links a dashboard widget to a deck, with a sort position, between a
 * Gson-exposed object, a dashboard_widgets_decks provider row and a Parcel. The insert and delete
 * operation builders follow the same pattern as the widget asset, but the delete touches only this
 * row. The field named order is stored in the sort_order column both when writing and when reading
 * a cursor. equals and hashCode also take in the base class's own equals and hashCode.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "dashboard_widgets_decks")
public class DashboardWidgetsDeckAsset extends BaseAsset {

    /**
     * The id column is passed through formatQueryDistinctParameter; the other three columns are
     * plain table-qualified names.
     */
    public static final String[] PROJECTION = {
            DatabaseContractHelper.formatQueryDistinctParameter("dashboard_widgets_decks.id"),
            "dashboard_widgets_decks.dashboard_widget_id",
            "dashboard_widgets_decks.deck_id",
            "dashboard_widgets_decks.sort_order"
    };

    public static final Parcelable.Creator<DashboardWidgetsDeckAsset> CREATOR = new Parcelable.Creator<DashboardWidgetsDeckAsset>() {
        @Override
        public DashboardWidgetsDeckAsset createFromParcel(Parcel parcel) {
            return new DashboardWidgetsDeckAsset(parcel);
        }

        @Override
        public DashboardWidgetsDeckAsset[] newArray(int size) {
            return new DashboardWidgetsDeckAsset[size];
        }
    };

    @Expose
    private int dashboard_widget_id;

    @Expose
    private int deck_id;

    /**
     * Kept in the sort_order column, not under its field name; getContentValues and the cursor
     * constructor both use that key.
     */
    @Expose
    private int order;

    public DashboardWidgetsDeckAsset() {
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes only this link row, matched on the inherited id; no other table is touched.
        operations.add(
                ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                        .withSelection("id=?",
                                new String[]{String.valueOf(id)})
                        .build()
        );
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A single insert built from getContentValues, with the URI passed through
        // setUriAsCalledFromSyncAdapter.
        operations.add(
                ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                        .withValues(getContentValues())
                        .build()
        );
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else if (!super.equals(obj)) {
            return false;
        } else {
            DashboardWidgetsDeckAsset dashboardWidgetDeck = (DashboardWidgetsDeckAsset) obj;
            return dashboard_widget_id == dashboardWidgetDeck.dashboard_widget_id &&
                    deck_id == dashboardWidgetDeck.deck_id &&
                    order == dashboardWidgetDeck.order;
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();

        values.put("dashboard_widget_id", dashboard_widget_id);
        values.put("deck_id", deck_id);
        // The order value goes under the sort_order key, the same name the cursor constructor
        // looks up.
        values.put("sort_order", order);

        return values;
    }

    public int getDashboardWidgetId() {
        return dashboard_widget_id;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.DashboardWidgetsDecks.CONTENT_URI;
    }

    public int getDeckId() {
        return deck_id;
    }

    public int getOrder() {
        return order;
    }

    @Override
    public int hashCode() {
        // Folds super.hashCode into the hash of the three link fields, matching equals, which also
        // checks the base class.
        return Objects.hash(super.hashCode(), dashboard_widget_id, deck_id, order);
    }

    public void setDashboardWidgetId(int dashboardWidgetId) {
        this.dashboard_widget_id = dashboardWidgetId;
    }

    public void setDeckId(int deckId) {
        this.deck_id = deckId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first, then dashboard_widget_id, deck_id and order; the Parcel
        // constructor must read them in this order.
        super.writeToParcel(dest, flags);

        dest.writeInt(dashboard_widget_id);
        dest.writeInt(deck_id);
        dest.writeInt(order);
    }

    public DashboardWidgetsDeckAsset(Cursor cursor) {
        super(cursor);

        // A column missing from the cursor gives index -1 and leaves the field at 0; for example,
        // a projection without sort_order yields order 0.
        int dashboardWidgetIdIndex = cursor.getColumnIndex("dashboard_widget_id");
        if (dashboardWidgetIdIndex != -1) {
            dashboard_widget_id = cursor.getInt(dashboardWidgetIdIndex);
        }

        int deckIdIndex = cursor.getColumnIndex("deck_id");
        if (deckIdIndex != -1) {
            deck_id = cursor.getInt(deckIdIndex);
        }

        int orderIndex = cursor.getColumnIndex("sort_order");
        if (orderIndex != -1) {
            order = cursor.getInt(orderIndex);
        }
    }

    public DashboardWidgetsDeckAsset(Parcel in) {
        // Reads the base part first, then the three ints in the order writeToParcel writes them.
        super(in);

        dashboard_widget_id = in.readInt();
        deck_id = in.readInt();
        order = in.readInt();
    }
}
