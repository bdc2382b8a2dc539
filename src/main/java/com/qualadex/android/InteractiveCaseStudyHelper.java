package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.qualadex.android.activity.InteractiveCaseStudyActivity;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.CardState;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

public class InteractiveCaseStudyHelper {

    /**
     * caseStudyState is a bitmask and can hold more than one flag. groupingTopicIds keeps the
     * loader's topic order.
     */
    public static class CaseStudyInfo {
        public int caseStudyState;
        public TopicAsset startTopicAsset;
        public TopicAsset currentTopicAsset;
        public GroupingAsset groupingAsset;

        public ArrayList<Integer> groupingTopicIds = new ArrayList<>();
    }

    @NonNull
    @WorkerThread
    public static CaseStudyInfo loadCaseStudyInfo(@NonNull Context context, @Nullable GroupingAsset groupingAsset) {
        Debug.v("groupingAsset: %s", groupingAsset);

        CaseStudyInfo caseStudyInfo = new CaseStudyInfo();

        if (groupingAsset != null) {
            // Get grouping info
            caseStudyInfo.groupingAsset = groupingAsset;

            // Get topic assets for grouping id
            ArrayList<TopicAsset> topicAssets = AssetHelper.loadTopicsForGroupingId(context, groupingAsset.getId());
            Debug.v("topicAssets: %s", topicAssets.size());

            // Evaluate topic assets
            if (topicAssets.size() == 3) {
                // Topic at index 0 is always the start and its progress is based off associations
                caseStudyInfo.startTopicAsset = topicAssets.get(0);

                // Grab the top most current topic by last viewed created at
                TopicAsset middleTopicAsset = AssetHelper.loadLastViewedTopicInTree(context, topicAssets.get(1).getId());
                Debug.v("middleTopicAsset: %s", middleTopicAsset);

                // The last topic is the end topic
                TopicAsset endTopicAsset = AssetHelper.loadTopicAsset(context, topicAssets.get(2).getId());
                Debug.v("endTopicAsset: %s", endTopicAsset);

                // Set defaults if nothing is present
                if (middleTopicAsset == null) {
                    // Substituting an empty topic lets the timestamp comparisons below run without
                    // null checks.
                    middleTopicAsset = new TopicAsset();
                }
                if (endTopicAsset == null) {
                    endTopicAsset = new TopicAsset();
                }

                // Evaluate the state (bit flags: 1 unstarted, 2 in progress, 4 complete)
                if (middleTopicAsset.getTopicStateMobileCreatedAt() == 0 && endTopicAsset.getTopicStateMobileCreatedAt() == 0) {
                    // Not done or started
                    Debug.v("state unstarted");

                    AssetAssociable assetAssociationsPrimary = AssetHelper.loadTopicAssetAssociationsPrimary(context, caseStudyInfo.startTopicAsset.getId());
                    caseStudyInfo.startTopicAsset.setAssetAssociablePrimary(assetAssociationsPrimary);
                    caseStudyInfo.caseStudyState |= InteractiveCaseStudyActivity.CaseStudyState.NOT_STARTED;
                    groupingAsset.setState(CardState.State.NOT_STARTED);
                } else if (middleTopicAsset.getTopicStateMobileCreatedAt() > endTopicAsset.getTopicStateMobileCreatedAt()) {
                    // Currently in progress, set the ids to the parent of the middle for a forced play action
                    Debug.v("state in-progress");

                    // Example: path [10, 11, 12, 13] with id 13 at index 3 becomes 12, while id 12
                    // at index 2 is kept. An id not in the path is left unchanged.
                    ArrayList<Integer> pathAsList = TopicAsset.getPathAsList(middleTopicAsset.getPath());
                    int indexOfPathId = pathAsList.indexOf(middleTopicAsset.getId());
                    if (indexOfPathId != -1 && indexOfPathId % 2 != 0) {    // Check middle objectives and adjust accordingly
                        middleTopicAsset.setId(pathAsList.get(indexOfPathId - 1));
                    }
                    middleTopicAsset.setAssetAssociationButtonText(context.getString(R.string.resume));
                    // The middle topic itself becomes the start topic's primary association, so
                    // the start card resumes there.
                    caseStudyInfo.startTopicAsset.setAssetAssociablePrimary(middleTopicAsset);
                    caseStudyInfo.caseStudyState |= InteractiveCaseStudyActivity.CaseStudyState.STARTED;
                    groupingAsset.setState(CardState.State.STARTED);
                } else {
                    // Completed or restarted, always prompt for a restart action
                    Debug.v("state completed");

                    AssetAssociable assetAssociationsPrimary = AssetHelper.loadTopicAssetAssociationsPrimary(context, caseStudyInfo.startTopicAsset.getId());
                    // The association can be null. In that case the start topic gets a null
                    // primary and no restart label.
                    if (assetAssociationsPrimary != null) {
                        assetAssociationsPrimary.setAssetAssociationButtonText(context.getString(R.string.restart));
                    }
                    caseStudyInfo.startTopicAsset.setAssetAssociablePrimary(assetAssociationsPrimary);
                    caseStudyInfo.caseStudyState |= InteractiveCaseStudyActivity.CaseStudyState.COMPLETED;
                    groupingAsset.setState(CardState.State.COMPLETED);
                }

                // Ensure bitmask matches that it was completed in the past
                if (endTopicAsset.getTopicStateMobileCreatedAt() > 0) {
                    Debug.v("completed in the past");

                    // This can add COMPLETED on top of STARTED. An end topic viewed earlier and a
                    // middle topic viewed later yields STARTED | COMPLETED.
                    caseStudyInfo.caseStudyState |= InteractiveCaseStudyActivity.CaseStudyState.COMPLETED;
                }

                // Populate display ids
                for (TopicAsset topicAsset : topicAssets) {
                    caseStudyInfo.groupingTopicIds.add(topicAsset.getId());
                }
            }
        }

        return caseStudyInfo;
    }

}
