/*
 * Runs a search screen where text typed or spoken into a SearchView drives a SearchLoader that
 * always uses loader id 0. The loader is restarted on each query change and destroyed as soon as
 * its results arrive. onCreate branches on the navigation item's destination. For the top-level
 * "search" destination it builds a map from destination names to resource id sets out of the
 * highest purchase order's navigation items, then waits for typing. For any other destination it
 * sets a query hint and starts loading at once. onLoadFinished fills the pager adapter or shows a
 * zero-results, empty or recent-searches panel, then posts a delayed task that logs a
 * completed-search event unless a new query change removes it first.
 */
package com.qualadex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.TourHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.adapter.RecentSearchesAdapter;
import com.qualadex.android.adapter.SearchPagerAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.SearchLoader;
import com.qualadex.android.model.App;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.ui.RecyclerViewListDivider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Receives query text from the SearchView and results from SearchLoader. Because every initLoader,
 * restartLoader and destroyLoader call uses id 0, they all act on the same single search.
 */
public class SearchActivity extends BasePagerActivity implements
        SearchView.OnQueryTextListener,
        LoaderManager.LoaderCallbacks<SearchLoader.SearchResults> {

    private SearchView mSearchView;
    private View mMessageHolder;
    private View mRecentSearchesHolder;
    private TextView mMessageTitleView;
    private TextView mMessageDescriptionView;
    private TextView mSuggestionView;
    /**
     * Suggestion text from the last finished load, kept so a click on the suggestion view can copy
     * it into the search box.
     */
    private String mSuggestion;
    /**
     * Current query, overwritten on every text change. onCreateLoader and the completed-search
     * task read it, so it must be assigned before restartLoader runs.
     */
    private String mSearchQuery;
    private TextView mSuggestTopicView;
    /**
     * Loaded only for the "search", "topics" and "topic_categories" destinations. While it is
     * empty, the suggest-topic link is never made visible.
     */
    private String mSuggestTopicUrl;
    /**
     * These four message texts are product variables with built-in fallbacks, resolved in
     * onCreate. A bookmarks search replaces the two empty-search texts.
     */
    private String mEmptySearchTitle;
    private String mEmptySearchDescription;
    private String mZeroResultsTitle;
    private String mZeroResultsDescription;
    private RecentSearchesAdapter mRecentSearchesAdapter;

    // Key: navigation destination; Value: resource ids of assets to find
    private final HashMap<String, HashSet<Integer>> mDestinationResourceIds = new HashMap<>();

    /**
     * Properties shared by the opened-search and completed-search events, filled once in onCreate
     * and refined per destination before the opened-search event is logged.
     */
    @NonNull
    private final HashMap<String, String> mAnalyticsProperties = new HashMap<>();

    /**
     * Each onLoadFinished posts this task with a 2000 ms delay, and each onQueryTextChange removes
     * any pending instance. Example: a load finishes at 0 ms, and another keystroke at 1500 ms
     * cancels that task before it runs. If the next load finishes at 1700 ms and nothing follows,
     * the event fires at 3700 ms.
     */
    @NonNull
    private final Runnable mOnSearchCompleteTask = () -> {
        // Log completed search event if user stopped typing for at least 2 seconds
        if (mContext != null && !TextUtils.isEmpty(mSearchQuery)) {
            // The shared map is copied so the query is added only to this event and never leaks
            // into the common properties.
            Map<String, String> properties = new HashMap<>(mAnalyticsProperties);
            properties.put(mContext.getString(R.string.property_query), mSearchQuery);

            Analytics.getInstance().trackEvent(R.string.event_completed_search, properties);
        }
    };

    /**
     * Registered as a field initializer, so registration happens while the activity is being
     * constructed, before it starts, as the Activity Result API requires. The result is handed to
     * processVoiceSearch.
     */
    @NonNull
    private final ActivityResultLauncher<Intent> mVoiceSearchLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    (ActivityResult result) -> processVoiceSearch(result));

    @Override
    public int getContentView() {
        return R.layout.activity_search;
    }

    /**
     * Example: items with destination "quizzes" and resource ids 5 and 7 give {"quizzes": {5, 7}}.
     * A repeated id is stored once because the values are sets.
     */
    private void addNavigationItemResourceId(@NonNull NavigationItemAsset navigationItemAsset) {
        // Group resource ids of assets to search for by navigation destination
        mDestinationResourceIds.computeIfAbsent(navigationItemAsset.getNavigationDestination(), s -> new HashSet<>()).add(
                navigationItemAsset.getResourceId());
    }

    /**
     * Clears both message texts and hides the message and recent-searches panels. It is used only
     * once assets have been shown.
     */
    private void hideMessageHolder() {
        mMessageTitleView.setText(null);
        mMessageDescriptionView.setText(null);
        mMessageHolder.setVisibility(View.GONE);
        mRecentSearchesHolder.setVisibility(View.GONE);
    }

    /**
     * Runs when the speech recognizer returns. Cancelled results and results without data are
     * ignored; otherwise the first phrase in EXTRA_RESULTS becomes the query.
     */
    private void processVoiceSearch(ActivityResult result) {
        Debug.v(result);

        if (mContext != null && result != null) {
            Debug.v("Voice Search Response: %s", result.getResultCode());

            if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                ArrayList<String> matches = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String query = matches.get(0);

                Debug.v("query: %s", query);

                // Give search view a chance to set focus before we change query
                mSearchView.post(() -> setSearchViewQuery(query, true));
            }
        }
    }

    /**
     * The null default leaves the URL unset when the product has no such variable, which keeps the
     * suggest-topic link hidden.
     */
    private void setupSuggestTopicUrl() {
        mSuggestTopicUrl = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.suggest_url), null);
    }

    /**
     * The recent-searches list is shown only in top-level search with at least one saved search.
     * Every other case shows the generic or bookmarks empty texts and hides the suggest-topic
     * link, which showZeroResultsMessage may have made visible.
     */
    private void showEmptySearchMessage() {
        ArrayList<SavedSearch> savedSearches = UserHelper.getRecentSearches(mContext, true);
        if (savedSearches.size() > 0 && "search".equals(mNavigationItemAsset.getNavigationDestination())) {
            mRecentSearchesHolder.setVisibility(View.VISIBLE);
            mRecentSearchesAdapter.setRecentSearches(savedSearches);
            mMessageHolder.setVisibility(View.GONE);
        } else {
            mMessageTitleView.setText(mEmptySearchTitle);
            mMessageDescriptionView.setText(mEmptySearchDescription);
            mSuggestTopicView.setVisibility(View.GONE);
            mMessageHolder.setVisibility(View.VISIBLE);
            mRecentSearchesHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the recent-searches panel untouched and only reveals the suggest-topic link. Hiding
     * that link again is left to showEmptySearchMessage.
     */
    private void showZeroResultsMessage() {
        mMessageTitleView.setText(mZeroResultsTitle);
        mMessageDescriptionView.setText(mZeroResultsDescription);
        if (!TextUtils.isEmpty(mSuggestTopicUrl)) {
            mSuggestTopicView.setVisibility(View.VISIBLE);
        }
        mMessageHolder.setVisibility(View.VISIBLE);
    }

    /**
     * The order of steps matters here. Views are looked up first because the empty message and
     * hint setters use them. The default texts are loaded before the destination switch because
     * the "search" branch shows them immediately and the bookmarks branch overwrites them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup views
        mSearchView = findViewById(R.id.search);
        // Every text change, including programmatic setQuery calls, reaches onQueryTextChange.
        mSearchView.setOnQueryTextListener(this);
        View voiceButton = findViewById(R.id.search_voice_icon);
        voiceButton.setOnClickListener(view -> startVoiceRecognizer());
        mSuggestionView = findViewById(R.id.suggestion);
        // The suggestion is placed in the box without submitting. The resulting text change
        // restarts the search with the suggested words.
        mSuggestionView.setOnClickListener(view -> setSearchViewQuery(mSuggestion, false));
        mMessageHolder = findViewById(R.id.message_holder);
        mMessageTitleView = findViewById(R.id.message_title);
        mMessageDescriptionView = findViewById(R.id.message_description);
        mSuggestTopicView = findViewById(R.id.suggest_topic);
        // Opens the suggest-topic URL in a custom tab, passing the search value as its source
        // label.
        mSuggestTopicView.setOnClickListener(view -> Utils.openUrlInCustomTabs(mContext, mSuggestTopicUrl, mContext.getString(R.string.value_search)));
        mRecentSearchesAdapter = new RecentSearchesAdapter(mContext);
        mRecentSearchesHolder = findViewById(R.id.recent_searches_holder);
        RecyclerView recyclerView = findViewById(R.id.recent_searches);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        recyclerView.setAdapter(mRecentSearchesAdapter);
        View clearSearchesButton = findViewById(R.id.clear_recent_searches);
        // Clears the stored recent searches, then re-runs showEmptySearchMessage so the panel is
        // rebuilt from the cleared store.
        clearSearchesButton.setOnClickListener(view -> {
            UserHelper.clearRecentSearches(mContext);
            showEmptySearchMessage();
        });

        // Setup upgrade banner, if applicable
        TextView subscribeBanner = findViewById(R.id.subscribe_banner);
        subscribeBanner.setOnClickListener(view -> FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_search_upgrade_banner), null));
        // The banner is shown only for the available-upgrade and both trial statuses; every other
        // status hides it.
        UserHelper.UpgradeStatus upgradeStatus = UserHelper.getUpgradeStatus(mContext);
        switch (upgradeStatus.status) {
            case UPGRADE_AVAILABLE:
            case TRIAL_ACTIVE:
            case TRIAL_EXPIRED: {
                // Setup upgrade banner text
                String message;
                String key;
                // The chosen string is only the fallback passed to loadProductVar; a
                // product-defined banner text takes precedence.
                if (NavigationDestination.isTopic(mNavigationItemAsset.getNavigationDestination())) {
                    key = getString(R.string.subscribe_now_to_access_topics);
                } else {
                    key = getString(R.string.subscribe_now_to_access_content);
                }
                message = AssetHelper.loadProductVar(mContext, getString(R.string.subscribe_banner_text), key);
                subscribeBanner.setText(message);

                // Set banner visible
                subscribeBanner.setVisibility(View.VISIBLE);

                break;
            }
            default: {
                subscribeBanner.setVisibility(View.GONE);

                break;
            }
        }

        // Setup default text messages
        mEmptySearchTitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.empty_search_title), mContext.getString(R.string.search_x, App.getInstance(mContext).getProductName()));
        mEmptySearchDescription = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.empty_search_description), mContext.getString(R.string.enter_topic_or_keyword));
        mZeroResultsTitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.no_results_title), mContext.getString(R.string.search_did_not_match_any_results));
        mZeroResultsDescription = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.no_results_description), mContext.getString(R.string.make_sure_spelling_is_correct));

        // Common analytics properties
        mAnalyticsProperties.put(getString(R.string.property_nav_item_id), String.valueOf(mNavigationItemAsset.getId()));
        // Id 0 is logged as the home value instead of the item's name.
        mAnalyticsProperties.put(getString(R.string.property_nav_item_name), mNavigationItemAsset.getId() == 0 ? getString(R.string.value_home) : mNavigationItemAsset.getName());
        mAnalyticsProperties.put(getString(R.string.property_destination), mNavigationItemAsset.getNavigationDestination());

        // Initial setup based on top-level destination of search activity
        switch (mNavigationItemAsset.getNavigationDestination()) {
            // No loader is started in this branch, so nothing is searched until the first query
            // change.
            case "search": {
                // Show initial empty search message
                showEmptySearchMessage();

                // Set up Suggest Topic URL
                setupSuggestTopicUrl();

                // Show offline results banner if we have no internet connectivity
                findViewById(R.id.offline_search).setVisibility(Utils.isNetworkAvailable(mContext) ? View.GONE : View.VISIBLE);

                // Prepare list of assets to search against
                // Initialize list for highest priority purchase order - do not filter for ownership, ok to show unowned categories
                String priorityTypeName = App.getInstance(mContext).getPurchaseOrderTypeName();
                // Ownership is ignored, so unowned categories still feed the search destinations.
                BaseAsset topPurchaseOrderAsset = AssetHelper.loadPurchaseOrderHighestIgnoreOwnership(mContext.getContentResolver(), priorityTypeName);
                if (topPurchaseOrderAsset != null) {
                    // Get list of NavigationItemAssets for top priority PurchaseOrder
                    ArrayList<NavigationItemAsset> navigationItems = AssetHelper.loadNavigationItems(mContext, topPurchaseOrderAsset.getId());
                    // Each supported item is renamed to a search destination and its resource id
                    // is grouped under that name. Unsupported and null destinations add nothing,
                    // which can leave the map empty.
                    for (NavigationItemAsset navigationItemAsset : navigationItems) {
                        // Convert destinations to search activity ones
                        String destination = navigationItemAsset.getNavigationDestination();
                        if (destination != null) {
                            switch (destination) {
                                // This item is registered twice with the same resource id.
                                // Example: id 12 gives {"internal_all_categories": {12}, "topics":
                                // {12}}. A new NavigationItemAsset carries the first entry so the
                                // original's destination can then be changed.
                                case "topic_categories": {
                                    // Setup "All Topic Categories"
                                    NavigationItemAsset navigationItem = new NavigationItemAsset();
                                    navigationItem.setNavigationDestination("internal_all_categories");
                                    navigationItem.setResourceId(navigationItemAsset.getResourceId());
                                    addNavigationItemResourceId(navigationItem);

                                    // Change navigation destination to fit search activity needs
                                    navigationItemAsset.setNavigationDestination("topics");

                                    // Setup "All Topics"
                                    addNavigationItemResourceId(navigationItemAsset);

                                    break;
                                }

                                // Change attachments, flashcards, quizzes, terminology and topics

                                case "attachment":
                                // Singular, plural and category forms all collapse to one key, so
                                // their resource ids end up in the same set.
                                case "attachments":
                                case "attachment_categories": {
                                    navigationItemAsset.setNavigationDestination("attachments");
                                    addNavigationItemResourceId(navigationItemAsset);

                                    break;
                                }
                                case "flashcard":
                                case "flashcards":
                                case "flashcard_categories": {
                                    navigationItemAsset.setNavigationDestination("flashcards");
                                    addNavigationItemResourceId(navigationItemAsset);

                                    break;
                                }
                                case "quiz":
                                case "quizzes":
                                case "quiz_categories": {
                                    navigationItemAsset.setNavigationDestination("quizzes");
                                    addNavigationItemResourceId(navigationItemAsset);

                                    break;
                                }
                                case "term":
                                case "terminology":
                                case "term_categories": {
                                    navigationItemAsset.setNavigationDestination("terminology");
                                    addNavigationItemResourceId(navigationItemAsset);

                                    break;
                                }
                                case "topic":
                                case "topics": {
                                    navigationItemAsset.setNavigationDestination("topics");
                                    addNavigationItemResourceId(navigationItemAsset);

                                    break;
                                }
                                default: {
                                    // Do nothing - not supported
                                    break;
                                }
                            }
                        }
                    }
                }

                break;
            }
            // Searches scoped to a category or navigation item. The generic resource properties
            // set here can be replaced by the specific category id below.
            default: {
                // Analytics properties specific to category or top-level navigation item search
                mAnalyticsProperties.put(getString(R.string.property_resource_id), String.valueOf(mNavigationItemAsset.getResourceId()));
                mAnalyticsProperties.put(getString(R.string.property_resource_type), getString(R.string.value_category_type));

                // Add query hint
                switch (mNavigationItemAsset.getNavigationDestination()) {
                    case "topics":
                    case "topic_categories": {
                        String message;
                        // A category id of 0 means no specific category, so the hint depends only
                        // on the destination.
                        int categoryId = mNavigationItemAsset.getExtraBundle().getInt("extra_search_category_id");
                        if (categoryId != 0) {
                            // Lookup category, show search category results
                            CategoryAsset categoryAsset = AssetHelper.loadCategory(mContext.getContentResolver(), categoryId, false, false);
                            // If the category can't be loaded, the hint falls back to the plain
                            // search text while its id is still logged.
                            if (categoryAsset != null) {
                                message = getString(R.string.search_x, categoryAsset.getName());
                            } else {
                                message = getString(R.string.search);
                            }

                            // Track search event properties
                            mAnalyticsProperties.put(getString(R.string.property_resource_id), String.valueOf(categoryId));
                            mAnalyticsProperties.put(getString(R.string.property_resource_type), getString(R.string.value_category));
                        } else {
                            if ("topics".equals(mNavigationItemAsset.getNavigationDestination())) {
                                message = getString(R.string.search_all_topics);
                            } else {
                                message = getString(R.string.search_all_categories);
                            }
                        }
                        setSearchViewHint(message);

                        setupSuggestTopicUrl();

                        break;
                    }
                    // Bookmarks search changes the hint, the image and the empty texts, and marks
                    // a checklist action as completed.
                    case "bookmarks": {
                        // Set query hint to signify a bookmarks search
                        setSearchViewHint(getString(R.string.search_bookmarks));

                        // Update resource image
                        ImageView imageView = findViewById(R.id.search_image);
                        imageView.setImageResource(R.drawable.icon_bookmark);

                        // Change empty message to include bookmark specific information
                        mEmptySearchTitle = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.empty_bookmarks_title), mContext.getString(R.string.bookmark_blank_state_title));
                        mEmptySearchDescription = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.empty_bookmarks_description), mContext.getString(R.string.bookmark_blank_state_subtitle));

                        // Checklist action - View Bookmarks
                        ChecklistHelper.completedChecklistAction(mContext, "View Bookmarks");

                        break;
                    }
                    default: {
                        // Do nothing - not supported/required
                        break;
                    }
                }

                // Start searching right away
                mLoaderManager.initLoader(0, null, this);

                break;
            }
        }

        // Logs the number of destination keys, not the number of resource ids.
        Debug.v("supportedAssets: %d", mDestinationResourceIds.size());

        // Log analytics event
        Analytics.getInstance().trackEvent(R.string.event_opened_search, mAnalyticsProperties);
    }

    /**
     * Receives the current query and the destination map. Since the loader takes null args, the
     * query is fixed when the loader is created, and each restartLoader makes a new one. The map
     * stays empty outside the "search" destination.
     */
    @Override
    @NonNull
    public Loader<SearchLoader.SearchResults> onCreateLoader(int id, Bundle args) {
        return new SearchLoader(mContext, mNavigationItemAsset, mDestinationResourceIds, mSearchQuery);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<SearchLoader.SearchResults> loader) {
        Debug.v("Loader reset: %d", loader.getId());
    }

    /**
     * An empty query in top-level search destroys the loader, empties the pager and shows the
     * empty or recent-searches panel. In every other case, including an empty query elsewhere, the
     * loader is restarted with the new text.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        Debug.v(query);

        mSearchQuery = query;

        // Search on every keystroke - clear results instead if query is emptied in top-level search
        if (TextUtils.isEmpty(query) && "search".equals(mNavigationItemAsset.getNavigationDestination())) {
            mLoaderManager.destroyLoader(0);

            mAdapter.setAssets(new ArrayList<>());

            showEmptySearchMessage();

            // Log clear search event if application level search
            Analytics.getInstance().trackEvent(R.string.event_cleared_search);
        } else {
            mLoaderManager.restartLoader(0, null, this);
        }

        // Stop old completed search task if still pending, new one will be setup on success
        mSearchView.removeCallbacks(mOnSearchCompleteTask);

        // Returning false lets the SearchView carry out its default handling of the change.
        return false;
    }

    /**
     * Results already follow each query change, so submit adds nothing. Returning true stops the
     * SearchView's default submit action.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Debug.v(query);

        // Ignore keyboard search button
        return true;
    }

    /**
     * Topics and bookmarks searches reload with the current query on every resume, including the
     * resume right after onCreate. Bookmarks also checks for tutorial step 3.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Debug.v();

        // Re-run last query
        if ("topics".equals(mNavigationItemAsset.getNavigationDestination()) || "bookmarks".equals(mNavigationItemAsset.getNavigationDestination())) {
            mLoaderManager.restartLoader(0, null, this);
        }

        if ("bookmarks".equals(mNavigationItemAsset.getNavigationDestination())) {
            // Check for in-app tutorial
            NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
            navigationItemAsset.setName(mContext.getString(R.string.tour_topic_bookmarks_3_action));
            navigationItemAsset.setNavigationDestination("home");
            TourHelper.checkForTour(mContext, "topic_bookmarks", mContext.getString(R.string.tour_topic_bookmarks_3_title), mContext.getString(R.string.tour_topic_bookmarks_3_text), navigationItemAsset, null, false, 3);
        }
    }

    public void setSearchViewHint(@NonNull String hint) {
        Debug.v("search view hint: %s", hint);

        mSearchView.setQueryHint(hint);
    }

    /**
     * Focus is requested only for voice input. Because setQuery fires onQueryTextChange even
     * without submit, setting the query alone restarts the search.
     */
    public void setSearchViewQuery(@Nullable CharSequence query, boolean focus) {
        if (focus) {
            mSearchView.requestFocus();
        }
        mSearchView.setQuery(query, false);
    }

    /**
     * Pages of this adapter are replaced through setAssets on each finished load and on clearing.
     */
    @Override
    public BasePagerAdapter setupAdapter() {
        return new SearchPagerAdapter((FragmentActivity) mContext, mNavigationItemAsset);
    }

    /**
     * Starts free-form speech recognition; the recognized text comes back through
     * mVoiceSearchLauncher.
     */
    void startVoiceRecognizer() {
        Debug.v();

        // Used for voice recognition
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        // Free-form speech recognition
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        // Start the activity
        mVoiceSearchLauncher.launch(intent);
    }

    /**
     * The loader is destroyed right away so the next restartLoader builds a fresh one with the
     * current query. Example: groups [topics: 0 assets, quizzes: 3 assets] count as found. Because
     * there are two groups, tabs are shown, both pages are set and the pager returns to page 0.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<SearchLoader.SearchResults> loader, SearchLoader.SearchResults searchResults) {
        ArrayList<NavigationItemAsset> navigationItemAssets = searchResults.navigationItemAssets;

        // Drop loader, we'll restart when required
        mLoaderManager.destroyLoader(0);

        // Show suggestion
        mSuggestion = searchResults.suggestion;
        // The suggestion is inserted into a formatted string and parsed as HTML so its markup is
        // rendered.
        if (TextUtils.isEmpty(mSuggestion)) {
            mSuggestionView.setVisibility(View.GONE);
        } else {
            mSuggestionView.setText(Html.fromHtml(getString(R.string.did_you_mean_x, mSuggestion), Html.FROM_HTML_MODE_LEGACY));
            mSuggestionView.setVisibility(View.VISIBLE);
        }

        // One group with any assets is enough; the remaining groups are not checked.
        boolean assetsFound = false;
        for (NavigationItemAsset navigationItemAsset : navigationItemAssets) {
            ArrayList<? extends BaseAsset> assets = navigationItemAsset.getAssets();
            if (!assets.isEmpty()) {
                assetsFound = true;
                break;
            }
        }
        // Tabs appear only when more than one group came back, even if some of those groups are
        // empty.
        if (assetsFound) {
            if (navigationItemAssets.size() > 1) {
                mTabLayout.setVisibility(View.VISIBLE);
            } else {
                mTabLayout.setVisibility(View.GONE);
            }

            // Update adapter
            mAdapter.setAssets(navigationItemAssets);

            // Runs after the adapter has received the new groups.
            setTabIcons();

            // Select tab 0
            mPager.setCurrentItem(0);

            // Hide message
            hideMessageHolder();
        } else {
            // With nothing found, a non-empty query leads to the zero-results message and an empty
            // query to the initial empty message.
            mTabLayout.setVisibility(View.GONE);
            mAdapter.setAssets(new ArrayList<>());

            if (!TextUtils.isEmpty(mSearchQuery)) {
                // Show no results message
                showZeroResultsMessage();
            } else {
                // Show initial empty message
                showEmptySearchMessage();
            }
        }

        // Post a delayed task to log the "Completed Search" event
        // Will post the same task over and over, so only fires event once user stops entering query
        mSearchView.postDelayed(mOnSearchCompleteTask, 2000L);
    }

    /**
     * Colour resource used for the tabs.
     */
    @Override
    protected int getTabColorResourceId() {
        return R.color.text_tertiary;
    }

    /**
     * Adds no items and doesn't call the superclass, so this screen contributes no menu entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Swallow the default options menu
        return true;
    }
}
