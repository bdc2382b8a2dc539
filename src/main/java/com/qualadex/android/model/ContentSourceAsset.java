/*
 * Holds a content source: name, HTML description, visibility, and ids of a featured and a preview
 * attachment, plus two attachment URLs that are looked up, not stored. PROJECTION feeds the Cursor
 * constructor: its two subqueries fetch the URLs from the attachments table under aliases the
 * constructor reads back. getContentValues writes only the table's own columns, so the URLs exist
 * only on objects read through such a query, passed in a Parcel, or set by hand. Insert and delete
 * operations target DatabaseContract.ContentSource through a URI first passed through
 * DatabaseContractHelper.setUriAsCalledFromSyncAdapter.
 */
package com.qualadex.android.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "content_sources")
public class ContentSourceAsset extends BaseAsset {

    /**
     * Must equal the alias of the featured URL subquery in PROJECTION, or the Cursor constructor
     * finds no such column and leaves the URL null.
     */
    private static final String FEATURED_ATTACHMENT_URL = "featured_attachment_url";

    /**
     * Must equal the alias of the preview URL subquery in PROJECTION, for the same reason.
     */
    private static final String PREVIEW_ATTACHMENT_URL = "preview_attachment_url";

    /**
     * Each subquery returns NULL when no attachment row has the matching id, which the Cursor
     * constructor turns into a null URL. The preview uses the attachment's
     * small_preserved_ratio_url column and the featured one its large_content_url.
     */
    public static final String[] PROJECTION =  {
            DatabaseContractHelper.formatQueryDistinctParameter("content_sources.id"),
            "content_sources.id",
            "content_sources.name",
            "content_sources.description_html",
            "content_sources.featured_attachment_id",
            "content_sources.preview_attachment_id",
            "content_sources.visibility",
            "(SELECT small_preserved_ratio_url FROM attachments WHERE attachments.id = content_sources.preview_attachment_id) preview_attachment_url",
            "(SELECT large_content_url FROM attachments WHERE attachments.id = content_sources.featured_attachment_id) featured_attachment_url"
    };

    public static final Parcelable.Creator<ContentSourceAsset> CREATOR = new Parcelable.Creator<ContentSourceAsset>() {
            @Override
            public ContentSourceAsset createFromParcel(Parcel source) {
                return new ContentSourceAsset(source);
            }

            @Override
            public ContentSourceAsset[] newArray(int size) {
                return new ContentSourceAsset[size];
            }
    };

    @Expose
    private String name;

    @Expose
    private String description_html;

    @Expose
    private int featured_attachment_id;

    @Expose
    private int preview_attachment_id;

    @Expose
    private boolean visibility;

    private String previewAttachmentUrl;

    private String featuredAttachmentUrl;

    public ContentSourceAsset() {
        super();
    }

    /**
     * Reads each column only when present; getColumnIndex returns -1 for an absent one, leaving
     * the field null, 0 or false.
     */
    public ContentSourceAsset(Cursor cursor) {
        super(cursor);

        int columnIndex;

        columnIndex = cursor.getColumnIndex("name");
        if (columnIndex != -1) {
            name = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("description_html");
        if (columnIndex != -1) {
            description_html = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("featured_attachment_id");
        if (columnIndex != -1) {
            featured_attachment_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("preview_attachment_id");
        if (columnIndex != -1) {
            preview_attachment_id = cursor.getInt(columnIndex);
        }

        columnIndex = cursor.getColumnIndex("visibility");
        if (columnIndex != -1) {
            // Only a stored 1 reads as visible; 0 or any other number reads as hidden.
            visibility = cursor.getInt(columnIndex) == 1;
        }

        columnIndex = cursor.getColumnIndex(PREVIEW_ATTACHMENT_URL);
        if (columnIndex != -1) {
            previewAttachmentUrl = cursor.getString(columnIndex);
        }

        columnIndex = cursor.getColumnIndex(FEATURED_ATTACHMENT_URL);
        if (columnIndex != -1) {
            featuredAttachmentUrl = cursor.getString(columnIndex);
        }
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, after the base class part;
     * visibility is one byte here, not an int.
     */
    protected ContentSourceAsset(Parcel in) {
        super(in);

        name = in.readString();
        description_html = in.readString();
        featured_attachment_id = in.readInt();
        preview_attachment_id = in.readInt();
        visibility = in.readByte() != 0;
        previewAttachmentUrl = in.readString();
        featuredAttachmentUrl = in.readString();
    }

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> dbOperations = new ArrayList<>();
        Uri contentUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        // Deletes the row whose id matches the inherited id field, bound as a string argument: id
        // 7 gives selection id=? with "7".
        ContentProviderOperation dbOperation = ContentProviderOperation.newDelete(contentUri)
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build();
        dbOperations.add(dbOperation);
        return dbOperations;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> dbOperations = new ArrayList<>();
        Uri contentUri = DatabaseContractHelper.setUriAsCalledFromSyncAdapter(getDatabaseUri());
        // The inserted row has no URL columns, since getContentValues leaves them out.
        ContentProviderOperation dbOperation = ContentProviderOperation.newInsert(contentUri)
                .withValues(getContentValues())
                .build();
        dbOperations.add(dbOperation);
        return dbOperations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) { return true; }
        if (other == null || getClass() != other.getClass()) { return false; }
        // Unlike getContentValues, equality also counts the two looked-up URLs, so the same row
        // read with and without PROJECTION can compare unequal.
        if (!super.equals(other)) { return false; }
        ContentSourceAsset feedItem = (ContentSourceAsset) other;
        return featured_attachment_id == feedItem.featured_attachment_id &&
                preview_attachment_id == feedItem.preview_attachment_id &&
                visibility == feedItem.visibility &&
                Objects.equals(name, feedItem.name) &&
                Objects.equals(description_html, feedItem.description_html) &&
                Objects.equals(featuredAttachmentUrl, feedItem.featuredAttachmentUrl) &&
                Objects.equals(previewAttachmentUrl, feedItem.previewAttachmentUrl);
    }

    @Override
    public ContentValues getContentValues() {
        // Only columns of the content source table go in; the two URLs come from the attachments
        // table and are not written back.
        ContentValues contentValues = super.getContentValues();
        contentValues.put("name", name);
        contentValues.put("description_html", description_html);
        contentValues.put("featured_attachment_id", featured_attachment_id);
        contentValues.put("preview_attachment_id", preview_attachment_id);
        contentValues.put("visibility", visibility);

        return contentValues;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.ContentSource.CONTENT_URI;
    }

    public String getDescriptionHtml() {
        return description_html;
    }

    public int getFeaturedAttachmentId() {
        return featured_attachment_id;
    }

    /**
     * Null unless the object came from a Cursor with the featured_attachment_url column, a Parcel,
     * or setFeaturedAttachmentUrl.
     */
    public String getFeaturedAttachmentUrl() {
        return featuredAttachmentUrl;
    }

    public String getName() {
        return name;
    }

    public int getPreviewAttachmentId() {
        return preview_attachment_id;
    }

    public String getPreviewAttachmentUrl() {
        return previewAttachmentUrl;
    }

    public boolean getVisibility() {
        return visibility;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, including super.hashCode(), so equal objects
        // give equal hashes.
        return Objects.hash(super.hashCode(), name, description_html, featured_attachment_id, preview_attachment_id, visibility, featuredAttachmentUrl, previewAttachmentUrl);
    }

    public void setDescriptionHtml(String descriptionHtml) {
        this.description_html = descriptionHtml;
    }

    public void setFeaturedAttachmentId(int featuredAttachmentId) {
        this.featured_attachment_id = featuredAttachmentId;
    }

    public void setFeaturedAttachmentUrl(String featuredAttachmentUrl) {
        this.featuredAttachmentUrl = featuredAttachmentUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreviewAttachmentId(int previewAttachmentId) {
        this.preview_attachment_id = previewAttachmentId;
    }

    public void setPreviewAttachmentUrl(String previewAttachmentUrl) {
        this.previewAttachmentUrl = previewAttachmentUrl;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints id from the base class along with every field here, including both URLs.
        return "ContentSourceAsset{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", description_html='" + description_html + '\'' +
                ", featured_attachment_id=" + featured_attachment_id +
                ", preview_attachment_id=" + preview_attachment_id +
                ", visibility=" + visibility +
                ", featuredAttachmentUrl='" + featuredAttachmentUrl + '\'' +
                ", previewAttachmentUrl='" + previewAttachmentUrl + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(description_html);
        dest.writeInt(featured_attachment_id);
        dest.writeInt(preview_attachment_id);
        // Visibility goes out as one byte, 1 or 0, matching readByte in the Parcel constructor;
        // the preview URL precedes the featured URL on both sides.
        dest.writeByte((byte) (visibility ? 1 : 0));
        dest.writeString(previewAttachmentUrl);
        dest.writeString(featuredAttachmentUrl);
    }
}
