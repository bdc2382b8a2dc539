/*
 * Fetches the discussion thread for one flashcard from the web API and shapes it into a two-level
 * tree. The background load builds the request URL from the DiscussionAsset API path plus the
 * flashcard's type and id, and runs it synchronously as the active user. It then groups the
 * returned comments into top-level discussions with their replies. DiscussionData wraps that list
 * with view state (how many top-level comments are shown, the chosen sort type and an expanded
 * flag) and sorts it on creation. The wrapped data is cached so later starts don't refetch.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.UserHelper;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Comparator;

public class DiscussionLoader extends AsyncTaskLoader<DiscussionLoader.DiscussionData> {

    /**
     * Set by the first finished load; while it is non-null, onStartLoading skips loading.
     */
    private DiscussionData mDiscussionData;
    private final FlashcardAsset mFlashcardAsset;

    public DiscussionLoader(@NonNull Context context, @NonNull FlashcardAsset flashcardAsset) {
        super(context);
        Debug.v();

        mFlashcardAsset = flashcardAsset;
    }

    @NonNull
    private ArrayList<DiscussionAsset> createDiscussionData(@NonNull Response response) {
        Debug.v();
        final ArrayList<DiscussionAsset> discussionAssets = new ArrayList<>();

        final SparseArray<DiscussionAsset> discussionMap = new SparseArray<>();
        // A failed response yields an empty list rather than an error.
        if (response.successful) {
            final ResponseData<DiscussionAsset> responseData = AssetFactory.createAssetsFromResponse(DiscussionAsset.class, response.content);
            // Sorting oldest first means a top-level comment is normally stored in the map before
            // any reply to it is processed. A reply seen before its parent is dropped.
            responseData.assets.sort(Comparator.comparingLong(DiscussionAsset::getCreatedAt));
            for (final DiscussionAsset discussionAsset : responseData.assets) {
                final int assetId = discussionAsset.getId();
                int ancestryId = 0;
                final String path = discussionAsset.getPath();
                if (!TextUtils.isEmpty(path)) {
                    try {
                        // For example, path "7" gives ancestryId 7, so asset 7 is top-level. Path
                        // "7.12" on asset 12 gives ancestryId 7, so it becomes a reply to 7. Path
                        // "7.12.20" has more than two ids and leaves ancestryId 0. A non-numeric
                        // first id throws, is caught, and also leaves 0.
                        final String[] pathIds = path.split("\\.");
                        // Only paths up to two levels deep are used; the first id is the top-level discussion.
                        if (pathIds.length <= 2) {
                            ancestryId = Integer.parseInt(pathIds[0]);
                        }
                    } catch (Exception e) {
                        // Intentionally blank
                    }
                }
                Debug.v("id: %d, topLevelPathId: %d, path: %s", assetId, ancestryId, path);
                // Comments with ancestryId 0 belong to no thread and are left out of the result.
                if (ancestryId != 0) {
                    if (assetId == ancestryId) {
                        discussionAsset.isTopLevel = true;
                        discussionAsset.isExpanded = true;
                        discussionMap.put(assetId, discussionAsset);
                    } else {
                        final DiscussionAsset parentDiscussion = discussionMap.get(ancestryId);
                        if (parentDiscussion != null) {
                            parentDiscussion.replies.add(discussionAsset);
                            // Mark the reply as belonging to its top-level parent.
                            discussionAsset.setParentId(ancestryId);
                        }
                    }
                }
            }
        }

        // SparseArray keeps keys in ascending order, so this list comes out ordered by id;
        // DiscussionData re-sorts it anyway.
        for (int i = 0; i < discussionMap.size(); i++) {
            discussionAssets.add(discussionMap.valueAt(i));
        }

        return discussionAssets;
    }

    @Override
    protected void onStartLoading() {
        Debug.v();
        // Because AsyncTaskLoader will deliver data even if paused, only load if we have no
        // data assigned.
        if (mDiscussionData == null) {
            forceLoad();
        }
    }

    @Override
    public DiscussionData loadInBackground() {
        Debug.v();
        final Context context = getContext();
        final int flashcardId = mFlashcardAsset.getId();
        final String resourceType = "flashcard";
        Debug.v("type: %s, id: %d", resourceType, flashcardId);

        // appendEncodedPath adds the annotation's path as is, without encoding it.
        final Uri.Builder builder = Uri.parse("https://web-service.example/api/v3").buildUpon()
                .appendEncodedPath(DiscussionAsset.class.getAnnotation(Api.class).path())
                .appendQueryParameter("resource_type", resourceType)
                .appendQueryParameter("resource_id", String.valueOf(flashcardId));

        final UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));

        // This blocks the loader's background thread until the request finishes.
        final Response response = new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.GET)
                .setUserAsset(userAsset)
                .setUrl(builder.build().toString())
                .buildAndRunSynchronously();

        final ArrayList<DiscussionAsset> discussionList = createDiscussionData(response);
        mDiscussionData = new DiscussionData(discussionList);

        return mDiscussionData;
    }

    public static class DiscussionData {

        /**
         * Caps how many top-level comments are visible at first.
         */
        private static final int DEFAULT_COMMENTS_VISIBLE_COUNT = 10;

        public final ArrayList<DiscussionAsset> discussionAssets;
        public int numVisibleComments;
        public String selectedSortType = SortType.MOST_POPULAR;
        public boolean isExpanded = true;

        public DiscussionData(@NonNull ArrayList<DiscussionAsset> discussionAssets) {
            this.discussionAssets = discussionAssets;
            // For example, 25 comments start with 10 visible, 4 comments start with all 4 visible,
            // and an empty list gives 0.
            numVisibleComments = Math.min(DEFAULT_COMMENTS_VISIBLE_COUNT, discussionAssets.size());
            sort();
        }

        /**
         * Counts the rows shown for the first numVisibleComments discussions: an expanded one adds
         * its replies plus itself, and a collapsed one adds 1. For example, three visible items,
         * the first expanded with 2 replies, give 3 + 1 + 1 = 5. numVisibleComments must not
         * exceed the list size.
         */
        public int getVisibleCommentsCount() {
            int visibleCommentCount = 0;
            for (int i = 0; i < numVisibleComments; i++) {
                DiscussionAsset discussionAsset = discussionAssets.get(i);
                visibleCommentCount += discussionAsset.isExpanded ? discussionAsset.replies.size() + 1 : 1;
            }
            return visibleCommentCount;
        }

        /**
         * Sort choices in display order, built with an anonymous ArrayList subclass.
         */
        public static final ArrayList<String> sSortOptions = new ArrayList<String>() {{
            add(SortType.MOST_POPULAR);
            add(SortType.MOST_RECENT);
        }};

        /**
         * Sorts the {@link DiscussionAsset} items based on the {@link #selectedSortType}.
         */
        public void sort() {
            Comparator<DiscussionAsset> sortOrderDiscussionAsset = null;
            switch (selectedSortType) {
                case SortType.MOST_POPULAR:
                    // Higher sortOrder comes first, with ties broken newest first.
                    sortOrderDiscussionAsset = (o1, o2) -> {
                        int popularCompare = Integer.compare(o2.getSortOrder(), o1.getSortOrder());
                        if (popularCompare == 0) {
                            popularCompare = Long.compare(o2.getCreatedAt(), o1.getCreatedAt());
                        }
                        return popularCompare;
                    };
                    break;
                case SortType.MOST_RECENT:
                    // Newest first by creation time.
                    sortOrderDiscussionAsset = (o1, o2) -> Long.compare(o2.getCreatedAt(), o1.getCreatedAt());
                    break;
            }
            // Changing selectedSortType alone does not reorder anything; sort() has to be called
            // to apply it.
            discussionAssets.sort(sortOrderDiscussionAsset);
            for (DiscussionAsset discussionAsset : discussionAssets) {
                // Replies are sorted one level deep only.
                discussionAsset.replies.sort(sortOrderDiscussionAsset);
            }
        }

        /**
         * Limits selectedSortType to the two labels below during lint checks; the annotation is
         * not kept at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        @StringDef({
                SortType.MOST_POPULAR,
                SortType.MOST_RECENT
        })
        public @interface SortType {
            String MOST_POPULAR = "Most Popular";
            String MOST_RECENT = "Most Recent";
        }
    }

}
