package com.qualadex.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.model.AnswerAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryStatus;
import com.qualadex.android.model.ClassificationAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.model.TodoListAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.model.UserProfileConfigurationAsset;
import com.qualadex.android.model.UserProfileStateEntry;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;

public class AssetHelper {

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderFree(@NonNull ContentResolver contentResolver, @Nullable UserAsset user) {
        Debug.v();
        Uri uri = user != null ? DatabaseContractHelper.addOverrideUserId(DatabaseContract.PurchaseOrders.CONTENT_URI, String.valueOf(user.getId())) : DatabaseContract.PurchaseOrders.CONTENT_URI;
        Cursor cursor = contentResolver.query(uri, PurchaseOrderAsset.PROJECTION_JOIN_RECEIPT, "purchase_orders.is_free=?",
                new String[]{"1"}, null);
        PurchaseOrderAsset purchaseOrder = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrder = new PurchaseOrderAsset(cursor);
                purchaseOrder.setPurchaseReceipt(new PurchaseReceiptAsset(cursor));
            }
            cursor.close();
        }
        return purchaseOrder;
    }

    @NonNull
    public static ArrayList<PurchaseOrderAsset> loadPurchaseOrdersOwned(@NonNull ContentResolver contentResolver, @Nullable UserAsset user,
            @Nullable String category, boolean includeExpired, boolean includeReceipt, boolean includeCategoryIds, boolean includeNavigationItemIds,
            boolean includeAttachmentIds) {
        Debug.v();
        final ArrayList<PurchaseOrderAsset> purchaseOrders = new ArrayList<>();
        Uri uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED;
        if (includeExpired) {
            uri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_INCLUDE_EXPIRED;
        }
        if (user != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }
        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(category)) {
            selection = "purchase_order_types.name=?";
            selectionArgs = new String[]{category};
        }
        Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrder = new PurchaseOrderAsset(cursor);
                // Optionally load purchase receipt, category ids, navigation items and/or attachments:
                if (includeReceipt) {
                    purchaseOrder.setPurchaseReceipt(new PurchaseReceiptAsset(cursor));
                }
                if (includeCategoryIds) {
                    purchaseOrder.setCategoryIds(loadPurchaseOrderCategoryIds(contentResolver, purchaseOrder.getId()));
                }
                if (includeNavigationItemIds) {
                    purchaseOrder.setNavigationItemIds(loadPurchaseOrderNavigationItemIds(contentResolver, purchaseOrder.getId()));
                }
                if (includeAttachmentIds) {
                    purchaseOrder.setAttachmentIds(loadPurchaseOrderAttachmentIds(contentResolver, purchaseOrder.getId()));
                }
                purchaseOrders.add(purchaseOrder);
            }
            cursor.close();
        }
        return purchaseOrders;
    }

    public static void resetFlashcardState(@NonNull Context context, @NonNull FlashcardAsset flashcard, boolean reset, boolean startStateTask,
            long createdAtTimestamp) {
        Debug.v();
        FlashcardState state = new FlashcardState();
        state.setFlashcardId(flashcard.getId());
        state.setCategoryId(flashcard.getCategoryId());
        state.setFlashcardStatusId(flashcard.getFlashcardStatusId());
        state.setCorrect(null);
        state.setRawAnswerData(null);
        state.setMobileCreatedAt(createdAtTimestamp);
        if (reset) {
            state.setLastResetAt(createdAtTimestamp);
        }
        flashcard.setFlashcardState(state);
        for (AnswerAsset answer : flashcard.getAnswers()) {
            answer.setSelected(false);
            ArrayList<Boolean> matrixGridSelected = answer.getMatrixGridSelected();
            if (matrixGridSelected != null) {
                for (int i = 0; i < matrixGridSelected.size(); i++) {
                    matrixGridSelected.set(i, Boolean.FALSE);
                }
            }
        }
        if (startStateTask) {
            AssetFactory.getInstance(context).startStateTask(state);
        }
    }

    public static CategoryState resetCategoryState(@NonNull Context context, @NonNull CategoryState state, boolean startStateTask) {
        Debug.v();
        state.setCategoryStatusId(CategoryStatus.getInstance(context).notStarted);
        state.setNumber(0);
        state.setLongestStreak(0);
        state.setMobileCreatedAt(System.currentTimeMillis());
        if (startStateTask) {
            AssetFactory.getInstance(context).startStateTask(state);
        }
        return state;
    }

    @Nullable
    private static ProductVarAsset loadProductVar(@NonNull Context context, @NonNull String type) {
        ProductVarAsset productVar = null;
        ContentResolver resolver = context.getContentResolver();
        Uri uri = DatabaseContract.ProductVarTypes.buildProductVarDirUri(type);
        Cursor idCursor = resolver.query(uri, ProductVarAsset.PROJECTION, null, null, null);
        if (idCursor != null) {
            if (idCursor.moveToFirst()) {
                productVar = new ProductVarAsset(idCursor);
            }
            idCursor.close();
        }
        return productVar;
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver, @NonNull String googleProductId) {
        return loadPurchaseOrder(contentResolver, null, googleProductId);
    }

    @Nullable
    public static TodoListAsset loadTodoListAsset(@NonNull Context context, String type) {
        TodoListAsset todoListAsset = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.TodoLists.CONTENT_URI, TodoListAsset.PROJECTION,
                "type=?", new String[]{type}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                todoListAsset = new TodoListAsset(cursor);
            }
            cursor.close();
        }
        return todoListAsset;
    }

    @Nullable
    public static UserProfileConfigurationAsset loadUserProfileConfigurationAsset(@NonNull Context context, String columnName) {
        UserProfileConfigurationAsset userProfileConfiguration = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.UserProfileConfigurations.buildUserProfileConfigurationColumnNameUri(
                columnName), UserProfileConfigurationAsset.PROJECTION, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userProfileConfiguration = new UserProfileConfigurationAsset(cursor);
            }
            cursor.close();
        }
        return userProfileConfiguration;
    }

    @Nullable
    public static UserProfileStateEntry loadUserProfileStateEntry(@NonNull Context context, @NonNull String key) {
        UserProfileStateEntry userProfileStateEntry = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.UserProfileStateEntries.CONTENT_URI, UserProfileStateEntry.PROJECTION,
                "key=?", new String[]{key}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userProfileStateEntry = new UserProfileStateEntry(cursor);
            }
            cursor.close();
        }
        return userProfileStateEntry;
    }

    @NonNull
    public static ArrayList<CategoryInfo> loadCategorySubcategoriesRecursive(@NonNull ContentResolver contentResolver, @NonNull CategoryInfo categoryInfo,
            @Nullable PurchaseOrderHelper.Data cachedOrders, boolean leavesOnly) {
        ArrayList<CategoryInfo> results = new ArrayList<>();
        String selection = null;
        if (leavesOnly) {
            selection = "categories.id NOT IN(SELECT DISTINCT categories.parent_category_id FROM categories WHERE categories.parent_category_id IS NOT NULL)";
        }
        Cursor cursor = contentResolver.query(DatabaseContract.Categories.buildCategoryStatsUri(String.valueOf(categoryInfo.getId())), null, selection, null,
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryInfo category = new CategoryInfo(cursor);
                // Without cached orders every category is included; otherwise only categories that are
                // purchased or available:
                boolean include = (cachedOrders == null);
                if (!include) {
                    if (cachedOrders.purchasedCategoryIds.contains(category.getId())) {
                        include = true;
                    } else if (cachedOrders.availableCategoryIds.contains(category.getId())) {
                        include = true;
                    }
                }
                if (include) {
                    results.add(category);
                }
            }
            cursor.close();
        }
        return results;
    }

    @Nullable
    public static ClassificationAsset loadClassification(@NonNull Context context, int classificationId) {
        Uri uri = DatabaseContract.Classifications.buildClassificationUri(String.valueOf(classificationId));
        ClassificationAsset classification = null;
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                classification = new ClassificationAsset(cursor);
            }
            cursor.close();
        }
        return classification;
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver, @Nullable UserAsset user, @NonNull String googleProductId) {
        Uri uri = user != null ? DatabaseContractHelper.addOverrideUserId(DatabaseContract.PurchaseOrders.CONTENT_URI, String.valueOf(user.getId()))
                : DatabaseContract.PurchaseOrders.CONTENT_URI;
        Cursor cursor = contentResolver.query(uri, null, "google_product_id=?",
                new String[]{googleProductId}, null);
        PurchaseOrderAsset purchaseOrder = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrder = new PurchaseOrderAsset(cursor);
            }
            cursor.close();
        }
        return purchaseOrder;
    }

    public static void updateCategoryState(@NonNull Context context, @NonNull CategoryState state, @Nullable Integer categoryStatusId, @Nullable Integer number,
            @Nullable Integer longestStreak) {
        Debug.v("category_status_id: %d, number: %d, longest_streak: %d", categoryStatusId, number, longestStreak);
        state.setMobileCreatedAt(System.currentTimeMillis());
        if (categoryStatusId != null) {
            state.setCategoryStatusId(categoryStatusId);
        }
        if (number != null) {
            state.setNumber(number);
        }
        if (longestStreak != null) {
            if (state.getLongestStreak() < longestStreak) {
                state.setLongestStreak(longestStreak);
            }
        }
        AssetFactory.getInstance(context).startStateTask(state);
    }

    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context, @NonNull String destination, int resourceId) {
        String selection = "navigation_destination=?";
        String[] selectionArgs = new String[]{destination};
        if (resourceId > 0) {
            selection += " AND resource_id=?";
            selectionArgs = new String[]{destination, String.valueOf(resourceId)};
        }
        return loadNavigationItems(context, selection, selectionArgs);
    }

    @Nullable
    public static String loadProductVar(@NonNull Context context, @NonNull String type, @Nullable String defaultValue) {
        ProductVarAsset productVar = loadProductVar(context, type);
        return ((productVar != null && !TextUtils.isEmpty(productVar.getValue())) ? productVar.getValue() : defaultValue);
    }

    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context, @NonNull String... destinations) {
        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();
        for (String destination : destinations) {
            if (selection.length() > 0) {
                selection.append(" OR ");
            }
            selection.append("(");
            selection.append("navigation_destination=?");
            selection.append(")");
            selectionArgs.add(destination);
        }
        return loadNavigationItems(context, selection.toString(), selectionArgs.toArray(new String[0]));
    }

    public static boolean loadProductVar(@NonNull Context context, @NonNull String type, boolean defaultValue) {
        ProductVarAsset productVar = loadProductVar(context, type);
        return (productVar != null ? Boolean.parseBoolean(productVar.getValue()) : defaultValue);
    }

    public static float loadProductVar(@NonNull Context context, @NonNull String type, float defaultValue) {
        ProductVarAsset productVar = loadProductVar(context, type);
        if (productVar != null) {
            try {
                defaultValue = Float.parseFloat(productVar.getValue());
            } catch (Exception ignore) {
            }
        }
        return defaultValue;
    }

    public static int loadProductVar(@NonNull Context context, @NonNull String type, int defaultValue) {
        ProductVarAsset productVar = loadProductVar(context, type);
        if (productVar != null) {
            try {
                defaultValue = Integer.parseInt(productVar.getValue());
            } catch (Exception ignore) {
            }
        }
        return defaultValue;
    }

    @NonNull
    private static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context, @Nullable String selection, @Nullable String[] selectionArgs) {
        final ArrayList<NavigationItemAsset> navigationItems = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.NavigationItems.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                NavigationItemAsset navigationItem = new NavigationItemAsset(cursor);
                // Skip items whose destination this version of the app doesn't support.
                if (NavigationDestination.isSupported(context, navigationItem.getNavigationDestination())) {
                    navigationItems.add(navigationItem);
                }
            }
            cursor.close();
        }
        return navigationItems;
    }

    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context, int purchaseOrderId) {
        ArrayList<NavigationItemAsset> navigationItems = new ArrayList<>();
        Uri uri = DatabaseContract.PurchaseOrders.buildNavigationItemsDirUri(String.valueOf(purchaseOrderId));
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                navigationItems.add(new NavigationItemAsset(cursor));
            }
            cursor.close();
        }
        return navigationItems;
    }

    @NonNull
    public static ArrayList<CategoryAsset> loadCategories(@NonNull ContentResolver contentResolver) {
        ArrayList<CategoryAsset> categories = new ArrayList<>();
        Cursor cursor = contentResolver.query(DatabaseContract.Categories.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categories.add(new CategoryAsset(cursor));
            }
            cursor.close();
        }
        return categories;
    }

    @Nullable
    public static FlashcardAsset loadFlashcard(@NonNull Context context, @Nullable UserAsset user, int flashcardId, int categoryId,
            boolean disregardCategory, boolean categoryIsNullInQuery) {
        Uri uri;
        if (disregardCategory) {
            uri = DatabaseContract.ProductAssociations.buildFlashcardIdCategoryIndifferentUri(String.valueOf(flashcardId));
        } else if (categoryId == 0 || categoryIsNullInQuery) {
            uri = DatabaseContract.ProductAssociations.buildFlashcardIdCategoryNullUri(String.valueOf(flashcardId));
        } else {
            uri = DatabaseContract.ProductAssociations.buildFlashcardIdCategoryIdUri(String.valueOf(flashcardId), String.valueOf(categoryId));
        }
        ContentResolver contentResolver = context.getContentResolver();
        if (user != null) {
            uri = DatabaseContractHelper.addOverrideUserId(uri, String.valueOf(user.getId()));
        }
        Cursor cursor = contentResolver.query(uri, FlashcardAsset.PROJECTION, null, null, null);
        FlashcardAsset flashcard = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                flashcard = new FlashcardAsset(cursor);
                if (disregardCategory && categoryId == 0) {
                    int columnIndex = cursor.getColumnIndex("category_id");
                    if (columnIndex != -1) {
                        categoryId = cursor.getInt(columnIndex);
                    }
                }
                flashcard.setCategoryId(categoryId);
            }
            cursor.close();
        }
        return flashcard;
    }

}
