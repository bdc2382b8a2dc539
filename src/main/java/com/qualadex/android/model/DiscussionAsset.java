/*
 * Models one discussion message tied to a resource, with author names, vote count, sort order and
 * timestamps held in @Expose fields, plus client-side state: a rating state, a list of child
 * replies and top-level and expanded flags. The @Api annotation attaches the path "discussions"
 * and the parameter "all=true" to the type. Equality and hashing cover both the exposed fields and
 * that client-side state, recursing into replies. Parceling writes and reads only the exposed
 * fields, in one fixed order shared by writeToParcel and the private Parcel constructor.
 */
package com.qualadex.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.qualadex.android.annotation.Api;

import java.util.ArrayList;
import java.util.Objects;

@Api(path = "discussions", params = "all=true")
public class DiscussionAsset extends Asset implements Rateable {

    @Expose private int id;
    @Expose private int user_id;
    @Expose private boolean hlt_user;
    @Expose private int resource_id;
    @Expose private String resource_type;
    @Expose private String message;
    @Expose private String path;
    /**
     * Boxed so a missing parent can stay null; it is parcelled with writeSerializable for the same
     * reason.
     */
    @Expose private Integer parent_id;
    @Expose private int vote_count;
    @Expose private int sort_order;
    @Expose private String user_first_name;
    @Expose private String user_last_name;
    @Expose private long created_at;
    @Expose private long updated_at;

    @NonNull
    private RatingState ratingState = new RatingState();
    /**
     * Child entries of this one; the list is public and mutable and is compared element by element
     * in equals, so editing it changes both equality and the hash.
     */
    public ArrayList<DiscussionAsset> replies = new ArrayList<>();
    public boolean isTopLevel;
    public boolean isExpanded;

    public DiscussionAsset() {}

    /**
     * Compares every field, including replies, isTopLevel and isExpanded, so two copies of the
     * same discussion stop being equal once only one is expanded; keep this field set in step with
     * hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DiscussionAsset asset = (DiscussionAsset) o;
        return id == asset.id && user_id == asset.user_id &&
                hlt_user == asset.hlt_user && resource_id == asset.resource_id &&
                vote_count == asset.vote_count && sort_order == asset.sort_order &&
                created_at == asset.created_at &&
                updated_at == asset.updated_at && isTopLevel == asset.isTopLevel &&
                isExpanded == asset.isExpanded &&
                Objects.equals(resource_type, asset.resource_type) &&
                Objects.equals(message, asset.message) &&
                Objects.equals(path, asset.path) &&
                Objects.equals(parent_id, asset.parent_id) &&
                Objects.equals(user_first_name, asset.user_first_name) &&
                Objects.equals(user_last_name, asset.user_last_name) &&
                ratingState.equals(asset.ratingState) && Objects.equals(replies, asset.replies);
    }

    public long getCreatedAt() {
        return created_at;
    }

    /**
     * Builds the first name plus the last-name initial, treating null and empty alike: "Ana" and
     * "Lopez" give "Ana L", only "Lopez" gives "L", and neither gives an empty string. The space
     * is added only when both parts exist.
     */
    public String getDisplayName() {
        StringBuilder sb = new StringBuilder();

        boolean hasFirstName = !TextUtils.isEmpty(user_first_name);
        boolean hasLastName = !TextUtils.isEmpty(user_last_name);

        if (hasFirstName) {
            sb.append(user_first_name);
        }

        if (hasFirstName && hasLastName) {
            sb.append(" ");
        }

        if (hasLastName) {
            sb.append(user_last_name.charAt(0));
        }

        return sb.toString();
    }

    @Override
    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public Integer getParentId() {
        return parent_id;
    }

    public String getPath() {
        return path;
    }

    @NonNull
    @Override
    public RatingState getRatingState() {
        return ratingState;
    }

    public int getResourceId() {
        return resource_id;
    }

    public String getResourceType() {
        return resource_type;
    }

    public int getSortOrder() {
        return sort_order;
    }

    /**
     * Fixed type name reported through Rateable for every discussion, whatever resource_type
     * holds.
     */
    @Override
    public String getRateableType() {
        return "Discussion";
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public String getUserFirstName() {
        return user_first_name;
    }

    public int getUserId() {
        return user_id;
    }

    public String getUserLastName() {
        return user_last_name;
    }

    public int getVoteCount() {
        return vote_count;
    }

    /**
     * Hashes the same fields equals compares; because replies and isExpanded are mutable, changing
     * them while the object sits in a hash-based collection leaves it filed under its old hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, user_id, hlt_user, resource_id, resource_type, message, path, parent_id,
                vote_count, sort_order, user_first_name, user_last_name, created_at, updated_at,
                ratingState, replies, isTopLevel, isExpanded);
    }

    public boolean isHLTUser() {
        return hlt_user;
    }

    public void setCreatedAt(long createdAt) {
        this.created_at = createdAt;
    }

    public void setHLTUser(boolean hltUser) {
        hlt_user = hltUser;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setParentId(Integer parentId) {
        this.parent_id = parentId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void setRatingState(@NonNull RatingState state) {
        this.ratingState = state;
    }

    public void setResourceId(int resourceId) {
        this.resource_id = resourceId;
    }

    public void setResourceType(String resourceType) {
        this.resource_type = resourceType;
    }

    public void setSortOrder(int sortOrder) {
        sort_order = sortOrder;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updated_at = updatedAt;
    }

    public void setUserFirstName(String userFirstName) {
        this.user_first_name = userFirstName;
    }

    public void setUserId(int userId) {
        this.user_id = userId;
    }

    public void setUserLastName(String userLastName) {
        this.user_last_name = userLastName;
    }

    public void setVoteCount(int voteCount) {
        this.vote_count = voteCount;
    }

    /*
     * Parcelable implementation
     */
    public static final Parcelable.Creator<DiscussionAsset> CREATOR = new Parcelable.Creator<DiscussionAsset>() {

        // Delegates to the private Parcel constructor, which reads the fields in writeToParcel's
        // order.
        public DiscussionAsset createFromParcel(Parcel in) {
            return new DiscussionAsset(in);
        }

        public DiscussionAsset[] newArray(int size) {
            return new DiscussionAsset[size];
        }

    };

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the parcel format; the private constructor reads in exactly this
     * order, so adding, removing or reordering a field must be mirrored there. ratingState,
     * replies, isTopLevel and isExpanded are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(user_id);
        // The boolean is stored as 1 or 0; the reader maps only 1 back to true.
        dest.writeInt(hlt_user ? 1 : 0);
        dest.writeInt(resource_id);
        dest.writeString(resource_type);
        dest.writeString(message);
        dest.writeString(path);
        // writeSerializable keeps a null parent_id distinct from any number.
        dest.writeSerializable(parent_id);
        dest.writeInt(vote_count);
        dest.writeInt(sort_order);
        dest.writeString(user_first_name);
        dest.writeString(user_last_name);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
    }

    /**
     * Counterpart of writeToParcel; fields it does not write come back as their initializers set
     * them: a new RatingState, an empty replies list and both flags false.
     */
    private DiscussionAsset(Parcel in) {
        id = in.readInt();
        user_id = in.readInt();
        hlt_user = in.readInt() == 1;
        resource_id = in.readInt();
        resource_type = in.readString();
        message = in.readString();
        path = in.readString();
        parent_id = (Integer)in.readSerializable();
        vote_count = in.readInt();
        sort_order = in.readInt();
        user_first_name = in.readString();
        user_last_name = in.readString();
        created_at = in.readLong();
        updated_at = in.readLong();
    }

}
