/*
 * Caches the database ids of the four category status names in a process-wide singleton. The first
 * getInstance call queries the CategoryStatuses content provider once and copies each row's id
 * into the field that matches its name. Later calls return the same object, even when given a
 * different Context, until destroy clears it.
 */
package com.qualadex.android.model;

import android.content.Context;
import android.database.Cursor;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

public class CategoryStatus {

    /**
     * Equals the default of the four id fields, which keep this value when no row carries their
     * name.
     */
    public static final int INVALID_STATUS = 0;

    public static final String RESTARTED = "restarted";
    public static final String COMPLETED = "completed";
    public static final String NOT_STARTED = "not-started";
    public static final String IN_PROGRESS = "in-progress";

    private Context context;

    public int notStarted = 0;
    public int inProgress = 0;
    public int completed = 0;
    public int restarted = 0;

    /**
     * The volatile field together with the synchronized getInstance ensures that only one instance
     * is built and that it is visible to every thread.
     */
    private static volatile CategoryStatus instance;

    /**
     * After this, the next getInstance call builds a new instance and queries the provider again.
     */
    public static void destroy() {
        instance = null;
    }

    /**
     * The context is used only when no instance exists yet; on later calls the argument is
     * ignored.
     */
    public static synchronized CategoryStatus getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryStatus(context);

        }
        return instance;
    }

    private CategoryStatus(Context context) {
        Debug.v(context);

        this.context = context;
        setup();
    }

    private void setup() {
        Debug.v();
        // With a null context no query runs, so all ids stay 0.
        if (context != null) {
            Cursor cursor = context.getContentResolver().query(DatabaseContract.CategoryStatuses.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        CategoryStatusAsset status = new CategoryStatusAsset(cursor);
                        int id = status.getId();
                        // If two rows share a name, the later one overwrites the earlier id. Any
                        // name outside the four constants throws, and the exception propagates out
                        // of getInstance.
                        switch (status.getName()) {
                            case NOT_STARTED:
                                notStarted = id;
                                break;
                            case IN_PROGRESS:
                                inProgress = id;
                                break;
                            case COMPLETED:
                                completed = id;
                                break;
                            case RESTARTED:
                                restarted = id;
                                break;
                            default:
                                throw new UnsupportedOperationException("Unknown flashcard status: " + status.getName());
                        }
                    } while (cursor.moveToNext());
                }
                // For an empty cursor, moveToFirst returns false, the loop is skipped, and the
                // cursor is still closed here.
                cursor.close();
            }
        }
    }
}
