/*
 * Shows one topic page inside a pager and wires it to the floating action menu, the toolbar,
 * analytics and tours. newInstance packs the navigation item, topic and pager flags into the
 * arguments. onCreate reads the nesting level and embedded flag from the navigation item's extra
 * bundle and starts a one-shot TopicLoader, whose result is kept in mTopicAsset. updateView is the
 * central step: it runs with LOADER_TOPICS after a load and with 0 on every resume, and only the
 * post-load call fills the adapter, opens deeper topics on the stored path and sends view
 * analytics. Button, menu and subtopic callbacks from the coordinator layout and adapter come back
 * here to navigate, open associations, start bookmark tours and record events.
 */
package com.qualadex.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.TourHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.adapter.TopicAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.TopicLoader;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.NavigationDestination;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.model.TopicState;
import com.qualadex.android.ui.ContentWebView;
import com.qualadex.android.ui.CustomCoordinatorLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  Displays a particular topic.
 */
public class TopicFragment extends BasePagerLoaderFragment implements
        CustomCoordinatorLayout.ViewActions,
        TopicAdapter.UiUpdate {

    /**
     * Read from the navigation item's extra bundle. When true, the list gets extra bottom padding,
     * the floating menu is not configured and the toolbar title is left alone.
     */
    public static final String KEY_EMBEDDED = "key_embedded";

    /**
     * Nesting depth of the topic, also read from the extra bundle. Zero selects the top-level
     * layout, and any higher value selects the nested layout and offsets the main tab. The value
     * is passed on unchanged when deeper topics are opened.
     */
    public static final String EXTRA_TOPIC_LEVELS = "extra_topic_levels";

    /**
     * Optional parcelables in the navigation item's extra bundle, reported as source properties in
     * view analytics when present.
     */
    public static final String KEY_SOURCE_ASSET = "key_source_asset";
    public static final String KEY_SOURCE_CATEGORY = "key_source_category";

    /**
     * Loader id, also passed to updateView as postLoadUpdateId to mark a call that directly
     * follows a fresh load. Resume passes 0 instead.
     */
    private static final int LOADER_TOPICS = 100;

    /**
     * Null until the loader delivers, so updateView skips all topic-specific work before then.
     */
    private TopicAsset mTopicAsset;

    private RecyclerView mRecyclerView;
    private TopicAdapter mAdapter;
    private CustomCoordinatorLayout mCustomCoordinatorLayout;

    private int mLevels;
    private boolean mIsEmbedded;

    /**
     * Either header view may be absent from the inflated layout, which is why every use checks for
     * null.
     */
    private ContentWebView mHeaderTitle;
    private View mHeaderClose;

    /**
     * Uses a topic carried in the extra bundle under "key_extra_bundle_asset" if there is one.
     * Otherwise it builds a bare TopicAsset holding only the navigation item's resource id. Either
     * way the page has no previous or next button and sits at index 0.
     */
    public static TopicFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();
        TopicAsset topicAsset = navigationItemAsset.getExtraBundle().getParcelable("key_extra_bundle_asset");
        if (topicAsset == null) {
            topicAsset = new TopicAsset();
            topicAsset.setId(navigationItemAsset.getResourceId());
        }
        return newInstance(navigationItemAsset, topicAsset, false, false, 0);
    }

    /**
     * Use this method to attach the fragment instance.
     * @param navigationItemAsset {@link NavigationItemAsset}
     * @param topicAsset {@link TopicAsset} to display.
     * @param hasPrevious enable/disable previous button.
     * @param hasNext enable/disable next button.
     * @param index page index at which this fragment is attached.
     * @return the new fragment instance.
     */
    public static TopicFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset,
                                            @NonNull TopicAsset topicAsset,
                                            boolean hasPrevious,
                                            boolean hasNext,
                                            int index) {
        // The topic is stored under "key_id", next to the index and the previous/next flags, so
        // the fragment can be recreated from its arguments alone.
        Debug.v("navigationItem: %s", navigationItemAsset);
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable("key_id", topicAsset);
        args.putInt("key_index", index);
        args.putBoolean("key_nav_previous", hasPrevious);
        args.putBoolean("key_nav_next", hasNext);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Inside an interactive case study, the host activity is told which asset is now shown
        // before any loading starts.
        if(mContext instanceof InteractiveCaseStudyActivity) {
            ((InteractiveCaseStudyActivity)mContext).updateUI(mAsset.getId());
        }

        // Bundle.getInt returns 0 and getBoolean returns false when the key is missing, so a
        // navigation item without these extras means an unembedded, top-level topic.
        mLevels = mNavigationItemAsset.getExtraBundle().getInt(EXTRA_TOPIC_LEVELS);
        Debug.v("levels: %d", mLevels);
        mIsEmbedded = mNavigationItemAsset.getExtraBundle().getBoolean(KEY_EMBEDDED);

        // The adapter is created once per fragment instance, not per view, so its data outlives
        // view recreation. onDestroyView only detaches it. initLoader reuses an existing loader
        // with this id instead of starting a second load.
        mAdapter = new TopicAdapter(mContext, mNavigationItemAsset, this);
        mLoaderManager.initLoader(LOADER_TOPICS, null, this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mCustomCoordinatorLayout = view.findViewById(R.id.floating_action_menu_view);

        // Offset the main tab for nested levels.
        if (mLevels > 0) {
            View mainTab = view.findViewById(R.id.main_tab);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mainTab.getLayoutParams();
            layoutParams.topMargin = mContext.getResources().getDimensionPixelSize(mLevels == 1 ? R.dimen.global_padding : R.dimen.global_padding_xlarge);
            mainTab.setLayoutParams(layoutParams);
            view.findViewById(R.id.nested_tab).setVisibility(mLevels == 1 ? View.GONE : View.VISIBLE);
        }

        // Header
        mHeaderTitle = view.findViewById(R.id.header_title);
        mHeaderClose = view.findViewById(R.id.header_close);
        if (mHeaderClose != null) {
            // Clicks go to onClick, where the close button triggers the activity's back press.
            mHeaderClose.setOnClickListener(this);
        }

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        // Embedded topics get bottom padding so the last item is not flush with whatever hosts the
        // page.
        if (mIsEmbedded) {
            int globalPadding = getResources().getDimensionPixelSize(R.dimen.global_padding_large);
            mRecyclerView.setPadding(0, 0, 0, globalPadding);
        }

        mRecyclerView.setAdapter(mAdapter);
    }

    @NonNull
    @Override
    public Loader<?> onCreateLoader(int loaderId, Bundle args) {
        Debug.v();
        // Only LOADER_TOPICS is handled here. It loads from mAsset cast to TopicAsset, and any
        // other id falls through to the base class.
        switch (loaderId) {
            case LOADER_TOPICS:
                return new TopicLoader(mContext, (TopicAsset) mAsset);

            default:
                return super.onCreateLoader(loaderId, args);
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object result) {
        final int loaderId = loader.getId();
        Debug.v(loaderId);
        switch (loaderId) {
            case LOADER_TOPICS:
                // The result replaces mTopicAsset, and updateView runs with LOADER_TOPICS before
                // the loader is destroyed. As a result, the adapter refresh, path opening and view
                // analytics happen once per load and not again when the loader would redeliver.
                mTopicAsset = (TopicAsset) result;

                updateView(loaderId);

                // LOADER_TOPICS is a "single-shot" loader: close it as soon as it finishes loading.
                mLoaderManager.destroyLoader(LOADER_TOPICS);
                break;

            default:
                super.onLoadFinished(loader, result);
                break;
        }
    }

    @Override
    public void onButtonAssetTrayClick() {
        // Deliberately does nothing beyond logging.
        Debug.v();
    }

    @Override
    public void onButtonPrimaryClick() {
        Debug.v();
        // The primary button moves the pager forward; setupMenu shows it as next or done.
        nextModel();
    }

    @Override
    public void onButtonSecondaryClick(@NonNull AssetAssociable assetAssociable) {
        Debug.v();
        // For audio or video attachments, the current topic id and an asset-association type are
        // put into the map returned by getSourceProperties before the association is opened. This
        // lets the media playback record where it was started from.
        if (assetAssociable instanceof AttachmentAsset) {
            AttachmentAsset attachmentAsset = (AttachmentAsset) assetAssociable;
            if(MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset)) {

                HashMap<String, String> properties = attachmentAsset.getSourceProperties();
                properties.put(mContext.getString(R.string.property_av_resource_id), String.valueOf(mTopicAsset.getId()));
                properties.put(mContext.getString(R.string.property_av_resource_type), mContext.getString(R.string.value_asset_association));

            }
        }
        Utils.openAssetAssociation(mContext, assetAssociable);

        if(mContext instanceof InteractiveCaseStudyActivity) {
            // Non-topic associations are reported with topic id 0.
            int topicId = assetAssociable instanceof TopicAsset ? ((TopicAsset)assetAssociable).getId() : 0;
            ((InteractiveCaseStudyActivity) mContext).trackInteractiveCaseStudyEvent(mAsset.getId(), topicId);
        }
    }

    @Override
    public void onMenuItemSelected(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        // Bookmarking counts toward the checklist. For Standard topics it also offers step 1 of
        // the topic_bookmarks tour, which points at the home destination.
        if ("create_bookmark".equalsIgnoreCase(navigationItemAsset.getNavigationDestination())) {
            if (mTopicAsset != null) {
                ChecklistHelper.completedChecklistAction(mContext, "Bookmark a Topic");

                // Check for tour.
                if ("Standard".equalsIgnoreCase(mTopicAsset.getTopicType())) {
                    NavigationItemAsset pointerNavigationItemAsset = new NavigationItemAsset();
                    pointerNavigationItemAsset.setName(mContext.getString(R.string.tour_topic_bookmarks_1_action));
                    pointerNavigationItemAsset.setNavigationDestination("home");
                    // Add tour.
                    TourHelper.checkForTour(mContext,
                            "topic_bookmarks",
                            mContext.getString(R.string.tour_topic_bookmarks_1_title),
                            mContext.getString(R.string.tour_topic_bookmarks_1_text),
                            pointerNavigationItemAsset,
                            null,
                            false,
                            1);
                }
            }
        }

        // A menu-selection event is sent for every item, bookmark or not, with the menu group read
        // from the item's extra bundle under "key_menu_name".
        HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_nav_group), navigationItemAsset.getExtraBundle().getString("key_menu_name"));
        properties.put(mContext.getString(R.string.property_title), navigationItemAsset.getName());
        properties.put(mContext.getString(R.string.property_destination), navigationItemAsset.getNavigationDestination());
        properties.put(mContext.getString(R.string.property_resource), String.valueOf(mTopicAsset.getId()));
        Analytics.getInstance().trackEvent(R.string.event_selected_menu_item, properties);
    }

    @Override
    public void onViewReady(@NonNull String methodName, @Nullable View views) {
        Debug.v("navigationDestination: %s, view: %s", methodName, views);
        // The coordinator layout may not exist yet if a view reports ready before onViewCreated
        // has run.
        if (mCustomCoordinatorLayout != null) {
            mCustomCoordinatorLayout.syncUi(methodName, views);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        // Refresh fragment on resume.
        updateView(0);

        ((BaseActivity) mContext).hideToolbar(mLevels > 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mRecyclerView != null) {
            // Detaching the adapter lets the destroyed RecyclerView be released while the fragment
            // keeps the adapter for its next view.
            mRecyclerView.setAdapter(null);
        }
    }

    @Override
    public void updateView(int postLoadUpdateId) {
        Debug.v();

        if (mTopicAsset != null) {
            // Expand the subtopic lying on the stored subtopic path, unless this topic is the last in it.
            ArrayList<Integer> path = TopicAsset.getPathAsList(mTopicAsset.getSubTopicPath());
            if (path.size() != 0) {
                int index = path.indexOf(mTopicAsset.getId());
                if (index < path.size() - 1) {
                    for (TopicAsset subtopic : mTopicAsset.getSubTopics()) {
                        if (path.contains(subtopic.getId())) {
                            subtopic.setExpanded(true);
                            // The expanded subtopic inherits the full path so it can continue the
                            // expansion one level further down.
                            subtopic.setSubTopicPath(mTopicAsset.getSubTopicPath());
                            onSubtopicExpand(subtopic);
                            break;
                        }
                    }
                }
            }

            // Update view title.
            if (mHeaderTitle != null) {
                String title = mTopicAsset.getTitle();
                if (TextUtils.isEmpty(title)) {
                    mHeaderTitle.setVisibility(View.GONE);
                } else {
                    mHeaderTitle.setVisibility(View.VISIBLE);
                    mHeaderTitle.setContent(null, title, null, getResources().getInteger(R.integer.font_weight_bold));
                    // The title may contain HTML. The content description uses its plain-text
                    // rendering so screen readers do not announce markup.
                    mHeaderTitle.setContentDescription(String.valueOf(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY)));
                }
            }

            // Set up the floating menu for the topic type.
            if (mCustomCoordinatorLayout != null && !mIsEmbedded && !"internal_learning_module_asset".equals(mNavigationItemAsset.getNavigationDestination())) {
                switch (mTopicAsset.getTopicType()) {
                    case "Case Study":
                        setupMenu(3, "menu_topic_case_study", false, true);
                        break;

                    case "Reference":
                        setupMenu(2, "menu_topic_reference", false, false);
                        break;

                    case "Standard":
                        setupMenu(3, "menu_topic_standard", true, true);
                        break;

                    default:
                        break;
                }
            }

            // Update view content and analytics.
            if (postLoadUpdateId == LOADER_TOPICS) {
                mAdapter.updateData(mTopicAsset);
                // Example: with path [10, 20, 30], subtopic 20 sits at index 1 == size - 2, so
                // topic 30 is loaded first and skipped if it is missing or has empty content.
                // Subtopic 10 at index 0 would open topic 20 without that check. Each opened topic
                // carries this topic's category and the full path, so the chain continues on the
                // next page.
                if (path.size() != 0) {
                    for (TopicAsset subtopic : mTopicAsset.getSubTopics()) {
                        int index = path.indexOf(subtopic.getId());
                        if (index != -1 && index < path.size() - 1) {
                            int nextTopicId = path.get(index + 1);
                            if (index == path.size() - 2) {
                                TopicAsset nextTopic = AssetHelper.loadTopicAsset(mContext, nextTopicId);
                                if (nextTopic == null || TextUtils.isEmpty(nextTopic.getContent())) {
                                    continue;
                                }
                            }
                            TopicAsset topicAsset = new TopicAsset();
                            topicAsset.setId(nextTopicId);
                            topicAsset.setCategoryId(mTopicAsset.getCategoryId());
                            topicAsset.setSubTopicPath(mTopicAsset.getSubTopicPath());
                            TopicAdapter.openTopic(mContext, topicAsset, mTopicAsset.getCategoryId(), mNavigationItemAsset.getExtraBundle().getInt(EXTRA_TOPIC_LEVELS));
                        }
                    }
                }
                // A topic with parent id 0 counts as a top-level view, and any other parent id
                // counts as a subtopic view.
                sendAnalytics(mTopicAsset.getParentId() == 0 ? R.string.event_viewed_topic : R.string.event_viewed_subtopic, mTopicAsset);
            }

            // The case study host tracks the current topic on every update, including resumes.
            if (mContext instanceof InteractiveCaseStudyActivity){
                ((InteractiveCaseStudyActivity) mContext).setCurrentTopic(mTopicAsset);
            }

            // Tours and to-do progress are only triggered while the page is actually resumed, not
            // while it is being built off screen by the pager.
            if (isResumed()) {
                // Step 0 of the topic_bookmarks tour points at the create_bookmark menu item.
                // onMenuItemSelected then shows step 1 once a bookmark is made.
                if ("Standard".equalsIgnoreCase(mTopicAsset.getTopicType())) {
                    // Check if tour needed.
                    TourHelper.checkForTour(mContext,
                            "topic_bookmarks",
                            mContext.getString(R.string.tour_topic_bookmarks_0_title),
                            mContext.getString(R.string.tour_topic_bookmarks_0_text),
                            null,
                            "create_bookmark",
                            false,
                            0);
                }

                TodoListHelper.updateTodoListItemStatesForTodoItemType(mContext, "view_asset", "topic", mTopicAsset.getId());
            }
        }

        // Update action bar icons and title.
        updateActionBar();
    }

    private void updateActionBar() {
        Debug.v();
        Debug.v("visible: %b, topic: %s", isResumed(), mTopicAsset);
        // Only the resumed page may change the shared toolbar. Loading a topic here also marks it
        // viewed. Case Study topics show the generic case studies title instead of their own, and
        // embedded pages leave the toolbar title untouched.
        if (isResumed()) {
            String title = null;
            if (mTopicAsset != null) {
                // Update topic status.
                updateTopicState(mContext, mTopicAsset);

                if ("Case Study".equals(mTopicAsset.getTopicType())) {
                    title = getString(R.string.case_studies);
                } else {
                    title = mTopicAsset.getTitle();
                }
            }

            if (!mIsEmbedded) {
                setToolbarTitle(title);
            }
        }
    }

    @Override
    public void onSubtopicExpand(@NonNull TopicAsset subtopic) {
        Debug.v("subtopic: %s", subtopic);
        updateTopicState(mContext, subtopic);
        sendAnalytics(R.string.event_viewed_subtopic, subtopic);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Off-screen pager pages skip menu creation so they do not change the toolbar of the
        // visible page. When the product variable is true, the action items group is shown but the
        // search item is hidden.
        if (isResumed()) {
            super.onCreateOptionsMenu(menu, inflater);
            Debug.v();
            updateActionBar();
            // Hide search of topic assets.
            if (AssetHelper.loadProductVar(mContext, mContext.getString(R.string.hide_topic_search_icon), false)) {
                menu.setGroupVisible(R.id.action_items, true);
                MenuItem item = menu.findItem(R.id.action_search);
                if (item != null) {
                    item.setVisible(false);
                }
            }
        }
    }

    @Override
    public void sendMenuAnalytics(@StringRes int eventId) {
        Debug.v();
        // The event describes the current topic. If the topic has not loaded yet, sendAnalytics
        // ignores it.
        sendAnalytics(eventId, mTopicAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // mLevels is already set, because onCreate runs before onCreateView.
        mView = inflater.inflate(mLevels == 0 ? R.layout.fragment_topic : R.layout.fragment_topic_nested, container, false);
        return mView;
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        switch (view.getId()) {
            case R.id.header_close:
                ((BaseActivity) mContext).onBackPressed();
                break;

            default:
                super.onClick(view);
        }
    }

    private void updateTopicState(@NonNull Context context, @NonNull TopicAsset topicAsset) {
        Debug.v("topicAsset: %s", topicAsset.getTitle());
        // Update topic state.
        TopicState topicState = new TopicState();
        topicState.setMobileCreatedAt(System.currentTimeMillis());
        topicState.setTopicId(topicAsset.getId());
        topicState.setStatus("viewed");
        AssetHelper.saveState(context, topicState);
    }

    private void setupMenu(int menuType, String menuGroupName, boolean setupNavigation, boolean setupPrimaryAction) {
        Debug.v("MenuType: %s, MenuGroupName: %s, setupNavigation: %s, setupPrimaryAction: %s", menuType, menuGroupName, setupNavigation, setupPrimaryAction);
        // The menu type and menu group name select the layout's menu. This fragment is registered
        // as the ViewActions listener, and the topic becomes the syncable asset so menu actions
        // such as bookmarking act on it.
        mCustomCoordinatorLayout.setupMenu(menuType, menuGroupName, this);
        // Set current asset/current topic.
        mCustomCoordinatorLayout.setSyncableAsset(mTopicAsset, mNavigationItemAsset, null);

        // The primary button is set only when a pager callback is present. It shows next while
        // there is a following page and done on the last one.
        if (setupNavigation && mPagerNavigationCallbacks != null) {
            mCustomCoordinatorLayout.updateButtonPrimary(bHasNext ? R.drawable.ic_menu_next : R.drawable.ic_menu_done, true);
        }

        if (setupPrimaryAction) {
            // The secondary button shows the topic's primary association. Tapping it reaches
            // onButtonSecondaryClick.
            AssetAssociable assetAssociable = mTopicAsset.getAssetAssociablePrimary();
            mCustomCoordinatorLayout.updateButtonSecondary(assetAssociable);
        }
    }

    private void sendAnalytics(@StringRes int resId, TopicAsset topicAsset) {
        Debug.v();
        // Special case; be sure fragment is visible when tracking analytics.
        if (mContext != null && topicAsset != null && isResumed()) {
            HashMap<String, String> properties = new HashMap<>();
            properties.put(mContext.getString(R.string.property_asset_id), String.valueOf(topicAsset.getId()));
            properties.put(mContext.getString(R.string.property_asset_type), topicAsset.getType());
            properties.put(mContext.getString(R.string.property_asset_title), topicAsset.getTitle());

            // Category tracking.
            int categoryId = topicAsset.getCategoryId();
            // Category details are added only for positive category ids, and the name only when it
            // is not empty.
            if (categoryId > 0) {
                properties.put(mContext.getString(R.string.property_category_id), String.valueOf(categoryId));

                String categoryName = topicAsset.getCategoryName();
                if (!TextUtils.isEmpty(categoryName)) {
                    properties.put(mContext.getString(R.string.property_category_name), categoryName);
                }
            }

            // For subtopics, parent and root details are added. Example: a path list [5, 12, 40]
            // gives root id 5, and the titles of the parent and root are looked up when those
            // topics load.
            int parentId = topicAsset.getParentId();
            if (parentId != 0) {
                properties.put(mContext.getString(R.string.property_parent_asset_id), String.valueOf(parentId));
                TopicAsset parentAsset = AssetHelper.loadTopicAsset(mContext, parentId);
                if (parentAsset != null) {
                    properties.put(mContext.getString(R.string.property_parent_asset_title), String.valueOf(parentAsset.getTitle()));
                }

                String path = topicAsset.getPath();
                properties.put(mContext.getString(R.string.property_asset_path), path);

                // get root asset id from the path
                ArrayList<Integer> pathList = TopicAsset.getPathAsList(path);
                if (pathList.size() != 0) {
                    int rootId = pathList.get(0);

                    properties.put(mContext.getString(R.string.property_root_asset_id), String.valueOf(rootId));

                    TopicAsset rootAsset = AssetHelper.loadTopicAsset(mContext, rootId);
                    if (rootAsset != null) {
                        properties.put(mContext.getString(R.string.property_root_asset_title), String.valueOf(rootAsset.getTitle()));
                    }
                }
            }


            String destination = mNavigationItemAsset.getNavigationDestination();
            // Inside a learning module, the parent is reported as the module, which overwrites any
            // parent asset id set above with the navigation item's extra source.
            if (NavigationDestination.isLearningModule(destination)) {
                properties.put(mContext.getString(R.string.property_parent_asset_type), "LearningModule");
                properties.put(mContext.getString(R.string.property_parent_asset_id), mNavigationItemAsset.getExtraSource());
            }

            Bundle args = mNavigationItemAsset.getExtraBundle();

            // Add source asset params.
            BaseAsset sourceAsset = args.getParcelable(KEY_SOURCE_ASSET);
            if (sourceAsset != null) {
                properties.put(mContext.getString(R.string.property_source_id), String.valueOf(sourceAsset.getId()));
                properties.put(mContext.getString(R.string.property_source_type), sourceAsset.getType());
            }

            // Add category params.
            CategoryAsset categoryAsset = args.getParcelable(KEY_SOURCE_CATEGORY);
            if (categoryAsset != null) {
                properties.put(mContext.getString(R.string.property_source_category_id), String.valueOf(categoryAsset.getId()));
                properties.put(mContext.getString(R.string.property_source_category), categoryAsset.getName());
            }

            // Sent once per call, with every property gathered above.
            Analytics.getInstance().trackEvent(resId, properties);
        }
    }
}
