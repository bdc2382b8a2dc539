/*
 * Static helpers that bind asset model objects (attachments, cards, decks, topics and content
 * sources) onto Android views by setting text, icons, visibility and preview images, and by wiring
 * click listeners. Public render and display methods take a set of views plus a model and funnel
 * into a few shared private steps. displayPreviewImage loads an image with Picasso and falls back
 * to a drawable, renderProgressBar derives both the bar and an in-progress flag,
 * appendAssetDifficultyLevel adds a difficulty label, and minutesToApproximateTimeString formats
 * durations. Since views may be recycled, several binders reset what they touch (visibility,
 * padding, tint, pending image requests) before filling it. Click handlers either navigate through
 * FragmentFactory or flip bookmark flags on the model and pass the change to AssetHelper, and
 * startTaggableAsset also reports an analytics event.
 */
package com.qualadex.android;

import static com.qualadex.android.Debug.v;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CardState;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Syncable;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.Taggable;
import com.qualadex.android.model.TopicAsset;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Holds no state and every member is static, so callers use it without an instance.
 */
public class UiHelper {

    /**
     * Adds an asset's title and description to UI.
     *
     * @param assetDescription the asset that contains the title and description
     * @param titleView used to display the title
     * @param descriptionView used to display the description
     */
    public static void addAssetDescription(@NonNull AssetDescription assetDescription,
                                           @Nullable TextView titleView,
                                           @Nullable TextView descriptionView) {
        // Delegates to the string overload using the display variants of title and description, so
        // the null-view handling lives in one place.
        addAssetDescription(assetDescription.getDisplayTitle(),
                assetDescription.getDisplayDescription(), titleView, descriptionView);
    }

    /**
     * Displays an asset's title and description to the UI
     *
     * @param title used to display the title
     * @param description used to display the description
     * @param titleView used to show the title
     * @param descriptionView used to show the description
     */
    public static void addAssetDescription(@Nullable String title,
                                           @Nullable String description,
                                           @Nullable TextView titleView,
                                           @Nullable TextView descriptionView) {
        // A null view skips that half entirely; a null title is passed to setText as it is.
        if (titleView != null) {
            titleView.setText(title);
        }

        if (descriptionView != null) {
            // Hidden first so that a view reused from an earlier binding does not keep showing an
            // old description when the new one is null or empty.
            descriptionView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(description)) {
                String html = description;
                // The description is parsed as HTML in legacy mode, so markup becomes styled text
                // with block spacing instead of literal tags.
                descriptionView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
                descriptionView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows a content source row (preview image plus name) only when the asset has a content
     * source name, and makes the row open that source on tap. The context must be an Activity,
     * because the click handler casts it to one.
     */
    public static void addContentSource(@NonNull Context context,
                                        @NonNull AssetDescription assetDescription,
                                        @NonNull View contentSourceContainer,
                                        @NonNull ImageView contentSourcePreview,
                                        @NonNull TextView contentSourceName) {
        // Hidden by default and made visible again only in the branch below.
        contentSourceContainer.setVisibility(View.GONE);

        // cleanup after recycle
        Picasso.get().cancelRequest(contentSourcePreview);
        // Cleared together with the cancelled request, so a recycled image view neither shows the
        // previous row's image nor receives it late.
        contentSourcePreview.setImageDrawable(null);

        // show content source if available
        if (!TextUtils.isEmpty(assetDescription.getContentSourceName())) {
            Picasso.get().load(assetDescription.getContentSourcePreviewUrl()).into(contentSourcePreview);
            contentSourceName.setText(assetDescription.getContentSourceName());
            contentSourceContainer.setVisibility(View.VISIBLE);
            // The listener captures this assetDescription, so each rebind replaces it with one for
            // the current asset.
            contentSourceContainer.setOnClickListener(v -> {
                NavigationItemAsset ndi = new NavigationItemAsset();
                ndi.setName(assetDescription.getContentSourceName());
                ndi.setNavigationDestination("internal_content_source");
                ndi.setResourceId(assetDescription.getContentSourceId());
                // The NavigationItemAsset's destination key selects the content source screen, and
                // its resource id carries the source id.
                FragmentFactory.setFragment((Activity) context, ndi);
            });
        }
    }

    /**
     * Appends the asset's lower-bound difficulty label to a text view that may already hold
     * metadata. For example, text "5 items" with label "Beginner" becomes "5 items • Beginner",
     * while empty text leaves out the separator and gives just "Beginner". Nothing changes when
     * the label is null or empty.
     */
    private static void appendAssetDifficultyLevel(@NonNull AssetDescription assetDescription,
                                                   @NonNull TextView countTextView) {

        String difficultyLabel = assetDescription.getDifficultyLowerBoundLabel();
        if (!TextUtils.isEmpty(difficultyLabel)) {
            countTextView.append((TextUtils.isEmpty(countTextView.getText()) ? "" : " \u2022 ")
                    + difficultyLabel);
        }
    }

    public static void displayAttachmentPreviewImage(@NonNull Context context,
                                                     @NonNull ImageView previewImageView,
                                                     @NonNull AttachmentAsset attachment,
                                                     int verticalPadding) {
        // Picks the fallback drawable from the content type, testing audio, video, image and then
        // the 3D anatomy type in that order. A type matching none of them leaves 0 as the resource
        // id.
        @DrawableRes int fallbackImageResId = MediaHelper.isMediaTypeAudio(attachment.getContentContentType()) ?
                R.drawable.ic_asset_description_audio : MediaHelper.isMediaTypeVideo(attachment.getContentContentType()) ?
                R.drawable.ic_asset_description_video : MediaHelper.isMediaTypeImage(attachment.getContentContentType()) ?
                R.drawable.ic_asset_description_image : MediaHelper.isMediaTypeHumankit(attachment.getContentContentType()) ?
                R.drawable.ic_asset_description_biodigital : 0;

        displayPreviewImage(context, previewImageView, attachment.getDisplayAttachmentUrl(),
                fallbackImageResId, verticalPadding);
    }

    public static void displayCardPreviewImage(@NonNull Context context,
                                               @NonNull ImageView previewImageView,
                                               @NonNull CardAsset card,
                                               int verticalPadding) {
        @DrawableRes int fallbackImageResId = 0;

        // Only the asset types "Grouping" and "LearningModule" get a fallback drawable, and every
        // other type keeps 0.
        switch (card.getAssetType()) {
            case "Grouping":
                fallbackImageResId = R.drawable.ic_asset_description_ics;
                break;
            case "LearningModule":
                fallbackImageResId = R.drawable.ic_asset_description_lm;
                break;
        }

        displayPreviewImage(context, previewImageView, card.getFeaturedImageUrl(),
                fallbackImageResId, verticalPadding);
    }

    public static void displayDeckPreviewImage(@NonNull Context context,
                                               @NonNull ImageView previewImageView,
                                               @NonNull DeckAsset deck,
                                               int verticalPadding) {
        // Decks always use the series drawable as their fallback.
        @DrawableRes int fallbackImageResId = R.drawable.ic_asset_description_series;

        displayPreviewImage(context, previewImageView, deck.getDisplayAttachmentUrl(),
                fallbackImageResId, verticalPadding);
    }

    /**
     * Displays an asset's preview image to the UI.
     *
     * @param context to get the path to the cached image if any
     * @param previewImageView used to display the image.
     * @param previewImageUrl used to fetch the image to display
     * @param fallbackImageResId used to display an image when the preview image fails to load
     */
    private static void displayPreviewImage(@NonNull Context context,
                                            @NonNull ImageView previewImageView,
                                            @NonNull final String previewImageUrl,
                                            @DrawableRes int fallbackImageResId,
                                            final int verticalPadding) {
        // show cached image if available otherwise default to image url
        final String previewImagePath = Utils.getImagePathWithUrlAsDefault(context, previewImageUrl);

        // Padding and CENTER_INSIDE suit the small fallback icon and are the state shown until
        // loading ends. onSuccess undoes them for a real image.
        previewImageView.setPadding(0, verticalPadding, 0, verticalPadding);
        previewImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Cancels any request still bound to this view, so a slow load started for an earlier item
        // cannot land on it after rebinding.
        Picasso.get().cancelRequest(previewImageView);

        // show fallback image if preview image not found
        if (TextUtils.isEmpty(previewImagePath)) {
            // An empty path, meaning no cached file and no URL, shows the fallback at once without
            // starting a Picasso load.
            previewImageView.setImageResource(fallbackImageResId);
        } else {
            Picasso.get().load(previewImagePath).into(previewImageView, new Callback() {
                @Override
                public void onSuccess() {
                    // A loaded image fills the view edge to edge: the padding is removed and
                    // CENTER_CROP scales the image to cover the bounds, cropping any overflow.
                    previewImageView.setPadding(0, 0, 0, 0);
                    previewImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onError(Exception e) {
                    // On failure the padded, centred layout set before the load still applies,
                    // which fits the fallback icon.
                    previewImageView.setImageResource(fallbackImageResId);
                }
            });
        }
    }

    public static void displayTopicPreviewImage(@NonNull Context context,
                                                @NonNull ImageView previewImageView,
                                                @NonNull TopicAsset topic,
                                                int verticalPadding) {
        // Topics always fall back to the topic drawable.
        @DrawableRes int fallbackImageResId = R.drawable.ic_asset_description_topic;

        displayPreviewImage(context, previewImageView, topic.getDisplayAttachmentUrl(),
                fallbackImageResId, verticalPadding);
    }

    /**
     * Builds a label made of the count, a space and the singular or plural noun for the deck type.
     * For example, ("Articles", 1) yields "1 " plus the deck_type_article string, and ("Episodes",
     * 3) uses deck_type_episodes.
     */
    public static String getDeckItemCountText(@NonNull Context context,
                                              String deckType,
                                              int deckCardCount) {

        @StringRes int deckTypeStringResId;
        // Matching is exact and case-sensitive, so "episodes" in lower case falls through to the
        // default branch.
        switch (deckType) {
            case "Episodes":
                deckTypeStringResId = deckCardCount == 1 ? R.string.deck_type_episode : R.string.deck_type_episodes;
                break;
            case "Articles":
                deckTypeStringResId = deckCardCount == 1 ? R.string.deck_type_article : R.string.deck_type_articles;
                break;
            default:
                // item, items, standard, duration
                deckTypeStringResId = deckCardCount == 1 ? R.string.deck_type_item : R.string.deck_type_items;
        }

        // Only a count of exactly 1 gets the singular noun, so 0 is shown with the plural, and the
        // number is concatenated without locale formatting.
        return deckCardCount + " " + context.getString(deckTypeStringResId);
    }

    /**
     * Converts minutes to a human-readable approximate string representation.
     *
     * @param minutes total time in minutes
     * @return human-readable string representation of the time provided
     */
    private static String minutesToApproximateTimeString(@NonNull Context context, int minutes) {
        // Builds the result by appending to a leading approx string. For 125 minutes, hours is 2
        // and min is 5, giving approx + "2" + approx_hrs + " " + "5" + approx_mins. For 60 the
        // result is approx + "1" + approx_hr with no minute part, and 0 gives approx +
        // approx_none. A negative count adds neither part nor the none text, leaving only the
        // prefix.
        String result = context.getString(R.string.approx);

        int hours = minutes / 60;
        int min = minutes % 60;

        if (hours > 0) {
            result += hours + context.getString(hours > 1 ? R.string.approx_hrs : R.string.approx_hr);
        }

        if (min > 0) {
            if (hours > 0) {
                // The separating space is inserted only when an hour part comes before the
                // minutes.
                result += " ";
            }

            result += min + context.getString(min > 1 ? R.string.approx_mins : R.string.approx_min);
        }

        if (hours == 0 && min == 0) {
            result += context.getString(R.string.approx_none);
        }

        return result;
    }

    /**
     * Shows the bookmark control, reflects the attachment's current bookmark flag as its selected
     * state, and toggles that flag on tap.
     */
    public static void renderAttachmentBookmark(@NonNull Context context,
                                                @NonNull View bookmark,
                                                @NonNull View parentView,
                                                @NonNull AttachmentAsset attachment,
                                                @NonNull BaseAsset baseAsset) {
        bookmark.setVisibility(View.VISIBLE);

        bookmark.setSelected(attachment.isBookmarked());
        // The listener keeps the same attachment and base asset, so repeated taps keep flipping
        // the flag on that one model instance.
        bookmark.setOnClickListener(v -> toggleBookmark(context, bookmark, attachment, baseAsset));
    }

    /**
     * Fills card-style metadata: the progress bar, a media-type icon with a content description,
     * and a duration line, followed by the difficulty label.
     */
    public static void renderAttachmentMetaDataCardUI(@NonNull Context context,
                                                      @NonNull AttachmentAsset attachment,
                                                      @NonNull ProgressBar progress,
                                                      @NonNull TextView duration,
                                                      @NonNull ImageView icon) {
        v();

        // The progress bar is rendered first because the flag it returns decides whether the
        // duration is phrased as time remaining.
        boolean shouldDisplayProgressBar = renderProgressBar(attachment, progress);

        String contentType = attachment.getContentContentType();
        v("contentType: %s", contentType);

        // render media items
        if (MediaHelper.isMediaTypeAudio(contentType)) {
            v("audio");

            icon.setImageResource(R.drawable.ic_asset_description_audio);
            icon.setContentDescription("audio");

            String remainingDuration = Utils.getAttachmentDurationProgressString(attachment);
            // While the attachment is partly played, the duration is wrapped in the x_remaining
            // format string; otherwise the plain duration string is shown.
            duration.setText(shouldDisplayProgressBar ? context.getString(R.string.x_remaining, remainingDuration) : remainingDuration);
        } else if (MediaHelper.isMediaTypeVideo(contentType)) {
            v("video");

            icon.setImageResource(R.drawable.ic_asset_description_video);
            icon.setContentDescription("video");

            String remainingDuration = Utils.getAttachmentDurationProgressString(attachment);
            duration.setText(shouldDisplayProgressBar ? context.getString(R.string.x_remaining, remainingDuration) : remainingDuration);
        } else if (MediaHelper.isMediaTypeImage(contentType)) {
            v("image");

            icon.setImageResource(R.drawable.ic_asset_description_image);
            icon.setContentDescription("image");

            // Image and 3D anatomy attachments have no duration, so the text is cleared and the
            // difficulty appended later gets no separator.
            duration.setText(null);
        } else if (MediaHelper.isMediaTypeHumankit(contentType)) {
            v("humankit");

            icon.setImageResource(R.drawable.ic_asset_description_biodigital);
            icon.setContentDescription("humankit");

            duration.setText(null);
        } else {
            v("other generic type");

            duration.setText(null);

            // Unknown types clear both the icon and its description, so a recycled view shows no
            // stale icon.
            icon.setImageResource(0);
            icon.setContentDescription(null);
        }

        // Runs for every type after the text is set, so it can tell whether a separator is needed.
        appendAssetDifficultyLevel(attachment, duration);
    }

    /**
     * List-row variant in which the icon is a play or arrow affordance instead of a media-type
     * icon, and views that don't apply are set to GONE instead of being cleared.
     */
    public static void renderAttachmentMetaDataListUI(@NonNull Context context,
                                                      @NonNull AttachmentAsset attachment,
                                                      @NonNull ProgressBar progress,
                                                      @NonNull TextView duration,
                                                      @NonNull ImageView icon) {
        v();

        boolean shouldDisplayProgressBar = renderProgressBar(attachment, progress);
        // The tint is reset up front because only the audio/video branch sets one; without this, a
        // recycled row would keep the primary tint on the arrow icon.
        icon.setImageTintList(null);

        String contentType = attachment.getContentContentType();
        v("contentType: %s", contentType);

        // render media items
        if (MediaHelper.isAttachmentMediaTypeAudioVideo(contentType)) {
            v("audio/video");

            icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary)));
            // The filled play icon marks an attachment whose progress is known and below 100
            // percent.
            icon.setImageResource(shouldDisplayProgressBar ? R.drawable.icon_play_filled : R.drawable.icon_play);
            icon.setVisibility(View.VISIBLE);
            icon.setContentDescription("audio/video");

            String duration_text = Utils.getAttachmentDurationProgressString(attachment);
            duration.setText(duration_text);
            // The duration is shown at full opacity while the attachment is in progress and dimmed
            // to 40 percent otherwise.
            duration.setAlpha(shouldDisplayProgressBar ? 1f : 0.4f);
            duration.setVisibility(View.VISIBLE);
        } else if (MediaHelper.isMediaTypeHumankit(contentType) || MediaHelper.isMediaTypeImage(contentType)) {
            v("image/humankit");

            icon.setImageResource(R.drawable.icon_arrow_more);
            icon.setVisibility(View.VISIBLE);
            icon.setContentDescription("image/humankit");

            duration.setVisibility(View.GONE);
        } else {
            v("other generic type");

            // Other types remove both views from the layout instead of leaving empty space.
            icon.setVisibility(View.GONE);
            duration.setVisibility(View.GONE);
        }
    }

    /**
     * Interactive cards show the series icon, the difficulty and, for Duration decks, an
     * approximate total time, while other cards show an arrow and only the count. For example, an
     * interactive Duration deck with 4 cards and duration 90 shows the count text, then the bullet
     * and label, then " - " and the approximate string for 1 hour 30 minutes.
     */
    public static void renderDeckMetaData(@NonNull Context context,
                                          @NonNull DeckAsset deck,
                                          @NonNull TextView itemCount,
                                          @NonNull ImageView icon,
                                          @Nullable Integer duration,
                                          boolean isCardInteractive) {
        icon.setImageResource(isCardInteractive ? R.drawable.ic_asset_description_series :
                R.drawable.icon_arrow_more);

        itemCount.setText(getDeckItemCountText(context, deck.getDeckType(), deck.getDeckCardCount()));
        itemCount.setVisibility(View.VISIBLE);

        if (isCardInteractive) {
            appendAssetDifficultyLevel(deck, itemCount);

            // The time is appended only for the "Duration" deck type and only when a value is
            // supplied; a null duration leaves just the count and the difficulty.
            if ("Duration".equals(deck.getDeckType())) {
                if (duration != null) {
                    itemCount.append(" - " + minutesToApproximateTimeString(context, duration));
                }
            }
        }
    }

    /**
     * Fills metadata for grouping and learning-module cards from the CardState held by the card.
     * card.getAsset() must be a CardState, because it is cast without a check.
     */
    public static void renderICSLMMetaData(@NonNull Context context,
                                           @NonNull CardAsset card,
                                           @NonNull TextView time,
                                           @NonNull ImageView icon,
                                           boolean isCardInteractive) {
        CardState cardState = (CardState) card.getAsset();
        Debug.v("cardState: %s", cardState);

        // A completion time of 0 or less hides the time view, and positive minutes are formatted;
        // for example, 45 becomes the approx prefix, "45" and the plural minutes string.
        if (cardState.getCompletionTime() > 0) {
            time.setText(minutesToApproximateTimeString(context, cardState.getCompletionTime()));
            time.setVisibility(View.VISIBLE);
        } else {
            time.setText(null);
            time.setVisibility(View.GONE);
        }

        // render card icon
        icon.setImageResource(isCardInteractive ? cardState.getIcon() :
                R.drawable.icon_arrow_more);
        // The content description always comes from the card label, even when the arrow icon is
        // shown.
        icon.setContentDescription(cardState.getCardLabel());
    }

    /**
     * Sets the bar from the attachment's progress percentage and reports whether the attachment
     * counts as in progress. A null percentage hides the bar at 0, and any non-null value shows
     * it. For example, 40 shows the bar at 40 and returns true, while 100 still shows the bar but
     * returns false, so callers treat the attachment as finished.
     */
    private static boolean renderProgressBar(@NonNull AttachmentAsset attachment,
                                             @NonNull ProgressBar progress) {
        // show progress if the attachment has a progress state
        Integer percentage = Utils.getAttachmentStateProgress(attachment);
        boolean shouldDisplayProgressBar = (percentage != null && percentage < 100);

        progress.setProgress(percentage != null ? percentage : 0);
        progress.setVisibility(percentage == null ? View.GONE : View.VISIBLE);

        return shouldDisplayProgressBar;
    }

    /**
     * Same wiring as renderAttachmentBookmark, but reading and flipping the topic's bookmark flag.
     */
    public static void renderTopicBookmark(@NonNull Context context,
                                           @NonNull View bookmark,
                                           @NonNull View parentView,
                                           @NonNull TopicAsset topic,
                                           @NonNull BaseAsset baseAsset) {
        bookmark.setVisibility(View.VISIBLE);
        bookmark.setSelected(topic.isBookmarked());
        bookmark.setOnClickListener(v -> toggleBookmark(context, bookmark, topic, baseAsset));
    }

    public static void renderTopicMetaData(@NonNull Context context,
                                           @NonNull TopicAsset topic,
                                           @NonNull TextView content,
                                           @NonNull ImageView icon,
                                           boolean isCardInteractive) {
        icon.setImageResource(isCardInteractive ? R.drawable.ic_asset_description_topic :
                R.drawable.icon_arrow_more);

        // The time-to-read text is null when the topic has no content, which leaves the view
        // visible but empty.
        content.setText(setTopicTimeToRead(context, topic));
        content.setVisibility(View.VISIBLE);

        if (isCardInteractive) {
            // The difficulty label is added only on interactive cards, after the reading time.
            appendAssetDifficultyLevel(topic, content);
        }
    }

    /**
     * Builds the approximate time to read text for a {@link TopicAsset}
     *
     * @param topic topic whose content is measured
     * @return time to read string, or null if the topic has no content
     */
    @Nullable
    private static String setTopicTimeToRead(@NonNull Context context, @NonNull TopicAsset topic) {
        String content = null;

        if (topic.getContent() != null) {
            // HTML is converted to plain text first, so tags and entities are not counted as
            // words.
            String htmlContent = Html.fromHtml(topic.getContent(), Html.FROM_HTML_MODE_LEGACY).toString();
            StringTokenizer tokens = new StringTokenizer(htmlContent);
            final int WORDS_PER_MINUTE = 200;
            // Whitespace-separated tokens are divided by 200 in float and rounded up. For example,
            // 450 words gives 2.25 and so 3, 1 word gives 1, and content with no words gives 0.
            int TIME_TO_READ = (int) Math.ceil(tokens.countTokens() / (float) WORDS_PER_MINUTE);
            content = context.getString(R.string.approx_x_min_read, TIME_TO_READ);
        }

        return content;
    }

    /**
     * Opens a tagged asset according to its type and records an analytics event describing it. The
     * Topic case casts the context to an Activity, so the context must be one.
     */
    public static void startTaggableAsset(@NonNull Context context,
                                          @NonNull Taggable taggable,
                                          @NonNull TagAsset parentTag,
                                          @NonNull TagAsset tag,
                                          ArrayList<Taggable> taggables,
                                          @NonNull String location) {
        v();

        // Property keys come from string resources, and the parent tag, child tag and location are
        // present for every type.
        HashMap<String, String> properties = new HashMap<>();
        properties.put(context.getString(R.string.property_parent_tag), parentTag.getName());
        properties.put(context.getString(R.string.property_child_tag), tag.getName());
        properties.put(context.getString(R.string.property_asset_location), location);

        // Only "Topic", "Attachment" and "Deck" open anything; any other type opens nothing, but
        // the event is still tracked with the three common properties.
        switch (taggable.getType()) {
            case "Topic":
                TopicAsset topic = (TopicAsset) taggable;

                properties.put(context.getString(R.string.property_asset_id), String.valueOf(topic.getId()));
                properties.put(context.getString(R.string.property_asset_title), topic.getTitle());
                properties.put(context.getString(R.string.property_asset_type), topic.getType());

                NavigationItemAsset ndi = new NavigationItemAsset();
                ndi.setNavigationDestination("topic");
                ndi.setResourceId(topic.getId());
                FragmentFactory.setFragment((Activity) context, ndi);
                break;

            case "Attachment":
                AttachmentAsset attachment = (AttachmentAsset) taggable;

                properties.put(context.getString(R.string.property_asset_id), String.valueOf(attachment.getId()));
                properties.put(context.getString(R.string.property_asset_title), attachment.getName());

                // The asset type property is added only when the content type matches one of the
                // four media kinds; otherwise that key is left out.
                if (MediaHelper.isMediaTypeAudio(attachment.getContentContentType())) {
                    properties.put(context.getString(R.string.property_asset_type), context.getString(R.string.value_audio));
                } else if (MediaHelper.isMediaTypeVideo(attachment.getContentContentType())) {
                    properties.put(context.getString(R.string.property_asset_type), context.getString(R.string.value_video));
                } else if (MediaHelper.isMediaTypeImage(attachment.getContentContentType())) {
                    properties.put(context.getString(R.string.property_asset_type), context.getString(R.string.value_image));
                } else if (MediaHelper.isMediaTypeHumankit(attachment.getContentContentType())) {
                    properties.put(context.getString(R.string.property_asset_type), context.getString(R.string.value_3D_anatomy));
                }

                // Collects the attachments from the full taggables list in their original order
                // and hands them, along with the chosen one, to MediaHelper. taggables is read
                // only in this case, so it must be non-null for attachments.
                ArrayList<AttachmentAsset> attachments = new ArrayList<>();
                for (Taggable it : taggables) {
                    if (it instanceof AttachmentAsset) {
                        attachments.add((AttachmentAsset) it);
                    }
                }
                MediaHelper.startMediaAttachments(context, attachment, attachments);
                break;

            case "Deck":
                DeckAsset deck = (DeckAsset) taggable;

                properties.put(context.getString(R.string.property_asset_id), String.valueOf(deck.getId()));
                properties.put(context.getString(R.string.property_asset_title), deck.getDisplayTitle());
                properties.put(context.getString(R.string.property_asset_type), deck.getType());

                // The deck is opened as a one-element list starting at index 0, built with a
                // double-brace initializer, which creates an anonymous ArrayList subclass.
                FragmentFactory.startAssetDescriptionActivity(context, new ArrayList<AssetDescription>() {{
                    add(deck);
                }}, 0);
                break;
        }

        // Tracked after navigation has been started, for every type including unmatched ones.
        Analytics.getInstance().trackEvent(R.string.event_viewed_library_asset, properties);
    }

    /**
     * Toggles bookmark state for {@link AttachmentAsset}
     * or {@link TopicAsset}
     *
     * @param context passed on to the bookmark state update
     * @param bookmark the buttonView to update UI
     * @param syncable the asset that holds the current bookmark state
     * @param baseAsset the related parent asset, if any
     */
    @SuppressWarnings("boxing")
    private static void toggleBookmark(@NonNull Context context,
                                       @NonNull View bookmark,
                                       @NonNull Syncable syncable,
                                       @Nullable BaseAsset baseAsset) {
        v();

        // Stays null for any Syncable other than an attachment or topic, so for those the method
        // only logs.
        Boolean isBookmarked = null;

        if (syncable instanceof AttachmentAsset) {
            AttachmentAsset asset = (AttachmentAsset) syncable;
            isBookmarked = asset.isBookmarked();
            // Flips the flag on the model object itself, so later taps and renders of the same
            // instance see the new state.
            asset.setBookmarked(!isBookmarked);
        } else if (syncable instanceof TopicAsset) {
            TopicAsset asset = (TopicAsset) syncable;
            isBookmarked = asset.isBookmarked();
            asset.setBookmarked(!isBookmarked);
        }
        v("bookmarked: %s", isBookmarked);

        if (isBookmarked != null) {
            // The view's selected state takes the new, flipped value.
            bookmark.setSelected(!isBookmarked);

            // AssetHelper receives the value read before the flip, together with the context, the
            // syncable and the base asset.
            AssetHelper.updateBookmarkState(context, syncable, null, baseAsset, null, isBookmarked);
        }
    }
}
