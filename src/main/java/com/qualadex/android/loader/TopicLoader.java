/*
 * Builds a fully populated topic on a background thread, starting from a caller-supplied topic
 * whose id, category id, type, primary association and sub-topic path seed the load. The stored
 * topic is reloaded by id, then given its primary and content associations, its sub-topics with
 * their content, its category id and name, its path and its rating state. The result is cached so
 * later starts do not reload it.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.AssetAssociable;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.TopicAsset;

public class TopicLoader extends AsyncTaskLoader<TopicAsset> {

	private TopicAsset mTopicAsset;
	/**
	 * Set at the end of every load, including to null, so a missing topic is queried again on the
	 * next start.
	 */
	private TopicAsset mLoadedTopicAsset;

	public TopicLoader(@NonNull Context context, @NonNull TopicAsset topicAsset) {
		super(context);
		mTopicAsset = topicAsset;
		Debug.v("topicId: %d, categoryId: %d", topicAsset.getId(), topicAsset.getCategoryId());
	}

	@Override
	protected void onStartLoading() {
		if (mLoadedTopicAsset == null) {
			forceLoad();
		}
	}

	@Override
	public TopicAsset loadInBackground() {
		Debug.v();
		TopicAsset topic = null;
		final Context context = getContext();
		TopicAsset topicAsset = AssetHelper.loadTopicAsset(context, mTopicAsset.getId());
		// When no stored topic matches the id, nothing is populated and null is returned.
		if (topicAsset != null) {
			topic = topicAsset;
			AssetAssociable assetAssociablePrimary = mTopicAsset.getAssetAssociablePrimary();
			// The primary association comes from the store unless the topic is a "Case Study" that
			// already carries a non-null one. A case study without one still loads it.
			if (!"Case Study".equals(mTopicAsset.getTopicType()) || assetAssociablePrimary == null) { // Case studies may already carry their primary association
				assetAssociablePrimary = AssetHelper.loadTopicAssetAssociationsPrimary(context, mTopicAsset.getId());
			}
			topic.setAssetAssociablePrimary(assetAssociablePrimary);
			topic.setAssetAssociables(AssetHelper.loadTopicAssetAssociationsContent(context, mTopicAsset.getId()));
			topic.setSubTopics(AssetHelper.loadTopicAssetSubtopics(context, mTopicAsset.getId()));
			// Sub-topics get only their content associations, not primary associations or their
			// own sub-topics.
			for (TopicAsset subTopic : topic.getSubTopics()) {
				subTopic.setAssetAssociables(AssetHelper.loadTopicAssetAssociationsContent(context, subTopic.getId()));
			}
			// Add the category Id and category name (if available) to our asset and its sub topics.
			CategoryAsset category = AssetHelper.loadCategory(context.getContentResolver(), mTopicAsset.getCategoryId(),
					false, false);
			// Without a matching category, the topic and sub-topics keep whatever category values
			// the stored copy had.
			if (category != null) {
				int categoryId = category.getId();
				String categoryName = category.getName();
				topic.setCategoryId(categoryId);
				topic.setCategoryName(categoryName);
				for (TopicAsset subTopic : topic.getSubTopics()) {
					subTopic.setCategoryId(categoryId);
					subTopic.setCategoryName(categoryName);
				}
			}
			// The path is always taken from the caller's topic, not from the stored one.
			topic.setSubTopicPath(mTopicAsset.getSubTopicPath());
			topic.setRatingState(AssetHelper.loadRatingStateForAssetId(context.getContentResolver(), topic, "updown"));
		}
		Debug.v("topic: %s", topic);
		mLoadedTopicAsset = topic;
		return topic;
	}

}
