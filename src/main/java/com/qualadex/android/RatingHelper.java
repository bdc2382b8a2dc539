/*
 * Supports up and down voting on rateable assets. A rating is 1 for up, 0 for down and null for
 * none. getNewRating turns a button click into the value to store. saveRating persists it through
 * AssetHelper under the "updown" service and tracks an analytics event whose properties depend on
 * the rateable's concrete type. updateRatingUI mirrors a stored rating onto the two buttons'
 * selected states.
 */
package com.qualadex.android;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.Rateable;
import com.qualadex.android.model.TopicAsset;

import java.util.HashMap;

public class RatingHelper {

    /**
     * Returns the new rating value to be given to current rateable if upvote/downvote button is clicked
     *
     * @param hasExistingRating true if rateable already has upvote/downvote state in database
     * @param upvoteClicked     true if upvote button is clicked; false if downvote button is clicked
     */
    @Nullable
    public static Integer getNewRating(boolean hasExistingRating, boolean upvoteClicked) {
        // Example: no existing rating with upvote clicked gives 1, and with downvote clicked gives
        // 0. Any existing rating gives null whichever button was clicked, which clears the rating.
        Integer newRating = null;

        if (!hasExistingRating) { // If rateable does not have existing rating, give current rating
            newRating = upvoteClicked ? 1 : 0;
        }

        return newRating;
    }

    public static void saveRating(@NonNull Context context,
                                  @NonNull Rateable rateable,
                                  @Nullable Integer rating,
                                  boolean upvoteClicked,
                                  int categoryId,
                                  String categoryName) {
        Debug.v("Save rating %s to rateable id %d", rating, rateable.getId());

        // Every rating here is stored under this fixed service ID.
        String serviceId = "updown";
        AssetHelper.saveRatingState(context, rateable, serviceId, rating);

        // A null rating means the rating was removed, so the removal event is tracked instead of
        // the rated event.
        int eventCode = (rating != null) ? R.string.event_rated_asset : R.string.event_removed_asset_rating;

        HashMap<String, String> properties = new HashMap<>();
        String title = null;
        // This default stays only for FlashcardAsset; every other branch replaces it, and unknown
        // rateable types report a null type.
        String type = "V3Flashcard";

        // Attachments report a media type chosen from the content type in the order audio, video,
        // image, 3D anatomy; any other content type gives a null type.
        if (rateable instanceof AttachmentAsset) {
            AttachmentAsset attachmentAsset = (AttachmentAsset) rateable;
            title = attachmentAsset.getDisplayTitle();

            String contentType = attachmentAsset.getContentContentType();
            if (MediaHelper.isMediaTypeAudio(contentType)) {
                type = context.getString(R.string.value_audio);
            } else if (MediaHelper.isMediaTypeVideo(contentType)) {
                type = context.getString(R.string.value_video);
            } else if (MediaHelper.isMediaTypeImage(contentType)) {
                type = context.getString(R.string.value_image);
            } else if (MediaHelper.isMediaTypeHumankit(contentType)) {
                type = context.getString(R.string.value_3D_anatomy);
            } else {
                type = null;
            }
        } else if (rateable instanceof DiscussionAsset) {

            // Discussions use their own rated and removed events in place of the asset events
            // chosen above.
            eventCode = (rating != null) ? R.string.event_rated_discussion : R.string.event_removed_discussion_rating;

            DiscussionAsset discussionAsset = (DiscussionAsset) rateable;

            // A discussion's title comes from the flashcard its resource ID points to; if that
            // flashcard cannot be loaded, the title stays null.
            FlashcardAsset flashcardAsset = AssetHelper.loadFlashcard(context, null, discussionAsset.getResourceId(),
                    0, true, false);
            if (flashcardAsset != null) {
                title = flashcardAsset.getQuestion();
            }

            // For a discussion, the discussion ID is the same value as the asset ID added below.
            properties.put(context.getString(R.string.property_discussion_id), String.valueOf(rateable.getId()));
            properties.put(context.getString(R.string.property_parent_discussion_id), String.valueOf(discussionAsset.getParentId()));
        } else if (rateable instanceof FlashcardAsset) {
            FlashcardAsset flashcardAsset = (FlashcardAsset) rateable;
            title = flashcardAsset.getQuestion();
        } else if (rateable instanceof TopicAsset) {
            TopicAsset topicAsset = (TopicAsset) rateable;
            title = topicAsset.getTitle();
            type = "Topic";
        } else {
            type = null;
        }

        properties.put(context.getString(R.string.property_asset_id), String.valueOf(rateable.getId()));
        // A category ID of 0 is sent as null rather than "0".
        properties.put(context.getString(R.string.property_category_id), categoryId != 0 ? String.valueOf(categoryId) : null);
        properties.put(context.getString(R.string.property_category_name), categoryName);
        // The rated value reflects the button that was clicked, even when the result was to remove
        // the rating.
        properties.put(context.getString(R.string.property_rated), context.getString(upvoteClicked ? R.string.value_upvote : R.string.value_downvote));
        properties.put(context.getString(R.string.property_asset_title), title);
        properties.put(context.getString(R.string.property_asset_type), type);

        Analytics.getInstance().trackEvent(eventCode, properties);
    }

    public static void updateRatingUI(@NonNull View upButton,
                                      @NonNull View downButton,
                                      @Nullable Integer rating) {
        // A null rating selects neither button, 1 selects only up, 0 selects only down, and any
        // other value selects neither.
        upButton.setSelected(rating != null && rating == 1);
        downButton.setSelected(rating != null && rating == 0);
    }
}
