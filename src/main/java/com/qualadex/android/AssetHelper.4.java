package com.qualadex.android;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationIconAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.NoteState;
import com.qualadex.android.model.PossibilityOfPassingState;
import com.qualadex.android.model.ProductVarAsset;
import com.qualadex.android.model.ProductVarTypeAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.Taggable;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.provider.DatabaseContract;
import com.qualadex.android.provider.DatabaseContractHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public class AssetHelper {

    /**
     * Load a {@link LearningModuleAsset} by the given id. ModuleSections and SectionAssets
     * will be deeply loaded.
     *
     * @param id               The id of the {@link LearningModuleAsset}.
     *
     * @return              The loaded {@link LearningModuleAsset}.
     */
    @Nullable
    public static LearningModuleAsset loadLearningModuleAsset(@NonNull ContentResolver contentResolver,
                                                              int id) {
        LearningModuleAsset learningModuleAsset = null;

        Cursor learningModuleCursor = contentResolver.query(
                DatabaseContract.LearningModules.buildLearningModuleUri(String.valueOf(id)), null, null, null, null);
        if (learningModuleCursor != null) {
            if (learningModuleCursor.moveToFirst()) {
                learningModuleAsset = new LearningModuleAsset(learningModuleCursor);
                learningModuleAsset.setModuleSectionAssets(loadModuleSectionAssets(contentResolver, id));
            }

            learningModuleCursor.close();
        }

        return learningModuleAsset;
    }

    /**
     * Load a {@link LearningModuleAsset} by the given id WITHOUT the module sections and section
     * assets.
     *
     * @param id               The id of the {@link LearningModuleAsset}.
     *
     * @return              The loaded {@link LearningModuleAsset}.
     */
    @Nullable
    public static LearningModuleAsset loadLearningModuleAssetForCards(@NonNull ContentResolver contentResolver,
                                                               int id) {
        LearningModuleAsset learningModuleAsset = null;

        Cursor learningModuleCursor = contentResolver.query(
                DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES_STATES,
                LearningModuleAsset.PROJECTION_SIMPLE,
                "learning_modules.id=?",
                new String[]{String.valueOf(id)},
                null);

        if (learningModuleCursor != null) {
            if (learningModuleCursor.moveToFirst()) {
                learningModuleAsset = new LearningModuleAsset(learningModuleCursor);
            }

            learningModuleCursor.close();
        }

        return learningModuleAsset;
    }

    /**
     * Load a list of {@link LearningModuleAsset}s for the given {@link CategoryTypeAsset} id,
     * using the {@link DatabaseContract.ProductAssociations} table. ModuleSections and
     * SectionAssets will NOT be deeply loaded.
     *
     * @param id               The {@link CategoryTypeAsset} id.
     *
     * @return              The loaded list of {@link LearningModuleAsset}s.
     */
    @NonNull
    public static ArrayList<LearningModuleAsset> loadLearningModuleAssets(@NonNull ContentResolver contentResolver,
                                                                          int id,
                                                                          @Nullable int[] filterProductIds) {
        ArrayList<LearningModuleAsset> learningModuleAssets = new ArrayList<>();

        Uri uri = DatabaseContract.ProductAssociations.buildLearningModulesCategoryTypeIdUri(String.valueOf(id));

        StringBuilder selection = new StringBuilder();
        ArrayList<String> selectionArgs = new ArrayList<>();
        if (filterProductIds != null && filterProductIds.length != 0) {
            uri = DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_LEARNING_MODULES_STATES;
            for (int categoryId : filterProductIds) {
                selection.append("categories.id=?");
                selectionArgs.add(String.valueOf(categoryId));
                if (ArrayUtils.indexOf(filterProductIds, categoryId) < (filterProductIds.length - 1)) {
                    selection.append(" OR ");
                }
            }
        }

        Cursor learningModuleCursor = contentResolver.query(uri,
                                                            LearningModuleAsset.PROJECTION_SIMPLE,
                                                            selection.toString(),
                                                            selectionArgs.toArray(new String[0]),
                                                            "product_associations.sort_order");
        if (learningModuleCursor != null) {
            while (learningModuleCursor.moveToNext()) {
                LearningModuleAsset learningModuleAsset = new LearningModuleAsset(learningModuleCursor);
                learningModuleAssets.add(learningModuleAsset);
            }

            learningModuleCursor.close();
        }

        return learningModuleAssets;
    }

    public static ArrayList<Taggable> loadLibraryTaggableAssets(@NonNull Context context,
                                                                @NonNull TagAsset parentTagAsset,
                                                                @NonNull TagAsset tagAsset,
                                                                @Nullable Integer limit) {
        ArrayList<Taggable> taggableAssets = new ArrayList<>();

        String userId = String.valueOf(UserHelper.getActiveUser(context));

        ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(
                DatabaseContract.TagsAssets.buildAssetsDirUri(String.valueOf(parentTagAsset.getId()), String.valueOf(tagAsset.getId())),
                Taggable.getProjection(userId),
                null,
                null,
                limit != null
                        ? "tags_assets.asset_last_updated_at DESC"
                        : "tags_assets.asset_title COLLATE NOCASE");
        if (cursor != null) {
            tagAsset.setTotalAssetCount(cursor.getCount());

            while (cursor.moveToNext() && (limit == null || limit != taggableAssets.size())) {
                final int assetTypeIndex = cursor.getColumnIndex("asset_type");
                if (assetTypeIndex != -1) {
                    final String assetType = cursor.getString(assetTypeIndex);
                    if (assetType != null) {
                        switch (assetType) {
                            case "Deck": {
                                final DeckAsset deckAsset = new DeckAsset(cursor, true);
                                taggableAssets.add(deckAsset);
                            }
                            break;
                            case "Topic": {
                                final TopicAsset topicAsset = new TopicAsset(cursor, true);
                                taggableAssets.add(topicAsset);
                            }
                            break;
                            case "Attachment": {
                                AttachmentAsset attachmentAsset = new AttachmentAsset(cursor, true);
                                if (MediaHelper.isCategoriesSupportedMediaType(attachmentAsset.getContentContentType())) {
                                    taggableAssets.add(attachmentAsset);
                                } else {
                                    // Unsupported attachments are left out of the total asset count.
                                    tagAsset.setTotalAssetCount(tagAsset.getTotalAssetCount() - 1);
                                }
                            }
                            break;
                        }
                    }
                }
            }

            cursor.close();

            if (limit != null) {
                taggableAssets.sort((left, right) -> right.getAssetLastUpdatedAt().compareTo(left.getAssetLastUpdatedAt()));
            }
        }

        return taggableAssets;
    }

    /**
     * Load a list of {@link ModuleSectionAsset}s for the given {@link LearningModuleAsset} id.
     *
     * @param id               The {@link LearningModuleAsset} id.
     *
     * @return              The loaded list of {@link ModuleSectionAsset}s.
     */
    @NonNull
    private static ArrayList<ModuleSectionAsset> loadModuleSectionAssets(@NonNull ContentResolver contentResolver,
                                                                         int id) {
        ArrayList<ModuleSectionAsset> moduleSectionAssets = new ArrayList<>();

        Cursor moduleSectionCursor = contentResolver.query(
                DatabaseContract.ModuleSections.CONTENT_URI,
                null,
                "learning_module_id=?",
                new String[]{String.valueOf(id)},
                "sort_order");
        if (moduleSectionCursor != null) {
            while (moduleSectionCursor.moveToNext()) {
                ModuleSectionAsset moduleSectionAsset = new ModuleSectionAsset(moduleSectionCursor);
                moduleSectionAsset.setSectionAssets(loadSectionAssetAssociations(contentResolver, moduleSectionAsset.getId()));
                moduleSectionAssets.add(moduleSectionAsset);
            }

            moduleSectionCursor.close();
        }

        return moduleSectionAssets;
    }

    /**
     * Load a {@link NavigationGroupAsset} by the given id.
     *
     * @param context The context.
     * @param id      The id.
     *
     * @return The {@link NavigationGroupAsset}.
     */
    @Nullable
    public static NavigationGroupAsset loadNavigationGroup(@NonNull Context context,
                                                           int id) {
        NavigationGroupAsset navigationGroupAsset = null;

        ContentResolver contentResolver = context.getContentResolver();
        final Cursor navigationGroupCursor = contentResolver.query(
                DatabaseContract.NavigationGroups.buildNavigationGroupUri(String.valueOf(id)),
                null,
                null,
                null,
                null);
        if (navigationGroupCursor != null) {
            if (navigationGroupCursor.moveToFirst()) {
                navigationGroupAsset = new NavigationGroupAsset(navigationGroupCursor);
            }

            navigationGroupCursor.close();
        }

        return navigationGroupAsset;
    }

    /**
     * Loads a {@link NavigationGroupAsset} with given name.
     *
     * @param context The context.
     * @param name    The name of the {@link NavigationGroupAsset} to load.
     *
     * @return The {@link NavigationGroupAsset}.
     *         May be null if no match is found.
     */
    @Nullable
    public static NavigationGroupAsset loadNavigationGroupByName(@NonNull Context context,
                                                                 @NonNull String name) {
        NavigationGroupAsset navigationGroupAsset = null;

        ContentResolver contentResolver = context.getContentResolver();
        final Cursor navigationGroupCursor = contentResolver.query(
                DatabaseContract.NavigationGroups.CONTENT_URI,
                null,
                "name=?",
                new String[]{name},
                null);
        if (navigationGroupCursor != null) {
            if (navigationGroupCursor.moveToFirst()) {
                navigationGroupAsset = new NavigationGroupAsset(navigationGroupCursor);
            }

            navigationGroupCursor.close();
        }

        return navigationGroupAsset;
    }

    /**
     * Loads a {@link NavigationIconAsset} with given icon key.
     *
     * @param contentResolver The content resolver.
     * @param iconKey        The string key associated with the {@link NavigationIconAsset}.
     * @return The {@link NavigationIconAsset}. May be null if no match is found.
     */
    @Nullable
    public static NavigationIconAsset loadNavigationIcon(@NonNull ContentResolver contentResolver,
                                                         @NonNull String iconKey) {
        NavigationIconAsset navigationIconAsset = null;

        final Cursor navigationIconCursor = contentResolver.query(
                DatabaseContract.NavigationIcons.buildNavigationIconUri(iconKey),
                null,
                null,
                null,
                null);
        if (navigationIconCursor != null) {
            if (navigationIconCursor.moveToFirst()) {
                navigationIconAsset = new NavigationIconAsset(navigationIconCursor);
            }

            navigationIconCursor.close();
        }

        return navigationIconAsset;
    }

    /**
     * Loads a list of all {@link NavigationIconAsset}s.
     *
     * @param contentResolver The content resolver.
     *
     * @return The list of {@link NavigationIconAsset}s.
     */
    @NonNull
    public static ArrayList<NavigationIconAsset> loadNavigationIcons(@NonNull ContentResolver contentResolver) {
        ArrayList<NavigationIconAsset> navigationIconAssets = new ArrayList<>();

        final Cursor navigationIconCursor = contentResolver.query(
                DatabaseContract.NavigationIcons.CONTENT_URI,
                null,
                null,
                null,
                null);
        if (navigationIconCursor != null) {
            if (navigationIconCursor.moveToFirst()) {
                do {
                    NavigationIconAsset navigationIconAsset = new NavigationIconAsset(navigationIconCursor);
                    navigationIconAssets.add(navigationIconAsset);
                } while (navigationIconCursor.moveToNext());
            }

            navigationIconCursor.close();
        }

        return navigationIconAssets;
    }

    /**
     * Loads a {@link NavigationItemAsset} with given uri key.
     *
     * @param context     The context.
     * @param uriKey The uri string key associated with the {@link NavigationItemAsset}.
     *
     * @return The {@link NavigationItemAsset}.
     *         May be null if no match is found.
     */
    @Nullable
    public static NavigationItemAsset loadNavigationItem(@NonNull Context context,
                                                         @NonNull String uriKey) {
        NavigationItemAsset navigationItemAsset = null;

        final Cursor navigationItemCursor = context.getContentResolver().query(
                DatabaseContract.NavigationItems.buildNavigationItemUri(uriKey),
                null,
                null,
                null,
                null);
        if (navigationItemCursor != null) {
            if (navigationItemCursor.moveToFirst()) {
                NavigationItemAsset navigationItemAsset1 = new NavigationItemAsset(navigationItemCursor);

                if (NavigationDestination.isSupported(context, navigationItemAsset1.getNavigationDestination())) {
                    navigationItemAsset = navigationItemAsset1;
                }
            }

            navigationItemCursor.close();
        }

        return navigationItemAsset;
    }

    /**
     * Loads a list of {@link NavigationItemAsset} model objects from the database contract.
     *
     * @return The list of loaded {@link NavigationItemAsset} objects.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItems(@NonNull Context context) {
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();
        final Cursor navigationItemCursor = contentResolver.query(
                DatabaseContract.NavigationItems.CONTENT_URI,
                null,
                null,
                null,
                "sort_order");
        if (navigationItemCursor != null) {
            if (navigationItemCursor.moveToFirst()) {
                do {
                    NavigationItemAsset navigationItemAsset = new NavigationItemAsset(navigationItemCursor);
                    if (NavigationDestination.isSupported(context, navigationItemAsset.getNavigationDestination())) {
                        navigationItemAssets.add(navigationItemAsset);
                    }
                } while (navigationItemCursor.moveToNext());
            }

            navigationItemCursor.close();
        }

        return navigationItemAssets;
    }

    /**
     * Loads a browse list of {@link NavigationItemAsset} model objects
     * from the database contract for the given {@link NavigationGroupAsset}.
     * This method allows you to exclude objects with the given ids.
     * This method does not load ownership data.
     *
     * @param context         The context.
     * @param navigationGroupId The {@link NavigationGroupAsset} id to load items from.
     * @return The filtered list of {@link NavigationItemAsset} objects.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupId(@NonNull Context context,
                                                                              int navigationGroupId,
                                                                              @Nullable List<Integer> filterIds) {
        ArrayList<NavigationItemAsset> navigationItemAssets = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();
        final Cursor navigationItemCursor = contentResolver.query(
                DatabaseContract.NavigationItems.CONTENT_URI,
                null,
                "navigation_group_id=?",
                new String[]{String.valueOf(navigationGroupId)},
                "sort_order");
        if (navigationItemCursor != null) {
            while (navigationItemCursor.moveToNext()) {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset(navigationItemCursor);
                if (NavigationDestination.isSupported(context, navigationItemAsset.getNavigationDestination())) {
                    if (filterIds == null || !filterIds.contains(navigationItemAsset.getId())) {
                        navigationItemAssets.add(navigationItemAsset);
                    }
                }
            }

            navigationItemCursor.close();
        }

        return navigationItemAssets;
    }

    /**
     * Loads a browse list of {@link NavigationItemAsset} model objects
     * from the database contract for the given {@link NavigationGroupAsset}.
     * This method allows you to exclude objects with the given ids.
     * This method also loads ownership data.
     *
     * @param context              The context.
     * @param navigationGroupAssetId The {@link NavigationGroupAsset} id to load items from.
     * @param filterIds            The ids to filter.
     * @return The filtered list of {@link NavigationItemAsset} objects.
     */
    @NonNull
    public static ArrayList<NavigationItemAsset> loadNavigationItemsByGroupIdWithOwnership(@NonNull Context context,
                                                                                           int navigationGroupAssetId,
                                                                                           @Nullable List<Integer> filterIds,
                                                                                           @Nullable String... filterNavigationDestinations) {
        ArrayList<NavigationItemAsset> filteredNavigationItemAssets = new ArrayList<>();
        Set<String> filterNavigationDestinationsSet = new HashSet<>();
        if (filterNavigationDestinations != null) {
            filterNavigationDestinationsSet.addAll(Arrays.asList(filterNavigationDestinations));
        }

        // Load unfiltered items.
        ArrayList<NavigationItemAsset> unfilteredNavigationItemAssets = AssetHelper.loadNavigationItemsByGroupId(context,
                navigationGroupAssetId,
                filterIds);

        // Get purchase data to mark each item's ownership status.
        PurchaseOrderHelper.Data data = PurchaseOrderHelper.getInstance(context).getPurchaseData();

        for (NavigationItemAsset unfilteredNavigationItemAsset : unfilteredNavigationItemAssets) {
            unfilteredNavigationItemAsset.setPurchased(data.purchasedNavigationItemIds.contains(unfilteredNavigationItemAsset.getId()));

            // Exclude items with a filtered navigation destination.
            if (!filterNavigationDestinationsSet.contains(unfilteredNavigationItemAsset.getNavigationDestination())) {
                filteredNavigationItemAssets.add(unfilteredNavigationItemAsset);
            }
        }

        return filteredNavigationItemAssets;
    }

    /**
     * Load {@link NoteState} for the given {@link Syncable} and a context {@link Syncable}.
     *
     * @param notableAsset       The notable {@link Syncable}.
     * @param contextAsset       The context {@link Syncable}.
     *
     * @return              The loaded {@link NoteState}.
     */
    @Nullable
    public static NoteState loadNoteState(@NonNull Context context,
                                          @NonNull Syncable notableAsset,
                                          @Nullable Syncable contextAsset) {
        NoteState noteState = null;

        Debug.v("notableAsset: %s, contextAsset: %s", notableAsset, contextAsset);
        NoteState findNoteState = createNoteState(notableAsset, contextAsset, null);
        if (findNoteState != null) {

            String selection = "notable_id = " + findNoteState.getNotableId() +
                    " AND " +
                    "deleted" + "=0" +
                    " AND " +
                    "notable_type" + "=" +
                    (findNoteState.getNotableType() == null ? "''" : "'" + findNoteState.getNotableType() + "'") +
                    " AND " +
                    "context_id" + " = " + findNoteState.getContextId() +
                    " AND " +
                    "context_type" + "=" +
                    (findNoteState.getContextType() != null ? "'" + findNoteState.getContextType() + "'" : "''");
            Debug.v("selection: %s", selection);

            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(
                    findNoteState.getDatabaseUri(),
                    NoteState.PROJECTION,
                    selection,
                    null,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    noteState = new NoteState(cursor);
                }

                cursor.close();
            }
        }

        return noteState;
    }

    /**
     * Load all {@link NoteState}s for the given {@link UserAsset}.
     *
     * @param userAsset         The {@link UserAsset}.
     * @param filterNotSynced   If true, excludes notes that have already synced with the server.
     *
     * @return                  The loaded {@link NoteState}s.
     */
    public static ArrayList<NoteState> loadNoteStates(@NonNull ContentResolver contentResolver,
                                                      @NonNull UserAsset userAsset,
                                                      boolean filterNotSynced) {
        ArrayList<NoteState> noteStates = new ArrayList<>();

        // The following selection/args load all notes if filterNotSynced is false.
        String selection = null;
        String[] selectionArgs = null;
        if (filterNotSynced) {
            selection = "notes.synced=?";
            selectionArgs = new String[] { "0" };
        }

        Cursor cursor = contentResolver.query(
                DatabaseContractHelper.addOverrideUserId(DatabaseContract.Notes.CONTENT_URI, String.valueOf(userAsset.getId())),
                null,
                selection,
                selectionArgs,
                null);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                noteStates.add(new NoteState(cursor));
            }

            cursor.close();
        }

        return noteStates;
    }

    /**
     * Load the {@link PossibilityOfPassingState} for the given {@link UserAsset}.
     *
     * @param userAsset The {@link UserAsset}.
     *
     * @return The {@link PossibilityOfPassingState}.
     */
    @Nullable
    public static PossibilityOfPassingState loadPossibilityOfPassingState(@NonNull Context context,
                                                                          @NonNull UserAsset userAsset) {
        PossibilityOfPassingState model = null;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor possibilityOfPassingStateCursor = contentResolver.query(
                DatabaseContractHelper.addOverrideUserId(DatabaseContract.PossibilityOfPassingState.CONTENT_URI, String.valueOf(userAsset.getId())),
                PossibilityOfPassingState.PROJECTION,
                null,
                null,
                null);
        if (possibilityOfPassingStateCursor != null) {
            if (possibilityOfPassingStateCursor.moveToFirst()) {
                model = new PossibilityOfPassingState(possibilityOfPassingStateCursor);
            }
            possibilityOfPassingStateCursor.close();
        }

        return model;
    }

    public static ArrayList<TagAsset> loadPrimaryLibraryTags(@NonNull Context context) {
        ArrayList<TagAsset> tagAssets = new ArrayList<>();

        String selection = "parent_id IS NULL OR parent_id IS 0";

        ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(
                DatabaseContract.LibraryTaggings.CONTENT_URI,
                TagAsset.PROJECTION,
                selection,
                null,
                "sort_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final TagAsset tagAsset = new TagAsset(cursor);
                tagAssets.add(tagAsset);
            }

            cursor.close();
        }

        return tagAssets;
    }

    /**
     * Load the {@link ProductVarAsset} for the given {@link ProductVarTypeAsset}.
     *
     * @param productVarTypeId The {@link ProductVarTypeAsset} id.
     *
     * @return The {@link ProductVarAsset}.
     */
    @Nullable
    public static ProductVarAsset loadProductVar(@NonNull Context context,
                                                 int productVarTypeId) {
        ProductVarAsset productVarAsset = null;

        ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(
                DatabaseContract.ProductVars.CONTENT_URI,
                ProductVarAsset.PROJECTION,
                "product_var_type_id=?",
                new String[] { String.valueOf(productVarTypeId) },
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                productVarAsset = new ProductVarAsset(cursor);
            }

            cursor.close();
        }

        return productVarAsset;
    }

    /**
     * Loads a {@link ProductVarTypeAsset} with given key.
     *
     * @param context       The context.
     * @param key The key associated with the {@link ProductVarTypeAsset}.
     *
     * @return The {@link ProductVarTypeAsset}.
     *         May be null if no match is found.
     */
    @Nullable
    public static ProductVarTypeAsset loadProductVarType(@NonNull Context context,
                                                         @NonNull String key) {
        ProductVarTypeAsset productVarTypeAsset = null;

        ContentResolver contentResolver = context.getContentResolver();
        final Cursor productVarTypeCursor = contentResolver.query(
                DatabaseContract.ProductVarTypes.CONTENT_URI,
                null,
                "key=?",
                new String[]{key},
                null);
        if (productVarTypeCursor != null) {
            if (productVarTypeCursor.moveToFirst()) {
                productVarTypeAsset = new ProductVarTypeAsset(productVarTypeCursor);
            }

            productVarTypeCursor.close();
        }

        return productVarTypeAsset;
    }

    /**
     * Loads a navigation list of {@link CategoryTypeAsset} model objects for "Progress"
     * from the database contract.
     *
     * @param contentResolver The content resolver.
     * @return The list of {@link CategoryTypeAsset} objects.
     */
    public static ArrayList<CategoryTypeAsset> loadProgressCategoryTypes(@NonNull ContentResolver contentResolver) {
        ArrayList<CategoryTypeAsset> categoryTypeAssets = new ArrayList<>();
        String[] progressCategoryTypeNavigationDestinationArgs =
                new String[]{
                        "flashcard_categories"
                };
        Cursor categoryTypeCursor = contentResolver.query(DatabaseContract.CategoryTypes.CONTENT_NAVIGATION_DESTINATION_URI,
                CategoryTypeAsset.PROJECTION_CATEGORY_TYPE_ID_DISTINCT,
                "navigation_items.navigation_destination IN(?)",
                progressCategoryTypeNavigationDestinationArgs,
                null);
        if (categoryTypeCursor != null) {
            while (categoryTypeCursor.moveToNext()) {
                CategoryTypeAsset categoryTypeAsset = new CategoryTypeAsset(categoryTypeCursor);
                categoryTypeAssets.add(categoryTypeAsset);
            }

            categoryTypeCursor.close();
        }

        return categoryTypeAssets;
    }

    /**
     * Load a {@link PurchaseOrderAsset} by the given id.
     *
     * @param contentResolver The content resolver.
     * @param id              The {@link PurchaseOrderAsset} id.
     * @return The {@link PurchaseOrderAsset}.
     */
    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrder(@NonNull ContentResolver contentResolver,
                                                       int id) {
        PurchaseOrderAsset purchaseOrderAsset = null;

        final Cursor cursor = contentResolver.query(
                DatabaseContract.PurchaseOrders.buildPurchaseOrderUri(String.valueOf(id)),
                null,
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrderAsset = new PurchaseOrderAsset(cursor);
            }

            cursor.close();
        }

        return purchaseOrderAsset;
    }

    /**
     * Load app dashboard ids linked to the given {@link PurchaseOrderAsset}.
     *
     * @param context         The context.
     * @param id The id of the {@link PurchaseOrderAsset}.
     * @return The list of app dashboard ids.
     */
    @NonNull
    public static int[] loadPurchaseOrderAppDashboardIds(@NonNull Context context,
                                                         int id) {
        int[] appDashboardIds = new int[0];

        ContentResolver contentResolver = context.getContentResolver();
        final Cursor cursor = contentResolver.query(
                DatabaseContract.PurchaseOrders.buildAppDashboardsDirUri(String.valueOf(id)),
                null,
                null,
                null,
                null);
        if (cursor != null) {
            appDashboardIds = new int[cursor.getCount()];

            while (cursor.moveToNext()) {
                final int columnIndex = cursor.getColumnIndex("app_dashboard_id");
                if (columnIndex != -1) {
                    appDashboardIds[cursor.getPosition()] = cursor.getInt(columnIndex);
                }
            }

            cursor.close();
        }

        return appDashboardIds;
    }

    /**
     * Load a hash set of ids for app dashboards purchased by the user.
     *
     * @param contentResolver The content resolver.
     * @param userAsset       The {@link UserAsset}.
     * @return The hash set of ids.
     */
    public static HashSet<Integer> loadPurchaseOrderAppDashboardsOwned(@NonNull ContentResolver contentResolver,
                                                                       @Nullable UserAsset userAsset) {
        // Add ids for purchased app dashboards to the hash set.
        HashSet<Integer> purchaseOrderAppDashboardsOwnedItemIds = new HashSet<>();
        Uri purchaseOrderAppDashboardsOwnedIdsUri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_APP_DASHBOARDS_IDS;
        Cursor purchaseOrderAppDashboardsOwnedCursor = contentResolver.query(userAsset != null ? DatabaseContractHelper.addOverrideUserId(purchaseOrderAppDashboardsOwnedIdsUri, String.valueOf(userAsset.getId())) : purchaseOrderAppDashboardsOwnedIdsUri,
                PurchaseOrderAsset.PROJECTION_APP_DASHBOARD_ID_DISTINCT,
                null,
                null,
                null);
        if (purchaseOrderAppDashboardsOwnedCursor != null) {
            while (purchaseOrderAppDashboardsOwnedCursor.moveToNext()) {
                purchaseOrderAppDashboardsOwnedItemIds.add(purchaseOrderAppDashboardsOwnedCursor.getInt(0));
            }
            purchaseOrderAppDashboardsOwnedCursor.close();
        }

        return purchaseOrderAppDashboardsOwnedItemIds;
    }

    /**
     * Load attachment ids linked to the given {@link PurchaseOrderAsset}.
     *
     * @param contentResolver The content resolver.
     * @param id The id of the {@link PurchaseOrderAsset}.
     * @return The list of AttachmentAsset ids.
     */
    @NonNull
    private static int[] loadPurchaseOrderAttachmentIds(@NonNull ContentResolver contentResolver,
                                                        int id) {
        int[] attachmentIds = new int[0];

        final Cursor cursor = contentResolver.query(
                DatabaseContract.PurchaseOrders.buildAttachmentsDirUri(String.valueOf(id)),
                null,
                null,
                null,
                null);
        if (cursor != null) {
            attachmentIds = new int[cursor.getCount()];

            while (cursor.moveToNext()) {
                final int columnIndex = cursor.getColumnIndex("attachment_id");
                if (columnIndex != -1) {
                    attachmentIds[cursor.getPosition()] = cursor.getInt(columnIndex);
                }
            }

            cursor.close();
        }

        return attachmentIds;
    }

    /**
     * Load a hash set of ids for attachments purchased by the user.
     *
     * @param contentResolver The content resolver.
     * @param userAsset       The {@link UserAsset}.
     * @return The hash set of ids.
     */
    public static HashSet<Integer> loadPurchaseOrderAttachmentsOwned(@NonNull ContentResolver contentResolver,
                                                                     @Nullable UserAsset userAsset) {
        // Add ids for purchased attachments to the hash set.
        HashSet<Integer> purchaseOrderAttachmentsOwnedItemIds = new HashSet<>();
        Uri purchaseOrderAttachmentsOwnedIdsUri = DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_OWNED_ATTACHMENTS_IDS;
        Cursor purchaseOrderAttachmentsOwnedCursor = contentResolver.query(userAsset != null ? DatabaseContractHelper.addOverrideUserId(purchaseOrderAttachmentsOwnedIdsUri, String.valueOf(userAsset.getId())) : purchaseOrderAttachmentsOwnedIdsUri,
                PurchaseOrderAsset.PROJECTION_ATTACHMENT_ID_DISTINCT,
                null,
                null,
                null);
        if (purchaseOrderAttachmentsOwnedCursor != null) {
            while (purchaseOrderAttachmentsOwnedCursor.moveToNext()) {
                purchaseOrderAttachmentsOwnedItemIds.add(purchaseOrderAttachmentsOwnedCursor.getInt(0));
            }
            purchaseOrderAttachmentsOwnedCursor.close();
        }

        return purchaseOrderAttachmentsOwnedItemIds;
    }

    @Nullable
    public static PurchaseOrderAsset loadPurchaseOrderCatalogFree(@NonNull Context context,
                                                                  int parentPurchaseOrderAssetId) {
        PurchaseOrderAsset purchaseOrderAsset = null;

        final Cursor cursor = context.getContentResolver().query(
                DatabaseContract.PurchaseOrders.PURCHASE_ORDERS_ADDON,
                PurchaseOrderAsset.PROJECTION,
                "purchase_orders.show_on_mobile=?" +
                " AND " +
                "purchase_orders.is_free=?" +
                " AND " +
                "purchase_order_types.name=?" +
                " AND " +
                "purchase_orders.parent_id=?",
                new String[] {
                        String.valueOf(1),
                        String.valueOf(1),
                        "Add On",
                        String.valueOf(parentPurchaseOrderAssetId)
                },
                "sort_order ASC LIMIT 1");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                purchaseOrderAsset = new PurchaseOrderAsset(cursor);
            }

            cursor.close();
        }

        return purchaseOrderAsset;
    }
}
