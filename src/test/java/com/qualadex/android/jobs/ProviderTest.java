/*
 * Exercises the app's content provider purely through a ContentResolver, the way app code reaches
 * it: single-row insert, query, update and delete with MIME types, a three-operation batch
 * followed by a joined query, and a delete of the base URI that empties the tables. The helpers
 * keep each test short. values turns alternating name/value arguments into ContentValues, only
 * asserts that a query returns exactly one row and reads its single column, and count returns the
 * number of rows a query yields.
 */
package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.qualadex.android.host.Host;
import com.qualadex.android.provider.DatabaseContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** DatabaseProvider through its DatabaseContract URIs, as the app's code calls it. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    private final ContentResolver resolver = new Host().app.getContentResolver();

    @Test
    public void insertQueryUpdateDeleteAndTypes() {
        Uri groups = DatabaseContract.NavigationGroups.CONTENT_URI;
        resolver.insert(groups, values("id", 7, "name", "more"));
        assertEquals("more", only(groups, "name", "id=7"));

        // update returns the number of rows changed, so 1 shows that the bound "7" matched exactly
        // the row inserted above.
        assertEquals(1, resolver.update(groups, values("name", "about"), "id=?", new String[]{"7"}));
        assertEquals("about", only(groups, "name", "id=7"));
        // The item URI carries the id in its path, so no selection is passed and only still finds
        // exactly one row.
        assertEquals("about", only(DatabaseContract.NavigationGroups.buildNavigationGroupUri("7"), "name", null));

        assertEquals(1, resolver.delete(groups, "id=?", new String[]{"7"}));
        // A null selection counts the whole table, so 0 shows that the delete removed the only
        // row.
        assertEquals(0, count(groups, null));

        // The dir and item URIs of the same table must report the list and single-row MIME types
        // respectively.
        assertEquals("vnd.android.cursor.dir/vnd.qualadex.navigation_group", resolver.getType(groups));
        assertEquals("vnd.android.cursor.item/vnd.qualadex.navigation_group", resolver.getType(DatabaseContract.NavigationGroups.buildNavigationGroupUri("7")));
    }

    @Test
    public void batchAndJoinedQuery() throws Exception {
        // applyBatch runs the operations in list order: the type first, then the order that refers
        // to type 1, then the link between order 1 and navigation item 11.
        resolver.applyBatch(Host.AUTHORITY, new ArrayList<>(Arrays.asList(
                ContentProviderOperation.newInsert(DatabaseContract.PurchaseOrderTypes.CONTENT_URI).withValues(values("id", 1, "name", "Subscription")).build(),
                ContentProviderOperation.newInsert(DatabaseContract.PurchaseOrders.CONTENT_URI).withValues(values("id", 1, "name", "Free plan", "purchase_order_type_id", 1)).build(),
                ContentProviderOperation.newInsert(DatabaseContract.PurchaseOrdersNavigationItems.CONTENT_URI).withValues(values("purchase_order_id", 1, "navigation_item_id", 11)).build())));

        // navigation_items/11/purchase_orders joins the item's purchase orders and their types
        Uri joined = DatabaseContract.NavigationItems.buildPurchaseOrderDirUri("11");
        // The projection uses the table-qualified column name, and only also checks that the join
        // yields exactly one row.
        assertEquals("Free plan", only(joined, "purchase_orders.name", null));
        assertEquals("Subscription", only(joined, "purchase_order_type_name", null));
        // Item 12 has no link rows, so its joined URI returns nothing.
        assertEquals(0, count(DatabaseContract.NavigationItems.buildPurchaseOrderDirUri("12"), null));
    }

    @Test
    public void deletingTheBaseUriWipesTheContent() {
        resolver.insert(DatabaseContract.NavigationGroups.CONTENT_URI, values("id", 1, "name", "dashboard_nav"));
        resolver.insert(DatabaseContract.PurchaseOrders.CONTENT_URI, values("id", 1, "name", "Free plan"));

        resolver.delete(DatabaseContract.BASE_CONTENT_URI, null, null);

        assertEquals(0, count(DatabaseContract.NavigationGroups.CONTENT_URI, null));
        // This table got no rows in this test, yet it is still checked to be empty after the wipe.
        assertEquals(0, count(DatabaseContract.PurchaseOrdersNavigationItems.CONTENT_URI, null));
        // Inserting after the wipe shows the table still accepts rows: the count goes from 0 to 1.
        resolver.insert(DatabaseContract.NavigationGroups.CONTENT_URI, values("id", 2, "name", "shortcuts"));
        assertEquals(1, count(DatabaseContract.NavigationGroups.CONTENT_URI, null));
    }

    /**
     * Arguments alternate column name and value, so an odd count throws at pairs[i + 1] and a
     * non-String name throws ClassCastException. Every value is stored as its String.valueOf form;
     * values("id", 7, "name", "more") puts id "7" and name "more".
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    /**
     * Asserts exactly one row, then returns column 0 as a string. Try-with-resources closes the
     * cursor even when the assertion fails.
     */
    private String only(Uri uri, String column, String selection) {
        try (Cursor cursor = resolver.query(uri, new String[]{column}, selection, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /**
     * A null projection asks for all columns, and only the row count is used.
     */
    private int count(Uri uri, String selection) {
        try (Cursor cursor = resolver.query(uri, null, selection, null, null)) {
            return cursor.getCount();
        }
    }
}
