/*
 * Describes a quiz the user assembled from flashcards and carries it between a cursor row,
 * ContentValues for the user-quiz uri, a Parcel and exposed JSON. The fields do not all travel the
 * same way. flashcard_ids goes to JSON and the Parcel but not to the database. The category-state
 * number and status come only from a cursor joined with category_states. The flashcardAssets list
 * lives in memory only. The parcel constructor must read in the order writeToParcel writes.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;

/**
 * A custom quiz built by the user; its category id is the quiz's own (negative) id.
 */
@Api(path = "user_quizzes")
public class UserQuizAsset extends BaseState {

    /**
     * Table-qualified columns for a plain user-quiz query.
     */
    public static final String[] PROJECTION = {
            "user_quizzes._id",
            "user_quizzes.quiz_id",
            "user_quizzes.category_id",
            "user_quizzes.quiz_name",
            "user_quizzes.review_after_finish",
            "user_quizzes.deleted",
            "user_quizzes.synced",
            "user_quizzes.mobile_created_at" };

    /**
     * The plain projection plus two category_states columns, aliased so the cursor constructor
     * finds them as category_state_number and category_state_status_id. The query must include
     * category_states for these columns to resolve.
     */
    public static final String[] PROJECTION_JOIN_CATEGORY_STATE = ArrayUtils.addAll(PROJECTION,
            "category_states.number AS category_state_number",
            "category_states.category_status_id AS category_state_status_id");

    @Expose
    private int quiz_id;

    @Expose
    private int category_id;

    @Expose
    private String quiz_name;

    /**
     * Starts as an empty array rather than null; this class neither reads it from nor writes it to
     * the database.
     */
    @Expose
    private int[] flashcard_ids = new int[0];

    @Expose
    private boolean review_after_finish;

    /**
     * A mutable list returned directly by getFlashcardAssets; it is neither exposed nor parcelled,
     * so an unparcelled copy starts empty.
     */
    private final ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

    /**
     * Set only by the cursor constructor when the joined alias column exists; otherwise it stays
     * 0, and it is not parcelled.
     */
    private int categoryStateNumber;

    private int categoryStateStatusId;

    public UserQuizAsset() {
    }

    public UserQuizAsset(Cursor cursor) {
        // Base columns first; every later column, including the two joined aliases, is copied only
        // when the projection contains it.
        super(cursor);
        int index = cursor.getColumnIndex("quiz_id");
        if (index != -1) {
            quiz_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("category_id");
        if (index != -1) {
            category_id = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("quiz_name");
        if (index != -1) {
            quiz_name = cursor.getString(index);
        }
        index = cursor.getColumnIndex("review_after_finish");
        if (index != -1) {
            // Booleans are stored as integers; only 1 reads as true.
            review_after_finish = cursor.getInt(index) == 1;
        }
        index = cursor.getColumnIndex("deleted");
        if (index != -1) {
            setDeleted(cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("category_state_number");
        if (index != -1) {
            categoryStateNumber = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("category_state_status_id");
        if (index != -1) {
            categoryStateStatusId = cursor.getInt(index);
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("quiz_id", quiz_id);
        contentValues.put("category_id", category_id);
        contentValues.put("quiz_name", quiz_name);
        contentValues.put("review_after_finish", review_after_finish);
        contentValues.put("deleted", isDeleted());
        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.UserQuiz.CONTENT_URI;
    }

    public int getQuizId() {
        return quiz_id;
    }

    public int getCategoryId() {
        return category_id;
    }

    public void setCategoryId(int categoryId) {
        this.category_id = categoryId;
    }

    public String getQuizName() {
        return quiz_name;
    }

    public void setQuizName(String quizName) {
        this.quiz_name = quizName;
    }

    public int[] getFlashcardIds() {
        // Returns the array itself, so changes made by the caller alter this quiz.
        return flashcard_ids;
    }

    public void setFlashcardIds(int[] flashcardIds) {
        this.flashcard_ids = flashcardIds;
    }

    public ArrayList<FlashcardAsset> getFlashcardAssets() {
        return flashcardAssets;
    }

    public boolean isReviewAfterFinish() {
        return review_after_finish;
    }

    public void setReviewAfterFinish(boolean reviewAfterFinish) {
        this.review_after_finish = reviewAfterFinish;
    }

    public int getCategoryStateNumber() {
        return categoryStateNumber;
    }

    public int getCategoryStateStatusId() {
        return categoryStateStatusId;
    }

    // Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(quiz_id);
        dest.writeInt(category_id);
        dest.writeString(quiz_name);
        // writeIntArray writes the length before the values, and createIntArray reads both back
        // into a new array.
        dest.writeIntArray(flashcard_ids);
        // The boolean travels as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte((byte) (review_after_finish ? 1 : 0));
    }

    protected UserQuizAsset(Parcel in) {
        super(in);
        quiz_id = in.readInt();
        category_id = in.readInt();
        quiz_name = in.readString();
        flashcard_ids = in.createIntArray();
        review_after_finish = in.readByte() != 0;
    }

    public static final Parcelable.Creator<UserQuizAsset> CREATOR = new Parcelable.Creator<UserQuizAsset>() {
        @Override
        public UserQuizAsset createFromParcel(Parcel in) {
            return new UserQuizAsset(in);
        }

        @Override
        public UserQuizAsset[] newArray(int size) {
            return new UserQuizAsset[size];
        }
    };
}
