/*
 * Holds a bookmark on an item, named by a bookmarkable id and type, set inside a context that is
 * named by its own id and type. The optional related asset can be loaded in the same query.
 * PROJECTION selects the bookmark columns, and PROJECTION_JOIN_ASSET adds aliased attachment,
 * attachment state and topic columns. The cursor constructor reads the plain columns, then uses
 * the bookmarkable type to build an AttachmentAsset or a TopicAsset from the prefixed columns. A
 * null type is stored as an empty string and read back as null. The asset is not included in the
 * Parcel.
 */
package com.qualadex.android.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import org.apache.commons.lang3.ArrayUtils;

@Api(path = "bookmarks")
public class BookmarkState extends BaseState {

    //-------------------------------------------------------------------
    // Constants
    //-------------------------------------------------------------------

    public static final String[] PROJECTION = {
            DatabaseContractHelper.formatQueryDistinctParameter("bookmarks._id"),
            "bookmarks.bookmarkable_id",
            "bookmarks.bookmarkable_type",
            "bookmarks.context_id",
            "bookmarks.context_type",
            "bookmarks.mobile_created_at",
            "bookmarks.deleted" };

    /**
     * Each alias adds a table prefix such as "attachment_states_current_timestamp", which
     * AttachmentState's prefixed cursor constructor looks up; the assets built with prefixed
     * columns rely on these names.
     */
    public static final String[] PROJECTION_JOIN_ASSET = ArrayUtils.addAll(PROJECTION, new String[] {
            // Attachments (prefixed with "attachments")
            "attachments.id AS attachments_id",
            "attachments.name AS attachments_name",
            "attachments.content_content_type AS attachments_content_content_type",
            "attachments.content_meta AS attachments_content_meta",
            "attachments.url AS attachments_url",
            "attachments.small_content_url AS attachments_small_content_url",
            "attachments.large_content_url AS attachments_large_content_url",
            "attachments.small_preserved_ratio_url AS attachments_small_preserved_ratio_url",
            "attachments.large_custom_preview_url AS attachments_large_custom_preview_url",

            // AttachmentStates (prefixed with "attachment_states")
            "attachment_states.current_timestamp AS attachment_states_current_timestamp",

            // Topics (prefixed with "topics")
            "topics.id AS topics_id",
            "topics.title AS topics_title",
            "topics.topic_type AS topics_topic_type", });

    //-------------------------------------------------------------------
    // Member Variables
    //-------------------------------------------------------------------

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int bookmarkable_id;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String bookmarkable_type;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private int context_id;

    @Expose
    @JsonAdapter(EmptyOrZeroValueAsJsonNullSerializer.class)
    private String context_type;

    /**
     * Not exposed and not parcelled; it is filled only by the cursor constructor or setAsset.
     */
    private BaseAsset asset;

    //-------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------

    public BookmarkState() {
    }

    public BookmarkState(int bookmarkableId, String bookmarkableType, int contextId, String contextType, boolean deleted) {
        // Stamps the creation time in milliseconds since the epoch when the bookmark is first made
        // on the device.
        setMobileCreatedAt(System.currentTimeMillis());
        setBookmarkableId(bookmarkableId);
        setBookmarkableType(bookmarkableType);
        setContextId(contextId);
        setContextType(contextType);
        setDeleted(deleted);
    }

    //-------------------------------------------------------------------
    // Parcelable Methods
    //-------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    //-------------------------------------------------------------------
    // Getters / Setters
    //-------------------------------------------------------------------

    public BaseAsset getAsset() {
        return asset;
    }

    public int getBookmarkableId() {
        return bookmarkable_id;
    }

    public String getBookmarkableType() {
        return bookmarkable_type;
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("bookmarkable_id", getBookmarkableId());
        // A null type is stored as "", and the cursor constructor turns an empty string back into
        // null.
        contentValues.put("bookmarkable_type", (getBookmarkableType() != null) ? getBookmarkableType() : "");
        contentValues.put("context_id", getContextId());
        contentValues.put("context_type", (getContextType() != null) ? getContextType() : "");
        // Put here without the base class's zero check, and deleted is added too, since BaseState
        // leaves deleted out of its values.
        contentValues.put("mobile_created_at", getMobileCreatedAt());
        contentValues.put("deleted", isDeleted());
        return contentValues;
    }

    public int getContextId() {
        return context_id;
    }

    public String getContextType() {
        return context_type;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.Bookmarks.CONTENT_URI;
    }

    public void setAsset(BaseAsset asset) {
        this.asset = asset;
    }

    public void setBookmarkableId(int bookmarkableId) {
        this.bookmarkable_id = bookmarkableId;
    }

    public void setBookmarkableType(String bookmarkableType) {
        this.bookmarkable_type = bookmarkableType;
    }

    public void setContextId(int contextId) {
        this.context_id = contextId;
    }

    public void setContextType(String contextType) {
        this.context_type = contextType;
    }

    //-------------------------------------------------------------------
    // Parcelable Methods
    //-------------------------------------------------------------------

    public static final Parcelable.Creator<BookmarkState> CREATOR = new Parcelable.Creator<BookmarkState>() {

        @Override
        public BookmarkState createFromParcel(Parcel in) {
            return new BookmarkState(in);
        }

        @Override
        public BookmarkState[] newArray(int size) {
            return new BookmarkState[size];
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The asset is not written, so a bookmark rebuilt from a Parcel has a null asset; deleted
        // travels with the base fields.
        super.writeToParcel(dest, flags);
        dest.writeInt(bookmarkable_id);
        dest.writeString(bookmarkable_type);
        dest.writeInt(context_id);
        dest.writeString(context_type);
    }

    //-------------------------------------------------------------------
    // Constructors (Database Methods)
    //-------------------------------------------------------------------

    public BookmarkState(Cursor cursor) {
        // The base reads _id, mobile_created_at and synced; deleted is read further down.
        super(cursor);

        int bookmarkableIdColumnIndex = cursor.getColumnIndex("bookmarkable_id");
        if (bookmarkableIdColumnIndex != -1) {
            setBookmarkableId(cursor.getInt(bookmarkableIdColumnIndex));
        }

        int bookmarkableTypeColumnIndex = cursor.getColumnIndex("bookmarkable_type");
        if (bookmarkableTypeColumnIndex != -1) {
            String bookmarkableType = cursor.getString(bookmarkableTypeColumnIndex);
            // TextUtils.isEmpty covers both null and "", so the empty string written by
            // getContentValues comes back as null.
            setBookmarkableType(TextUtils.isEmpty(bookmarkableType) ? null : bookmarkableType);
        }

        int bookmarkContextIdColumnIndex = cursor.getColumnIndex("context_id");
        if (bookmarkContextIdColumnIndex != -1) {
            setContextId(cursor.getInt(bookmarkContextIdColumnIndex));
        }

        int contextTypeColumnIndex = cursor.getColumnIndex("context_type");
        if (contextTypeColumnIndex != -1) {
            String contextType = cursor.getString(contextTypeColumnIndex);
            setContextType(TextUtils.isEmpty(contextType) ? null : contextType);
        }

        int deletedColumnIndex = cursor.getColumnIndex("deleted");
        if (deletedColumnIndex != -1) {
            // Only the integer 1 counts as deleted.
            setDeleted(cursor.getInt(deletedColumnIndex) == 1);
        }

        // This must run after bookmarkable_type is read; a null type maps to "" because a switch
        // on a null String throws. Matching is exact, so any type other than "Attachment" or
        // "Topic" leaves asset null.
        switch (bookmarkable_type != null ? bookmarkable_type : "") {
            case "Attachment":
                // true selects the prefixed column names supplied by PROJECTION_JOIN_ASSET.
                this.asset = new AttachmentAsset(cursor, true);
                break;
            case "Topic":
                this.asset = new TopicAsset(cursor, true);
                break;
            default:
                break;
        }
    }

    protected BookmarkState(Parcel in) {
        // Mirrors writeToParcel: base fields, then bookmarkable id and type, then context id and
        // type.
        super(in);
        bookmarkable_id = in.readInt();
        bookmarkable_type = in.readString();
        context_id = in.readInt();
        context_type = in.readString();
    }
}
