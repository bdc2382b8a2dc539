/*
 * Gson target that gathers a user's states from one response. It holds single objects for
 * bookmark, note, highlight, user and checklist, and lists of per-asset states, purchase receipts
 * and ratings. Gson binds only @Expose fields when set to exclude the rest, and any key absent
 * from the JSON leaves its field null.
 */
package com.qualadex.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class StatesHolder {

    @Expose
    public BookmarkState bookmark;

    /**
     * Bound from the JSON key "data" rather than from the field name.
     */
    @Expose
    @SerializedName("data")
    public UserQuizAsset user_quiz_asset;

    @Expose
    public NoteState note;

    @Expose
    public HighlightState highlight;

    @Expose
    public UserAsset user;

    /**
     * Profile entries kept as raw string pairs rather than a typed model.
     */
    @Expose
    public HashMap<String, String> user_profile;

    @Expose
    public ChecklistState checklist_state;

    @Expose
    public ArrayList<AttachmentState> attachment_states;

    @Expose
    public ArrayList<CategoryState> category_states;

    @Expose
    public ArrayList<FlashcardState> flashcard_states;

    @Expose
    public ArrayList<TopicState> topic_states;

    @Expose
    public ArrayList<TodoListItemState> todo_list_item_states;

    @Expose
    public ArrayList<PurchaseReceiptAsset> purchase_receipts;

    @Expose
    public ArrayList<AssetAssociationState> asset_association_states;

    @Expose
    public ArrayList<UserState> user_states;

    @Expose
    public ArrayList<RatingState> ratings;
}
