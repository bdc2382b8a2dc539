/*
 * Models one question-of-the-day entry that links a date string to a flashcard id and a category
 * id. The entry is tagged with the qotds API path and stored in the question-of-the-day table
 * through insert and delete operations built for the sync adapter. Parcel writing and reading both
 * handle the base class first, then date, flashcard id and category id in that order. equals and
 * hashCode include the base class result as well as all three fields.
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

@Api(path = "qotds")
public class QuestionOfTheDayAsset extends BaseAsset {

    @Expose
    private String date;

    @Expose
    private int v3_flashcard_id;

    @Expose
    private int category_id;

    // Flashcard based projection
    public static final String[] PROJECTION_FLASHCARD = {
            DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"),
            "flashcards.question",
            "flashcard_states.correct",
            "flashcard_states.mobile_created_at",
            "question_of_the_days.category_id"
    };

    /**
     * Number of hours by which the start of a question-of-the-day day is offset.
     */
    public static final int DAY_START_OFFSET_HOURS = 3;

    public QuestionOfTheDayAsset() {
        super();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Deletes by the id column with the id as text; for example, id 42 becomes selection id=?
        // with argument "42".
        operations.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri()))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return operations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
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
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // Runs the base comparison after the class check, so base-class fields must match as well
        // as date, flashcard id and category id.
        if (!super.equals(obj)) {
            return false;
        }
        QuestionOfTheDayAsset qotd = (QuestionOfTheDayAsset) obj;

        return Objects.equals(date, qotd.date)
                && v3_flashcard_id == qotd.v3_flashcard_id
                && category_id == qotd.category_id;
    }

    public int getCategoryId() {
        return category_id;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        // The date is stored as the exact text received, with no parsing or reformatting.
        values.put("date", date);
        values.put("v3_flashcard_id", v3_flashcard_id);
        values.put("category_id", category_id);

        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.QuestionOfTheDays.CONTENT_URI;
    }

    public String getDate() {
        return date;
    }

    public int getV3FlashcardId() {
        return v3_flashcard_id;
    }

    @Override
    public int hashCode() {
        // Folds in super.hashCode() because equals also defers to the base class; leaving it out
        // would still be legal, but would put more unequal objects in the same bucket.
        return Objects.hash(super.hashCode(),
                date,
                v3_flashcard_id,
                category_id);
    }

    public void setCategoryId(int categoryId) {
        this.category_id = categoryId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setV3FlashcardId(int v3FlashcardId) {
        this.v3_flashcard_id = v3FlashcardId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // This order must mirror the Parcel constructor: base fields, then date, v3_flashcard_id
        // and category_id. Changing one side without the other misreads every later value.
        dest.writeString(date);
        dest.writeInt(v3_flashcard_id);
        dest.writeInt(category_id);
    }

    public QuestionOfTheDayAsset(Parcel in) {
        super(in);
        date = in.readString();
        v3_flashcard_id = in.readInt();
        category_id = in.readInt();
    }

    public static final Parcelable.Creator<QuestionOfTheDayAsset> CREATOR = new Parcelable.Creator<QuestionOfTheDayAsset>() {
        @Override
        public QuestionOfTheDayAsset createFromParcel(Parcel in) {
            return new QuestionOfTheDayAsset(in);
        }

        @Override
        public QuestionOfTheDayAsset[] newArray(int size) {
            return new QuestionOfTheDayAsset[size];
        }
    };

    /**
     * These lookups use table-qualified names such as question_of_the_days.date, so the cursor's
     * column names must carry that exact prefix, or the fields keep their defaults of null and 0.
     */
    public QuestionOfTheDayAsset(Cursor cursor) {
        super(cursor);

        int columnIndex;

        columnIndex = cursor.getColumnIndex("question_of_the_days.date");
        if (columnIndex != -1) {
            date = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("question_of_the_days.v3_flashcard_id");
        if (columnIndex != -1) {
            v3_flashcard_id = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("question_of_the_days.category_id");
        if (columnIndex != -1) {
            category_id = cursor.getInt(columnIndex);
        }
    }
}
