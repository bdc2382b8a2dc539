/*
 * Holds one learning module as read from the server through Gson exposed fields, from a database
 * cursor or from a parcel, and writes it back as content values and content provider operations
 * against the learning modules table. The item counts come only from the aliased aggregate columns
 * of PROJECTION_SIMPLE, while completion, ownership, sections and featured image arrive through
 * setters or a parcel. The inner CurrentAsset keeps a stack of up to three indices (module
 * section, section asset, grouping child) and steps it forward or back through this module's
 * sections, so moduleSectionAssets must be filled before navigation starts.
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

import com.google.gson.annotations.Expose;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Stack;

@Api(path = "learning_modules")
public class LearningModuleAsset extends BaseAsset implements CardState {

    // Projection with columns needed to display learning module in card format
    public static final String[] PROJECTION_CARDS = new String[]{
            "learning_modules.id AS learning_modules_id",
            "learning_modules.completion_time AS learning_modules_completion_time"
    };

    // Projection with the module id, title and the total and viewed item counts
    public static final String[] PROJECTION_SIMPLE = new String[] {
            DatabaseContractHelper.formatQueryDistinctParameter("learning_modules.id"),
            "learning_modules.title",
            "COUNT(asset_associations.id) " + LearningModuleAsset.TOTAL_ITEMS,
            "SUM(asset_association_states.state='viewed') " + LearningModuleAsset.VIEWED_ITEMS
    };

    /**
     * Both alias names are compile-time constants, which is why PROJECTION_SIMPLE can use them
     * above their declaration; the Cursor constructor looks up the same names, so query and reader
     * stay in step only while these strings match.
     */
    private static final String VIEWED_ITEMS = "viewed_items";
    private static final String TOTAL_ITEMS = "total_items";

    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String additional_information_html;
    @Expose
    private String completion_page_html;
    @Expose
    private String learning_module_type;
    @Expose
    private int featured_attachment_id;
    @Expose
    private long created_at;
    @Expose
    private long updated_at;
    @Expose
    private int completion_time;

    /**
     * Sections in display order; CurrentAsset indexes straight into this list, and the setter
     * replaces it without resetting the navigation path.
     */
    @NonNull
    private ArrayList<ModuleSectionAsset> moduleSectionAssets = new ArrayList<>();

    private AttachmentAsset featuredImage;

    /**
     * Filled only from the total_items alias of an aggregate query, a setter or a parcel;
     * getContentValues never stores it, and the same holds for viewed_items below.
     */
    private int total_items;

    private int viewed_items;

    /**
     * Neither flag is written to content values, so both live only in memory and in parcels; owned
     * takes part in equals and hashCode, completed does not.
     */
    private boolean completed;
    private boolean owned;

    /**
     * Navigation position is neither parceled nor compared, so a copy rebuilt from a parcel starts
     * with an empty path.
     */
    private CurrentAsset currentAsset = new CurrentAsset();

    /**
     * CardState value, default 0; it is left out of content values, the parcel and equality.
     */
    private int state = 0;

    @Override
    public ArrayList<ContentProviderOperation> createDeleteDatabaseOperations() {
        ArrayList<ContentProviderOperation> cpos = new ArrayList<>();
        Uri saveUri = getDatabaseUri();

        // One delete for the row whose id column equals this asset's id; like the insert below,
        // the URI is flagged as a sync adapter call before use.
        cpos.add(ContentProviderOperation.newDelete(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(saveUri))
                .withSelection("id=?", new String[]{String.valueOf(id)})
                .build());
        return cpos;
    }

    @Override
    public ArrayList<ContentProviderOperation> createInsertDatabaseOperations() {
        ArrayList<ContentProviderOperation> cpos = new ArrayList<>();
        Uri saveUri = getDatabaseUri();

        // The row is exactly what getContentValues returns, so anything that method omits is never
        // inserted.
        cpos.add(ContentProviderOperation.newInsert(DatabaseContractHelper.setUriAsCalledFromSyncAdapter(saveUri))
                .withValues(getContentValues())
                .build());

        return cpos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the base fields plus this class's text and number fields, counts and owned;
        // sections, featured image, completed, state and navigation position are ignored, and
        // hashCode hashes the same set so equal objects hash alike.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        LearningModuleAsset that = (LearningModuleAsset) o;
        return Objects.equals(title, that.title) &&
                Objects.equals(description, that.description) &&
                Objects.equals(additional_information_html, that.additional_information_html) &&
                Objects.equals(completion_page_html, that.completion_page_html) &&
                Objects.equals(learning_module_type, that.learning_module_type) &&
                featured_attachment_id == that.featured_attachment_id &&
                total_items == that.total_items &&
                viewed_items == that.viewed_items &&
                created_at == that.created_at &&
                updated_at == that.updated_at &&
                owned == that.owned &&
                completion_time == that.completion_time;
    }

    public String getAdditionalInformationHtml() {
        return additional_information_html;
    }

    public String getCompletionPageHtml() {
        return completion_page_html;
    }

    @Override
    public int getCompletionTime() {
        return completion_time;
    }

    @Override
    public ContentValues getContentValues() {
        // Starts from the base class columns and adds the module's own stored columns;
        // total_items, viewed_items, owned and completed are not included, so an insert never
        // touches them.
        ContentValues values = super.getContentValues();

        values.put("title", title);
        values.put("description", description);
        values.put("additional_information_html", additional_information_html);
        values.put("completion_page_html", completion_page_html);
        values.put("learning_module_type", learning_module_type);
        values.put("featured_attachment_id", featured_attachment_id);
        values.put("created_at", created_at);
        values.put("updated_at", updated_at);
        values.put("completion_time", completion_time);
        return values;
    }

    public long getCreatedAt() {
        return created_at;
    }

    @NonNull
    public CurrentAsset getCurrentAsset() {
        return currentAsset;
    }

    @Override
    public Uri getDatabaseUri() {
        return DatabaseContract.LearningModules.CONTENT_URI;
    }

    public String getDescription() {
        return description;
    }

    public int getFeaturedAttachmentId() {
        return featured_attachment_id;
    }

    @Nullable
    public AttachmentAsset getFeaturedImage() {
        return featuredImage;
    }

    @Override
    public String getCardLabel() {
        return "lm";
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_asset_description_lm;
    }

    public String getLearningModuleType() {
        return learning_module_type;
    }

    @NonNull
    public ArrayList<ModuleSectionAsset> getModuleSectionAssets() {
        return moduleSectionAssets;
    }

    @Override
    public int getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalItems() {
        return total_items;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public int getViewedItems() {
        return viewed_items;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), title, description, additional_information_html, completion_page_html,
                learning_module_type, featured_attachment_id, total_items, viewed_items, created_at, updated_at, owned,
                completion_time);
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isOwned() {
        return owned;
    }

    public void setAdditionalInformationHtml(String additional_information_html) {
        this.additional_information_html = additional_information_html;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setCompletionPageHtml(String completion_page_html) {
        this.completion_page_html = completion_page_html;
    }

    public void setCompletionTime(int completion_time) {
        this.completion_time = completion_time;
    }

    public void setCreatedAt(long created_at) {
        this.created_at = created_at;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFeaturedAttachmentId(int featured_attachment_id) {
        this.featured_attachment_id = featured_attachment_id;
    }

    public void setFeaturedImage(@Nullable AttachmentAsset featuredImage) {
        this.featuredImage = featuredImage;
    }

    public void setLearningModuleType(String learning_module_type) {
        this.learning_module_type = learning_module_type;
    }

    public void setModuleSectionAssets(@NonNull ArrayList<ModuleSectionAsset> moduleSectionAssets) {
        this.moduleSectionAssets = moduleSectionAssets;
    }

    public void setOwned(boolean owned) {
        this.owned = owned;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalItems(int total_items) {
        this.total_items = total_items;
    }

    public void setUpdatedAt(long updated_at) {
        this.updated_at = updated_at;
    }

    public void setViewedItems(int viewed_items) {
        this.viewed_items = viewed_items;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the Parcel constructor field for field: five strings, four ints,
        // two longs, then owned and completed as one byte each; sections, featured image, state
        // and navigation position are not written.
        super.writeToParcel(dest, flags);

        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(additional_information_html);
        dest.writeString(completion_page_html);
        dest.writeString(learning_module_type);
        dest.writeInt(featured_attachment_id);
        dest.writeInt(total_items);
        dest.writeInt(viewed_items);
        dest.writeInt(completion_time);
        dest.writeLong(created_at);
        dest.writeLong(updated_at);
        dest.writeByte((byte) (owned ? 1 : 0));
        dest.writeByte((byte) (completed ? 1 : 0));
    }

    public LearningModuleAsset() {
    }

    public LearningModuleAsset(Cursor in) {
        super(in);

        int columnIndex;
        // Every column is optional: getColumnIndex returns -1 when the projection lacks it and the
        // field keeps its default, so a partial projection fills only the fields it names.
        if ((columnIndex = in.getColumnIndex("title")) != -1) {
            title = in.getString(columnIndex);
        }

        if ((columnIndex = in.getColumnIndex("description")) != -1) {
            description = in.getString(columnIndex);
        }

        if ((columnIndex = in.getColumnIndex("additional_information_html")) != -1) {
            additional_information_html = in.getString(columnIndex);
        }

        if ((columnIndex = in.getColumnIndex("completion_page_html")) != -1) {
            completion_page_html = in.getString(columnIndex);
        }

        if ((columnIndex = in.getColumnIndex("learning_module_type")) != -1) {
            learning_module_type = in.getString(columnIndex);
        }

        if ((columnIndex = in.getColumnIndex("featured_attachment_id")) != -1) {
            featured_attachment_id = in.getInt(columnIndex);
        }

        if ((columnIndex = in.getColumnIndex("created_at")) != -1) {
            created_at = in.getLong(columnIndex);
        }

        if ((columnIndex = in.getColumnIndex("updated_at")) != -1) {
            updated_at = in.getLong(columnIndex);
        }

        if ((columnIndex = in.getColumnIndex("completion_time")) != -1) {
            completion_time = in.getInt(columnIndex);
        }

        // Aggregate aliases from PROJECTION_SIMPLE; the SUM of the state comparison counts viewed
        // rows because SQLite evaluates a comparison to 1 or 0.
        if ((columnIndex = in.getColumnIndex(TOTAL_ITEMS)) != -1) {
            total_items = in.getInt(columnIndex);
        }

        if ((columnIndex = in.getColumnIndex(VIEWED_ITEMS)) != -1) {
            viewed_items = in.getInt(columnIndex);
        }
    }

    /**
     * Reads in the exact order writeToParcel wrote; any mismatch would shift every later value
     * onto the wrong field.
     */
    protected LearningModuleAsset(Parcel in) {
        super(in);

        title = in.readString();
        description = in.readString();
        additional_information_html = in.readString();
        completion_page_html = in.readString();
        learning_module_type = in.readString();
        featured_attachment_id = in.readInt();
        total_items = in.readInt();
        viewed_items = in.readInt();
        completion_time = in.readInt();
        created_at = in.readLong();
        updated_at = in.readLong();
        // Any nonzero byte reads as true, matching the 1 or 0 written for each flag.
        owned = in.readByte() != 0;
        completed = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR; it rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<LearningModuleAsset> CREATOR = new Parcelable.Creator<LearningModuleAsset>() {
        @Override
        public LearningModuleAsset createFromParcel(Parcel source) {
            return new LearningModuleAsset(source);
        }

        @Override
        public LearningModuleAsset[] newArray(int size) {
            return new LearningModuleAsset[size];
        }
    };

    /**
     * An inner, non-static class, so every move reads the enclosing module's current
     * moduleSectionAssets. The stack holds, bottom to top, the module section index, the section
     * asset index and, only when that asset is a grouping, the child index inside it; an empty
     * stack means nothing is selected, and a section asset index equal to the section's asset
     * count marks the end of that section.
     */
    public class CurrentAsset {

        /**
         * Stack extends Vector, so get(0) is the bottom element (module section) and get(2) the
         * third pushed (grouping child).
         */
        private Stack<Integer> indexPath = new Stack<>();

        /**
         * Moves the index path back by one asset.
         */
        public void decrementAssetIndex() {
            Debug.v("Current indices: %s", indexPath);

            // A size of 0 matches no case, so stepping back from an empty path changes nothing.
            switch (indexPath.size()) {
                case 1: {
                    // Get current module section
                    final int moduleSectionIndex = getModuleSectionIndex();

                    // Check whether there is a prior module section.
                    if (moduleSectionIndex > 0) {

                        // Get a reference to the prior module section
                        ModuleSectionAsset priorModuleSectionAsset = moduleSectionAssets.get(moduleSectionIndex - 1);

                        // Move to the prior module section
                        Integer integer = indexPath.pop();
                        // Example: [2] where section 1 holds 4 assets becomes [1, 4], the end
                        // position of section 1, which a following increment turns back into [2].
                        indexPath.push(integer - 1);

                        // Set the section asset index to the end of that section
                        indexPath.push(priorModuleSectionAsset.getSectionAssets().size());
                    } else {
                        // Reset module section and current asset
                        indexPath.pop();
                    }
                }
                break;
                // A nonzero grouping index is simply lowered; at child 0 the grouping index is
                // dropped and control falls into case 2 without a break, stepping back one section
                // asset from the grouping.
                case 3: {
                    // Get current grouping asset and section
                    final int groupingAssetIndex = getGroupingAssetIndex();

                    // Check if we are at the first grouping asset already.
                    if (groupingAssetIndex != 0) {
                        // Since we have a grouping index then simply decrement it.
                        Integer integer = indexPath.pop();
                        indexPath.push(integer - 1);
                        break;
                    }

                    // Remove grouping asset index and step back within the section
                    indexPath.pop();
                }
                // Example: [0, 2] where asset 1 is a grouping of 3 children becomes [0, 1, 2]; [0,
                // 1, 0] falls through from case 3 to [0, 1] and ends as [0, 0], plus asset 0's
                // last child index if it is a grouping.
                case 2: {
                    // Get current section asset
                    final int sectionAssetIndex = getSectionAssetIndex();

                    // If it is the first section asset index move to the parent module
                    if (sectionAssetIndex == 0) {
                        // Remove current asset and move back to the module section
                        indexPath.pop();
                        // At section asset 0 the path shrinks to the section itself rather than
                        // moving into the previous section.
                        break;
                    }

                    // Get a reference to the prior asset
                    final int moduleSectionIndex = getModuleSectionIndex();
                    ModuleSectionAsset moduleSectionAsset = moduleSectionAssets.get(moduleSectionIndex);
                    ArrayList<AssetAssociation> assetAssociations = moduleSectionAsset.getSectionAssets();
                    // The asset being moved onto is read before the index changes, to decide
                    // whether it needs a grouping index.
                    AssetAssociation assetAssociation = assetAssociations.get(sectionAssetIndex - 1);

                    // Decrement section asset index
                    Integer integer = indexPath.pop();
                    indexPath.push(integer - 1);

                    // If a grouping asset always add the last index of the grouping assets.
                    if (assetAssociation instanceof GroupingAssetAssociation) {
                        GroupingAssetAssociation groupingAssetAssociation = (GroupingAssetAssociation) assetAssociation;
                        ArrayList<AssetAssociation> associations = groupingAssetAssociation.getGroupingAssetAssociations();
                        // Entering a grouping backward lands on its last child; a grouping with no
                        // children would push -1.
                        int groupingAssetIndex = associations.size() - 1;
                        indexPath.push(groupingAssetIndex);
                    }
                }
                break;
            }
            Debug.v("Updated indices: %s", indexPath);
        }

        /**
         * Returns the index for the grouping asset.
         *
         * @return index
         */
        public int getGroupingAssetIndex() {
            // Index 2 exists only in a three-deep path; -1 signals a missing position, the same
            // convention the two getters below use for depths 0 and 1.
            if (indexPath.size() > 2) {
                return indexPath.get(2);
            }
            Debug.v("Missing index for grouping asset");
            return -1;
        }

        /**
         * Returns the index for the current module section
         *
         * @return index
         */
        public int getModuleSectionIndex() {
            if (indexPath.size() > 0) {
                return indexPath.get(0);
            }
            Debug.v("Missing index for module section");
            return -1;
        }

        /**
         * Returns index for current asset
         *
         * @return index
         */
        public int getSectionAssetIndex() {
            if (indexPath.size() > 1) {
                return indexPath.get(1);
            }
            Debug.v("Missing index for module asset");
            return -1;
        }

        /**
         * Moves the index path forward by one asset.
         */
        public void incrementAssetIndex() {
            Debug.v("Current indices: %s", indexPath);

            // Example with section 0 holding [A, G], G a grouping of 3: [0] → [0, 0] → [0, 1, 0] →
            // [0, 1, 1] → [0, 1, 2] → [0, 2] → [1]. Deeper paths hit default and stay unchanged.
            switch (indexPath.size()) {
                case 0: {
                    // From nothing selected, the first step selects module section 0 itself, not
                    // its first asset.
                    indexPath.push(0);
                }
                break;
                case 1: {
                    final int moduleSectionIndex = getModuleSectionIndex();

                    // Do we have another available item?
                    if (moduleSectionIndex < moduleSectionAssets.size()) {
                        // Asset 0 is read right after this push, so the section must hold at least
                        // one asset; a section starting with a grouping goes straight to that
                        // grouping's child 0.
                        indexPath.push(0);

                        // Get current asset and peek at grouping asset.
                        ModuleSectionAsset moduleSectionAsset = moduleSectionAssets.get(getModuleSectionIndex());
                        ArrayList<AssetAssociation> assetAssociations = moduleSectionAsset.getSectionAssets();
                        AssetAssociation assetAssociation = assetAssociations.get(getSectionAssetIndex());
                        if (assetAssociation instanceof GroupingAssetAssociation) {
                            // Start at the first grouping asset
                            indexPath.push(0);
                        }
                        break;
                    }

                    // No more module sections, so just advance the module section index
                    Integer integer = indexPath.pop();
                    // At or past the last section the index still grows: with three sections [3]
                    // becomes [4], and repeated calls keep raising it.
                    indexPath.push(integer + 1);
                }
                break;
                case 2: {
                    // Get access to the current asset
                    ModuleSectionAsset parentAsset = moduleSectionAssets.get(getModuleSectionIndex());
                    ArrayList<AssetAssociation> assetAssociations = parentAsset.getSectionAssets();

                    // Check if we need to navigate to the next asset in this section or move back up
                    if (getSectionAssetIndex() == assetAssociations.size()) {
                        // removes section asset and put back module asset while
                        // increasing the value to move to the next index
                        indexPath.pop();
                        // The index equals the asset count only at the end position reached by the
                        // previous step; leaving it drops the asset index and selects the next
                        // module section.
                        Integer integer = indexPath.pop();
                        indexPath.push(integer + 1);
                        break;
                    }

                    // Increment the index
                    Integer assetIndex = indexPath.pop();
                    indexPath.push(assetIndex + 1);

                    // Before continuing see if the child asset needs to be iterated over too
                    final int checkAssetIndex = getSectionAssetIndex();
                    // After advancing, an index equal to the asset count is the end position and
                    // gets no grouping index; a grouping asset inside the range gets child index
                    // 0.
                    if (checkAssetIndex < assetAssociations.size()) {
                        AssetAssociation assetAssociation = assetAssociations.get(checkAssetIndex);
                        if (assetAssociation instanceof GroupingAssetAssociation) {
                            indexPath.push(0);
                        }
                    }
                }
                break;
                case 3: {
                    // Access parent asset and its associated asset
                    ModuleSectionAsset moduleSectionAsset = moduleSectionAssets.get(getModuleSectionIndex());
                    ArrayList<AssetAssociation> assetAssociations = moduleSectionAsset.getSectionAssets();
                    // The asset here is cast to a grouping without a type check, so a three-deep
                    // path must point at a grouping asset.
                    AssetAssociation assetAssociation = assetAssociations.get(getSectionAssetIndex());

                    // Access grouping asset and grouping asset index
                    GroupingAssetAssociation groupingAssetAssociation = (GroupingAssetAssociation) assetAssociation;
                    ArrayList<AssetAssociation> groupingAssociations = groupingAssetAssociation.getGroupingAssetAssociations();

                    // If this is the last grouping index, remove it so the
                    // section asset index is advanced instead
                    final int index = getGroupingAssetIndex();
                    // On the last child the grouping index is dropped and the section asset index
                    // is raised; otherwise the grouping index is raised. The newly selected
                    // section asset is not inspected at this step, so it gets no grouping index
                    // here even if it is a grouping.
                    if (index == groupingAssociations.size() - 1) {
                        // Remove grouping asset index and move to asset index that follows
                        indexPath.pop();
                    }
                    Integer value = indexPath.pop();
                    indexPath.push(value + 1);
                }
                break;
                default: {
                    // Do nothing
                }
            }
            Debug.v("Updated indices: %s", indexPath);
        }

        /**
         * This is used to help set the indices the current indices, which are used to determine
         * what the current asset is.
         *
         * @param moduleSectionIndex The current module section index.
         * @param sectionAssetIndex  The current section asset index.
         * @param groupingAssetIndex The current grouping asset index.
         */
        public void setIndices(@Nullable Integer moduleSectionIndex, @Nullable Integer sectionAssetIndex, @Nullable Integer groupingAssetIndex) {
            // Rebuilds the path from scratch; a null stops the path at that depth and any deeper
            // argument is ignored, e.g. (2, null, 5) gives [2]. Values are not checked against the
            // section lists.
            indexPath.clear();
            if (moduleSectionIndex != null) {
                indexPath.push(moduleSectionIndex);

                if (sectionAssetIndex != null) {
                    indexPath.push(sectionAssetIndex);

                    if (groupingAssetIndex != null) {
                        indexPath.push(groupingAssetIndex);
                    }
                }
            }

            Debug.v("Set indices: %s", indexPath);
        }

        @NonNull
        @Override
        public String toString() {
            // Prints the stack bottom to top, e.g. [0, 1, 2], the same form the debug logs above
            // show.
            return indexPath.toString();
        }
    }
}
