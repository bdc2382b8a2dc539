/*
 * Renders the detail page for whatever asset the host activity currently points at, which is
 * either a deck or a single attachment. The host is captured in onAttach only when the context
 * implements AssetDescriptionHostNotifications; without it, every update method returns early.
 * updateView runs on resume and on index changes. It branches on asset type and media type to set
 * the icon, meta text, preview images, open and restart buttons and the deck list, then calls
 * ratingUpdated, contentSourceUpdated and assetViewsUpdated. The host may also call those three on
 * their own. All of them use view fields bound in onCreateView without null checks, so they need
 * that method to have run first.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetDescriptionChildNotifications;
import com.qualadex.android.AssetDescriptionHostNotifications;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.RatingHelper;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.UiHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.adapter.DeckListAdapter;
import com.qualadex.android.model.AssetDescription;
import com.qualadex.android.model.AssetViewAsset;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.ContentSourceAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.Rateable;
import com.qualadex.android.ui.RecyclerViewListDivider;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AssetDescriptionFragment extends BaseFragment implements AssetDescriptionChildNotifications {

    private View mAssetViewHolder;
    private Button mButtonOpen;
    private Button mButtonRestart;
    private View mContentSourceHolder;
    private ImageView mContentSourceImage;
    private TextView mContentSourceName;
    private TextView mDifficulty;
    private TextView mDisplayDescription;
    private TextView mDisplayTitle;
    private TextView mDotSpacer;
    private ImageView mDownvote;
    private ImageView mHeroPreviewAttachment;
    private ImageView mIconView;
    private ImageView mPreviewAttachment;
    private View mPreviewAttachmentHolder;
    private View mRatingHolder;
    private TextView mAssetViews;
    private TextView mMetaData;
    private ImageView mUpvote;
    /**
     * Created in onCreateView and filled only when the current asset is a deck.
     */
    private DeckListAdapter mDeckListAdapter;
    private RecyclerView mListRecyclerView;

    /**
     * Stays null if the attaching context does not implement the host interface, and every update
     * then becomes a no-op.
     */
    @Nullable
    private AssetDescriptionHostNotifications mAssetDescriptionHostNotifications;

    /**
     * The navigation item is stored as a parcelable in the arguments under
     * "key_navigation_item_asset", so it is kept with the fragment's arguments.
     */
    public static AssetDescriptionFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        AssetDescriptionFragment fragment = new AssetDescriptionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Truncates the gap to whole days and buckets it: under 1 day is "today", exactly 1 is
     * "yesterday", 2 to 13 prints the day count, 14 to 364 prints whole weeks, and 365 or more
     * prints whole years, with "a year ago" for exactly one. For example, 100 days gives 14 weeks,
     * 400 days gives a year ago, and 800 days gives 2 years. A creation time in the future gives a
     * negative gap and falls into "today".
     */
    private String getTimeAgoString(@NonNull Context context, long createdAtMillis, long currentTimeMillis) {
        Debug.v("createdAtMillis: %s, currentTimeMillis: %s", createdAtMillis, currentTimeMillis);

        long msDelta = currentTimeMillis - createdAtMillis;
        long daysAgo = TimeUnit.MILLISECONDS.toDays(msDelta);
        Debug.v("daysAgo: %s", daysAgo);
        if (daysAgo < 1) {
            return context.getString(R.string.asset_description_time_ago_today);
        } else if (daysAgo == 1) {
            return context.getString(R.string.asset_description_time_ago_yesterday);
        } else if (daysAgo < 14) {
            return context.getString(R.string.asset_description_time_ago_x_days_ago, daysAgo);
        } else if (daysAgo < 365) {
            // For non-negative days this equals integer division; 14 days gives 2 weeks and 364
            // days gives 52 weeks.
            long weeksAgo = (long) Math.floor((double) daysAgo / 7D);
            return context.getString(R.string.asset_description_time_ago_x_weeks_ago, weeksAgo);
        } else {
            long yearsAgo = (long) Math.floor((double) daysAgo / 365D);
            if (yearsAgo == 1) {
                return context.getString(R.string.asset_description_time_ago_a_year_ago);
            } else {
                return context.getString(R.string.asset_description_time_ago_x_years_ago, yearsAgo);
            }
        }
    }

    /**
     * Walks the deck's cards in order and keeps only audio or video attachments. It counts each
     * one as completed (progress of at least 100), started (progress present but under 100), or
     * neither (no progress), and records the first one that is not complete. For example, progress
     * values of 100, 40 and none give completed 1, started 1 and first-incomplete 1. That shows
     * "continue" and opens at position 1.
     */
    private void setupSeriesStateButtons(@NonNull DeckAsset deckAsset) {
        final ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();

        // Index into attachmentAssets rather than into the card list; it is taken from size minus
        // one right after the add, so it points at the item just added.
        Integer firstAttachmentNotComplete = null;
        int started = 0;
        int completed = 0;

        List<CardAsset> cardAssets = deckAsset.getCards();
        for (CardAsset cardAsset : cardAssets) {
            if ("Attachment".equals(cardAsset.getAssetType())) {
                // The cast relies on every card of type "Attachment" carrying an AttachmentAsset.
                AttachmentAsset attachmentAsset = (AttachmentAsset) cardAsset.getAsset();
                if (MediaHelper.isAttachmentMediaTypeAudioVideo(attachmentAsset)) {
                    attachmentAssets.add(attachmentAsset);

                    Integer progress = Utils.getAttachmentStateProgress(attachmentAsset);
                    // A null progress means the item was never opened. It counts as neither
                    // started nor completed, but it can still be the first incomplete item.
                    if (progress != null && progress >= 100) {
                        completed++;
                    } else {
                        if (firstAttachmentNotComplete == null) {
                            firstAttachmentNotComplete = attachmentAssets.size() - 1;
                        }
                        if (progress != null) {
                            started++;
                        }
                    }
                }
            }
        }

        // The buttons only appear for "Episodes" decks with at least one audio or video
        // attachment; every other deck hides both.
        if (attachmentAssets.size() > 0 && "Episodes".equals(deckAsset.getDeckType())) {
            // Nothing opened yet, so only the start button is offered.
            if (started == 0 && completed == 0) {
                mButtonOpen.setText(R.string.start_series);
                mButtonOpen.setVisibility(View.VISIBLE);
                mButtonRestart.setVisibility(View.GONE);
            } else if (attachmentAssets.size() == completed) {
                mButtonOpen.setVisibility(View.GONE);
                mButtonRestart.setVisibility(View.VISIBLE);
            } else {
                // A mix of progress states offers both continuing and restarting.
                mButtonOpen.setText(R.string.continue_series);
                mButtonOpen.setVisibility(View.VISIBLE);
                mButtonRestart.setVisibility(View.VISIBLE);
            }

            // firstAttachmentNotComplete is null only when every item is complete.
            final int openPosition = (firstAttachmentNotComplete != null) ? firstAttachmentNotComplete : 0;
            mButtonOpen.setOnClickListener(view -> {
                // A fresh copy of the captured list is passed on each tap.
                FragmentFactory.startAssetDescriptionActivity(mContext, new ArrayList<>(attachmentAssets), openPosition);
            });

            mButtonRestart.setOnClickListener(view -> {
                // Each attachment is reset before the series reopens at position 0.
                for (AttachmentAsset attachmentAsset : attachmentAssets) {
                    AssetHelper.resetAttachment(mContext, attachmentAsset);
                }
                FragmentFactory.startAssetDescriptionActivity(mContext, new ArrayList<>(attachmentAssets), 0);
            });
        } else {
            mButtonOpen.setVisibility(View.GONE);
            mButtonRestart.setVisibility(View.GONE);
        }
    }

    /**
     * Null or empty content hides the view. Otherwise the content is parsed as HTML in compact
     * mode, which needs the flags overload of Html.fromHtml (API 24).
     */
    private void setupTextView(@NonNull TextView textView, @Nullable String content) {
        Debug.v();
        if (!TextUtils.isEmpty(content)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void assetViewsUpdated() {
        Debug.v();

        if (mAssetDescriptionHostNotifications == null) {
            return;
        }

        AssetDescription assetDescription = mAssetDescriptionHostNotifications.getCurrentAsset();
        // Decks never show creation time or view counts.
        if ("Deck".equals(assetDescription.getType())) {
            Debug.v("Hiding both updated at and asset view count");
            mAssetViewHolder.setVisibility(View.GONE);
            return;
        }

        AssetViewAsset assetViewAsset = assetDescription.getAssetViewAsset();
        // Case table: views above 0 with a creation time shows both, views alone shows only the
        // count, and no views with a creation time shows only the time.
        if (assetViewAsset != null && assetViewAsset.total_views > 0) {
            Debug.v("Displaying updated at and asset views");
            mAssetViewHolder.setVisibility(View.VISIBLE);

            long totalViews = assetViewAsset.total_views;
            // Exactly one view uses the singular string; larger counts go through
            // formatLongWithSuffix.
            String totalViewsString = (totalViews == 1) ?
                    mContext.getString(R.string.asset_description_1_view) :
                    mContext.getString(R.string.asset_description_x_views, Utils.formatLongWithSuffix(assetViewAsset.total_views));

            if (assetDescription.getCreatedAt() > 0) {
                // getCreatedAt is in seconds. The 1000L literal forces long arithmetic, so
                // 1,700,000,000 seconds becomes 1,700,000,000,000 ms without overflow.
                long createdAtMillis = 1000L * assetDescription.getCreatedAt();
                String timeAgoString = getTimeAgoString(mContext, createdAtMillis, System.currentTimeMillis());
                mAssetViews.setText(mContext.getString(R.string.asset_description_x_ago_x_views, timeAgoString, totalViewsString));
            } else {
                mAssetViews.setText(totalViewsString);
            }
        } else if (assetDescription.getCreatedAt() > 0) {
            Debug.v("Displaying updated at only");
            mAssetViewHolder.setVisibility(View.VISIBLE);

            long createdAtMillis = 1000L * assetDescription.getCreatedAt();
            String timeAgoString = getTimeAgoString(mContext, createdAtMillis, System.currentTimeMillis());
            mAssetViews.setText(timeAgoString);
        }
    }

    @Override
    public void contentSourceUpdated() {
        Debug.v();

        if (mAssetDescriptionHostNotifications == null) {
            return;
        }

        AssetDescription assetDescription = mAssetDescriptionHostNotifications.getCurrentAsset();
        final ContentSourceAsset contentSourceAsset = assetDescription.getContentSourceAsset();

        // An asset with no content source hides the whole row.
        if (contentSourceAsset == null) {
            mContentSourceHolder.setVisibility(View.GONE);
            return;
        }

        mContentSourceHolder.setVisibility(View.VISIBLE);
        // A tap builds an ad-hoc navigation item aimed at "internal_content_source" with the
        // source's id and navigates through FragmentFactory. The cast requires mContext to be an
        // Activity.
        mContentSourceHolder.setOnClickListener(view -> {
            Debug.v();
            NavigationItemAsset item = new NavigationItemAsset();
            item.setName(contentSourceAsset.getName());
            item.setNavigationDestination("internal_content_source");
            item.setResourceId(contentSourceAsset.getId());
            FragmentFactory.setFragment((Activity) mContext, item);
        });
        mContentSourceName.setText(contentSourceAsset.getName());

        // Clears the previous source's image, so a stale picture is not shown while the new one
        // loads or when there is no URL.
        mContentSourceImage.setImageResource(0);

        String dynamicImageUrl = contentSourceAsset.getPreviewAttachmentUrl();
        if (!TextUtils.isEmpty(dynamicImageUrl)) {
            Picasso.get().load(dynamicImageUrl).into(mContentSourceImage);
        }
    }

    @Override
    public void indexUpdated() {
        Debug.v();
        // A change of index re-renders the whole page for the new current asset, with direction 0.
        updateView(0);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Debug.v();
        // Other contexts leave the host null, which disables every update method.
        if (context instanceof AssetDescriptionHostNotifications) {
            mAssetDescriptionHostNotifications = (AssetDescriptionHostNotifications) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();
        // Binds every view once here; all update methods read these fields afterwards.
        mView = inflater.inflate(R.layout.fragment_asset_description, container, false);

        mIconView = mView.findViewById(R.id.icon);
        mMetaData = mView.findViewById(R.id.meta_data);
        mDisplayTitle = mView.findViewById(R.id.display_title);
        mDisplayDescription = mView.findViewById(R.id.display_description);
        mDifficulty = mView.findViewById(R.id.difficulty);
        mDotSpacer = mView.findViewById(R.id.dot_spacer);
        mHeroPreviewAttachment = mView.findViewById(R.id.hero_preview_attachment);
        mButtonOpen = mView.findViewById(R.id.button_open);
        mButtonRestart = mView.findViewById(R.id.button_restart);
        mPreviewAttachmentHolder = mView.findViewById(R.id.preview_attachment_holder);
        mPreviewAttachment = mView.findViewById(R.id.preview_attachment);
        mDeckListAdapter = new DeckListAdapter(mContext);
        mListRecyclerView = mView.findViewById(R.id.recycler_view);
        // The divider is added once per view creation, so dividers do not stack up across updates.
        mListRecyclerView.addItemDecoration(new RecyclerViewListDivider(mContext));
        mListRecyclerView.setAdapter(mDeckListAdapter);
        mRatingHolder = mView.findViewById(R.id.rating);
        mUpvote = mView.findViewById(R.id.upvote);
        mDownvote = mView.findViewById(R.id.downvote);
        mContentSourceHolder = mView.findViewById(R.id.content_source_holder);
        mContentSourceImage = mView.findViewById(R.id.content_source_image);
        mContentSourceName = mView.findViewById(R.id.content_source_name);
        mAssetViewHolder = mView.findViewById(R.id.asset_view_holder);
        mAssetViews = mView.findViewById(R.id.asset_views);

        return mView;
    }

    @Override
    public void notifyFinish() {
        // No-op
    }

    @Override
    public void onClick(View view) {
        // No-op
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.v();
        // Refreshing on resume picks up changes made while paused. isResumed is true at this
        // point, so the to-do state updates inside updateView run.
        updateView(0);
    }

    @Override
    public void ratingUpdated() {
        Debug.v();

        if (mAssetDescriptionHostNotifications == null) {
            return;
        }

        AssetDescription assetDescription = mAssetDescriptionHostNotifications.getCurrentAsset();
        // Non-rateable assets pass a null rating, which RatingHelper receives as is.
        Integer rating = (assetDescription instanceof Rateable) ? ((Rateable) assetDescription).getRatingState().getRating() : null;
        RatingHelper.updateRatingUI(mUpvote, mDownvote, rating);
    }

    @Override
    public void updateView(int direction) {
        Debug.v();
        // mContext is checked as well because the string lookups and Picasso targets below use it.
        if (mContext == null || mAssetDescriptionHostNotifications == null) {
            return;
        }

        final AssetDescription assetDescription = mAssetDescriptionHostNotifications.getCurrentAsset();
        Debug.v("assetDescription: %s", assetDescription);

        // Stays null for images, biodigital and unknown attachment types, which hides both the
        // difficulty text and the dot spacer.
        String difficultyLowerBoundLabel = null;

        // Only "Deck" and "Attachment" change the type-specific views; any other type leaves them
        // as last set and still updates the shared fields below.
        switch (assetDescription.getType()) {
            case "Deck":
                Debug.v("deck");
                final DeckAsset deckAsset = (DeckAsset) assetDescription;
                mIconView.setVisibility(View.VISIBLE);
                mIconView.setImageResource(R.drawable.ic_asset_description_series);
                mIconView.setContentDescription("deck");
                // Meta text is the item count for the deck type, built from the full card list and
                // not just the media cards.
                setupTextView(mMetaData, UiHelper.getDeckItemCountText(mContext, deckAsset.getDeckType(), deckAsset.getCards().size()));
                if (!TextUtils.isEmpty(deckAsset.getDisplayAttachmentUrl())) {
                    mHeroPreviewAttachment.setVisibility(View.VISIBLE);
                    // Clearing first keeps the previous asset's hero image from showing while
                    // Picasso loads the new one.
                    mHeroPreviewAttachment.setImageResource(0);
                    Picasso.get().load(deckAsset.getDisplayAttachmentUrl()).into(mHeroPreviewAttachment);
                } else {
                    mHeroPreviewAttachment.setVisibility(View.GONE);
                }
                // Sets the open and restart buttons for decks; attachment branches below set them
                // explicitly instead.
                setupSeriesStateButtons(deckAsset);
                mPreviewAttachmentHolder.setVisibility(View.GONE);
                difficultyLowerBoundLabel = deckAsset.getDifficultyLowerBoundLabel();
                mListRecyclerView.setVisibility(View.VISIBLE);
                mDeckListAdapter.updateData(deckAsset);
                // Decks carry no rating, so the rating row is hidden here.
                mRatingHolder.setVisibility(View.GONE);
                // To-do progress is only marked when the page is actually resumed, not when an
                // index change arrives while paused.
                if (isResumed()) {
                    TodoListHelper.updateTodoListItemStatesForTodoItemType(mContext, "view_asset", "deck", deckAsset.getId());
                }
                break;
            case "Attachment":
                final AttachmentAsset attachmentAsset = (AttachmentAsset) assetDescription;
                mListRecyclerView.setVisibility(View.GONE);
                mRatingHolder.setVisibility(View.VISIBLE);
                // Media checks run in order: video, audio, image, then biodigital, and the first
                // match wins.
                if (MediaHelper.isMediaTypeVideo(attachmentAsset.getContentContentType())) {
                    Debug.v("video");
                    mIconView.setVisibility(View.VISIBLE);
                    mIconView.setImageResource(R.drawable.ic_asset_description_video);
                    mIconView.setContentDescription("video");
                    setupTextView(mMetaData, Utils.getAttachmentDurationString(attachmentAsset.getDuration()));
                    mHeroPreviewAttachment.setVisibility(View.GONE);
                    mButtonOpen.setVisibility(View.GONE);
                    mButtonRestart.setVisibility(View.GONE);
                    mPreviewAttachmentHolder.setVisibility(View.GONE);
                    difficultyLowerBoundLabel = attachmentAsset.getDifficultyLowerBoundLabel();
                } else if (MediaHelper.isMediaTypeAudio(attachmentAsset.getContentContentType())) {
                    Debug.v("audio");
                    mIconView.setVisibility(View.VISIBLE);
                    mIconView.setImageResource(R.drawable.ic_asset_description_audio);
                    mIconView.setContentDescription("audio");
                    setupTextView(mMetaData, Utils.getAttachmentDurationString(attachmentAsset.getDuration()));
                    mHeroPreviewAttachment.setVisibility(View.GONE);
                    mButtonOpen.setVisibility(View.GONE);
                    mButtonRestart.setVisibility(View.GONE);
                    mPreviewAttachmentHolder.setVisibility(View.GONE);
                    difficultyLowerBoundLabel = attachmentAsset.getDifficultyLowerBoundLabel();
                } else if (MediaHelper.isMediaTypeImage(attachmentAsset.getContentContentType())) {
                    Debug.v("image");
                    mIconView.setVisibility(View.VISIBLE);
                    mIconView.setImageResource(R.drawable.ic_asset_description_image);
                    mIconView.setContentDescription("image");
                    setupTextView(mMetaData, mContext.getString(R.string.image));
                    mHeroPreviewAttachment.setVisibility(View.GONE);
                    mButtonOpen.setVisibility(View.GONE);
                    mButtonRestart.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(attachmentAsset.getDisplayAttachmentUrl())) {
                        mPreviewAttachmentHolder.setVisibility(View.VISIBLE);
                        // Tapping the image preview opens the attachment itself.
                        mPreviewAttachmentHolder.setOnClickListener(view -> {
                            Debug.v("Opening image");
                            Utils.openAttachment(mContext, attachmentAsset);
                        });
                        mPreviewAttachment.setImageResource(0);
                        Picasso.get().load(attachmentAsset.getDisplayAttachmentUrl()).into(mPreviewAttachment);
                    } else {
                        mPreviewAttachmentHolder.setVisibility(View.GONE);
                    }
                } else if (MediaHelper.isMediaTypeHumankit(attachmentAsset.getContentContentType())) {
                    Debug.v("biodigital");
                    mIconView.setVisibility(View.VISIBLE);
                    mIconView.setImageResource(R.drawable.ic_asset_description_biodigital);
                    mIconView.setContentDescription("biodigital");
                    setupTextView(mMetaData, mContext.getString(R.string.biodigital));
                    // One listener serves both the hero image and the open button.
                    View.OnClickListener onClickListener = view -> {
                        Debug.v("Opening biodigital");
                        MediaHelper.startHumankitActivity(mContext, attachmentAsset);
                    };
                    if (!TextUtils.isEmpty(attachmentAsset.getDisplayAttachmentUrl())) {
                        mHeroPreviewAttachment.setVisibility(View.VISIBLE);
                        mHeroPreviewAttachment.setOnClickListener(onClickListener);
                        mHeroPreviewAttachment.setImageResource(0);
                        Picasso.get().load(attachmentAsset.getDisplayAttachmentUrl()).into(mHeroPreviewAttachment);
                    } else {
                        mHeroPreviewAttachment.setVisibility(View.GONE);
                    }
                    mButtonOpen.setVisibility(View.VISIBLE);
                    mButtonOpen.setOnClickListener(onClickListener);
                    mButtonRestart.setVisibility(View.GONE);
                    mPreviewAttachmentHolder.setVisibility(View.GONE);
                } else {
                    // Unknown media types clear the icon completely and hide every preview and
                    // button.
                    mIconView.setVisibility(View.GONE);
                    mIconView.setImageResource(0);
                    mIconView.setContentDescription(null);
                    mHeroPreviewAttachment.setVisibility(View.GONE);
                    mButtonOpen.setVisibility(View.GONE);
                    mButtonRestart.setVisibility(View.GONE);
                    mPreviewAttachmentHolder.setVisibility(View.GONE);
                }
                if (isResumed()) {
                    TodoListHelper.updateTodoListItemStatesForTodoItemType(mContext, "view_asset", "attachment", attachmentAsset.getId());
                }
                break;
        }

        setupTextView(mDifficulty, difficultyLowerBoundLabel);
        // The spacer only separates the difficulty from the text beside it, so it is shown exactly
        // when a difficulty label is present.
        mDotSpacer.setVisibility(TextUtils.isEmpty(difficultyLowerBoundLabel) ? View.GONE : View.VISIBLE);

        setupTextView(mDisplayTitle, assetDescription.getDisplayTitle());
        setupTextView(mDisplayDescription, assetDescription.getDisplayDescription());

        // Rating is hidden above for decks.
        View.OnClickListener onClickListener = view -> {
            // Sends the tapped view's current selected state and whether it is the upvote, letting
            // the host decide how to toggle the rating.
            Debug.v();
            if (mAssetDescriptionHostNotifications != null) {
                mAssetDescriptionHostNotifications.saveRating(view.isSelected(), (view.getId() == mUpvote.getId()));
            }
        };
        mUpvote.setOnClickListener(onClickListener);
        mDownvote.setOnClickListener(onClickListener);

        // These three run last so that their visibility choices override anything set above for
        // the same views.
        ratingUpdated();
        contentSourceUpdated();
        assetViewsUpdated();
    }
}
