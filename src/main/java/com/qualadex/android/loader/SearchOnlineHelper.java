/*
 * Turns online search responses into local assets and prepares topic categories for display.
 * getSearchResults fetches the response for a query synchronously. deserializeTopics and
 * deserializeCategories read ids out of that response with a Gson adapter and load the matching
 * rows from local storage, and deserializeSuggestion pulls out the suggested query.
 * setupTopicCategory, also used by SearchLoader's local path, attaches each category's type,
 * subcategories, purchase flags and totals. shouldSearchOnline decides whether the online request
 * is made at all.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.net.Uri;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.ResponseSearchAssetDeserializer;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;
import com.qualadex.android.provider.DatabaseContract;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public class SearchOnlineHelper {

    /**
     * Registers ResponseSearchAssetDeserializer for SparseIntArray with the category label so Gson
     * turns the response into ids, then loads those categories limited to the types named in
     * typeNames. A new Gson is built on each call. Only when typeNames includes topic_categories
     * is each result filled in by setupTopicCategory.
     */
    public static ArrayList<CategoryInfo> deserializeCategories(@NonNull Context context,
                                                                @Nullable JsonElement json,
                                                                @NonNull String... typeNames) {
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(context).getPurchaseData();
        Type dataType = new TypeToken<SparseIntArray>() {}.getType();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(dataType, new ResponseSearchAssetDeserializer("category"));
        Gson gson = gsonBuilder.create();
        SparseIntArray ids = gson.fromJson(json, dataType);
        ArrayList<CategoryTypeAsset> categoryTypes = AssetHelper.loadCategoryTypes(context.getContentResolver(), typeNames);
        // Ids of every category type that matched typeNames, used to restrict which categories are
        // loaded.
        HashSet<Integer> ctIds = new HashSet<>();
        for (CategoryTypeAsset ctAsset : categoryTypes) {
            ctIds.add(ctAsset.getId());
        }
        ArrayList<CategoryInfo> results = AssetHelper.loadCategoriesWithOrder(context, ids, ctIds, purchaseData.purchasedCategoryIds);
        for (CategoryInfo categoryInfo : results) {
            if (ArrayUtils.contains(typeNames, "topic_categories")) {
                setupTopicCategory(context, categoryTypes, categoryInfo, purchaseData);
            }
        }
        return results;
    }

    /**
     * Returns the suggest member as a string when the response is an object with a non-null
     * suggest value; otherwise null, which SearchLoader keeps as no suggestion.
     */
    public static String deserializeSuggestion(@NonNull JsonElement json) {
        if (json.isJsonObject()) {
            JsonElement suggestion = json.getAsJsonObject().get("suggest");
            if (suggestion != null && !suggestion.isJsonNull()) {
                return suggestion.getAsString();
            }
        }
        return null;
    }

    /**
     * Same conversion as deserializeCategories but with the topic label; the ids go with the
     * purchased topic ids and the user id to loadTopicsWithOrder.
     */
    public static ArrayList<TopicAsset> deserializeTopics(@NonNull Context context,
                                                          @Nullable JsonElement json,
                                                          int userId) {
        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(context).getPurchaseData();
        Type dataType = new TypeToken<SparseIntArray>() {}.getType();
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(dataType, new ResponseSearchAssetDeserializer("topic"));
        Gson gson = gsonBuilder.create();
        SparseIntArray ids = gson.fromJson(json, dataType);
        return AssetHelper.loadTopicsWithOrder(context.getContentResolver(), ids, purchaseData.purchasedTopicIds, userId);
    }

    /**
     * Blocks on a network request, so it must run off the main thread, as SearchLoader's
     * loadInBackground does. The query is URL-encoded with Uri.encode and subtopics are requested.
     * A failed response yields null; a successful one is parsed, and JsonParser throws on content
     * that is not valid JSON.
     */
    @Nullable
    @WorkerThread
    public static JsonElement getSearchResults(@NonNull Context context,
                                               @NonNull UserAsset user,
                                               @NonNull String query) {
        Debug.v("query: %s", query);

        Response r = new NetworkClient.Builder(context)
                .setUrl("https://search-backend.example/api/v3/searches" + "?q=" + Uri.encode(query) + "&show_subtopics=true")
                .setUserAsset(user)
                .buildAndRunSynchronously();
        return r.successful ? JsonParser.parseString(r.content) : null;
    }

    /**
     * Fills the category's unanswered purchased and total counts by querying topic associations
     * with selections built from its subcategories.
     */
    private static void loadCategoryTotals(@NonNull Context context,
                                           @NonNull CategoryInfo categoryInfo,
                                           @NonNull ArrayList<CategoryInfo> subcategories,
                                           boolean shouldCheckMcqAvailability) {
        int totalSubcategories = subcategories.size();
        // Selections are built in chunks of at most 70 subcategories
        if (totalSubcategories > 70) {
            // Lists over 70 are split: the recursive call takes everything after the first 70,
            // without the availability check, before this call handles the first 70. For 150
            // subcategories the chunks run as 10, then 70, then 70, and only the outermost call
            // uses the caller's flag.
            loadCategoryTotals(context, categoryInfo, new ArrayList<>(subcategories.subList(70, totalSubcategories)), false);
            subcategories = new ArrayList<>(subcategories.subList(0, 70));
        }
        String[] selections = CategoriesLoader.buildCategoryInfoSelections(categoryInfo, subcategories, shouldCheckMcqAvailability);
        categoryInfo.unansweredPurchased = CategoriesLoader.getCategoryInfo(context, DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS, selections[0]);
        categoryInfo.unansweredTotal = CategoriesLoader.getCategoryInfo(context, DatabaseContract.ProductAssociations.CONTENT_URI_TYPE_TOPICS, selections[1]);
    }

    /**
     * Marks the category as a topic_categories destination and attaches the first category type
     * whose id matches its type id, leaving the type unchanged when none does. It then loads
     * subcategories recursively, sets their purchase flags from purchasedCategoryIds and counts
     * totals with the availability check on.
     */
    static void setupTopicCategory(@NonNull Context context,
                                   @NonNull ArrayList<CategoryTypeAsset> categoryTypes,
                                   @NonNull CategoryInfo categoryInfo,
                                   @NonNull PurchaseOrderHelper.Data purchaseData) {
        categoryInfo.setNavigationDestination("topic_categories");

        for (CategoryTypeAsset categoryType : categoryTypes) {
            if (categoryType.getId() == categoryInfo.getCategoryTypeId()) {
                categoryInfo.setCategoryType(categoryType);
                break;
            }
        }

        categoryInfo.subcategoryInfos = AssetHelper.loadCategorySubcategoriesRecursive(
                context.getContentResolver(), categoryInfo, purchaseData, false);
        for (CategoryInfo sCategoryInfo : categoryInfo.subcategoryInfos) {
            sCategoryInfo.setPurchased(purchaseData.purchasedCategoryIds.contains(sCategoryInfo.getId()));
        }
        loadCategoryTotals(context, categoryInfo, categoryInfo.subcategoryInfos, true);
    }

    /**
     * True only when the network is available and the destinations include topics or
     * internal_all_categories, the two destinations that read online results; any other set
     * returns false regardless of the network.
     */
    static boolean shouldSearchOnline(@NonNull Context context, @NonNull Set<String> destinations) {
        boolean networkAvailable = Utils.isNetworkAvailable(context);
        for (String destination : destinations) {
            switch (destination) {
                case "internal_all_categories":
                case "topics":
                    return networkAvailable;
            }
        }
        return false;
    }
}
