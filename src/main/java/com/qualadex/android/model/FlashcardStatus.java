/*
 * Loads the flashcard status rows once from the content provider and keeps each status's database
 * id in a public field, so other code can compare a status id against red, yellow, green or
 * unanswered without a query. getInstance creates the object lazily from the first context it is
 * given, and destroy drops it so the next getInstance call queries again. getStatusString maps an
 * id back to its status name.
 */
package com.qualadex.android.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.qualadex.android.Debug;
import com.qualadex.android.provider.DatabaseContract;

public class FlashcardStatus {

    /**
     * Value every id field keeps when no row with that name is read, including when the context is
     * null or the query returns no cursor.
     */
    public static final int INVALID_STATUS = 0;

    public static final String RED = "red";
    public static final String YELLOW = "yellow";
    public static final String GREEN = "green";
    public static final String UNANSWERED = "unanswered";

    private volatile static FlashcardStatus instance;
    private Context context;

    public int unanswered = INVALID_STATUS;
    public int green = INVALID_STATUS;
    public int yellow = INVALID_STATUS;
    public int red = INVALID_STATUS;

    /**
     * Destroys the singleton instance for the FlashcardStatus class.
     */
    public static void destroy() {

        instance = null;
    }

    /**
     * Retrieves the singleton instance for the FlashcardStatus class.
     *
     * @param context The context used by the class.
     * @return FlashcardStatus The FlashcardStatus singleton instance.
     */
    public synchronized static FlashcardStatus getInstance(Context context) {

        // Later calls return the existing instance and ignore their context argument.
        if (instance == null) {
            instance = new FlashcardStatus(context);
        }
        return instance;
    }

    /**
     * Constructor.
     *
     * @param context The context using this object.
     */
    private FlashcardStatus(Context context) {

        Debug.v(context);

        this.context = context;

        setup();
    }

    /**
     * Sets up instance variables for an instance of this class.
     */
    private void setup() {

        Debug.v();

        if (context != null) {

            ContentResolver contentResolver = context.getContentResolver();
            String sortOrder = null;
            Cursor cursor = contentResolver.query(
                    DatabaseContract.FlashcardStatuses.CONTENT_URI,
                    null,
                    null,
                    null,
                    sortOrder);

            if(cursor != null) {

                // Each row must carry one of the four known names; any other name throws and stops
                // loading. If two rows share a name, the later row's id wins.
                if(cursor.moveToFirst()) {

                    do {

                        FlashcardStatusAsset flashcardStatusAsset = new FlashcardStatusAsset(cursor);

                        int id = flashcardStatusAsset.getId();
                        String name = flashcardStatusAsset.getName();

                        switch (name) {
                            case RED:
                                red = id;
                                break;

                            case YELLOW:
                                yellow = id;
                                break;

                            case GREEN:
                                green = id;
                                break;

                            case UNANSWERED:
                                unanswered = id;
                                break;

                            default:
                                throw new UnsupportedOperationException("Unknown flashcard status: " + flashcardStatusAsset.getName());
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
    }

    /**
     * Checks green, then yellow, then red; any other id falls through to unanswered. For example,
     * with green=3 and red=1, statusId 1 gives "red" and statusId 7 gives "unanswered".
     */
    public String getStatusString(int statusId) {

        if (statusId == green) {
            return GREEN;
        }

        if (statusId == yellow) {
            return YELLOW;
        }

        if( statusId == red ) {
            return RED;
        }

        return UNANSWERED;
    }
}
