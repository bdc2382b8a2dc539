package com.qualadex.android;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.annotation.AssetType;
import com.qualadex.android.appwidget.AppWidgetResumeHelper;
import com.qualadex.android.model.AssetAssociationState;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.AttachmentState;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.HighlightState;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.Rateable;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserQuizAsset;
import com.qualadex.android.model.UserState;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class AssetHelper {

    /**
     * Loads the {@link FlashcardAsset} Ids within the specified {@link UserQuizAsset}.
     *
     * @param contentResolver The content resolver.
     * @param userQuizId The {@link UserQuizAsset} Id.
     * @return The load Ids.
     */
    @NonNull
    public static int[] loadUserQuizFlashcardIds(@NonNull ContentResolver contentResolver, int userQuizId) {
        int[] flashcardIds = new int[0];

        Uri uri = DatabaseContract.UserQuiz.buildFlashcardsDirUri(String.valueOf(userQuizId));
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            flashcardIds = new int[cursor.getCount()];
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("flashcard_id");
                if (columnIndex == -1) {
                    continue;
                }
                flashcardIds[cursor.getPosition()] = cursor.getInt(columnIndex);
            }
            cursor.close();
        }

        return flashcardIds;
    }

    /**
     * Loads a {@link UserQuizAsset} and its {@link FlashcardAsset}s from its Id.
     *
     * @param context    The context.
     * @param id         The asset Id.
     * @param withStates Whether the {@link FlashcardAsset}s should have its {@link FlashcardState} loaded.
     * @return The retrieved asset, else {@code null} if not found.
     */
    @Nullable
    public static UserQuizAsset loadUserQuizWithFlashcards(@NonNull Context context, int id, boolean withStates) {
        String userQuizId = String.valueOf(id);

        // Load the UserQuizAsset.
        Uri uri = DatabaseContract.UserQuiz.buildUserQuizUri(userQuizId);
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, UserQuizAsset.PROJECTION, null, null, null);
        UserQuizAsset userQuizAsset = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userQuizAsset = new UserQuizAsset(cursor);
            }
            cursor.close();
        }
        if (userQuizAsset == null) {
            return null;
        }

        // Load the FlashcardAssets for this UserQuiz.
        uri = DatabaseContract.UserQuiz.buildFlashcardsDirUri(userQuizId);
        String orderBy = "flashcard_states._id";
        cursor = contentResolver.query(uri, null, null, null, orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                flashcardAsset.setCategoryId(userQuizAsset.getCategoryId());

                if (withStates) {
                    flashcardAsset.setFlashcardState(loadFlashcardState(context,
                            flashcardAsset.getId(), userQuizAsset.getCategoryId()));
                }

                userQuizAsset.getFlashcardAssets().add(flashcardAsset);
            }
            cursor.close();
        }

        return userQuizAsset;
    }

    /**
     * Loads the local {@link UserQuizAsset}s.
     *
     * @param context    The context.
     * @param withStates Whether the {@link FlashcardAsset}s should have its {@link FlashcardState} loaded.
     * @return The matching assets.
     */
    @NonNull
    public static ArrayList<UserQuizAsset> loadUserQuizzesWithStates(@NonNull Context context, boolean withStates) {
        return loadUserQuizzesWithStates(context, null, withStates);
    }

    /**
     * Loads a {@link UserAsset}'s {@link UserState}s.
     *
     * @param contentResolver The content resolver.
     * @param userAsset       The asset associated with the {@link UserState}s.
     * @param syncedOnly      Whether to load only the {@link UserState}s not yet synced.
     * @return The loaded {@link UserState}s.
     */
    public static ArrayList<UserState> loadUserStates(@NonNull ContentResolver contentResolver,
                                                      @NonNull UserAsset userAsset, boolean syncedOnly) {
        String selection = null;
        String[] selectionArgs = null;

        ArrayList<UserState> userStates = new ArrayList<>();

        if (syncedOnly) {
            selection = "synced=?";
            selectionArgs = new String[]{"0"};
        }

        Uri uri = DatabaseContract.UserStates.CONTENT_URI;
        uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                userStates.add(new UserState(cursor));
            }
            cursor.close();
        }

        return userStates;
    }

    /**
     * Resets the attachment's state.
     *
     * @param context         The context.
     * @param attachmentAsset The attachment.
     */
    public static void resetAttachment(@NonNull Context context, @NonNull AttachmentAsset attachmentAsset) {
        AttachmentState attachmentState = attachmentAsset.getAttachmentState();
        attachmentState.setAttachmentId(attachmentAsset.getId());
        attachmentState.setCurrentTimestamp(null);
        attachmentState.setElapsedSeconds(0);
        attachmentState.setTotalTime(0);
        saveState(context, attachmentState);
    }

    /**
     * Resets the category's state.
     *
     * @param context       The context.
     * @param categoryAsset The category.
     * @param resetChildren {@code true} to reset {@link FlashcardState}'s for its {@link FlashcardAsset}s, {@code false} otherwise.
     */
    public static void resetCategoryState(@NonNull Context context, @NonNull CategoryAsset categoryAsset, boolean resetChildren) {
        Debug.v();
        categoryAsset.setCategoryState(createCategoryState(context, categoryAsset.getId(), resetChildren));
    }

    /**
     * Resets the {@link FlashcardAsset}'s state.
     *
     * @param context   The context.
     * @param flashcard The flashcard.
     * @param restore   {@code true} to preserve answers, {@code false} otherwise.
     * @param statusNew {@code true} to reset flashcard status to new, {@code false} otherwise.
     */
    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcard, boolean restore, boolean statusNew) {
        Debug.v();
        long timestamp = System.currentTimeMillis();
        resetFlashcardState(context, flashcard, restore, statusNew, timestamp);
    }

    /**
     * Saves an {@link AssetAssociationState}'s viewed status.
     *
     * @param context                The context.
     * @param assetId                The asset association Id.
     * @param removeAssetFromProfile {@code true} to mark as unviewed, {@code false} to mark as viewed.
     */
    public static void saveAssetAssociationState(@NonNull Context context, int assetId,
                                                 boolean removeAssetFromProfile) {
        AssetAssociationState assetState = new AssetAssociationState();
        assetState.setAssetAssociationId(assetId);
        assetState.setState(removeAssetFromProfile ? "unviewed" : "viewed");
        assetState.setTimestamp(System.currentTimeMillis());
        saveState(context, assetState);
    }


    public static void saveRatingState(@NonNull Context context, @NonNull Rateable rateable,
                                       String ratingType, @Nullable Integer rating) {
        RatingState ratingState = new RatingState();
        ratingState.setRateableId(rateable.getId());
        ratingState.setRateableType(rateable.getRateableType());
        ratingState.setRatingType(ratingType);
        ratingState.setRating(rating);
        ratingState.setMobileCreatedAt(System.currentTimeMillis());

        rateable.setRatingState(ratingState);

        saveState(context, ratingState);
    }

    /**
     * Saves a {@link BaseState} representing the state of a {@link BaseAsset}.
     *
     * @param context The context.
     * @param baseState  The state to save.
     */
    public static <T extends BaseState> void saveState(@NonNull Context context, @NonNull T baseState) {
        saveState(context, null, baseState);
    }

    /**
     * Saves an updated account session locally.
     *
     * @param context         The context.
     * @param userAsset       The asset associated with the state.
     */
    public static void saveUser(@NonNull Context context, @NonNull UserAsset userAsset) {
        Debug.v(userAsset);

        Uri uri = DatabaseContract.User.buildUserIdUri(String.valueOf(userAsset.getId()));
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = userAsset.getContentValues();
        int rows = contentResolver.update(uri, values, null, null);
        Debug.v("updated rows: %d", rows);

        // Insert if no row was updated.
        if (rows == 0) {
            contentResolver.insert(uri, values);
        }

        // refresh widget:
        AppWidgetResumeHelper.requestUpdate(context);
    }

    /**
     * Searches through the local {@link AttachmentAsset}s.
     *
     * @param context         The context.
     * @param categoryTypeIds The category type Ids to filter by, else {@code null}.
     * @param query           The query.
     * @param purchased       The purchased attachment Ids, else {@code null}.
     * @return The matching assets.
     */
    @NonNull
    public static ArrayList<AttachmentAsset> searchAttachments(@NonNull Context context,
                                                               @Nullable HashSet<Integer> categoryTypeIds, @Nullable CharSequence query,
                                                               @Nullable HashSet<Integer> purchased) {
        ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();

        Uri uri = DatabaseContract.AttachmentsFts
                .buildAttachmentFts(TextUtils.isEmpty(query) ? "%" : String.valueOf(query));

        StringBuilder whereBuffer = new StringBuilder();
        ArrayList<String> whereArgs = new ArrayList<>();

        if (categoryTypeIds != null) {
            if (categoryTypeIds.size() == 0) {
                return attachmentAssets;
            }

            // Filter assets within the specified CategoryTypes.
            whereBuffer.append("categories")
                    .append(".")
                    .append("category_type_id")
                    .append(" IN(");
            Iterator<Integer> iterator = categoryTypeIds.iterator();
            while (iterator.hasNext()) {
                whereBuffer.append("?");
                whereArgs.add(iterator.next().toString());
                if (iterator.hasNext()) {
                    whereBuffer.append(",");
                }
            }
            whereBuffer.append(")");
        }

        ContentResolver contentResolver = context.getContentResolver();
        String where = whereBuffer.toString();
        String[] args = whereArgs.toArray(new String[0]);
        String orderBy = "product_associations.sort_order";
        Cursor cursor = contentResolver.query(uri,
                AttachmentAsset.PROJECTION, where, args, orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AttachmentAsset asset = new AttachmentAsset(cursor);
                asset.getSourceProperties()
                        .put(context.getString(R.string.property_av_resource_type), context.getString(R.string.value_search_results));
                if (purchased != null) {
                    asset.setPurchased(purchased.contains(asset.getId()));
                }
                attachmentAssets.add(asset);
            }
            cursor.close();
        }

        return attachmentAssets;
    }

    /**
     * Searches through the local {@link FlashcardAsset}s.
     *
     * @param context         The context.
     * @param categoryTypeIds The category type Ids to filter by, else {@code null}.
     * @param query           The query.
     * @return The matching assets.
     */
    @NonNull
    public static ArrayList<FlashcardAsset> searchFlashcards(@NonNull Context context,
                                                             @Nullable HashSet<Integer> categoryTypeIds, @Nullable CharSequence query) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<>();

        Uri uri = DatabaseContract.FlashcardsFts
                .buildFlashcardFts(TextUtils.isEmpty(query) ? "%" : String.valueOf(query));

        StringBuilder whereBuffer = new StringBuilder();
        ArrayList<String> whereArgs = new ArrayList<>();

        if (categoryTypeIds != null) {
            if (categoryTypeIds.size() == 0) {
                return flashcardAssets;
            }

            // Filter assets within the specified CategoryTypes.
            whereBuffer.append("categories")
                    .append(".")
                    .append("category_type_id")
                    .append(" IN(");
            Iterator<Integer> iterator = categoryTypeIds.iterator();
            while (iterator.hasNext()) {
                whereBuffer.append("?");
                whereArgs.add(iterator.next().toString());
                if (iterator.hasNext()) {
                    whereBuffer.append(",");
                }
            }
            whereBuffer.append(")");
        }

        ContentResolver contentResolver = context.getContentResolver();
        String where = whereBuffer.toString();
        String[] args = whereArgs.toArray(new String[0]);
        String orderBy = "product_associations.sort_order";
        Cursor cursor = contentResolver.query(uri,
                FlashcardAsset.PROJECTION_FTS, where, args, orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset asset = new FlashcardAsset(cursor);
                asset.setPurchased(PurchaseOrderHelper.getInstance(context)
                        .isFlashcardIdPurchased(context, asset.getId()));
                flashcardAssets.add(asset);
            }
            cursor.close();
        }

        return flashcardAssets;
    }

    /**
     * Searches through the local {@link TopicAsset}s.
     *
     * @param contentResolver The content resolver.
     * @param query           The query.
     * @param categoryTypeIds The category type Ids to filter by; {@code null} otherwise.
     * @param categoryId      The {@link CategoryAsset} Id, else {@code 0}.
     * @param purchased       The purchased root topic Ids, else {@code null}.
     * @param projectionMode  The {@link TopicAsset} projection mode.
     * @return The matching assets.
     */
    @NonNull
    public static ArrayList<TopicAsset> searchTopics(@NonNull ContentResolver contentResolver,
                                                     @Nullable CharSequence query, @Nullable HashSet<Integer> categoryTypeIds, int categoryId,
                                                     @Nullable HashSet<Integer> purchased, int projectionMode) {
        ArrayList<TopicAsset> topicAssets = new ArrayList<>();

        Uri uri = DatabaseContract.TopicsFts
                .buildTopicsFts(TextUtils.isEmpty(query) ? "%" : String.valueOf(query));

        StringBuilder whereBuffer = new StringBuilder();
        ArrayList<String> whereArgs = new ArrayList<>();

        if (categoryId != 0) {
            whereBuffer.append("category_id")
                    .append("=?");
            whereArgs.add(String.valueOf(categoryId));
        } else if (categoryTypeIds != null) {
            if (categoryTypeIds.size() == 0) {
                return topicAssets;
            }

            // Filter assets within the specified CategoryTypes.
            whereBuffer.append("category_type_id")
                    .append(" IN(");
            Iterator<Integer> iterator = categoryTypeIds.iterator();
            while (iterator.hasNext()) {
                whereBuffer.append("?");
                whereArgs.add(iterator.next().toString());
                if (iterator.hasNext()) {
                    whereBuffer.append(",");
                }
            }
            whereBuffer.append(")");
        }

        String where = whereBuffer.toString();
        String[] args = whereArgs.toArray(new String[0]);
        String orderBy = "product_associations.sort_order, topics.title COLLATE NOCASE";
        Cursor cursor = contentResolver.query(uri,
                TopicAsset.getProjectionFts(projectionMode), where, args, orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset asset = new TopicAsset(cursor);
                if (purchased != null) {
                    asset.setPurchased(purchased.contains(asset.getRootId()));
                }
                topicAssets.add(asset);
            }

            cursor.close();
        }

        return topicAssets;
    }

    /**
     * Sets the item counts for the provided {@link NavigationItemAsset}.
     *
     * @param context            The context.
     * @param navigationItemAsset The navigation item.
     */
    public static void setNavItemCounts(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        String navigationDestination = navigationItemAsset.getNavigationDestination();
        if (navigationDestination == null) {
            return;
        }

        int purchasedCount = 0;
        int totalCount = 0;

        switch (navigationDestination) {
            case "scenario_categories": {
                ArrayList<Integer> categoryIds = loadCategoryIdsForCategoryTypeRecursive(context.getContentResolver(),
                        navigationItemAsset.getResourceId());

                if (categoryIds != null) {
                    // If this item is purchased then check if any question categories are also purchased.
                    if (navigationItemAsset.isPurchased()) {
                        PurchaseOrderHelper purchaseOrderHelper = PurchaseOrderHelper.getInstance(context);
                        PurchaseOrderHelper.Data data = purchaseOrderHelper.getPurchaseData();
                        for (Integer categoryId : categoryIds) {
                            if (data.purchasedCategoryIds.contains(categoryId)) {
                                purchasedCount++;
                            }
                            totalCount++;
                        }
                    } else {
                        totalCount += categoryIds.size();
                    }
                }

                break;
            }
            case "flashcard_categories":
            case "terminology":
            case "flashcards":
            case "term_categories": {
                ArrayList<Integer> categoryIds = loadAssetCategoryIdsForCategoryTypeRecursive(context.getContentResolver(),
                        navigationItemAsset.getResourceId(), "V3Flashcard");

                if (categoryIds != null) {
                    // If this item is purchased then check if any flashcard categories are also purchased.
                    if (navigationItemAsset.isPurchased()) {
                        PurchaseOrderHelper purchaseOrderHelper = PurchaseOrderHelper.getInstance(context);
                        PurchaseOrderHelper.Data data = purchaseOrderHelper.getPurchaseData();
                        for (Integer categoryId : categoryIds) {
                            if (data.purchasedCategoryIds.contains(categoryId)) {
                                purchasedCount++;
                            }
                            totalCount++;
                        }
                    } else {
                        totalCount += categoryIds.size();
                    }
                }

                break;
            }
            case "quiz_categories":
            case "quizzes": {
                ArrayList<Integer> categoryTypeIds = loadCategoryIdsForCategoryTypeRecursive(context.getContentResolver(),
                        navigationItemAsset.getResourceId());

                if (categoryTypeIds != null) {
                    // If this item is purchased then check if any quizzes categories are also purchased.
                    if (navigationItemAsset.isPurchased()) {
                        PurchaseOrderHelper purchaseOrderHelper = PurchaseOrderHelper.getInstance(context);
                        PurchaseOrderHelper.Data data = purchaseOrderHelper.getPurchaseData();
                        for (Integer categoryId : categoryTypeIds) {
                            if (data.purchasedCategoryIds.contains(categoryId)) {
                                purchasedCount++;
                            }
                            totalCount++;
                        }
                    } else {
                        totalCount += categoryTypeIds.size();
                    }
                }

                break;
            }
            case "topics":
            case "topic_categories": {

                ArrayList<Integer> categoryIds = loadAssetCategoryIdsForCategoryTypeRecursive(context.getContentResolver(),
                        navigationItemAsset.getResourceId(), "Topic");

                if (categoryIds != null) {
                    // If this item is purchased then check if any topic categories are also purchased.
                    if (navigationItemAsset.isPurchased()) {
                        PurchaseOrderHelper purchaseOrderHelper = PurchaseOrderHelper.getInstance(context);
                        PurchaseOrderHelper.Data data = purchaseOrderHelper.getPurchaseData();
                        for (Integer categoryId : categoryIds) {
                            if (data.purchasedCategoryIds.contains(categoryId)) {
                                purchasedCount++;
                            }
                            totalCount++;
                        }
                    } else {
                        totalCount += categoryIds.size();
                    }
                }

                break;
            }
            case "attachments":
            case "attachment_categories": {
                ArrayList<Integer> categoryIds = loadAssetCategoryIdsForCategoryTypeRecursive(context.getContentResolver(),
                        navigationItemAsset.getResourceId(), "Attachment");

                if (categoryIds != null) {
                    // If this item is purchased then check if any attachment categories are also purchased.
                    if (navigationItemAsset.isPurchased()) {
                        PurchaseOrderHelper purchaseOrderHelper = PurchaseOrderHelper.getInstance(context);
                        PurchaseOrderHelper.Data data = purchaseOrderHelper.getPurchaseData();
                        for (Integer categoryId : categoryIds) {
                            if (data.purchasedCategoryIds.contains(categoryId)) {
                                purchasedCount++;
                            }
                            totalCount++;
                        }
                    } else {
                        totalCount += categoryIds.size();
                    }
                }

                break;
            }
            case "about":
            case "navigation_group": {
                ArrayList<NavigationItemAsset> children = loadNavigationItemsByGroupIdWithOwnership(context,
                        navigationItemAsset.getResourceId(), null);

                for (NavigationItemAsset child : children) {
                    setNavItemCounts(context, child);
                    purchasedCount += child.getPurchasedAssetsCount();
                    totalCount += child.getTotalAssetsCount();
                }

                break;
            }
        }

        navigationItemAsset.setAssetCounts(purchasedCount, totalCount);
    }

    /**
     * Saves an {@link BookmarkState} locally.
     *
     * @param context          The context.
     * @param bookmarkableAsset The asset being bookmarked.
     * @param contextAsset     The asset containing the bookmarkable asset, or {@code null}.
     * @param sourceAsset      The instance-specific asset that is subject to the bookmark, or {@code null}.
     * @param categoryAsset    The category-specific asset that contains the bookmarkable asset instance, or {@code null}.
     * @param remove           {@code true} to create removed record, {@code false} otherwise.
     * @return The created state, else {@code null}.
     */
    @Nullable
    public static BookmarkState updateBookmarkState(@NonNull Context context,
                                                    @NonNull Syncable bookmarkableAsset,
                                                    @Nullable Syncable contextAsset,
                                                    @Nullable BaseAsset sourceAsset,
                                                    @Nullable CategoryAsset categoryAsset,
                                                    boolean remove) {
        Debug.v("bookmarkableAsset: %s, contextAsset: %s, sourceAsset: %s, categoryAsset: %s",
                bookmarkableAsset, contextAsset, sourceAsset, categoryAsset);

        BookmarkState bookmarkState = createBookmarkState(bookmarkableAsset, contextAsset, remove);
        if (bookmarkState != null) {
            AssetFactory assetFactory = AssetFactory.getInstance(context);
            assetFactory.startStateTask(bookmarkState);

            HashMap<String, String> properties = new HashMap<>();
            if (sourceAsset != null) {
                properties.put(context.getString(R.string.property_source_type), sourceAsset.getType());
                properties.put(context.getString(R.string.property_source_id), String.valueOf(sourceAsset.getId()));
            }

            String assetTitle = null;
            if (bookmarkableAsset instanceof AttachmentAsset) {
                assetTitle = ((AttachmentAsset) bookmarkableAsset).getName();
            } else if (bookmarkableAsset instanceof TopicAsset) {
                assetTitle = ((TopicAsset) bookmarkableAsset).getTitle();
            }
            properties.put(context.getString(R.string.property_asset_id), String.valueOf(bookmarkableAsset.getId()));
            properties.put(context.getString(R.string.property_asset_type), bookmarkableAsset.getType());
            properties.put(context.getString(R.string.property_asset_title), assetTitle);

            if (categoryAsset != null) {
                properties.put(context.getString(R.string.property_category_id), String.valueOf(categoryAsset.getId()));
                properties.put(context.getString(R.string.property_category_name), categoryAsset.getName());
            }

            Analytics analytics = Analytics.getInstance();
            analytics.trackEvent(remove
                            ? R.string.event_removed_bookmark
                            : R.string.event_bookmarked_asset,
                    properties);
        }
        return bookmarkState;
    }

    /**
     * Updates a {@link CategoryAsset}'s state.
     *
     * @param context            The context.
     * @param categoryAsset      The category asset being updated.
     * @param flashcardStatusId  The new category status Id, else {@code null} to ignore.
     * @param number             The new count for the specified status, else {@code null} to ignore.
     * @param longestStreak      The new longest streak, else {@code null} to ignore.
     */
    public static void updateCategoryState(@NonNull Context context, @NonNull CategoryAsset categoryAsset, @Nullable Integer flashcardStatusId,
                                    @Nullable Integer number, @Nullable Integer longestStreak) {
        Debug.v("category_status_id: %d, number: %d, longest_streak: %d", flashcardStatusId, number, longestStreak);

        // Use the existing record or create a new one.
        ContentResolver contentResolver = context.getContentResolver();
        CategoryState categoryState = loadCategoryState(contentResolver, categoryAsset.getId());
        if (categoryState == null) {
            resetCategoryState(context, categoryAsset, true);
            categoryState = categoryAsset.getCategoryState();
        }

        updateCategoryState(context, categoryState, flashcardStatusId, number, longestStreak);
    }

    /**
     * Updates a {@link FlashcardAsset}'s state.
     *
     * @param context           The context.
     * @param flashcardAsset    The flashcard being updated.
     * @param flashcardStatusId The new flashcard status Id, else {@code null} to ignore.
     * @param correct           {@code true} if correctly answered, {@code false} otherwise, else {@code null} to ignore.
     * @param answerIds         The answer Ids, else {@code null}.
     * @param rawAnswerData     The raw answer data, else {@code null}.
     * @param timeInSeconds     The time spent viewing question in seconds, else {@code null}.
     */
    public static void updateFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset, @Nullable Integer flashcardStatusId,
                                     @Nullable Boolean correct, @Nullable int[] answerIds, @Nullable String rawAnswerData, @Nullable Integer timeInSeconds) {
        Debug.v("flashcard_status_id: %d, correct: %s, answer_ids: %s, raw_data_entry: %s, time_in_seconds: %d",
                flashcardStatusId, correct, Arrays.toString(answerIds), rawAnswerData, timeInSeconds);

        // Use the existing record or create a new one.
        FlashcardState flashcardState = flashcardAsset.getFlashcardState();
        if (flashcardState == null) {
            resetFlashcardState(context, flashcardAsset, false, true);
            flashcardState = flashcardAsset.getFlashcardState();
        }
        if (flashcardStatusId != null) {
            flashcardState.setFlashcardStatusId(flashcardStatusId);
        }
        if (correct != null) {
            flashcardState.setCorrect(correct);
        }
        if (answerIds != null) {
            flashcardState.setAnswerIds(answerIds);
        }
        if (rawAnswerData != null) {
            flashcardState.setRawAnswerData(rawAnswerData);
        }
        if (timeInSeconds != null) {
            flashcardState.setTimeInSeconds(timeInSeconds);
        }

        // Save the updated state.
        AssetFactory assetFactory = AssetFactory.getInstance(context);
        assetFactory.startStateTask(flashcardState);
    }

    /**
     * Updates or creates a {@link HighlightState} associated with an asset.
     *
     * @param context       The context.
     * @param highlightState  The highlight state.
     * @param syncableAsset The associated asset.
     * @param deleted       {@code true} to mark the state as deleted.
     */
    public static void updateHighlight(@NonNull Context context, @NonNull HighlightState highlightState,
                                @NonNull Syncable syncableAsset, boolean deleted) {

        AssetType assetType = syncableAsset.getClass().getAnnotation(AssetType.class);
        if (assetType == null) {
            return;
        }

        // Populate attributes and save.
        highlightState.setResourceId(syncableAsset.getId());
        highlightState.setResourceType(assetType.type());
        highlightState.setDeleted(deleted);
        highlightState.setMobileCreatedAt(System.currentTimeMillis());
        AssetFactory assetFactory = AssetFactory.getInstance(context);
        assetFactory.startStateTask(highlightState);
    }

    /**
     * Saves a new {@link UserState} with the given longest streak.
     *
     * @param context       The context.
     * @param longest_streak The new longest streak.
     */
    public static void updateUserState(@NonNull Context context, int longest_streak) {
        Debug.v("longest_streak: %d", longest_streak);

        // Create a user state.
        UserState userState = new UserState();
        userState.setMobileCreatedAt(System.currentTimeMillis());
        userState.setLongestStreak(longest_streak);
        AssetFactory assetFactory = AssetFactory.getInstance(context);
        assetFactory.startStateTask(userState);
    }

    /**
     * Retrieves the current {@link PurchaseOrderAsset}s.
     *
     * @param contentResolver The content resolver.
     * @param typeName        The purchase order type name, else {@code null} to ignore.
     * @param categoryIds     {@code true} to include the category Ids, {@code false} otherwise.
     * @param attachmentIds   {@code true} to include the attachment Ids, {@code false} otherwise.
     * @return The retrieved {@link PurchaseOrderAsset}s.
     */
    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadAllPurchaseOrders(@NonNull ContentResolver contentResolver, @Nullable String typeName,
                                                               boolean categoryIds, boolean attachmentIds) {
        ArrayList<PurchaseOrderAsset> purchaseOrderAssets = new ArrayList<>();

        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(typeName)) {
            selection = "show_on_mobile=? AND purchase_order_types.name=?";
            selectionArgs = new String[]{"1", typeName};
        }
        String sortOrder = "sort_order ASC";
        Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.CONTENT_URI,
                null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrderAsset = new PurchaseOrderAsset(cursor);
                if (categoryIds) {
                    purchaseOrderAsset.setCategoryIds(loadPurchaseOrderCategoryIds(contentResolver,
                            purchaseOrderAsset.getId()));
                }
                if (attachmentIds) {
                    purchaseOrderAsset.setAttachmentIds(loadPurchaseOrderAttachmentIds(contentResolver,
                            purchaseOrderAsset.getId()));
                }
                purchaseOrderAssets.add(purchaseOrderAsset);
            }
            cursor.close();
        }

        return purchaseOrderAssets;
    }

    /**
     * Loads a {@link FlashcardState}'s answer Ids.
     *
     * @param contentResolver The content resolver.
     * @param userAsset       The user to load the answer Ids for, else {@code null}.
     * @param flashcardState    The state to load the answer Ids for.
     */
    @VisibleForTesting
    /* package */ static void loadAnswerIds(@NonNull ContentResolver contentResolver,
                                            @Nullable UserAsset userAsset, @NonNull FlashcardState flashcardState) {
        Uri uri = DatabaseContract.FlashcardStatesAnswers
                .buildFlashcardStateDirUri(String.valueOf(flashcardState.getId()));
        if (userAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(userAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            int index = 0;
            int[] answerIds = new int[cursor.getCount()];
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("answer_id");
                if (columnIndex == -1) {
                    continue;
                }
                answerIds[index++] = cursor.getInt(columnIndex);
            }
            flashcardState.setAnswerIds(answerIds);
            cursor.close();
        }
    }

    /**
     * Loads a {@link CatalogPageAsset} associated with the {@link PurchaseOrderAsset} Id.
     * <p>
     * Will return the asset with the highest id if multiple are associated with the {@link PurchaseOrderAsset} Id.
     *
     * @param context         The context.
     * @param purchaseOrderId The purchase order Id to match against.
     * @param userId          The Id of the profile to load the asset for.
     * @return The asset if found, else {@code null}.
     */
    @Nullable
    public static CatalogPageAsset loadCatalogPageAssetByPurchaseOrder(@NonNull Context context, int purchaseOrderId, int userId) {
        Debug.v("userId: %d", userId);

        ContentResolver contentResolver = context.getContentResolver();
        String selection = "purchase_order_id=? AND purchase_enabled=?";
        String[] selectionArgs = new String[]{String.valueOf(purchaseOrderId),
                "1"};
        String sortOrder = "id DESC LIMIT 1";
        Cursor cursor = contentResolver.query(DatabaseContract.CatalogPages.CONTENT_URI,
                CatalogPageAsset.getProjection(userId), selection, selectionArgs, sortOrder);
        if (cursor != null) {
            CatalogPageAsset catalogPageAsset = null;
            if (cursor.moveToFirst()) {
                catalogPageAsset = new CatalogPageAsset(cursor);
                catalogPageAsset.setMarqueeAssets(loadCatalogPageMarqueeAssets(context, catalogPageAsset.getId()));
            }
            cursor.close();
            return catalogPageAsset;
        } else {
            return null;
        }
    }
}
