package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.GroupingAssetAssociation;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.SyncHistoryItem;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.TodoListAsset;
import com.qualadex.android.model.TodoListItemAsset;
import com.qualadex.android.model.TodoListItemState;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class AssetHelper {

    @NonNull
    public static ArrayList<RatingState> loadRatingStates(@NonNull ContentResolver resolver,
                                                          @NonNull UserAsset user,
                                                          boolean onlyUnsynced) {
        ArrayList<RatingState> ratingStates = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        if (onlyUnsynced) {
            selection = "rating_states.synced=?";
            selectionArgs = new String[] { String.valueOf(0) };
        }
        Cursor cursor = resolver.query(DatabaseContractHelper.addOverrideUserId(DatabaseContract.RatingStates.CONTENT_URI,
                String.valueOf(user.getId())), null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                RatingState ratingState = new RatingState(cursor);
                ratingStates.add(ratingState);
            }
            cursor.close();
        }
        return ratingStates;
    }

    public static ArrayList<TagAsset> loadSecondaryLibraryTagsWithAssets(@NonNull Context context, @Nullable TagAsset primaryLibraryTag) {
        ArrayList<TagAsset> secondaryLibraryTagsWithAssets = new ArrayList<>();
        if (primaryLibraryTag != null) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(DatabaseContract.LibraryTaggings.CONTENT_URI, TagAsset.PROJECTION,
                    "parent_id IS ?", new String[] { String.valueOf(primaryLibraryTag.getLibraryTaggingAsset().getId()) },
                    "sort_order");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    TagAsset secondaryLibraryTag = new TagAsset(cursor);
                    secondaryLibraryTag.setTaggables(
                            loadLibraryTaggableAssets(context, primaryLibraryTag, secondaryLibraryTag, 12));
                    if (secondaryLibraryTag.getTotalAssetCount() > 0) {
                        secondaryLibraryTagsWithAssets.add(secondaryLibraryTag);
                    }
                }
                cursor.close();
            }
        }
        return secondaryLibraryTagsWithAssets;
    }

    private static ArrayList<AssetAssociation> loadSectionAssetAssociations(@NonNull ContentResolver resolver,
                                                                            int moduleSectionId) {
        ArrayList<AssetAssociation> assetAssociations = new ArrayList<>();
        Uri uri = DatabaseContract.AssetAssociations.buildTypeModuleSectionAssetAssociationUri(String.valueOf(moduleSectionId));
        Cursor cursor = resolver.query(uri, AssetAssociation.PROJECTION_ASSETS_WITH_STATES, null,
                null, "asset_associations.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AssetAssociation assetAssociation = new AssetAssociation(cursor);
                switch (assetAssociation.getAssetBType()) {
                    case "V3Flashcard":
                        // Flashcards are left out of the section.
                        break;
                    case "Grouping":
                        assetAssociation = new GroupingAssetAssociation(cursor);
                        GroupingAssetAssociation groupingAssetAssociation = (GroupingAssetAssociation)assetAssociation;
                        ArrayList<AssetAssociation> groupingAssetAssociations = loadGroupingAssetAssociations(
                                resolver, assetAssociation.getAssetBId(), "V3Flashcard", "Topic");
                        groupingAssetAssociation.setGroupingAssetAssociations(groupingAssetAssociations);
                        assetAssociations.add(assetAssociation);
                        break;
                    default:
                        assetAssociations.add(assetAssociation);
                        break;
                }
            }
            cursor.close();
        }
        return assetAssociations;
    }

    /**
     * Load/build supported {@link AttachmentAsset}s for the given {@code categoryIds}.
     *
     * @param context The context.
     * @param categoryIds The category ids.
     * @return The supported {@link AttachmentAsset}s.
     */
    @NonNull
    public static ArrayList<AttachmentAsset> loadSupportedAttachmentsForCategories(@NonNull Context context,
                                                                                   @NonNull int[] categoryIds) {
        ArrayList<AttachmentAsset> supportedAttachments = new ArrayList<>();
        for (int categoryId : categoryIds) {
            // Query for the attachments.
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(DatabaseContract.ProductAssociations.buildAttachmentsCategoryIdUri(String.valueOf(categoryId)),
                    AttachmentAsset.getProjectionWithStateAndCategory(UserHelper.getActiveUser(context)), null, null,
                    "product_associations.sort_order, attachments.name COLLATE NOCASE");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AttachmentAsset attachmentAsset = new AttachmentAsset(cursor);
                    if (MediaHelper.isCategoriesSupportedMediaType(attachmentAsset.getContentContentType())) {
                        // Update the parent/category for audio/video attachments.
                        if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset)) {
                            HashMap<String, String> sourceProperties = attachmentAsset.getSourceProperties();
                            sourceProperties.put(context.getString(R.string.property_av_resource_id), String.valueOf(categoryId));
                            sourceProperties.put(context.getString(R.string.property_av_resource_type), context.getString(R.string.value_category));
                        }

                        // Add the attachment.
                        supportedAttachments.add(attachmentAsset);
                    }
                }
                cursor.close();
            }
        }
        return supportedAttachments;
    }

    @NonNull
    public static SyncHistoryItem loadSyncHistoryItem(@NonNull ContentResolver resolver, Class<? extends Syncable> klass) {
        String assetType = klass.getSimpleName();
        SyncHistoryItem syncHistoryItem = new SyncHistoryItem(assetType);
        Cursor cursor = resolver.query(DatabaseContract.SyncHistory.CONTENT_URI, null, "asset_uri=?",
                new String[] { assetType }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                syncHistoryItem = new SyncHistoryItem(cursor);
            }
            cursor.close();
        }
        return syncHistoryItem;
    }

    @NonNull
    public static ArrayList<SyncHistoryItem> loadSyncHistoryItems(@NonNull ContentResolver resolver,
                                                                  ArrayList<Class<? extends Syncable>> classes) {
        ArrayList<SyncHistoryItem> syncHistoryItems = new ArrayList<>();
        for (Class<? extends Syncable> klass : classes) {
            SyncHistoryItem syncHistoryItem = loadSyncHistoryItem(resolver, klass);
            if (syncHistoryItem.priority) {
                syncHistoryItems.add(0, syncHistoryItem);
            } else {
                syncHistoryItems.add(syncHistoryItem);
            }
        }
        return syncHistoryItems;
    }

    @Nullable
    public static TodoListAsset loadTodoListAsset(@NonNull Context context, int todoListId) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.TodoLists.CONTENT_URI, TodoListAsset.PROJECTION,
                "id=?", new String[] { String.valueOf(todoListId) }, null);
        TodoListAsset todoListAsset = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                todoListAsset = new TodoListAsset(cursor);
            }
            cursor.close();
        }
        return todoListAsset;
    }

    public static ArrayList<TodoListItemAsset> loadTodoListItemAssets(@NonNull Context context,
                                                                      int todoListId,
                                                                      boolean initialExperience) {
        ArrayList<TodoListItemAsset> todoListItemAssets = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Uri uri = initialExperience ? DatabaseContract.TodoListItems.buildTodoListItemsInitialExperienceUri(todoListId) :
                DatabaseContract.TodoListItems.buildTodoListItemsUri(todoListId);
        Cursor cursor = resolver.query(uri, TodoListItemAsset.PROJECTION, null, null,
                initialExperience ? "sort_order" : "probability DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                todoListItemAssets.add(new TodoListItemAsset(cursor));
            }
            cursor.close();
        }
        return todoListItemAssets;
    }

    @NonNull
    public static ArrayList<TodoListItemState> loadTodoListItemStates(@NonNull Context context,
                                                                      @NonNull UserAsset activeUser,
                                                                      boolean onlyUnsynced) {
        ArrayList<TodoListItemState> todoListItemStates = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        if (onlyUnsynced) {
            selection = "todo_list_item_states.synced=?";
            selectionArgs = new String[] { String.valueOf(0) };
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContractHelper.addOverrideUserId(DatabaseContract.TodoListItemStates.CONTENT_URI,
                String.valueOf(activeUser.getId())), TodoListItemState.PROJECTION, selection, selectionArgs,
                "_id");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                todoListItemStates.add(new TodoListItemState(cursor));
            }
            cursor.close();
        }
        return todoListItemStates;
    }

    @Nullable
    public static TopicAsset loadTopicAsset(@NonNull Context context, int topicId) {
        TopicAsset topicAsset = null;
        Uri uri = DatabaseContract.Topics.buildTopicUri(String.valueOf(topicId));
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                topicAsset = new TopicAsset(cursor);
            }
            cursor.close();
        }
        return topicAsset;
    }

    @NonNull
    public static ArrayList<AssetAssociable> loadTopicAssetAssociationsAssetTray(@NonNull Context context, Syncable asset) {
        ArrayList<AssetAssociable> assetTrayAssetAssociable = new ArrayList<>();

        if (asset instanceof TopicAsset) {
            // Load all asset associations for this topic.
            ContentResolver resolver = context.getContentResolver();
            Uri uri = DatabaseContract.AssetAssociations.buildTypeTopicAssetTrayUri(String.valueOf(asset.getId()));
            Cursor cursor = resolver.query(uri, null, null, null, "sort_order");
            ArrayList<AssetAssociation> assetAssociationsTopicTray = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AssetAssociation assetAssociation = new AssetAssociation(cursor);
                    assetAssociationsTopicTray.add(assetAssociation);
                }
                cursor.close();
            }

            // Build the final list of asset-associable.
            for (AssetAssociation assetAssociation : assetAssociationsTopicTray) {
                Debug.v("assetAssociation: %s", assetAssociation);
                if ("Topic".equals(assetAssociation.getAssetBType())) {
                    AssetAssociable associable = loadAssetAssociable(context, assetAssociation.getAssetBId(),
                            assetAssociation.getAssetBType(), assetAssociation.getButtonText());
                    if (associable != null) {
                        assetTrayAssetAssociable.add(associable);
                    }
                }
            }
        }

        return assetTrayAssetAssociable;
    }

    @NonNull
    public static ArrayList<AssetAssociable> loadTopicAssetAssociationsContent(@NonNull Context context, int topicId) {
        ArrayList<AssetAssociable> assetAssociables = new ArrayList<>();

        ContentResolver resolver = context.getContentResolver();

        Cursor cursorAttachments = resolver.query(DatabaseContract.AssetAssociations.buildTypeTopicContextContentIdAttachmentsUri(String.valueOf(topicId)),
                AttachmentAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
        if (cursorAttachments != null) {
            while (cursorAttachments.moveToNext()) {
                AttachmentAsset assetAssociationAttachment = new AttachmentAsset(cursorAttachments);
                assetAssociables.add(assetAssociationAttachment);
            }
            cursorAttachments.close();
        }

        Cursor cursorTopics = resolver.query(DatabaseContract.AssetAssociations.buildTypeTopicContextContentIdTopicsUri(String.valueOf(topicId)),
                TopicAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
        if (cursorTopics != null) {
            while (cursorTopics.moveToNext()) {
                TopicAsset assetAssociationTopic = new TopicAsset(cursorTopics);
                assetAssociables.add(assetAssociationTopic);
            }
            cursorTopics.close();
        }

        Cursor cursorFlashcards = resolver.query(DatabaseContract.AssetAssociations.buildTypeTopicContextContentIdFlashcardsUri(String.valueOf(topicId)),
                FlashcardAsset.PROJECTION_ASSET_ASSOCIATION, null, null, null);
        if (cursorFlashcards != null) {
            while (cursorFlashcards.moveToNext()) {
                FlashcardAsset assetAssociationFlashcard = new FlashcardAsset(cursorFlashcards);
                assetAssociables.add(assetAssociationFlashcard);
            }
            cursorFlashcards.close();
        }

        return assetAssociables;
    }

    @Nullable
    public static AssetAssociable loadTopicAssetAssociationsPrimary(@NonNull Context context, int topicId) {
        AssetAssociable assetAssociable = null;

        ContentResolver resolver = context.getContentResolver();
        Uri uri = DatabaseContract.AssetAssociations.buildTypeTopicPrimaryActionUri(String.valueOf(topicId));
        Cursor cursor = resolver.query(uri, null, null, null, null);
        AssetAssociation assetAssociation = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                assetAssociation = new AssetAssociation(cursor);
            }
            cursor.close();
        }
        if (assetAssociation != null) {
            assetAssociable = loadAssetAssociable(context, assetAssociation.getAssetBId(),
                    assetAssociation.getAssetBType(), assetAssociation.getButtonText());
        }

        return assetAssociable;
    }

    @Nullable
    public static TopicAsset loadTopicAssetScenario(@NonNull Context context, int topicId) {
        TopicAsset topicAsset = null;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = DatabaseContract.Topics.buildScenarioUri(String.valueOf(topicId));
        Cursor cursor = resolver.query(uri, TopicAsset.PROJECTION, null,
                null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                topicAsset = new TopicAsset(cursor);
                topicAsset.setExpanded(true);
            }
            cursor.close();
        }
        return topicAsset;
    }

    @NonNull
    public static ArrayList<TopicAsset> loadTopicAssetSubtopics(@NonNull Context context, int topicId) {
        ArrayList<TopicAsset> subtopicAssets = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.Topics.CONTENT_URI, null, "parent_id=?",
                new String[] { String.valueOf(topicId) }, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                subtopicAssets.add(new TopicAsset(cursor));
            }
            cursor.close();
        }
        return subtopicAssets;
    }

    public static ArrayList<TopicState> loadTopicStates(@NonNull ContentResolver resolver,
                                                        @NonNull UserAsset user,
                                                        boolean onlyUnsynced) {
        ArrayList<TopicState> topicStates = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        if (onlyUnsynced) {
            selection = "topic_states.synced=?";
            selectionArgs = new String[] { String.valueOf(0) };
        }
        Cursor cursor = resolver.query(DatabaseContractHelper.addOverrideUserId(DatabaseContract.TopicStates.CONTENT_URI,
                String.valueOf(user.getId())), null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                topicStates.add(new TopicState(cursor));
            }
            cursor.close();
        }
        return topicStates;
    }

    public static ArrayList<TopicAsset> loadTopicsForCategoryId(@NonNull Context context,
                                                                int categoryId,
                                                                @Nullable PurchaseOrderHelper.Data portalPurchases,
                                                                int topicAssetType) {
        ArrayList<TopicAsset> topics = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.ProductAssociations.buildTopicsCategoryIdUri(String.valueOf(categoryId)),
                TopicAsset.getProjectionCategoryList(topicAssetType), null, null,
                "product_associations.sort_order, topics.title COLLATE NOCASE");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);

                // If a portal was presented we have purchased or available categories.
                // We only want to include the category rows that the client
                // owns in this view. We also care to store the individual
                // topic purchased status.
                if (portalPurchases != null) {
                    if (portalPurchases.purchasedCategoryIds.contains(categoryId)) {
                        topicAsset.setPurchased(true);
                    }
                    if (topicAsset.isPurchased() || portalPurchases.availableCategoryIds.contains(categoryId)) {
                        topics.add(topicAsset);
                    }
                } else {
                    topics.add(topicAsset);
                }
            }
            cursor.close();
        }
        return topics;
    }

    /**
     * Load all {@link TopicAsset}s for the given {@code categoryTypeId}.
     *
     * <p>
     * Note: If the {@code portalPurchases} parameter is not null we will ONLY bring back {@link TopicAsset}s
     * that the user currently has access to, either by having purchased it, or having purchased the category
     * that it is a part of.
     * </p>
     *
     * @param context The context.
     * @param categoryTypeId The category type id.
     * @param portalPurchases The purchase data that determines that access.
     * @param listType The topic asset list type to use in the projection.
     * @return The {@link TopicAsset}s matching the {@code categoryTypeId}.
     */
    public static ArrayList<TopicAsset> loadTopicsForCategoryTypeId(@NonNull Context context,
                                                                    int categoryTypeId,
                                                                    @Nullable PurchaseOrderHelper.Data portalPurchases,
                                                                    int listType) {
        ArrayList<TopicAsset> topics = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.ProductAssociations.buildTopicsCategoryTypeIdUri(String.valueOf(categoryTypeId)),
                TopicAsset.getProjectionCategoryList(listType), null, null,
                "product_associations.sort_order, topics.title COLLATE NOCASE");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);

                // If a portal was presented we have purchased or available categories.
                // We only want to include the category rows that the client
                // owns in this view. We also care to store the individual
                // topic purchased status.
                if (portalPurchases != null) {
                    if (portalPurchases.purchasedCategoryIds.contains(topicAsset.getCategoryId())) {
                        topicAsset.setPurchased(true);
                    }
                    if (topicAsset.isPurchased() || portalPurchases.availableCategoryIds.contains(topicAsset.getCategoryId())) {
                        topics.add(topicAsset);
                    }
                } else {
                    topics.add(topicAsset);
                }
            }
            cursor.close();
        }
        return topics;
    }

    @NonNull
    public static ArrayList<TopicAsset> loadTopicsForGroupingId(@NonNull Context context, int groupingId) {
        ArrayList<TopicAsset> topics = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Uri uri = DatabaseContract.AssetAssociations.buildTypeGroupingTopicUri(String.valueOf(groupingId));
        Cursor cursor = resolver.query(uri, TopicAsset.PROJECTION_ASSET_ASSOCIATION, null, null,
                "asset_association_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                topics.add(new TopicAsset(cursor));
            }
            cursor.close();
        }
        return topics;
    }

    public static ArrayList<TopicAsset> loadTopicsWithOrder(@NonNull ContentResolver resolver,
                                                            SparseIntArray topicOrder,
                                                            @NonNull HashSet<Integer> purchasedRootTopics,
                                                            int listType) {
        Debug.v();
        if (topicOrder == null || topicOrder.size() == 0) {
            return new ArrayList<>(0);
        }

        // Set the size based on the array given to us.
        int size = topicOrder.size();
        ArrayList<TopicAsset> ordered = new ArrayList<>(size);

        // Build a comma separated list of the topic ids we are looking for.
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < size; i++) {
            values.append(topicOrder.keyAt(i));
            if (i != size - 1) {
                values.append(",");
            }
        }

        // Load those rows in a single query, then order them by the position
        // each topic id is mapped to in topicOrder.
        String selection = "topics.id IN (" + values + ")";
        Uri uri = DatabaseContract.TopicsFts.buildTopicsFts("%");
        Cursor cursor = resolver.query(uri, TopicAsset.getProjectionFts(listType), selection, null, null);
        if (cursor != null) {
            SparseArray<TopicAsset> array = new SparseArray<>(cursor.getCount());
            while (cursor.moveToNext()) {
                TopicAsset topicAsset = new TopicAsset(cursor);
                topicAsset.setPurchased(purchasedRootTopics.contains(topicAsset.getRootId()));
                array.put(topicOrder.get(topicAsset.getId()), topicAsset);
            }
            cursor.close();
            for (int i = 0; i < array.size(); i++) {
                TopicAsset topicAsset = array.valueAt(i);
                ordered.add(topicAsset);
            }
        }

        return ordered;
    }

    @NonNull
    public static ArrayList<UserQuizAsset> loadUnsyncedUserQuizzes(@NonNull ContentResolver resolver,
                                                                   @Nullable UserAsset user) {
        ArrayList<UserQuizAsset> userQuizAssets = new ArrayList<>();
        Uri uri = DatabaseContract.UserQuiz.CONTENT_URI_UNSYNCED;
        if (user != null) {
            // Override the user id, so we operate with a different user.
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }
        Cursor cursor = resolver.query(uri, UserQuizAsset.PROJECTION, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UserQuizAsset userQuizAsset = new UserQuizAsset(cursor);
                int[] flashcardIds = loadUserQuizFlashcardIds(resolver, userQuizAsset.getId());
                userQuizAsset.setFlashcardIds(flashcardIds);
                userQuizAssets.add(userQuizAsset);
            }
            cursor.close();
        }
        return userQuizAssets;
    }

    /**
     * Load the {@link UserAsset} represented by the passed {@code userId} from the
     * sqlite database, if it has already been inserted.
     *
     * @param context The context.
     * @param userId The user id.
     * @return The {@link UserAsset} from ContentResolver.
     */
    @Nullable
    public static UserAsset loadUser(@NonNull Context context, int userId) {
        Debug.v(userId);
        UserAsset userAsset = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.User.buildUserIdUri(String.valueOf(userId)), UserAsset.PROJECTION,
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userAsset = new UserAsset(cursor);
            }
            cursor.close();
        }
        Debug.v(userAsset);
        return userAsset;
    }

    @Nullable
    public static UserProfileConfigurationAsset loadUserProfileConfigurationAsset(@NonNull Context context, int userProfileConfigurationId) {
        UserProfileConfigurationAsset userProfileConfigurationAsset = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationUri(String.valueOf(userProfileConfigurationId)),
                UserProfileConfigurationAsset.PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userProfileConfigurationAsset = new UserProfileConfigurationAsset(cursor);
            }
            cursor.close();
        }
        return userProfileConfigurationAsset;
    }

    @NonNull
    public static ArrayList<UserProfileStateEntry> loadUserProfileStateEntries(@NonNull Context context) {
        return loadUserProfileStateEntries(context, null, false);
    }

    @Nullable
    public static UserProfileStateEntry loadUserProfileStateEntry(@NonNull Context context, int userProfileStateEntryId) {
        UserProfileStateEntry userProfileStateEntry = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DatabaseContract.UserProfileStateEntries.buildUserProfileStateEntryUri(String.valueOf(userProfileStateEntryId)),
                UserProfileStateEntry.PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userProfileStateEntry = new UserProfileStateEntry(cursor);
            }
            cursor.close();
        }
        return userProfileStateEntry;
    }

    @Nullable
    public static UserQuizAsset loadUserQuiz(@NonNull ContentResolver resolver, int id) {
        UserQuizAsset userQuizAsset = null;
        Cursor cursor = resolver.query(DatabaseContract.UserQuiz.buildUserQuizUri(String.valueOf(id)),
                UserQuizAsset.PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userQuizAsset = new UserQuizAsset(cursor);
            }
            cursor.close();
        }
        return userQuizAsset;
    }
}
