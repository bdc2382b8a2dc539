package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.UserHelper;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

/**
 * <p>
 * Class for the course asset type "Flashcards".
 * </p>
 * <p>
 * Simply provides data access for each flashcard question.
 * </p>
 */
@SuppressWarnings("WeakerAccess")
@Api(path = "flashcards", limit = 5000)
@AssetType(type = "Flashcard")
public class FlashcardAsset extends BaseAsset implements AssetAssociable, Rateable {

    /**
     * Allowed values of question_type, compared as plain strings. getQuestionType() falls back to
     * MULTIPLE_CHOICE when the field is null.
     */
    public @interface QuestionType {
        @NonNull String MULTIPLE_CHOICE = "Multiple Choice";
        @NonNull String SATA = "SATA";
        @NonNull String SINGLE_CORRECT_SATA = "Single Correct SATA";
        @NonNull String HOTSPOT = "Hotspot";
        @NonNull String HIGHLIGHT = "Highlight";
        @NonNull String FRACTIONAL_NUMERIC_ENTRY = "Fractional Numeric Entry";
        @NonNull String NUMERIC_ENTRY = "Numeric Entry";
        @NonNull String CLOZE_DROPDOWN = "Cloze / Dropdown";
        @NonNull String DRAG_AND_DROP = "Drag and Drop";
        @NonNull String BLANK_TEXT_COMPLETION = "Blank Text Completion";
        @NonNull String DATE_PICKER = "Date Picker";
        @NonNull String MATRIX_GRID = "Matrix Grid";
        @NonNull String ORDERED_RESPONSE = "Ordered Response";
        @NonNull String BOWTIE = "Bowtie";
        @NonNull String FLIPCARD = "Flipcard";
    }

    /**
     * Column aliases read by the Cursor constructor. A query that wants the tray grouping ids must
     * alias its columns to exactly these names.
     */
    public static final String ASSET_TRAY_QUESTION_GROUPING_ID = "asset_tray_question_grouping_id";
    public static final String ASSET_TRAY_RATIONALE_GROUPING_ID = "asset_tray_rationale_grouping_id";

    @Expose
    private int v2_flashcard_id;

    @Expose
    private String question;

    @Expose
    private String rationale;

    @Expose
    private String question_type;

    @Expose
    private int blank_text_columns;

    @Expose
    private int seconds_per_question_delta;

    /**
     * Starts as an empty array, so createInsertDatabaseOperations() adds no attachment rows unless
     * ids are supplied. It must stay non-null because that loop iterates it directly.
     */
    @Expose
    private int[] attachment_ids = new int[0];

    @Expose
    private ArrayList<String> column_headers = new ArrayList<>();

    //
    // db query values
    //

    private int flashcard_status_id;
    /**
     * A Boolean rather than a boolean, so three cases stay distinct: null means no answer state
     * was read (a SQL NULL), true means the stored value was 1, and false means any other stored
     * value.
     */
    private Boolean correct;
    private int time_in_seconds;
    private int categoryId;
    private String asset_association_button_text;
    private int asset_association_order;
    private String asset_association_asset_a_context;
    private int groupingId;
    private int assetTrayQuestionGroupingId;
    private int assetTrayRationaleGroupingId;
    public static final String GROUPING_ID = "grouping_id";
    public static final String CATEGORY_ID = "category_id";
    public static final String EXTRA_FLASHCARD_CATEGORY_ID = "extra_flashcard_category_id";
    public static final String SCENARIO_ORDER = "scenario_order";
    private int scenarioOrder;

    //
    // Related assets
    //

    private ArrayList<AnswerAsset> answers = new ArrayList<>();
    private ArrayList<AttachmentAsset> attachments = new ArrayList<>();
    private ArrayList<AssetAssociable> assetAssociables = new ArrayList<>(); // List to hold other asset associations.
    private String exhibitButtonText = null; // Text that displays on button to open exhibit.
    private ArrayList<TopicAsset> exhibitTopics = new ArrayList<>();

    //
    // Scenario Box
    //

    private TopicAsset scenarioBox;

    /* Flashcard query columns */
    private FlashcardState flashcardState = new FlashcardState();

    /* Rating helpers */
    @NonNull
    private RatingState ratingState = new RatingState();

    /**
     * Default Constructor
     */
    public FlashcardAsset() {
        super();
    }

    /**
     * Constructor for parcelable implementation.
     *
     * @param in The {@link Parcel}.
     */
    public FlashcardAsset(Parcel in) {
        // Only the base fields and categoryId survive parceling. The question, answers and every
        // other field come back at their defaults.
        super(in);

        // Must be read right after super(in), matching the write order in writeToParcel().
        categoryId = in.readInt();
    }

    /**
     * Constructor
     *
     * @param cursor A cursor containing a flashcard.
     */
    public FlashcardAsset(final Cursor cursor) {
        // Each column is read only if the cursor's projection contains it. Absent columns leave
        // the field at its initializer or default. This lets every PROJECTION variant below share
        // this one constructor.
        super(cursor);

        int index;

        index = cursor.getColumnIndex("v2_flashcard_id");
        if (index != -1) {
            v2_flashcard_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("question");
        if (index != -1) {
            question = cursor.getString(index);
        }

        index = cursor.getColumnIndex("rationale");
        if (index != -1) {
            rationale = cursor.getString(index);
        }

        index = cursor.getColumnIndex("question_type");
        if (index != -1) {
            question_type = cursor.getString(index);
        }

        index = cursor.getColumnIndex("blank_text_columns");
        if (index != -1) {
            blank_text_columns = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("seconds_per_question_delta");
        if (index != -1) {
            seconds_per_question_delta = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("column_headers");
        if (index != -1) {
            Gson gson = new Gson();
            // The column holds the JSON text written by getContentValues(). A NULL column, or the
            // stored text "null", makes Gson return null, which replaces the empty-list default.
            column_headers = gson.fromJson(cursor.getString(index), new TypeToken<ArrayList<String>>() {}.getType());
        }

        index = cursor.getColumnIndex("flashcard_status_id");
        if (index != -1) {
            flashcard_status_id = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("correct");
        if (index != -1) {
            // SQL NULL becomes null, 1 becomes true, and any other integer becomes false.
            correct = !cursor.isNull(index) ? cursor.getInt(index) == 1 : null;
        }

        index = cursor.getColumnIndex("time_in_seconds");
        if (index != -1) {
            time_in_seconds = cursor.getInt(index);
        }

        // Which id lands here depends on the projection. Some projections alias categories.id or
        // product_associations.category_id to it, and PROJECTION_QUIZ_GROUPINGS aliases
        // asset_associations.id to it.
        index = cursor.getColumnIndex(CATEGORY_ID);
        if (index != -1) {
            categoryId = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("asset_association_button_text");
        if (index != -1) {
            asset_association_button_text = cursor.getString(index);
        }

        index = cursor.getColumnIndex("asset_association_order");
        if (index != -1) {
            asset_association_order = cursor.getInt(index);
        }

        index = cursor.getColumnIndex("asset_association_asset_a_context");
        if (index != -1) {
            asset_association_asset_a_context = cursor.getString(index);
        }

        index = cursor.getColumnIndex(GROUPING_ID);
        if (index != -1) {
            groupingId = cursor.getInt(index);
        }

        index = cursor.getColumnIndex(ASSET_TRAY_QUESTION_GROUPING_ID);
        if (index != -1) {
            assetTrayQuestionGroupingId = cursor.getInt(index);
        }

        index = cursor.getColumnIndex(ASSET_TRAY_RATIONALE_GROUPING_ID);
        if (index != -1) {
            assetTrayRationaleGroupingId = cursor.getInt(index);
        }

        // Only getProjectionFilters() supplies this column. With any other projection,
        // scenarioOrder stays 0.
        index = cursor.getColumnIndex(SCENARIO_ORDER);
        if (index != -1) {
            scenarioOrder = cursor.getInt(index);
        }
    }

    /**
     * A set of flashcards row columns.
     */
    public static final String[] PROJECTION = {
            // NOTE: These must match the Flashcard object's db query constants
            DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"),
            "flashcards.v2_flashcard_id",
            "flashcards.question",
            "flashcards.rationale",
            "flashcards.question_type",
            "flashcards.blank_text_columns",
            "flashcards.seconds_per_question_delta",
            "flashcards.column_headers",
            "product_associations.category_id",
    };

    /**
     * Obtain a set of row columns for filters, including the scenario order.
     *
     * @param context The application's {@link Context}.
     * @return A set of flashcards columns.
     */
    public static String[] getProjectionFilters(@NonNull Context context) {
        // The active user is spliced into the SQL text, so this projection depends on the caller's
        // user. That is why it is built per call instead of being a static constant like the
        // others.
        final String activeUser = String.valueOf(UserHelper.getActiveUser(context));
        final String categoryIdColumn = "categories.id AS category_id";
        // An association counts as visible when its own visibility is 1, or when the active user's
        // row in the user table has previewer set to 1.
        final String visibility = "(product_associations.visibility IS 1 OR (SELECT previewer FROM user WHERE user.id=" + activeUser + ") IS 1)";
        // Correlated subquery that returns the flashcard's sort_order inside a 'Scenario Box'
        // grouping of the same category. It refers to categories.id and flashcards.id, so the
        // outer query must join both tables. The trailing " scenario_order" is the column alias
        // that the Cursor constructor looks up.
        final String selectScenarioOrder = "(SELECT asset_associations.sort_order FROM asset_associations LEFT OUTER JOIN product_associations as prs ON prs.category_id=categories.id AND prs.asset_type='Grouping' LEFT OUTER JOIN groupings ON groupings.id=prs.asset_id AND groupings.grouping_type='Scenario Box' WHERE asset_associations.asset_a_type='Grouping' AND asset_associations.asset_b_type='V3Flashcard' AND asset_associations.asset_b_id=flashcards.id AND asset_associations.asset_a_id=groupings.id AND " + visibility + ")" + " " + SCENARIO_ORDER;
        return new String[] {
                // NOTE: These must match the Flashcard object's db query constants
                DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"),
                "flashcards.question",
                categoryIdColumn,
                "flashcards.question_type",
                "flashcard_states.correct",
                selectScenarioOrder
        };
    }

    /**
     * A set of flashcards row columns for filters.
     */
    public static final String[] PROJECTION_FILTERS = {
            // NOTE: These must match the Flashcard object's db query constants
            DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"),
            "flashcards.question",
            "categories.id AS category_id",
            "flashcard_states.correct",
    };

    /**
     * A set of flashcards row columns for a quiz grid.
     */
    public static final String[] PROJECTION_QUIZ_GROUPINGS = {
            // NOTE: These must match the Flashcard object's db query constants
            DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"),
            "flashcards.question",
            "asset_associations.id AS " + FlashcardAsset.CATEGORY_ID,
            "flashcard_states.correct",
            "flashcard_states.time_in_seconds"
    };

    /**
     * A set of flashcards row columns for FTS.
     */
    public static final String[] PROJECTION_FTS = {
            // NOTE: These must match the Flashcard object's db query constants
            DatabaseContractHelper.formatQueryDistinctParameter("categories.id AS " + FlashcardAsset.CATEGORY_ID),
            "flashcards.id",
            "flashcards.question"
    };

    /**
     * A set of flashcards row columns for asset association.
     */
    public static final String[] PROJECTION_ASSET_ASSOCIATION = {
            // NOTE: These must match the Flashcard object's db query constants
            DatabaseContractHelper.formatQueryDistinctParameter("flashcards.id"),
            "flashcards.question_type",
            "asset_associations.button_text AS asset_association_button_text",
            "asset_associations.sort_order AS asset_association_order",
            "asset_associations.asset_a_context AS asset_association_asset_a_context",
    };

    // Parcelable creator
    public static final Parcelable.Creator<FlashcardAsset> CREATOR = new Parcelable.Creator<FlashcardAsset>() {
        @Override
        public FlashcardAsset createFromParcel(Parcel in) {
            return new FlashcardAsset(in);
        }
        @Override
        public FlashcardAsset[] newArray(int size) {
            return new FlashcardAsset[size];
        }
    };

    //
    // Implement Parcelable
    //

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The superclass writes first, then categoryId. FlashcardAsset(Parcel) reads back in this
        // same order.
        super.writeToParcel(parcel, flags);
        parcel.writeInt(categoryId);
    }

    //
    // Implement Api
    //

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Flashcards.CONTENT_URI;
    }

    @Override
    public ContentValues getContentValues() {
        // The keys here must match the column names read by the Cursor constructor, or a saved
        // value will not load back. Only the @Expose content fields are written; the state and
        // association fields are not.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("v2_flashcard_id", v2_flashcard_id);
        contentValues.put("question", question);
        contentValues.put("rationale", rationale);
        // Written from the raw field, not getQuestionType(), so a null type is stored as NULL
        // unless the getter ran first and assigned MULTIPLE_CHOICE.
        contentValues.put("question_type", question_type);
        contentValues.put("blank_text_columns", blank_text_columns);
        contentValues.put("seconds_per_question_delta", seconds_per_question_delta);
        Gson gson = new Gson();
        // Stored as JSON text. A null list is written as the string "null", which reads back as
        // null.
        contentValues.put("column_headers", gson.toJson(column_headers));
        return contentValues;
    }

    /**
     * Creates the operations that delete the {@link FlashcardAsset} and its state from the database.
     *
     * @return list of ContentProviderOperations to delete the FlashcardAsset
     */
    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        // Both deletes go through the sync-adapter form of the URI. The second removes every
        // flashcard_states row for this id, not just one.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // Fully delete the flashcard asset.
        final Uri deleteFlashcardAssetUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        ops.add(ContentProviderOperation.newDelete(deleteFlashcardAssetUri)
                .withSelection("id=?", new String[] {
                        String.valueOf(id)
                })
                .build());

        // Fully delete the flashcard asset's state.
        final Uri flashcardUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.FlashcardStates.CONTENT_URI);
        ops.add(ContentProviderOperation.newDelete(flashcardUri)
                .withSelection("flashcard_id=?", new String[] {
                        String.valueOf(id)
                })
                .build());

        return ops;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // Insert the flashcard asset.
        final Uri insertFlashcardAssetUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        // Order matters here: the flashcard row is inserted first, then one join row per
        // attachment id. For example, attachment_ids {4, 9} gives 3 operations: the flashcard,
        // then (id, 4) and (id, 9).
        ops.add(ContentProviderOperation.newInsert(insertFlashcardAssetUri)
                .withValues(getContentValues())
                .build());

        // Insert any flashcard attachments.
        final Uri insertFlashcardAttachmentUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(DatabaseContract.Flashcards.buildAttachmentsDirUri(String.valueOf(id)));
        for (int attachmentId : attachment_ids) {
            ContentValues values = new ContentValues();
            values.put("flashcard_id", id);
            values.put("attachment_id", attachmentId);
            ops.add(ContentProviderOperation.newInsert(insertFlashcardAttachmentUri)
                    .withValues(values)
                    .build());
        }

        return ops;
    }

    //
    // Rateable
    //

    @Override
    public String getRateableType() {
        // This type name is what identifies the rating target. It is a fixed string, separate from
        // the @AssetType value "Flashcard".
        return "FlashcardExplanation";
    }

    @Override
    @NonNull
    public RatingState getRatingState() {
        return ratingState;
    }

    @Override
    public void setRatingState(@NonNull RatingState ratingState) {
        this.ratingState = ratingState;
    }

    //
    // Custom
    //

    /**
     * Obtain a list of already populated {@link AnswerAsset} answers.
     *
     * @return A list of {@link AnswerAsset}s.
     */
    public ArrayList<AnswerAsset> getAnswers() {
        // Returns the held list itself, so changes made by the caller are seen by this object.
        return answers;
    }

    /**
     * Sets a list of already populated {@link AnswerAsset} answers.
     *
     * @param answers The list of {@link AnswerAsset}s.
     */
    public void setAnswers(ArrayList<AnswerAsset> answers) {
        this.answers = answers;
    }

    /**
     * Get the list of assets associated with this flashcard through asset_assocations.
     *
     * @return An {@link ArrayList} of {@link AssetAssociable} objects.
     */
    public ArrayList<AssetAssociable> getAssetAssociables() {
        return assetAssociables;
    }

    /**
     * Set the list of assets associated with this flashcard through asset_assocations.
     *
     * @param assetAssociables An {@link ArrayList} of {@link AssetAssociable} objects.
     * @see #getAssetAssociables()
     */
    public void setAssetAssociables(ArrayList<AssetAssociable> assetAssociables) {
        this.assetAssociables = assetAssociables;
    }

    /**
     * Obtain the text that should be displayed on exhibit button to open an exhibit for this question.
     *
     * @return A {@link String}.
     */
    public String getExhibitButtonText() {
        return exhibitButtonText;
    }

    /**
     * Set the text that should be displayed on exhibit button to open an exhibit for this question.
     *
     * @param exhibitButtonText A {@link String}.
     * @see #getExhibitButtonText()
     */
    public void setExhibitButtonText(String exhibitButtonText) {
        this.exhibitButtonText = exhibitButtonText;
    }

    /**
     * Get the list of exhibit topics associated with this flashcard through asset_assocations.
     *
     * @return An {@link ArrayList} of {@link TopicAsset} objects.
     */
    public ArrayList<TopicAsset> getExhibitTopics() {
        return exhibitTopics;
    }

    /**
     * Set the list of exhibit topics associated with this flashcard through asset_assocations.
     *
     * @param exhibitTopics An {@link ArrayList} of {@link TopicAsset} objects.
     * @see #getExhibitTopics()
     */
    public void setExhibitTopics(ArrayList<TopicAsset> exhibitTopics) {
        this.exhibitTopics = exhibitTopics;
    }

    /**
     * Get the attachment ids.
     *
     * @return A list of integer attachment ids.
     */
    public int[] getAttachmentIds() {
        return attachment_ids;
    }

    /**
     * Get the attachments.
     *
     * @return A list of attachments.
     */
    public ArrayList<AttachmentAsset> getAttachments() {
        return attachments;
    }

    /**
     * Set the attachment ids.
     *
     * @param attachmentIds The attachment ids.
     */
    public void setAttachmentIds(int[] attachmentIds) {
        // Not copied. A null array here makes createInsertDatabaseOperations() throw when it
        // loops.
        this.attachment_ids = attachmentIds;
    }

    /**
     * Set the attachments.
     *
     * @param attachments The attachments.
     */
    public void setAttachments(ArrayList<AttachmentAsset> attachments) {
        this.attachments = attachments;
    }

    /**
     * Get the column headers.
     *
     * @return The column headers.
     */
    public ArrayList<String> getColumnHeaders() {
        return column_headers;
    }

    /**
     * Set the column headers.
     *
     * @param headers The column headers.
     */
    public void setColumnHeaders(ArrayList<String> headers) {
        this.column_headers = headers;
    }

    /**
     * Get the question.
     *
     * @return A string containing the question text.
     */
    public String getQuestion() {
        return question;
    }

    /**
     * Set the question text.
     *
     * @param question The question text.
     */
    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Get the rationale.
     *
     * @return A string containing the rationale text.
     */
    public String getRationale() {
        return rationale;
    }

    /**
     * Set the rationale text.
     *
     * @param rationale The rationale text.
     */
    public void setRationale(String rationale) {
        this.rationale = rationale;
    }

    /**
     * Get the question type.
     *
     * @return The question type.
     */
    @NonNull
    public String getQuestionType() {
        // Only set default question type if not already assigned.
        if (question_type == null) {
            question_type = QuestionType.MULTIPLE_CHOICE;
        }
        return question_type;
    }

    /**
     * Set the question type.
     *
     * @param questionType The question type.
     */
    public void setQuestionType(String questionType) {
        this.question_type = questionType;
    }

    /**
     * Get the flash card status id.
     *
     * @return The flash card status id.
     */
    public int getFlashcardStatusId() {
        return flashcard_status_id;
    }

    /**
     * Set the flash card status id.
     *
     * @param flashcardStatusId The flash card status id.
     */
    public void setFlashcardStatusId(int flashcardStatusId) {
        flashcard_status_id = flashcardStatusId;
    }

    /**
     * Get the old flashcard id.
     *
     * @return The old flashcard id.
     */
    public int getV2FlashcardId() {
        return v2_flashcard_id;
    }

    /**
     * Set the old flashcard id.
     *
     * @param v2FlashcardId The old flashcard id.
     */
    public void setV2FlashcardId(int v2FlashcardId) {
        v2_flashcard_id = v2FlashcardId;
    }

    /**
     * Get the correct boolean
     *
     * @return The correct boolean.
     */
    public Boolean getCorrect() {
        return correct;
    }

    /**
     * Set the correct boolean
     *
     * @param correct The correct boolean.
     */
    public void setCorrect(Boolean correct) {
        this.correct = correct;
    }

    /**
     * Get the time in seconds.
     *
     * @return The time in seconds.
     */
    public int getTimeInSeconds() {
        return time_in_seconds;
    }

    /**
     * Set the time in seconds.
     *
     * @param timeInSeconds The time in seconds.
     */
    public void setTimeInSeconds(int timeInSeconds) {
        this.time_in_seconds = timeInSeconds;
    }

    /**
     * Get the category id.
     *
     * @return The category id.
     */
    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Set the category id.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Get the grouping id.
     *
     * @return The grouping id.
     */
    public int getGroupingId() {
        return groupingId;
    }

    /**
     * Set the grouping id.
     */
    public void setGroupingId(int groupingId) {
        this.groupingId = groupingId;
    }

    /**
     * Get the asset tray question grouping id.
     *
     * @return The asset tray question grouping id.
     */
    public int getAssetTrayQuestionGroupingId() {
        return assetTrayQuestionGroupingId;
    }

    /**
     * Set the tray question grouping id.
     */
    public void setAssetTrayQuestionGroupingId(int assetTrayQuestionGroupingId) {
        this.assetTrayQuestionGroupingId = assetTrayQuestionGroupingId;
    }

    /**
     * Get the asset tray rationale grouping id.
     *
     * @return The asset tray rationale grouping id.
     */
    public int getAssetTrayRationaleGroupingId() {
        return assetTrayRationaleGroupingId;
    }

    /**
     * Set the asset tray rationale grouping id.
     */
    public void setAssetTrayRationaleGroupingId(int assetTrayRationaleGroupingId) {
        this.assetTrayRationaleGroupingId = assetTrayRationaleGroupingId;
    }

    //
    // AssetAssociable
    //

    @Override
    public int getAssetId() {
        return getId(); // Not v2_flashcard_id.
    }

    @Override
    public String getAssetAssociationDisplayType() {
        return null; // No display type for flash cards.
    }

    @Override
    public String getAssetAssociationButtonText() {
        return asset_association_button_text;
    }

    @Override
    public String getAssetAssociationAssetAContext() {
        return asset_association_asset_a_context;
    }

    @Override
    public void setAssetAssociationButtonText(String buttonText) {
        this.asset_association_button_text = buttonText;
    }

    @Override
    public int getAssetAssociationOrder() {
        return asset_association_order;
    }

    @Override
    public void setAssetAssociationOrder(int assetAssociationOrder) {
        this.asset_association_order = assetAssociationOrder;
    }

    /**
     * Get the seconds per question delta.
     *
     * @return The seconds per question delta.
     */
    public int getSecondsPerQuestionDelta() {
        return seconds_per_question_delta;
    }

    /**
     * Set the seconds per question delta.
     *
     * @param secondsPerQuestionDelta The seconds per question delta.
     */
    public void setSecondsPerQuestionDelta(int secondsPerQuestionDelta) {
        this.seconds_per_question_delta = secondsPerQuestionDelta;
    }

    /**
     * Get the number of blank text columns.
     *
     * @return Number of Columns.
     */
    public int getBlankTextColumns() {
        return blank_text_columns;
    }

    /**
     * Set the number of blanks.
     *
     * @param blankTextColumns the number of blanks.
     */
    public void setBlankTextColumns(int blankTextColumns) {
        this.blank_text_columns = blankTextColumns;
    }

    /**
     * Get the Flashcard State.
     *
     * @return The Flashcard State.
     */
    public FlashcardState getFlashcardState() {
        return flashcardState;
    }

    /**
     * Set the Flashcard State.
     *
     * @param flashcardState The Flashcard State.
     */
    public void setFlashcardState(FlashcardState flashcardState) {
        this.flashcardState = flashcardState;
    }

    /**
     * Get the scenario box.
     *
     * @return The scenario box.
     */
    public TopicAsset getScenarioBox() {
        return scenarioBox;
    }

    /**
     * Set scenario box
     */
    public void setScenarioBox(TopicAsset scenarioBox) {
        this.scenarioBox = scenarioBox;
    }

    /**
     * Get the scenario order
     */
    public int getScenarioOrder() { return scenarioOrder; }

    /**
     * Set the scenario order
     */
    public void setScenarioOrder(int scenarioOrder) {
        this.scenarioOrder = scenarioOrder;
    }
}
