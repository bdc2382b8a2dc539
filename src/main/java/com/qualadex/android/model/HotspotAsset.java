/*
 * Holds one hotspot rectangle for a flashcard attachment and converts it between ContentValues and
 * Cursor rows of the hotspots table, a Parcel, and exposed-field JSON. Database writes are
 * returned as ContentProviderOperation lists built against the sync-adapter form of the table URI:
 * an insert built from getContentValues and a delete keyed on the inherited id.
 * HotspotEntry.isAnsweredCorrectly reads x1, y1, x2 and y2 and counts a point as inside only when
 * it lies strictly between both pairs, which needs x1 < x2 and y1 < y2.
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

/**
 * Class used to house hotspot data: the rectangle (x1,y1)-(x2,y2) on an attachment
 * that counts as the correct area.
 */
@SuppressWarnings("unused")
@Api(path = "hotspots")
public class HotspotAsset extends BaseAsset {

    @Expose
    private int v3_flashcard_id;
    @Expose
    private int attachment_id;
    @Expose
    private int x1;
    @Expose
    private int y1;
    @Expose
    private int x2;
    @Expose
    private int y2;
    /**
     * Stored and parcelled with the coordinates, but not used by the containment test in
     * HotspotEntry.
     */
    @Expose
    private int width;


    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        final ContentProviderOperation deleteOperation = ContentProviderOperation
                .newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[] { String.valueOf(id) })
                .build();
        operations.add(deleteOperation);
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        final ContentProviderOperation insertOperation = ContentProviderOperation
                .newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withValues(getContentValues())
                .build();
        operations.add(insertOperation);
        return operations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAttachmentId() {
        return attachment_id;
    }

    @Override
    public ContentValues getContentValues() {
        // Superclass columns come first, then the seven hotspot columns. The Cursor constructor
        // looks up the same names, so renaming a column here needs the same change there.
        ContentValues values = super.getContentValues();
        values.put("v3_flashcard_id", v3_flashcard_id);
        values.put("attachment_id", attachment_id);
        values.put("x1", x1);
        values.put("y1", y1);
        values.put("x2", x2);
        values.put("y2", y2);
        values.put("width", width);
        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Hotspots.CONTENT_URI;
    }

    public int getFlashcardId() {
        return v3_flashcard_id;
    }

    public int getWidth() {
        return width;
    }

    public int getX1() {
        return x1;
    }

    public int getX2() {
        return x2;
    }

    public int getY1() {
        return y1;
    }

    public int getY2() {
        return y2;
    }

    public void setAttachmentId(int attachmentId) {

        attachment_id = attachmentId;
    }

    public void setFlashcardId(int flashcardId) {

        v3_flashcard_id = flashcardId;
    }

    public void setWidth(int width) {

        this.width = width;
    }

    public void setX1(int x1) {

        this.x1 = x1;
    }

    public void setX2(int x2) {

        this.x2 = x2;
    }

    public void setY1(int y1) {

        this.y1 = y1;
    }

    public void setY2(int y2) {

        this.y2 = y2;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After super, the order is v3_flashcard_id, attachment_id, x1, y1, x2, y2, width.
        // Swapping two writes without changing HotspotAsset(Parcel) silently swaps those values.
        super.writeToParcel(dest, flags);
        dest.writeInt(v3_flashcard_id);
        dest.writeInt(attachment_id);
        dest.writeInt(x1);
        dest.writeInt(y1);
        dest.writeInt(x2);
        dest.writeInt(y2);
        dest.writeInt(width);
    }

    public HotspotAsset() {

    }

    /**
     * Missing columns keep the int default 0. A row with none of the coordinate columns gives the
     * rectangle (0,0)-(0,0), which no point lies strictly inside.
     */
    public HotspotAsset(Cursor cursor) {
        super(cursor);

        int index;

        index = cursor.getColumnIndex("v3_flashcard_id");
        if (index != -1) {
            v3_flashcard_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("attachment_id");
        if (index != -1) {
            attachment_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("x1");
        if (index != -1) {
            x1 = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("y1");
        if (index != -1) {
            y1 = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("x2");
        if (index != -1) {
            x2 = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("y2");
        if (index != -1) {
            y2 = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("width");
        if (index != -1) {
            width = cursor.getInt(index);
        }
    }

    /**
     * Reads the ints in the exact order writeToParcel writes them.
     */
    public HotspotAsset(Parcel dest) {
        super(dest);
        v3_flashcard_id = dest.readInt();
        attachment_id = dest.readInt();
        x1 = dest.readInt();
        y1 = dest.readInt();
        x2 = dest.readInt();
        y2 = dest.readInt();
        width = dest.readInt();
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<HotspotAsset> CREATOR = new Parcelable.Creator<HotspotAsset>() {
        @Override
        public HotspotAsset createFromParcel(Parcel source) {
            return new HotspotAsset(source);
        }

        @Override
        public HotspotAsset[] newArray(int size) {
            return new HotspotAsset[size];
        }
    };
}
