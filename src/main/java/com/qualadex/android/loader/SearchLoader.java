/*
 * Runs a search on a background thread and returns it as tabs, one navigation item per destination
 * that produced results, plus an optional query suggestion. When the destination map is non-empty,
 * each key is searched in turn: topics and categories come from the online response when one was
 * fetched and from local data otherwise, and the tabs are then sorted by their configured
 * position. With an empty map, only the current navigation item's own destination is searched. Tab
 * order and names come from a JSON product setting parsed into mConfiguration at the start of each
 * load. getTabName and getTabOrder read that field, so it must be parsed before any tab is built.
 */
package com.qualadex.android.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.PurchaseOrderHelper;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryInfo;
import com.qualadex.android.model.CategoryTypeAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class SearchLoader extends AsyncTaskLoader<SearchLoader.SearchResults> {

    /**
     * Key under which each built tab's extras carry the query text; EXTRA_SEARCH_CATEGORY_ID is
     * read from the navigation item's extras to limit topic searches to one category, with 0
     * meaning none.
     */
    public static final String EXTRA_SEARCH_QUERY = "extra_search_query";
    public static final String EXTRA_SEARCH_CATEGORY_ID = "extra_search_category_id";

    private final NavigationItemAsset mNavigationItemAsset;
    /**
     * Array from the ordered_tabs member of the product setting; it stays null while the setting
     * is empty, and a failed parse leaves the value from any earlier load in place.
     */
    @Nullable private JsonArray mConfiguration;
    /**
     * Maps each destination to search to its category type ids; a non-empty map switches
     * loadInBackground into global search over every key.
     */
    private final HashMap<String, HashSet<Integer>> mDestinationResourceIds;
    private final String mSearchQuery;
    private static final String JSON_CONFIG_ARRAY_ATTR_NAME = "ordered_tabs";

    public SearchLoader(@NonNull Context context,
                        @NonNull NavigationItemAsset navigationItemAsset,
                        @NonNull HashMap<String, HashSet<Integer>> destinationResourceIds,
                        @Nullable String query) {
        super(context);

        Debug.v("query: %s", query);

        mNavigationItemAsset = navigationItemAsset;
        mDestinationResourceIds = destinationResourceIds;
        mSearchQuery = query;
    }

    /**
     * Adds a tab only for a non-empty result list, so destinations with no hits get no tab. The
     * label is the search_x_x string filled with the tab name and the hit count. The order comes
     * from getTabOrder, and the tab records the searching item's destination as its extra source
     * and the query in its extras.
     */
    private void createTabNavItem(@NonNull Context context,
                                  @NonNull ArrayList<NavigationItemAsset> result,
                                  @NonNull ArrayList<BaseAsset> assets,
                                  @NonNull String destination) {
        if (assets.size() == 0) {
            Debug.v("No results for %s", destination);
            return;
        }
        NavigationItemAsset item = new NavigationItemAsset();
        item.setName(context.getString(R.string.search_x_x, getTabName(context, destination), assets.size()));
        item.setOrder(getTabOrder(destination));
        item.setAssets(assets);
        item.setNavigationDestination(destination);
        item.setExtraSource(mNavigationItemAsset.getNavigationDestination());
        item.getExtraBundle().putString(EXTRA_SEARCH_QUERY, mSearchQuery);
        result.add(item);
    }

    /**
     * When the map has an entry, its own set is returned rather than a copy, so a caller that adds
     * ids also changes the map; a missing destination gets a new empty set.
     */
    private HashSet<Integer> getCategoryTypeIdsForDestination(@NonNull String destination) {
        HashSet<Integer> ids = mDestinationResourceIds.get(destination);
        return ids != null ? ids : new HashSet<>();
    }

    /**
     * A configured name wins: the first array object that holds the destination as a key with a
     * primitive value supplies it, so with [{"topics":"Lessons"}] the topics tab is named Lessons.
     * Objects whose value is not a primitive are passed over, and unconfigured destinations fall
     * back to fixed strings, with items as the default.
     */
    private String getTabName(@NonNull Context context, @NonNull String destination) {
        if (mConfiguration != null) {
            for (JsonElement jElement : mConfiguration) {
                if (jElement.isJsonObject()) {
                    JsonObject jsonObject = jElement.getAsJsonObject();
                    if (jsonObject.has(destination)) {
                        JsonElement jsonElement = jsonObject.get(destination);
                        if (jsonElement.isJsonPrimitive()) {
                            return jsonElement.getAsString();
                        }
                    }
                }
            }
        }
        switch (destination) {
            case "terminology":
                return context.getString(R.string.flipcards);
            case "flashcards":
                return context.getString(R.string.questions);
            case "quizzes":
                return context.getString(R.string.quizzes);
            case "topics":
                return context.getString(R.string.topics);
            case "attachments":
                return context.getString(R.string.multimedia);
            case "internal_all_categories":
                return context.getString(R.string.categories);
        }
        return context.getString(R.string.items);
    }

    /**
     * Returns the index in the configuration array of the first object that has the destination as
     * a key, so in [{"quizzes":..},{"topics":..}] topics gets 1. Unlisted destinations, or a null
     * configuration, get Integer.MAX_VALUE and sort after every listed tab.
     */
    private int getTabOrder(@NonNull String destination) {
        if (mConfiguration != null) {
            for (int i = 0; i < mConfiguration.size(); ++i) {
                JsonElement element = mConfiguration.get(i);
                if (element.isJsonObject() && element.getAsJsonObject().has(destination)) {
                    return i;
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Searches topic categories by the query within the category types mapped to topics. When the
     * searching item is itself a topic, its resource id is added as a type and results are limited
     * to the parent id from its extras; Bundle.getInt yields 0 when that extra is absent, giving
     * the parent "0". Each category found is then filled in by setupTopicCategory.
     */
    private ArrayList<CategoryInfo> loadTopicCategories(@NonNull Context context,
                                                        @NonNull PurchaseOrderHelper.Data purchaseData) {
        HashSet<Integer> ctIds = getCategoryTypeIdsForDestination("topics");
        String parentCategoryId = null;
        if (NavigationDestination.isTopic(mNavigationItemAsset.getNavigationDestination())) {
            ctIds.add(mNavigationItemAsset.getResourceId());
            parentCategoryId = String.valueOf(mNavigationItemAsset.getExtraBundle().getInt(EXTRA_SEARCH_CATEGORY_ID));
        }
        ArrayList<CategoryTypeAsset> categoryTypes = AssetHelper.loadCategoryTypes(
                context.getContentResolver(), "topic_categories", "topics", "topic");
        ArrayList<CategoryInfo> result = AssetHelper.loadCategories(context.getContentResolver(), ctIds, parentCategoryId,
                mSearchQuery, purchaseData.purchasedCategoryIds, purchaseData.availableCategoryIds, false,
                false, false);

        for (CategoryInfo categoryInfo : result) {
            SearchOnlineHelper.setupTopicCategory(context, categoryTypes, categoryInfo, purchaseData);
        }
        return result;
    }

    @Override
    protected void onStartLoading() {
        // Forces a new load on every start; no earlier result is kept, so each start reruns the
        // full search.
        forceLoad();
    }

    @Override
    public SearchLoader.SearchResults loadInBackground() {
        Debug.v();

        // Start time for the duration logged at the end.
        long time = System.currentTimeMillis();
        Context context = getContext();
        ContentResolver cr = context.getContentResolver();
        SearchResults resultsHolder = new SearchResults();
        // May be null; each use below either checks it or depends on json, which is only fetched
        // when a user exists.
        UserAsset user = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

        String configString = AssetHelper.loadProductVar(context,
                context.getString(R.string.search_tab_names_ordered), null);
        if (!TextUtils.isEmpty(configString)) {
            // Any parse failure, including a setting that is not a JSON object, is only logged,
            // and tabs then use whatever mConfiguration held before, which is null on a first
            // load; getAsJsonArray gives null when ordered_tabs is absent.
            try {
                mConfiguration = JsonParser.parseString(configString).getAsJsonObject().getAsJsonArray(JSON_CONFIG_ARRAY_ATTR_NAME);
            } catch (Exception e) {
                Debug.v("Misformatted json: %s", e);
            }
        }

        // Always assigned, so callers get an empty list rather than null when nothing matches or
        // no branch runs.
        resultsHolder.navigationItemAssets = new ArrayList<>();
        if (mDestinationResourceIds.size() != 0) {
            Debug.v("Global search");
            // Stays null unless a user exists, the destinations call for online search and the
            // request succeeded; the topics and categories cases fall back to local queries when
            // it is null.
            JsonElement json = null;
            if (user != null && SearchOnlineHelper.shouldSearchOnline(context, mDestinationResourceIds.keySet())) {
                json = SearchOnlineHelper.getSearchResults(context, user, mSearchQuery);
                if (json != null) {
                    resultsHolder.suggestion = SearchOnlineHelper.deserializeSuggestion(json);
                }
            }
            // Each destination is searched independently, and its results become at most one tab.
            for (String destination : mDestinationResourceIds.keySet()) {
                HashSet<Integer> ctIds = getCategoryTypeIdsForDestination(destination);
                ArrayList<BaseAsset> results = new ArrayList<>();

                switch (destination) {
                    case "flashcards":
                    case "terminology": {
                        results.addAll(AssetHelper.searchFlashcards(context, ctIds, mSearchQuery));
                        break;
                    }
                    case "topics": {
                        if (json != null) {
                            // json is only non-null when user is, so this getId call never meets a
                            // null user.
                            results.addAll(SearchOnlineHelper.deserializeTopics(context, json, user.getId()));
                        } else {
                            results.addAll(AssetHelper.searchTopics(cr, mSearchQuery, ctIds, 0,
                                    PurchaseOrderHelper.getInstance(context).getPurchaseData().purchasedTopicIds,
                                    user != null ? user.getId() : 0));
                        }
                        // Recorded whenever topics are part of a global search, whether or not
                        // anything matched.
                        ChecklistHelper.completedChecklistAction(context, "Search for a Topic");
                        break;
                    }
                    case "quizzes": {
                        PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(context).getPurchaseData();
                        // Quizzes are searched as categories; unlike the topic category search, no
                        // parent category limits them and the last flag is true.
                        results.addAll(AssetHelper.loadCategories(cr, ctIds, null, mSearchQuery,
                                purchaseData.purchasedCategoryIds, purchaseData.availableCategoryIds, false,
                                false, true));
                        break;
                    }
                    case "attachments": {
                        results.addAll(AssetHelper.searchAttachments(context, ctIds, mSearchQuery,
                                PurchaseOrderHelper.getInstance(context).getPurchaseData().purchasedAttachmentsIds));
                        break;
                    }
                    case "internal_all_categories": {
                        if (json != null) {
                            results.addAll(SearchOnlineHelper.deserializeCategories(context, json,
                                    "topic_categories", "topics"));
                        } else {
                            results.addAll(loadTopicCategories(context,
                                    PurchaseOrderHelper.getInstance(context).getPurchaseData()));
                        }
                    }
                }
                createTabNavItem(context, resultsHolder.navigationItemAssets, results, destination);
            }
            // Tabs sort by configured position, and ties, such as two unlisted tabs both at
            // Integer.MAX_VALUE, put the one with more results first: unlisted tabs with 5 and 12
            // hits follow any listed tab in the order 12, 5.
            resultsHolder.navigationItemAssets.sort((a1, a2) -> {
                int order = Integer.compare(a1.getOrder(), a2.getOrder());
                return order == 0 ? Integer.compare(a2.getAssets().size(), a1.getAssets().size()) : order;
            });
        } else if (!"search".equals(mNavigationItemAsset.getNavigationDestination())) {
            Debug.v("Non-global search (single item type search)");
            ArrayList<BaseAsset> results = new ArrayList<>();
            // Destinations other than the three below leave results empty, so no tab is added.
            switch (mNavigationItemAsset.getNavigationDestination()) {
                case "topics": {
                    Debug.v("topics");
                    int categoryTypeId = mNavigationItemAsset.getResourceId();
                    int categoryId = mNavigationItemAsset.getExtraBundle().getInt(EXTRA_SEARCH_CATEGORY_ID);
                    PurchaseOrderHelper.Data purchaseData = PurchaseOrderHelper.getInstance(context).getPurchaseData();
                    // With no query, topics are listed rather than searched: by category id when
                    // one was passed, else by the item's category type.
                    if (TextUtils.isEmpty(mSearchQuery)) {
                        // No search query
                        if (categoryId != 0) {
                            results.addAll(AssetHelper.loadTopicsForCategoryId(context, categoryId,
                                    purchaseData, user != null ? user.getId() : 0));
                        } else {
                            results.addAll(AssetHelper.loadTopicsForCategoryTypeId(context, categoryTypeId,
                                    purchaseData, user != null ? user.getId() : 0));
                        }
                    } else {
                        // A category type id of 0 sends null, leaving the type unrestricted, while
                        // categoryId is passed through as is.
                        HashSet<Integer> ctId = null;
                        if (categoryTypeId != 0) {
                            ctId = new HashSet<Integer>() {{
                                add(categoryTypeId);
                            }};
                        }
                        results.addAll(AssetHelper.searchTopics(cr, mSearchQuery, ctId, categoryId,
                                PurchaseOrderHelper.getInstance(context).getPurchaseData().purchasedTopicIds,
                                user != null ? user.getId() : 0));
                        // Recorded here only when a real query was run.
                        ChecklistHelper.completedChecklistAction(context, "Search for a Topic");
                    }
                    break;
                }
                case "bookmarks": {
                    Debug.v("bookmarks");
                    results.addAll(AssetHelper.loadBookmarkedAssets(context, mSearchQuery,
                            PurchaseOrderHelper.getInstance(context).getPurchaseData().purchasedTopicIds,
                            PurchaseOrderHelper.getInstance(context).getPurchaseData().purchasedAttachmentsIds));
                    break;
                }
                case "topic_categories": {
                    Debug.v("topic_categories");
                    results.addAll(loadTopicCategories(context,
                            PurchaseOrderHelper.getInstance(context).getPurchaseData()));
                    break;
                }
            }
            // The single tab is named and ordered like global tabs and is likewise skipped when
            // empty.
            createTabNavItem(context, resultsHolder.navigationItemAssets, results, mNavigationItemAsset.getNavigationDestination());
        }
        Debug.v("time: %sms", System.currentTimeMillis() - time);
        return resultsHolder;
    }

    /**
     * Holder returned by loadInBackground; suggestion is only set from online results and may be
     * null.
     */
    public static class SearchResults {
        public ArrayList<NavigationItemAsset> navigationItemAssets;
        public String suggestion;
    }
}
