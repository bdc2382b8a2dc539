package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.model.AppDashboardAsset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.BookmarkState;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CatalogAsset;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogPageMarqueeAsset;
import com.qualadex.android.model.CatalogPageReviewAsset;
import com.qualadex.android.model.CatalogSectionAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryState;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ChecklistState;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Class with methods for loading assets.
 */
public class AssetHelper {

    /**
     * Loads all bookmarked assets (Topic and Media only) for the active user.
     *
     * @param context the context
     * @param filterType the type of assets to filter by. If empty, returned assets
     *                   would not be filtered.
     * @param purchasedTopicIds the ids of the purchased topics
     * @param purchasedAttachmentIds the ids of the purchased attachments
     * @return the collection of included bookmarked assets
     */
    public static ArrayList<BaseAsset> loadBookmarkedAssets(@NonNull Context context, @Nullable String filterType, @NonNull HashSet<Integer> purchasedTopicIds, @NonNull HashSet<Integer> purchasedAttachmentIds) {
        ArrayList<BaseAsset> bookmarkedAssets = new ArrayList<>();
        Uri contentUri = DatabaseContract.Bookmarks.buildBookmarkableAsset(TextUtils.isEmpty(filterType) ? "%" : filterType);
        Cursor cursor = context.getContentResolver().query(contentUri, BookmarkState.PROJECTION_JOIN_ASSET, null, null, "bookmarks.mobile_created_at DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                BaseAsset asset = new BookmarkState(cursor).getAsset();
                if (asset instanceof TopicAsset) {
                    if ("Standard".equals(((TopicAsset) asset).getTopicType())) {
                        asset.setPurchased(purchasedTopicIds.contains(asset.getId()));
                        ((TopicAsset) asset).setBookmarked(true);
                        bookmarkedAssets.add(asset);
                    }
                } else if (asset instanceof AttachmentAsset) {
                    AttachmentAsset attachmentAsset = (AttachmentAsset) asset;
                    String contentType = attachmentAsset.getContentContentType();
                    if (MediaHelper.isMediaTypeAudio(contentType)
                        || MediaHelper.isMediaTypeVideo(contentType)
                        || MediaHelper.isMediaTypeImage(contentType)
                        || MediaHelper.isMediaTypeHumankit(contentType)) {
                        attachmentAsset.setPurchased(purchasedAttachmentIds.contains(attachmentAsset.getId()));
                        attachmentAsset.setBookmarked(true);
                        bookmarkedAssets.add(attachmentAsset);
                    }
                }
            }
            cursor.close();
        }
        return bookmarkedAssets;
    }

    /**
     * Loads all bookmarked assets (Type Topic only) for the active user.
     *
     * @param context the context
     * @param filterType the type of assets to filter by . If empty, returned assets
     *                   would not be filtered.
     * @param purchasedTopicIds the ids of the purchased topics
     * @param userId the id of the user whose state is included in the projection
     * @return the collection of included bookmarked assets
     */
    public static ArrayList<TopicAsset> loadBookmarkedTypesTopic(@NonNull Context context, @Nullable String filterType, @NonNull HashSet<Integer> purchasedTopicIds, int userId) {
        ArrayList<TopicAsset> bookmarkedAssets = new ArrayList<>();
        Uri contentUri = DatabaseContract.Bookmarks.buildBookmarkableTypeTopic(TextUtils.isEmpty(filterType) ? "%" : filterType);
        Cursor cursor = context.getContentResolver().query(contentUri, TopicAsset.getProjectionWithState(userId), null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                TopicAsset asset = new TopicAsset(cursor);
                asset.setPurchased(purchasedTopicIds.contains(asset.getId()));
                bookmarkedAssets.add(asset);
            }
            cursor.close();
        }
        return bookmarkedAssets;
    }

    /**
     * Loads the card with the specific id.
     *
     * @param context the context
     * @param cardId the id of the card to load
     * @return the card asset (if found, null otherwise)
     */
    @Nullable
    public static CardAsset loadCardAsset(@NonNull Context context, int cardId) {
        CardAsset cardAsset = null;
        String[] projection = CardAsset.getProjection(String.valueOf(UserHelper.getActiveUser(context)));
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Cards.CONTENT_URI, projection, "cards.id=?", new String[]{String.valueOf(cardId)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cardAsset = new CardAsset(cursor);
            }
            cursor.close();
        }
        return cardAsset;
    }

    /**
     * Loads all card assets for the specific deck.
     *
     * @param context the context
     * @param deckId the id of the deck for which to load cards
     * @return a list of card assets
     */
    @NonNull
    public static ArrayList<CardAsset> loadCardAssets(@NonNull Context context, int deckId) {
        ArrayList<CardAsset> cardAssets = new ArrayList<>();
        String[] projection = CardAsset.getProjection(String.valueOf(UserHelper.getActiveUser(context)));
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Cards.CONTENT_URI, projection, "deck_id=?", new String[]{String.valueOf(deckId)}, "cards.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CardAsset card = new CardAsset(cursor);

                // Skip cards without a valid referenced asset
                if (card.getAsset() != null && card.getAsset().getId() != 0) {
                    cardAssets.add(card);
                }
            }
            cursor.close();
        }
        return cardAssets;
    }

    /**
     * Load the catalog asset.
     *
     * @param context the context
     * @return the catalog asset (if found, null otherwise)
     */
    @Nullable
    public static CatalogAsset loadCatalog(@NonNull Context context) {
        CatalogAsset catalogAsset = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Catalogs.CONTENT_URI, null, null, null, "id DESC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                catalogAsset = new CatalogAsset(cursor);
            }
            cursor.close();
        }
        return catalogAsset;
    }

    /**
     * Loads the app dashboard asset for the catalog page.
     *
     * @param context the context
     * @param catalogPageId the id of the catalog page
     * @return the app dashboard asset (if found, null otherwise)
     */
    @Nullable
    public static AppDashboardAsset loadCatalogAppDashboardAsset(@NonNull Context context, int catalogPageId) {
        Debug.v("catalogPageId: %d", catalogPageId);
        AppDashboardAsset appDashboardAsset = null;
        Uri contentUri = DatabaseContract.CatalogPages.buildCatalogPageAppDashboardUri(String.valueOf(catalogPageId));
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, "app_dashboards.id LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                appDashboardAsset = new AppDashboardAsset(cursor);
            }
            cursor.close();
        }
        return appDashboardAsset;
    }

    /**
     * Loads the catalog page asset.
     *
     * @param context the context
     * @param catalogPageId the id of the catalog page to load
     * @param projectionType the projection type passed to CatalogPageAsset#getProjection
     * @param withDetails true to include the list of marquee assets and review assets
     * @return the catalog page asset (if found, null otherwise)
     */
    @Nullable
    public static CatalogPageAsset loadCatalogPageAsset(@NonNull Context context, int catalogPageId, int projectionType, boolean withDetails) {
        CatalogPageAsset catalogPageAsset = null;
        Uri contentUri = DatabaseContract.CatalogPages.buildCatalogPageUri(String.valueOf(catalogPageId));
        String[] projection = CatalogPageAsset.getProjection(projectionType);
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                catalogPageAsset = new CatalogPageAsset(cursor);
                if (withDetails) {
                    catalogPageAsset.setMarqueeAssets(loadCatalogPageMarqueeAssets(context, catalogPageAsset.getId()));
                    catalogPageAsset.setReviewAssets(loadCatalogPageReviewAssets(context, catalogPageAsset.getId()));
                }
            }
            cursor.close();
        }
        return catalogPageAsset;
    }

    /**
     * Returns a catalog page based on a purchase order asset.
     *
     * @param context the context
     * @param purchaseOrderId the purchase order id
     * @return the catalog page asset (if found, null otherwise)
     */
    @Nullable
    public static CatalogPageAsset loadCatalogPageAssetByPurchaseOrder(@NonNull Context context, int purchaseOrderId) {
        return loadCatalogPageAssetByPurchaseOrder(context, purchaseOrderId, 0);
    }

    /**
     * Loads the catalog page assets that are part of a catalog section.
     *
     * @param context the context
     * @param catalogSectionId the id of the catalog section to use to load catalog pages
     * @param projectionType the projection type passed to CatalogPageAsset#getProjectionCatalogSection
     * @return a list of all catalog page assets within the section
     */
    public static ArrayList<CatalogPageAsset> loadCatalogPageAssets(@NonNull Context context, int catalogSectionId, int projectionType) {
        ArrayList<CatalogPageAsset> catalogPageAssets = new ArrayList<>();
        Uri contentUri = DatabaseContract.CatalogPagesCatalogSections.buildCatalogSectionUri(String.valueOf(catalogSectionId));
        String[] projection = CatalogPageAsset.getProjectionCatalogSection(projectionType);
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, "catalog_pages_catalog_sections.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                catalogPageAssets.add(new CatalogPageAsset(cursor));
            }
            cursor.close();
        }
        return catalogPageAssets;
    }

    /**
     * Loads the catalog page marquee assets.
     *
     * @param context the context
     * @param catalogPageId the id of the catalog page to load the marquees from
     * @return a list of marquee assets
     */
    @NonNull
    public static ArrayList<CatalogPageMarqueeAsset> loadCatalogPageMarqueeAssets(@NonNull Context context, int catalogPageId) {
        ArrayList<CatalogPageMarqueeAsset> catalogPageMarqueeAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPageMarquees.CONTENT_URI, CatalogPageMarqueeAsset.PROJECTION, "catalog_page_marquees.catalog_page_id=?", new String[]{String.valueOf(catalogPageId)}, "catalog_page_marquees.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                catalogPageMarqueeAssets.add(new CatalogPageMarqueeAsset(cursor));
            }
            cursor.close();
        }
        return catalogPageMarqueeAssets;
    }

    /**
     * Loads the catalog pages that are the recommended products.
     *
     * @param context the context
     * @param catalogId the id of the catalog to use to load recommended catalog pages
     * @param projectionType the projection type passed to CatalogPageAsset#getProjection
     * @return a list of all recommended catalog page assets
     */
    public static ArrayList<CatalogPageAsset> loadCatalogPageRecommendedAssets(@NonNull Context context, int catalogId, int projectionType) {
        ArrayList<CatalogPageAsset> catalogPageAssets = new ArrayList<>();
        Uri contentUri = DatabaseContract.CatalogPages.buildCatalogRecommendedPagesUri(String.valueOf(catalogId));
        String[] projection = CatalogPageAsset.getProjection(projectionType);
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, "catalog_recommended_pages.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                catalogPageAssets.add(new CatalogPageAsset(cursor));
            }
            cursor.close();
        }
        return catalogPageAssets;
    }

    /**
     * Loads the catalog page reviews.
     *
     * @param context the context
     * @param catalogPageId the id of the catalog page to load the reviews for
     * @return a list of catalog page reviews
     */
    @NonNull
    private static ArrayList<CatalogPageReviewAsset> loadCatalogPageReviewAssets(@NonNull Context context, int catalogPageId) {
        ArrayList<CatalogPageReviewAsset> catalogPageReviews = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogPageReviews.CONTENT_URI, null, "catalog_page_id=?", new String[]{String.valueOf(catalogPageId)}, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                catalogPageReviews.add(new CatalogPageReviewAsset(cursor));
            }
            cursor.close();
        }
        return catalogPageReviews;
    }

    /**
     * Loads the purchase order assets for the catalog_page_id.
     *
     * @param context the context
     * @param catalogPageId the catalog page asset to load the purchase orders for
     * @return a list of purchase order assets
     */
    public static ArrayList<PurchaseOrderAsset> loadCatalogPurchaseOrders(Context context, int catalogPageId) {
        ArrayList<PurchaseOrderAsset> purchaseOrders = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.PurchaseOrders.buildCatalogPageActivePurchaseOrderDirUri(String.valueOf(catalogPageId)), PurchaseOrderAsset.PROJECTION, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PurchaseOrderAsset purchaseOrder = new PurchaseOrderAsset(cursor);
                purchaseOrder.setCategoryIds(loadPurchaseOrderCategoryIds(context.getContentResolver(), purchaseOrder.getId()));
                purchaseOrder.setAttachmentIds(loadPurchaseOrderAttachmentIds(context.getContentResolver(), purchaseOrder.getId()));
                purchaseOrder.setAppDashboardIds(loadPurchaseOrderAppDashboardIds(context, purchaseOrder.getId()));
                purchaseOrders.add(purchaseOrder);
            }
            cursor.close();
        }
        return purchaseOrders;
    }

    /**
     * Loads all the catalog sections assets for the catalog.
     *
     * @param context the context
     * @param catalogId the id of the catalog to load the sections for
     * @return a list of catalog section assets
     */
    @NonNull
    public static ArrayList<CatalogSectionAsset> loadCatalogSectionAssets(@NonNull Context context, int catalogId) {
        ArrayList<CatalogSectionAsset> catalogSectionAssets = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.CatalogSections.CONTENT_URI, null, "catalog_id=?", new String[]{String.valueOf(catalogId)}, "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                catalogSectionAssets.add(new CatalogSectionAsset(cursor));
            }
            cursor.close();
        }
        return catalogSectionAssets;
    }

    /**
     * Loads a collection of categories based on the given params.
     *
     * @param contentResolver the contentResolver to use for the query
     * @param categoryTypeIds the categoryTypeIds for which the categories should be loaded
     *                        (null to include all categories)
     * @param parentCategoryId the parentCategoryId of the categories to load
     * @param searchQuery the searchQuery to filter the categories by (null or empty to disable filtering)
     * @param purchasedIds the purchased categoryIds
     * @param includedIds the included categoryIds
     * @param withState true to include category state info, false otherwise
     * @param sortByName true to sort by name, false to sort by category number
     * @param excludeWithSubCategories true to exclude categories that have subcategories, false otherwise
     * @return a list of categories
     */
    @NonNull
    public static ArrayList<CategoryInfo> loadCategories(@NonNull ContentResolver contentResolver, @Nullable HashSet<Integer> categoryTypeIds, @Nullable String parentCategoryId, @Nullable String searchQuery, @Nullable HashSet<Integer> purchasedIds, @Nullable HashSet<Integer> includedIds, boolean withState, boolean sortByName, boolean excludeWithSubCategories) {
        Debug.v(categoryTypeIds);
        ArrayList<CategoryInfo> categoryAssets = new ArrayList<>();
        Uri contentUri = DatabaseContract.CategoriesFts.buildCategoriesFts(TextUtils.isEmpty(searchQuery) ? "%" : searchQuery);
        StringBuilder whereClause = new StringBuilder();
        ArrayList<String> whereArgs = new ArrayList<>();
        if (categoryTypeIds != null) {
            if (categoryTypeIds.size() == 0) {
                // An empty category type filter matches nothing
                return categoryAssets;
            }
            whereClause.append("(");
            whereClause
                .append("categories")
                .append(".")
                .append("category_type_id")
                .append(" IN(");

            Iterator<Integer> iterator = categoryTypeIds.iterator();
            while (iterator.hasNext()) {
                whereClause.append("?");
                whereArgs.add(iterator.next().toString());
                if (iterator.hasNext()) {
                    whereClause.append(",");
                }
            }

            whereClause.append("))");
        }

        if (parentCategoryId != null) {
            if (whereClause.length() > 0) {
                whereClause.append(" AND ");
            }
            whereClause
                .append("categories.parent_category_id")
                .append(" IS ?");
            whereArgs.add(parentCategoryId);
        }

        // Sort by name ascending or by category number
        String sortOrder = sortByName ? "categories.name COLLATE NOCASE" : "categories.number";

        Cursor cursor = contentResolver.query(contentUri, CategoryAsset.PROJECTION_SUBCATEGORIES, whereClause.toString(), whereArgs.toArray(new String[0]), sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CategoryInfo categoryAsset = new CategoryInfo(cursor);

                if (excludeWithSubCategories && categoryAsset.hasSubCategories) {
                    continue;
                }

                if (purchasedIds != null) {
                    categoryAsset.setPurchased(purchasedIds.contains(categoryAsset.getId()));
                }

                if (purchasedIds != null && includedIds != null) {
                    if (purchasedIds.contains(categoryAsset.getId()) || includedIds.contains(categoryAsset.getId())) {
                        categoryAssets.add(categoryAsset);
                    }
                } else {
                    categoryAssets.add(categoryAsset);
                }
                if (withState) {
                    categoryAsset.setCategoryState(AssetHelper.loadCategoryState(contentResolver, categoryAsset.getId()));
                }
            }
            cursor.close();
        }
        return categoryAssets;
    }

    /**
     * Gets list of categories
     *
     * @param context the context
     * @param indexOrder the index order to use to sort the categories list
     * @param authorizedCategoryTypeIds the authorizedCategoryTypeIds (null to include all category types)
     * @param purchasedCategoryIds the purchasedCategoryIds
     * @return a list of category assets that were sorted with the specific index order
     */
    public static ArrayList<CategoryInfo> loadCategoriesWithOrder(@NonNull Context context, SparseIntArray indexOrder, @Nullable HashSet<Integer> authorizedCategoryTypeIds, @NonNull HashSet<Integer> purchasedCategoryIds) {
        Debug.v();
        if (indexOrder == null || indexOrder.size() == 0) {
            return new ArrayList<>(0);
        }

        int categoryCount = indexOrder.size();
        ArrayList<CategoryInfo> categoryAssets = new ArrayList<>(categoryCount);
        StringBuilder idsStringBuilder = new StringBuilder();

        for (int i = 0; i < categoryCount; i++) {
            idsStringBuilder.append(indexOrder.keyAt(i));
            if (i != categoryCount-1) {
                idsStringBuilder.append(",");
            }
        }

        String selection = "categories.id IN (" + idsStringBuilder.toString() + ")";
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Categories.CATEGORIES_SUBCATEGORIES, CategoryAsset.PROJECTION_SUBCATEGORIES, selection, null, null);
        if (cursor != null) {
            SparseArray<CategoryInfo> categoriesArray = new SparseArray<>(cursor.getCount());
            while(cursor.moveToNext()) {
                CategoryInfo categoryAsset = new CategoryInfo(cursor);

                if (authorizedCategoryTypeIds != null && !authorizedCategoryTypeIds.contains(categoryAsset.getCategoryTypeId())) {
                    continue;
                }

                int categoryId = categoryAsset.getId();
                categoryAsset.setPurchased(purchasedCategoryIds.contains(categoryId));
                categoriesArray.put(indexOrder.get(categoryId), categoryAsset);
            }
            cursor.close();

            for(int i = 0; i < categoriesArray.size(); i++) {
                categoryAssets.add(categoriesArray.valueAt(i));
            }
        }
        return categoryAssets;
    }

    /**
     * Loads the category asset based on the given params.
     *
     * @param contentResolver the contentResolver to use for the query
     * @param categoryId the id of the category to load
     * @param withState true to include category state info, false otherwise
     * @param withDetails true to include details, false otherwise
     * @return the category asset (if found, null otherwise)
     */
    @Nullable
    public static CategoryAsset loadCategory(@NonNull ContentResolver contentResolver, int categoryId, boolean withState, boolean withDetails) {
        return loadCategory(contentResolver, null, categoryId, withState, withDetails);
    }

    /**
     * Loads all category ids recursively for the given category type.
     *
     * @param contentResolver the contentResolver to use for the query
     * @param categoryTypeId the categoryTypeId to load the categories for
     * @return a list of ids of the categories of the specified category type
     */
    @NonNull
    public static ArrayList<Integer> loadCategoryIdsForCategoryTypeRecursive(@NonNull ContentResolver contentResolver, int categoryTypeId) {
        ArrayList<Integer> categoryIds = new ArrayList<>();

        Uri contentUri = DatabaseContract.Categories.buildQuizzesUri(String.valueOf(categoryTypeId));
        Cursor cursor = contentResolver.query(contentUri, new String[]{"id"}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categoryIds.add(cursor.getInt(0));
            }
            cursor.close();
        }

        return categoryIds;
    }

    /**
     * Loads the most recently studied category for resuming.
     *
     * @param context the context
     * @return the category asset (if found, null otherwise)
     */
    @Nullable
    public static CategoryAsset loadCategoryResume(Context context) {
        CategoryAsset categoryAsset = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Categories.RESUME, CategoryAsset.PROJECTION_RESUME, null, null, "flashcard_states.mobile_created_at DESC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                categoryAsset = new CategoryAsset(cursor);
            }
            cursor.close();
        }
        return categoryAsset;
    }

    /**
     * Gets the category state asset.
     *
     * @param contentResolver the contentResolver to use for executing a database query
     * @param categoryId the category id for the category to query
     * @return the category state (if found, otherwise null will be returned)
     */
    @Nullable
    public static CategoryState loadCategoryState(@NonNull ContentResolver contentResolver, int categoryId) {
        return loadCategoryState(contentResolver, null, categoryId);
    }

    /**
     * Gets a list of category state assets.
     *
     * @param contentResolver the contentResolver to use for executing a database query
     * @param user the user to load the category states for
     * @param onlyUnsynced true to include only category_states that have not been marked as 'synced'
     * @return the list of category states
     */
    public static ArrayList<CategoryState> loadCategoryStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean onlyUnsynced) {
        ArrayList<CategoryState> states = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        if (onlyUnsynced) {
            selection = "category_states.synced=?";
            selectionArgs = new String[]{"0"};
        }
        Uri contentUri = DatabaseContract.CategoryStates.CONTENT_URI;
        contentUri = DatabaseContractHelper.addOverrideUserId(contentUri, String.valueOf(user.getId()));
        Cursor cursor = contentResolver.query(contentUri, null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                states.add(new CategoryState(cursor));
            }
            cursor.close();
        }
        return states;
    }

    /**
     * Loads all category assets recursively for the specific parent category.
     *
     * @param contentResolver the contentResolver to use for the query
     * @param parentCategoryId the category id to return subcategories for
     * @return a list of category assets (if found, list will be empty otherwise)
     */
    public static ArrayList<CategoryAsset> loadCategorySubcategoriesRecursive(@NonNull ContentResolver contentResolver, int parentCategoryId) {
        ArrayList<CategoryAsset> categories = new ArrayList<>();

        Uri contentUri = DatabaseContract.Categories.buildCategoryStatsUri(String.valueOf(parentCategoryId));
        Cursor cursor = contentResolver.query(contentUri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categories.add(new CategoryAsset(cursor));
            }
            cursor.close();
        }

        return categories;
    }

    /**
     * Loads a category type based on the given id.
     *
     * @param contentResolver the contentResolver for executing the load
     * @param categoryTypeId the id of the category type to load
     * @return the category type (if found, null otherwise)
     */
    @Nullable
    public static CategoryTypeAsset loadCategoryType(@NonNull ContentResolver contentResolver, int categoryTypeId) {
        CategoryTypeAsset categoryTypeAsset = null;

        Uri contentUri = DatabaseContract.CategoryTypes.buildCategoryTypeUri(String.valueOf(categoryTypeId));
        Cursor cursor = contentResolver.query(contentUri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                categoryTypeAsset = new CategoryTypeAsset(cursor);
            }
            cursor.close();
        }

        return categoryTypeAsset;
    }

    /**
     * Loads the category types for specific navigation destinations.
     *
     * @param contentResolver the contentResolver for executing the load
     * @param navigationDestinations the navigation destinations for which to load category types
     * @return a list of category types
     */
    public static ArrayList<CategoryTypeAsset> loadCategoryTypes(@NonNull ContentResolver contentResolver, @NonNull String... navigationDestinations) {
        ArrayList<CategoryTypeAsset> categoryTypeAssets = new ArrayList<>();

        StringBuilder selection = new StringBuilder();
        selection
                .append("navigation_items.navigation_destination")
                .append(" IN(");

        for(String navigationDestination : navigationDestinations) {
            // Escape quotes so the value stays a single SQL string literal
            selection.append("'").append(String.valueOf(navigationDestination).replace("'", "''")).append("',");
        }

        selection.replace(selection.length() - 1, selection.length(), ")");

        Uri contentUri = DatabaseContract.CategoryTypes.CONTENT_NAVIGATION_DESTINATION_URI;
        Cursor cursor = contentResolver.query(contentUri, CategoryTypeAsset.PROJECTION_CATEGORY_TYPE_ID_DISTINCT, selection.toString(), null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                categoryTypeAssets.add(new CategoryTypeAsset(cursor));
            }
            cursor.close();
        }

        return categoryTypeAssets;
    }

    /**
     * Loads the checklist asset with its items and state.
     *
     * @param context the context for executing the query
     * @param checklistId the id of the checklist to load
     * @return the checklist asset (if found, null otherwise)
     */
    public static ChecklistAsset loadChecklist(@NonNull Context context, int checklistId) {
        ChecklistAsset checklistAsset = null;
        Cursor cursor = context.getContentResolver().query(DatabaseContract.Checklists.buildChecklistClassificationUri(String.valueOf(checklistId)), ChecklistAsset.PROJECTION_WITH_STATE, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                checklistAsset = new ChecklistAsset(cursor);
                loadChecklistItemsAndState(context, checklistAsset);
            }
            cursor.close();
        }
        return checklistAsset;
    }

    /**
     * Loads all checklist items for the specific checklist.
     *
     * @param context the context
     * @param checklistId the id of the checklist for which to load checklist items
     * @return a list of checklist item assets
     */
    public static ArrayList<ChecklistItemAsset> loadChecklistItems(@NonNull Context context, int checklistId) {
        ArrayList<ChecklistItemAsset> checklistItems = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(DatabaseContract.ChecklistItems.CONTENT_URI, ChecklistItemAsset.PROJECTION, "checklist_id=?", new String[]{String.valueOf(checklistId)}, "checklist_items.sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChecklistItemAsset checklistItem = new ChecklistItemAsset(cursor);
                if (ChecklistHelper.isSupportedChecklistAction(checklistItem.getAction())) {
                    checklistItems.add(checklistItem);
                }
            }
            cursor.close();
        }
        return checklistItems;
    }

    private static void loadChecklistItemsAndState(@NonNull Context context, @NonNull ChecklistAsset checklistAsset) {
        checklistAsset.setChecklistItems(loadChecklistItems(context, checklistAsset.getId()));
        ChecklistHelper.checkForCompletedState(context, checklistAsset);
    }

    /**
     * Gets a list of checklist state assets.
     *
     * @param contentResolver the contentResolver to use for executing a query
     * @param user the user to load the checklist states for
     * @param onlyUnsynced true to include only checklist_states that have not been marked as 'synced'
     * @return the list of checklist states
     */
    @NonNull
    public static ArrayList<ChecklistState> loadChecklistStates(@NonNull ContentResolver contentResolver, @NonNull UserAsset user, boolean onlyUnsynced) {
        ArrayList<ChecklistState> states = new ArrayList<>();
        String selection = null;
        String[] selectionArgs = null;
        if (onlyUnsynced) {
            selection = "checklist_states.synced=?";
            selectionArgs = new String[]{"0"};
        }
        Uri contentUri = DatabaseContract.ChecklistStates.CONTENT_URI;
        contentUri = DatabaseContractHelper.addOverrideUserId(contentUri, String.valueOf(user.getId()));
        Cursor cursor = contentResolver.query(contentUri, null, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                states.add(new ChecklistState(cursor));
            }
            cursor.close();
        }
        return states;
    }

}
