/*
 * Holds one answer. Gson fills the annotated fields from JSON, the Cursor constructor fills them
 * from a database row, and getContentValues writes the same columns back for the insert against
 * the Answers content URI. matrix_grid_selected and the expanded, hidden and selected flags live
 * only in memory and are never stored. Two helpers read the text field as JSON, either as a
 * numeric entry or for its date format.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.primitives.Booleans;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

@Api(path = "answers", limit = 10000)
@AssetType(type = "Answer")
public class AnswerAsset extends BaseAsset {

    //region Json

    @Expose
    private String text;

    @Expose
    private String raw_content;

    @Expose
    private String raw_rationale;

    @Expose
    private boolean correct;

    @Expose
    private int sort_order;

    @Expose
    private int flashcard_id;

    @Expose
    private int v2_answer_id;

    @Expose
    private int correct_order;

    /**
     * The JSON key is navigation_item, while the Java field and the database column are
     * navigation_item_id.
     */
    @Expose
    @SerializedName("navigation_item")
    private int navigation_item_id;

    /**
     * Stored in the database as the JSON text of the list; see the Cursor constructor and
     * getContentValues.
     */
    @Expose
    private ArrayList<Boolean> matrix_grid_correct;

    /**
     * Not marked for JSON and never stored. The Cursor constructor sizes it to matrix_grid_correct
     * and fills it with false, so the two lists line up index by index.
     */
    private ArrayList<Boolean> matrix_grid_selected;

    @Expose
    private String drop_down_identifier;

    public int getFlashcardId() {
        return flashcard_id;
    }

    public int getV2AnswerId() {
        return v2_answer_id;
    }

    public String getText() {
        return text;
    }

    public String getRawContent() {
        return raw_content;
    }

    public boolean getCorrect() {
        return correct;
    }

    public int getSortOrder() {
        return sort_order;
    }

    public String getRawRationale() {
        return raw_rationale;
    }

    public int getCorrectOrder() {
        return correct_order;
    }

    public int getNavigationItemId() {
        return navigation_item_id;
    }

    public ArrayList<Boolean> getMatrixGridCorrect() {
        return matrix_grid_correct;
    }

    public ArrayList<Boolean> getMatrixGridSelected() {
        return matrix_grid_selected;
    }

    @Nullable
    public String getDropDownIdentifier() {
        return drop_down_identifier;
    }

    public void setFlashcardId(int flashcardId) {
        flashcard_id = flashcardId;
    }

    public void setV2AnswerId(int answerId) {
        v2_answer_id = answerId;
    }

    public void setText(String value) {
        text = value;
    }

    public void setRawContent(String value) {
        raw_content = value;
    }

    public void setCorrect(boolean value) {
        correct = value;
    }

    public void setSortOrder(int value) {
        sort_order = value;
    }

    public void setRawRationale(String value) {
        raw_rationale = value;
    }

    public void setCorrectOrder(int value) {
        correct_order = value;
    }

    public void setNavigationItemId(int value) {
        navigation_item_id = value;
    }

    public void setMatrixGridCorrect(ArrayList<Boolean> value) {
        matrix_grid_correct = value;
    }

    public void setMatrixGridSelected(ArrayList<Boolean> value) {
        matrix_grid_selected = value;
    }

    public void setDropDownIdentifier(@Nullable String identifier) {
        drop_down_identifier = identifier;
    }

    //endregion

    //region Attributes

    private boolean expanded;

    /**
     * Like expanded and selected, this is view state only: none of the three is read from a Cursor
     * or put into ContentValues.
     */
    private boolean hidden;

    private boolean selected;

    //endregion

    //region Constructor

    public AnswerAsset() {
        super();
    }

    //endregion

    //region Cursor

    public AnswerAsset(Cursor cursor) {
        // BaseAsset reads its own columns first. Each column below is read only when
        // getColumnIndex finds it, since it returns -1 otherwise. A partial projection therefore
        // leaves the missing fields at their defaults.
        super(cursor);

        //Json
        int columnIndex = cursor.getColumnIndex("flashcard_id");
        if (columnIndex != -1) {
            flashcard_id = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("v2_answer_id");
        if (columnIndex != -1) {
            v2_answer_id = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("text");
        if (columnIndex != -1) {
            text = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("raw_content");
        if (columnIndex != -1) {
            raw_content = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("correct");
        if (columnIndex != -1) {
            // The column holds 1 or 0, and any value other than 1 reads as false.
            correct = cursor.getInt(columnIndex) == 1;
        }
        columnIndex = cursor.getColumnIndex("sort_order");
        if (columnIndex != -1) {
            sort_order = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("raw_rationale");
        if (columnIndex != -1) {
            raw_rationale = cursor.getString(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("correct_order");
        if (columnIndex != -1) {
            correct_order = cursor.getInt(columnIndex);
        }
        columnIndex = cursor.getColumnIndex("navigation_item_id");
        if (columnIndex != -1) {
            navigation_item_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("matrix_grid_correct");
        if (columnIndex != -1) {
            // The column holds Gson's JSON for the list, for example "[true,false,true]". The text
            // "null", written when the list was null, parses back to null.
            matrix_grid_correct = new Gson().fromJson(cursor.getString(columnIndex), new TypeToken<ArrayList<Boolean>>() {}.getType());

            if (matrix_grid_correct != null) {
                // new boolean[n] starts all false, so for the example above selected becomes
                // [false,false,false]. Copying into an ArrayList gives a resizable list that is
                // not backed by the array. When the correct list is null, selected stays null.
                matrix_grid_selected = new ArrayList<>(Booleans.asList(new boolean[matrix_grid_correct.size()]));
            }
        }

        columnIndex = cursor.getColumnIndex("drop_down_identifier");
        if (columnIndex != -1) {
            drop_down_identifier = cursor.getString(columnIndex);
        }
    }

    //endregion

    //region Parcelable

    @Override
    public int describeContents() {
        // No file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes only the state BaseAsset writes. The Parcel constructor must read back the same
        // values in the same order, which it does by delegating to BaseAsset as well.
        super.writeToParcel(parcel, i);
    }

    public AnswerAsset(Parcel parcel) {
        super(parcel);
    }

    public static final Parcelable.Creator<AnswerAsset> CREATOR = new Parcelable.Creator<AnswerAsset>() {

        @Override
        public AnswerAsset createFromParcel(Parcel parcel) {
            return new AnswerAsset(parcel);
        }

        @Override
        public AnswerAsset[] newArray(int size) {
            return new AnswerAsset[size];
        }
    };

    //endregion

    //region Create Database Operations

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        //Answers
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        // Deletes the row whose id column equals this asset's inherited id. The URI is first
        // passed through DatabaseContractHelper.setUriAsCalledFromSyncAdapter, as it is for the
        // insert below.
        ContentProviderOperation op = ContentProviderOperation
                .newDelete(uri)
                .withSelection("id=?", new String[] {
                        String.valueOf(id)
                })
                .build();
        ops.add(op);

        return ops;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        //Answers
        Uri uri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());

        // A single insert carrying every column from getContentValues.
        ContentProviderOperation op = ContentProviderOperation
                .newInsert(uri)
                .withValues(getContentValues())
                .build();
        ops.add(op);

        return ops;
    }

    //endregion

    //region Database Access Methods

    @NonNull
    public AnswerNumericEntry getAnswerAsNumericEntry() {
        AnswerNumericEntry entry = null;

        try {
            Gson gson = new Gson();
            // Any parse failure is caught and printed, and Gson returns null for null text. Both
            // cases fall through to a new default entry, so callers never get null.
            entry = gson.fromJson(this.text, AnswerNumericEntry.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (entry == null) {
            entry = new AnswerNumericEntry();
        }

        return entry;
    }

    @Nullable
    public String getAnswerAsDateFormat() {
        String dateFormat = null;

        try {
            JsonObject jsonObject = JsonParser.parseString(this.text).getAsJsonObject();
            // Expects text such as {"date_format":"MM/dd/yyyy"}, which gives "MM/dd/yyyy". A
            // missing key, non-object text or null text throws inside the try, and the method then
            // returns null.
            dateFormat = jsonObject.get("date_format").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateFormat;
    }

    //endregion

    //region Misc

    @Override
    @NonNull
    public ContentValues getContentValues() {
        // Keys match the column names the Cursor constructor reads, so a row written here reads
        // back into the same fields. correct is put as a Boolean and read back through getInt
        // compared with 1.
        ContentValues values = super.getContentValues();
        values.put("flashcard_id", flashcard_id);
        values.put("v2_answer_id", v2_answer_id);
        values.put("text", text);
        values.put("raw_content", raw_content);
        values.put("correct", correct);
        values.put("sort_order", sort_order);
        values.put("raw_rationale", raw_rationale);
        values.put("correct_order", correct_order);
        values.put("navigation_item_id", navigation_item_id);
        // Gson writes a null list as the text "null", which the Cursor constructor turns back into
        // null.
        values.put("matrix_grid_correct", new Gson().toJson(matrix_grid_correct));
        values.put("drop_down_identifier", drop_down_identifier);

        return values;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Answers.CONTENT_URI;
    }

    public boolean isExpanded() {

        return this.expanded;
    }

    public void setExpanded(boolean expanded) {

        this.expanded = expanded;
    }

    public boolean isHidden() {

        return this.hidden;
    }

    public void setHidden(boolean hidden) {

        this.hidden = hidden;
    }

    public boolean isSelected() {

        return this.selected;
    }

    public void setSelected(boolean selected) {

        this.selected = selected;
    }

    //endregion
}
