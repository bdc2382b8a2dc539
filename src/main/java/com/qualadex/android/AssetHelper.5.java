package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseOrderTypeAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.QuestionOfTheDayAsset;
import com.qualadex.android.model.QuestionsAnsweredCountState;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.Rateable;
import com.qualadex.android.model.RatingState;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;

public class AssetHelper {

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrderCatalogs(@NonNull Context context, @NonNull String purchaseOrderTypeName, int parentId) {
        ArrayList<PurchaseOrderAsset> purchaseOrders = new ArrayList<PurchaseOrderAsset>();
        String selectionCatalogs = "purchase_orders.show_on_mobile=? AND purchase_orders.is_free=? AND purchase_order_types.name=? AND purchase_orders.parent_id=?";
        String[] selectionArgsCatalogs = new String[]{
                "1", // show_on_mobile
                "0", // is_free
                purchaseOrderTypeName,
                String.valueOf(parentId) // parentId
        };
        String sortOrder = "sort_order ASC";
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_ADDON, PurchaseOrderAsset.PROJECTION, selectionCatalogs, selectionArgsCatalogs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrder = new PurchaseOrderAsset(cursor);
                purchaseOrders.add(purchaseOrder);
            }
            cursor.close();
        }
        return purchaseOrders;
    }

    public static HashSet<Integer> loadPurchaseOrderCategoriesOwned(@NonNull ContentResolver contentResolver, boolean isFree, @Nullable UserAsset overrideUserAsset) {
        HashSet<Integer> purchaseOrderCategoriesOwned = new HashSet<Integer>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_CATEGORY_IDS;
        if (overrideUserAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        }
        String selection = "purchase_orders.is_free=?";
        String[] selectionArgs = new String[]{isFree ? "1" : "0"};
        Cursor cursor = contentResolver.query(uri, PurchaseOrderAsset.PROJECTION_CATEGORY_ID_DISTINCT, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // category_id
                int categoryId = cursor.getInt(0);
                purchaseOrderCategoriesOwned.add(categoryId);
            }
            cursor.close();
        }
        return purchaseOrderCategoriesOwned;
    }

    @NonNull
    private static int[] loadPurchaseOrderCategoryIds(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
        int[] categoryIds = new int[0];
        Uri uri = DatabaseContract.PurchaseOrders.buildCategoriesDirUri(String.valueOf(purchaseOrderId));
        String[] projection = new String[]{"category_id"};
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            categoryIds = new int[cursor.getCount()];
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("category_id");
                if (columnIndex != -1) {
                    int categoryId = cursor.getInt(columnIndex);
                    categoryIds[cursor.getPosition()] = categoryId;
                }
            }
            cursor.close();
        }
        return categoryIds;
    }

    public static HashSet<String> loadPurchaseOrderFeaturesOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset overrideUserAsset) {
        HashSet<String> purchaseOrderFeaturesOwned = new HashSet<String>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_FEATURES;
        if (overrideUserAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri, PurchaseOrderAsset.PROJECTION_FEATURE_DISTINCT, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // feature
                String feature = cursor.getString(0);
                purchaseOrderFeaturesOwned.add(feature);
            }
            cursor.close();
        }
        return purchaseOrderFeaturesOwned;
    }

    public static HashSet<Integer> loadPurchaseOrderFlashcardsOwned(@NonNull ContentResolver contentResolver, boolean isFree, @Nullable UserAsset overrideUserAsset) {
        HashSet<Integer> purchaseOrderFlashcardsOwned = new HashSet<Integer>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_FLASHCARD_IDS;
        if (overrideUserAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        }
        String selection = "purchase_orders.is_free=?";
        String[] selectionArgs = new String[]{isFree ? "1" : "0"};
        Cursor cursor = contentResolver.query(uri, PurchaseOrderAsset.PROJECTION_FLASHCARD_ID_DISTINCT, selection, selectionArgs, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // flashcardId
                int flashcardId = cursor.getInt(0);
                purchaseOrderFlashcardsOwned.add(flashcardId);
            }
            cursor.close();
        }
        return purchaseOrderFlashcardsOwned;
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderFree(@NonNull ContentResolver contentResolver) {
        Debug.v();
        UserAsset overrideUserAsset = null;
        return loadPurchaseOrderFree(contentResolver, overrideUserAsset);
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderHighestIgnoreOwnership(@NonNull ContentResolver contentResolver, @NonNull String purchaseOrderTypeName) {
        PurchaseOrderAsset purchaseOrder = null;
        String selection = "purchase_order_types.name=? AND purchase_orders.show_on_mobile=?";
        String[] selectionArgs = new String[]{
                purchaseOrderTypeName,
                "1"
        };
        Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.CONTENT_URI, null, selection, selectionArgs, "purchase_orders.sort_order DESC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrder = new PurchaseOrderAsset(cursor);
            }
            cursor.close();
        }
        return purchaseOrder;
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderHighestOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset overrideUserAsset, @NonNull String purchaseOrderTypeName) {
        Debug.v("purchaseOrderTypeName: %s", purchaseOrderTypeName);
        PurchaseOrderAsset purchaseOrder = null;
        String selection = "purchase_order_types.name=?";
        String[] selectionArgs = new String[]{purchaseOrderTypeName};
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_EXCLUDE_TRIAL;
        if (overrideUserAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri, PurchaseOrderAsset.PROJECTION, selection, selectionArgs, "sort_order DESC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrder = new PurchaseOrderAsset(cursor);
            }
            cursor.close();
        }
        return purchaseOrder;
    }

    public static HashSet<Integer> loadPurchaseOrderLearningModulesOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset overrideUserAsset) {
        HashSet<Integer> purchaseOrderLearningModulesOwned = new HashSet<Integer>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_LEARNING_MODULE_IDS;
        if (overrideUserAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri, PurchaseOrderAsset.PROJECTION_LEARNING_MODULE_ID_DISTINCT, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // learning_module_id
                int learningModuleId = cursor.getInt(0);
                purchaseOrderLearningModulesOwned.add(learningModuleId);
            }
            cursor.close();
        }
        return purchaseOrderLearningModulesOwned;
    }

    @NonNull
    private static int[] loadPurchaseOrderNavigationItemIds(@NonNull ContentResolver contentResolver, int purchaseOrderId) {
        int[] navigationItemIds = new int[0];
        Uri uri = DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(String.valueOf(purchaseOrderId));
        String[] projection = new String[]{"navigation_item_id"};
        Cursor cursor = contentResolver.query(uri, projection, null, null, null);
        if (cursor != null) {
            navigationItemIds = new int[cursor.getCount()];
            while (cursor.moveToNext()) {
                int columnIndex = cursor.getColumnIndex("navigation_item_id");
                if (columnIndex != -1) {
                    int navigationItemId = cursor.getInt(columnIndex);
                    navigationItemIds[cursor.getPosition()] = navigationItemId;
                }
            }
            cursor.close();
        }
        return navigationItemIds;
    }

    public static HashSet<Integer> loadPurchaseOrderNavigationItemsOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset overrideUserAsset) {
        HashSet<Integer> purchaseOrderNavigationItemsOwned = new HashSet<Integer>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_NAVIGATION_ITEM_IDS;
        if (overrideUserAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri, PurchaseOrderAsset.PROJECTION_NAVIGATION_ITEM_ID_DISTINCT, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // navigation_item_id
                int navigationItemId = cursor.getInt(0);
                purchaseOrderNavigationItemsOwned.add(navigationItemId);
            }
            cursor.close();
        }
        return purchaseOrderNavigationItemsOwned;
    }

    public static HashSet<Integer> loadPurchaseOrderTopicsOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset overrideUserAsset) {
        HashSet<Integer> purchaseOrderTopicsOwned = new HashSet<Integer>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_TOPIC_IDS;
        if (overrideUserAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        }
        Cursor cursor = contentResolver.query(uri, PurchaseOrderAsset.PROJECTION_TOPIC_ID_DISTINCT, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // topic_id
                int topicId = cursor.getInt(0);
                purchaseOrderTopicsOwned.add(topicId);
            }
            cursor.close();
        }
        return purchaseOrderTopicsOwned;
    }

    @Nullable
    public static PurchaseOrderTypeAsset loadPurchaseOrderType(@NonNull ContentResolver contentResolver, @NonNull String purchaseOrderTypeName) {
        PurchaseOrderTypeAsset purchaseOrderType = null;
        String selection = "purchase_order_types.name=?";
        String[] selectionArgs = new String[]{purchaseOrderTypeName};
        Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrderTypes.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrderType = new PurchaseOrderTypeAsset(cursor);
            }
            cursor.close();
        }
        return purchaseOrderType;
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrders(@NonNull ContentResolver contentResolver) {
        Debug.v();
        ArrayList<PurchaseOrderAsset> purchaseOrders = new ArrayList<PurchaseOrderAsset>();
        Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrder = new PurchaseOrderAsset(cursor);
                purchaseOrders.add(purchaseOrder);
            }
            cursor.close();
        }
        return purchaseOrders;
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersAvailable(@NonNull ContentResolver contentResolver, @Nullable UserAsset overrideUserAsset, @NonNull String purchaseOrderName, @NonNull PurchaseOrderAsset purchaseOrderParent, boolean includeCategories, boolean includeAttachments) {
        Debug.v();
        ArrayList<PurchaseOrderAsset> purchaseOrdersAvailable = new ArrayList<PurchaseOrderAsset>();
        Uri uri = DatabaseContract.PurchaseOrders.CONTENT_URI;
        if (overrideUserAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        }
        String selection = "parent_id=? AND show_on_mobile=? AND purchase_order_types.name=?";
        String[] selectionArgs = new String[]{
                String.valueOf(purchaseOrderParent.getId()),
                "1",
                purchaseOrderName
        };
        String sortOrder = "sort_order";
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrder = new PurchaseOrderAsset(cursor);
                if (includeCategories) {
                    purchaseOrder.setCategoryIds(loadPurchaseOrderCategoryIds(contentResolver, purchaseOrder.getId()));
                }
                if (includeAttachments) {
                    purchaseOrder.setAttachmentIds(loadPurchaseOrderAttachmentIds(contentResolver, purchaseOrder.getId()));
                }
                purchaseOrdersAvailable.add(purchaseOrder);
            }
            cursor.close();
        }
        return purchaseOrdersAvailable;
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersForTieredSubscription(@NonNull Context context) {
        Debug.v();
        ArrayList<PurchaseOrderAsset> purchaseOrdersForTieredSubscription = new ArrayList<PurchaseOrderAsset>();
        ContentResolver contentResolver = context.getContentResolver();
        PurchaseOrderAsset purchaseOrderFreeAsset = loadPurchaseOrderFree(contentResolver);
        Debug.v("freePurchaseOrderAsset: %s", purchaseOrderFreeAsset);
        if (purchaseOrderFreeAsset != null) {
            String selection = "purchase_orders.show_on_mobile=? AND purchase_order_types.name=? AND purchase_orders.parent_id=?";
            String[] selectionArgs = new String[]{
                    "1", // show_on_mobile
                    "Subscription",
                    String.valueOf(purchaseOrderFreeAsset.getId())
            };
            String sortOrder = "purchase_orders.sort_order ASC";
            Cursor cursor = contentResolver.query(DatabaseContract.PurchaseOrders.CONTENT_URI, PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PurchaseOrderAsset purchaseOrder = new PurchaseOrderAsset(cursor);
                    PurchaseReceiptAsset purchaseReceipt = new PurchaseReceiptAsset(cursor);
                    purchaseOrder.setPurchaseReceipt(purchaseReceipt);
                    purchaseOrdersForTieredSubscription.add(purchaseOrder);
                }
                cursor.close();
            }
        }
        return purchaseOrdersForTieredSubscription;
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver contentResolver, @Nullable String purchaseOrderTypeName, boolean includeCategories, boolean includeFeatures, boolean includeFlashcards, boolean includeLearningModules, boolean includeNavigationItems) {
        Debug.v();
        UserAsset overrideUserAsset = null;
        return loadPurchaseOrdersOwned(contentResolver, overrideUserAsset, purchaseOrderTypeName, includeCategories, includeFeatures, includeFlashcards, includeLearningModules, includeNavigationItems);
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersUpgradeScreen(@NonNull ContentResolver contentResolver, @NonNull String purchaseOrderName) {
        UserAsset overrideUserAsset = null;
        return loadPurchaseOrdersUpgradeScreen(contentResolver, overrideUserAsset, purchaseOrderName);
    }

    @Nullable
    public static PurchaseReceiptAsset loadPurchaseReceiptActive(@NonNull Context context, int productId) {
        PurchaseReceiptAsset purchaseReceipt = null;
        Uri uri = DatabaseContract.PurchaseReceipts.buildPurchaseReceiptActiveUri(String.valueOf(productId));
        String sortOrder = "purchase_receipts.mobile_created_at DESC LIMIT 1";
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, PurchaseReceiptAsset.PROJECTION, null, null, sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseReceipt = new PurchaseReceiptAsset(cursor);
            }
            cursor.close();
        }
        return purchaseReceipt;
    }

    @Nullable
    public static PurchaseReceiptAsset loadPurchaseReceiptCatalog(@NonNull Context context, int purchaseOrderCatalogId, boolean isPurchaseOrderCatalog) {
        UserAsset overrideUserAsset = null;
        return loadPurchaseReceiptCatalog(context, overrideUserAsset, purchaseOrderCatalogId, isPurchaseOrderCatalog);
    }

    public static ArrayList<PurchaseReceiptAsset> loadPurchaseReceipts(@NonNull ContentResolver contentResolver, @NonNull UserAsset overrideUserAsset, boolean onlyUnsynced) {
        ArrayList<PurchaseReceiptAsset> purchaseReceipts = new ArrayList<PurchaseReceiptAsset>();
        String selection = null;
        String[] selectionArgs = null;
        if (onlyUnsynced) {
            selection = "synced=?";
            selectionArgs = new String[]{"0"};
        }
        Uri uri = DatabaseContract.PurchaseReceipts.CONTENT_URI;
        uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseReceiptAsset purchaseReceipt = new PurchaseReceiptAsset(cursor);
                purchaseReceipts.add(purchaseReceipt);
            }
            cursor.close();
        }
        return purchaseReceipts;
    }

    @Nullable
    public static FlashcardAsset loadQuestionOfTheDay(@NonNull Context context) {
        Calendar now = Utils.getQuestionOfTheDayCalendar(true);
        long nowTimestamp = now.getTimeInMillis();
        String selection = "date=?";
        String[] selectionArgs = new String[]{Utils.formatCalendarAsISO8601(now, true, true)};
        String sortOrder = "question_of_the_days.id DESC LIMIT 1";
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(DatabaseContract.QuestionOfTheDays.CONTENT_URI_FLASHCARDS, QuestionOfTheDayAsset.PROJECTION_FLASHCARD, selection, selectionArgs, sortOrder);
        FlashcardAsset flashcardAsset = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                flashcardAsset = new FlashcardAsset(cursor);
                // Clear the "correct" value when the answer was recorded before the current question-of-the-day time.
                int columnIndex = cursor.getColumnIndex("mobile_created_at");
                if (columnIndex != -1) {
                    long mobileCreatedAt = cursor.getLong(columnIndex);
                    if (mobileCreatedAt < nowTimestamp) {
                        flashcardAsset.setCorrect(null);
                    }
                }
            }
            cursor.close();
        }
        return flashcardAsset;
    }

    @Nullable
    public static QuestionsAnsweredCountState loadQuestionsAnsweredCountForDate(@NonNull ContentResolver contentResolver, @NonNull Calendar date, @Nullable UserAsset overrideUserAsset) {
        Debug.v("Calendar date: %s", date.getTime().toString());
        QuestionsAnsweredCountState questionsAnsweredCountState = null;
        Uri uri = DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI;
        if (overrideUserAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        }
        String selection = "date=?";
        String formattedDate = QuestionsAnsweredCountState.getFormattedDate(date);
        String[] selectionArgs = new String[]{
                formattedDate
        };
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                questionsAnsweredCountState = new QuestionsAnsweredCountState(cursor);
            }
            cursor.close();
        }
        return questionsAnsweredCountState;
    }

    @NonNull
    public static HashMap<String, Integer> loadQuestionsAnsweredCounts(@NonNull ContentResolver contentResolver, @Nullable UserAsset overrideUserAsset) {
        HashMap<String, Integer> questionsAnsweredCounts = new HashMap<String, Integer>();
        Uri uri = DatabaseContract.QuestionsAnsweredCountStates.CONTENT_URI;
        if (overrideUserAsset != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(overrideUserAsset.getId()));
        }
        // No selection or sort order: all stored counts are loaded.
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int columnIndexDate = cursor.getColumnIndex("date");
                int columnIndexCount = cursor.getColumnIndex("count");
                if (columnIndexDate != -1 && columnIndexCount != -1) {
                    String date = cursor.getString(columnIndexDate);
                    int count = cursor.getInt(columnIndexCount);
                    questionsAnsweredCounts.put(date, count);
                }
            }
            cursor.close();
        }
        return questionsAnsweredCounts;
    }

    public static ArrayList<FlashcardAsset> loadQuizGroupingFlashcards(@NonNull Context context, int quizGroupingId) {
        ArrayList<FlashcardAsset> flashcardAssets = new ArrayList<FlashcardAsset>();
        Uri uri = DatabaseContract.AssetAssociations.buildTypeQuizGroupingFlashcardUri(String.valueOf(quizGroupingId));
        String sortOrder = "asset_associations.sort_order";
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, FlashcardAsset.PROJECTION_QUIZ_GROUPINGS, null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FlashcardAsset flashcardAsset = new FlashcardAsset(cursor);
                flashcardAssets.add(flashcardAsset);
            }
            cursor.close();
        }
        return flashcardAssets;
    }

    public static void loadQuizGroupingFlashcardsWithGroupingState(@NonNull Context context, @NonNull QuizGroupingAsset quizGroupingAsset) {
        ArrayList<FlashcardAsset> flashcardAssets = loadQuizGroupingFlashcards(context, quizGroupingAsset.getId());
        if (flashcardAssets.size() > 0) {
            FlashcardAsset firstFlashcardAsset = flashcardAssets.get(0);
            FlashcardAsset lastFlashcardAsset = flashcardAssets.get(flashcardAssets.size() - 1);
            // State follows whether the last or the first flashcard has been answered.
            if (lastFlashcardAsset.getCorrect() != null) {
                quizGroupingAsset.setState(4);
            } else if (firstFlashcardAsset.getCorrect() != null) {
                quizGroupingAsset.setState(2);
            } else {
                quizGroupingAsset.setState(1);
            }
        }
        quizGroupingAsset.getFlashcardAssets().addAll(flashcardAssets);
    }

    @NonNull
    public static ArrayList<CategoryAsset> loadQuizzes(@NonNull ContentResolver contentResolver, @NonNull CategoryTypeAsset categoryTypeAsset) {
        ArrayList<CategoryAsset> categoryAssets = new ArrayList<CategoryAsset>();
        Uri uri = DatabaseContract.Categories.buildQuizzesUri(String.valueOf(categoryTypeAsset.getId()));
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryAsset categoryAsset = new CategoryAsset(cursor);
                categoryAssets.add(categoryAsset);
            }
            cursor.close();
        }
        return categoryAssets;
    }

    /**
     * Loads the stored RatingState for the given rateable and rating type. Never returns null:
     * when no RatingState exists in the local database, a new default RatingState is returned.
     *
     * @param contentResolver {@link ContentResolver}.
     * @param rateable        {@link Rateable}.
     * @param ratingType      Rating type.
     * @return {@link RatingState}.
     */
    public static RatingState loadRatingStateForAssetId(@NonNull ContentResolver contentResolver, @NonNull Rateable rateable, String ratingType) {
        /* Create a new RatingState object. */
        RatingState defaultRatingState = new RatingState(rateable.getId(), rateable.getRateableType(), ratingType);
        RatingState ratingState = defaultRatingState;

        /* Attempt to load the RatingState from database. */
        String selection = "rateable_id=? AND rateable_type=? AND rating_type=?";
        String[] selectionArgs = new String[]{
                String.valueOf(rateable.getId()),
                rateable.getRateableType(),
                ratingType
        };
        Cursor cursor = contentResolver.query(DatabaseContract.RatingStates.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ratingState = new RatingState(cursor);
            }
            cursor.close();
        }

        return ratingState;
    }

}
