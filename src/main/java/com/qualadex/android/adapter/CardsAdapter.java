/*
 * Shows the cards of one deck as rows in a RecyclerView and opens the matching content when a row
 * is tapped. Binding resets a recycled row, fills title, image and content source from the card's
 * wrapped asset, then fills metadata, bookmark and progress status by asset type. Learning module
 * and grouping cards whose state is UNSET get their state computed on a worker thread and drawn
 * later through a main-looper Handler, guarded by the row's view tag. Binding also measures each
 * row to raise the list's minimum height, and a tap either starts media playback or opens the
 * card, then logs an analytics event with dashboard, widget, deck and card properties.
 */
package com.qualadex.android.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.InteractiveCaseStudyHelper;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.UiHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.CardState;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.QuizGroupingAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The adapter that displays the {@link CardAsset}s contained in a {@link DeckAsset}.
 */
public class CardsAdapter extends RecyclerView.Adapter<CardsAdapter.CardHolder> {
    private final Context mContext;

    /**
     * Read only by selectedCard, which puts its resource id and name into the analytics
     * properties.
     */
    @NonNull
    private final NavigationItemAsset mNavigationItemAsset;

    /**
     * Not final so updateData can swap in a new deck; every position lookup and the item count
     * read its card list.
     */
    private DeckAsset mDeckAsset;

    /**
     * Read only by selectedCard, for the widget id, type and name in the analytics properties.
     */
    @NonNull
    private final DashboardWidgetAsset mDashboardWidgetAsset;

    private final LayoutInflater mLayoutInflater;

    /**
     * Pixel size of a dimension resource, passed to each preview-image helper in renderCard.
     */
    private final int mPlaceHolderImagePadding;

    /**
     * Set in onAttachedToRecyclerView; onBindViewHolder reads its measured width and padding to
     * size rows.
     */
    private RecyclerView mRecyclerView;

    /**
     * CardsAdapter constructor.
     * @param context The context.
     * @param navigationItemAsset The NavigationItem asset.
     * @param deckAsset The Deck asset.
     * @param dashboardWidgetAsset The DashboardWidget asset.
     */
    public CardsAdapter(@NonNull Context context, @NonNull NavigationItemAsset navigationItemAsset, @NonNull DeckAsset deckAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v();
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mDeckAsset = deckAsset;
        mDashboardWidgetAsset = dashboardWidgetAsset;
        mLayoutInflater = LayoutInflater.from(context);
        Resources resources = mContext.getResources();
        mPlaceHolderImagePadding = resources.getDimensionPixelSize(R.dimen.global_padding_medium_small);
    }

    /**
     * Position indexes straight into the deck's card list, so it must lie between 0 and
     * getItemCount() minus one.
     */
    private CardAsset getCardAssetAtPosition(int position) {
        return mDeckAsset.getCards().get(position);
    }

    /**
     * Deck, Attachment and Topic cards take title, image and content source from the asset they
     * wrap; any other type uses the card's own title and description and hides the content source
     * row.
     */
    private void renderCard(@NonNull CardHolder item, @NonNull CardAsset cardAsset) {
        Debug.v();
        switch (cardAsset.getAssetType()) {
            case "Deck":
                DeckAsset deckAsset = (DeckAsset) cardAsset.getAsset();
                UiHelper.addAssetDescription(deckAsset, CardHolder.getTitle(item), CardHolder.getDescription(item));
                UiHelper.displayDeckPreviewImage(mContext, CardHolder.getImageView(item), deckAsset, mPlaceHolderImagePadding);
                UiHelper.addContentSource(mContext, deckAsset, CardHolder.getContentSourceHolder(item), CardHolder.getContentSourceImage(item), CardHolder.getContentSourceText(item));
                break;
            case "Attachment":
                AttachmentAsset attachmentAsset = (AttachmentAsset) cardAsset.getAsset();
                UiHelper.addAssetDescription(attachmentAsset, CardHolder.getTitle(item), CardHolder.getDescription(item));
                UiHelper.displayAttachmentPreviewImage(mContext, CardHolder.getImageView(item), attachmentAsset, mPlaceHolderImagePadding);
                UiHelper.addContentSource(mContext, attachmentAsset, CardHolder.getContentSourceHolder(item), CardHolder.getContentSourceImage(item), CardHolder.getContentSourceText(item));
                break;
            case "Topic":
                TopicAsset topicAsset = (TopicAsset) cardAsset.getAsset();
                UiHelper.addAssetDescription(topicAsset, CardHolder.getTitle(item), CardHolder.getDescription(item));
                UiHelper.displayTopicPreviewImage(mContext, CardHolder.getImageView(item), topicAsset, mPlaceHolderImagePadding);
                UiHelper.addContentSource(mContext, topicAsset, CardHolder.getContentSourceHolder(item), CardHolder.getContentSourceImage(item), CardHolder.getContentSourceText(item));
                break;
            default:
                UiHelper.addAssetDescription(cardAsset.getTitle(), cardAsset.getDescription(), CardHolder.getTitle(item), CardHolder.getDescription(item));
                UiHelper.displayCardPreviewImage(mContext, CardHolder.getImageView(item), cardAsset, mPlaceHolderImagePadding);
                CardHolder.getContentSourceHolder(item).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Picks metadata and extras by asset type; unlisted types get no metadata. It runs after
     * onBindViewHolder has hidden progress, status and bookmark, so a branch that draws none of
     * them leaves them hidden.
     */
    private void renderMetaData(@NonNull CardHolder item, @NonNull CardAsset cardAsset) {
        Debug.v();
        switch (cardAsset.getAssetType()) {
            case "Deck":
                Debug.v("topics and decks - groups");
                DeckAsset deckAsset = (DeckAsset) cardAsset.getAsset();
                UiHelper.renderDeckMetaData(mContext, deckAsset, CardHolder.getMetaData(item), CardHolder.getIcon(item), cardAsset.getCompletionTime(), true);
                break;
            case "Topic":
                Debug.v("topic item - topic asset");
                TopicAsset topicAsset = (TopicAsset) cardAsset.getAsset();
                Debug.v("topicAsset: %s", topicAsset);
                UiHelper.renderTopicMetaData(mContext, topicAsset, CardHolder.getMetaData(item), CardHolder.getIcon(item), true);
                UiHelper.renderTopicBookmark(mContext, CardHolder.getBookmarkHolder(item), CardHolder.getBookmarkImage(item), topicAsset, cardAsset);
                break;
            case "LearningModule":
            case "Grouping":
                Debug.v("ics and lm");
                UiHelper.renderICSLMMetaData(mContext, cardAsset, CardHolder.getMetaData(item), CardHolder.getIcon(item), true);
                // For both LearningModule and Grouping the wrapped asset is treated as a
                // CardState, which renderState and StatesLoader then work on.
                CardState cardState = (CardState) cardAsset.getAsset();
                Debug.v("cardState: %s", cardState);
                if (cardState.getState() == CardState.State.UNSET) {
                    // State not known yet, load it in the background
                    StatesLoader statesLoader = new StatesLoader(mContext, item, cardState);
                    statesLoader.start();
                } else {
                    renderState(item, cardState);
                }
                break;
            case "Attachment":
                Debug.v("attachment - audio video item");
                AttachmentAsset attachmentAsset = (AttachmentAsset) cardAsset.getAsset();
                UiHelper.renderAttachmentMetaDataCardUI(mContext, attachmentAsset, CardHolder.getProgressBar(item), CardHolder.getMetaData(item), CardHolder.getIcon(item));
                UiHelper.renderAttachmentBookmark(mContext, CardHolder.getBookmarkHolder(item), CardHolder.getBookmarkImage(item), attachmentAsset, cardAsset);
                break;
            default:
                // Do nothing.
                break;
        }
    }

    /**
     * Only STARTED and COMPLETED map to a label; any other state leaves textId at 0, so the status
     * row keeps the GONE that onBindViewHolder set. The status icon is shown only for COMPLETED,
     * so STARTED shows the continue text without the icon.
     */
    private static <T extends BaseAsset> void renderState(@NonNull CardHolder item, @NonNull CardState cardState) {
        Debug.v("cardState: %s", cardState);
        int textId = 0;
        switch (cardState.getState()) {
            case CardState.State.STARTED:
                textId = R.string.continue_button;
                break;
            case CardState.State.COMPLETED:
                textId = R.string.completed_button;
                break;
        }
        if(0 != textId) {
            CardHolder.getStatusHolder(item).setVisibility(View.VISIBLE);
            CardHolder.getStatusIcon(item).setVisibility(CardState.State.COMPLETED != cardState.getState() ? View.GONE : View.VISIBLE);
            CardHolder.getStatusText(item).setText(textId);
        }
    }

    /**
     * Opens the tapped card, then always records the view event, whichever branch ran.
     */
    private void selectedCard(@NonNull CardAsset cardAsset) {
        Debug.v();
        if (cardAsset.getAsset() instanceof AttachmentAsset) {
            final AttachmentAsset selectedAttachmentAsset = (AttachmentAsset) cardAsset.getAsset();
            final HashMap<String, String> properties = selectedAttachmentAsset.getSourceProperties();
            // The card id and a card resource type are written into the map returned by the
            // attachment's getSourceProperties before playback starts.
            properties.put(mContext.getString(R.string.property_av_resource_id), String.valueOf(cardAsset.getId()));
            properties.put(mContext.getString(R.string.property_av_resource_type), mContext.getString(R.string.value_card));
            // The playlist is every attachment card of the deck in deck order, including the
            // selected one; non-attachment cards are skipped.
            ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();
            for(CardAsset card : mDeckAsset.getCards()) {
                if(card.getAsset() instanceof AttachmentAsset)
                    attachmentAssets.add((AttachmentAsset) card.getAsset());
            }
            Debug.v("Playlist Size: %d", attachmentAssets.size());
            MediaHelper.startMediaAttachments(mContext, selectedAttachmentAsset, attachmentAssets);
        } else {
            Utils.openCardAsset(mContext, cardAsset);
        }
        // A separate map for the analytics event, unrelated to the attachment's source properties
        // above.
        final HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_dashboard_id), String.valueOf(mNavigationItemAsset.getResourceId()));
        properties.put(mContext.getString(R.string.property_dashboard_title), mNavigationItemAsset.getName());
        properties.put(mContext.getString(R.string.property_widget_id), String.valueOf(mDashboardWidgetAsset.getId()));
        properties.put(mContext.getString(R.string.property_widget_type), mDashboardWidgetAsset.getWidgetType());
        properties.put(mContext.getString(R.string.property_widget_title), mDashboardWidgetAsset.getName());
        properties.put(mContext.getString(R.string.property_deck_id), String.valueOf(mDeckAsset.getId()));
        properties.put(mContext.getString(R.string.property_deck_title), mDeckAsset.getDisplayTitle());
        properties.put(mContext.getString(R.string.property_deck_type), mDeckAsset.getDeckType());
        properties.put(mContext.getString(R.string.property_card_id), String.valueOf(cardAsset.getId()));
        properties.put(mContext.getString(R.string.property_card_title), cardAsset.getTitle());
        properties.put(mContext.getString(R.string.property_card_asset_id), String.valueOf(cardAsset.getAssetId()));
        properties.put(mContext.getString(R.string.property_card_asset_type), cardAsset.getAssetType());
        Analytics.getInstance().trackEvent(R.string.event_viewed_card, properties);
    }

    @Override
    public int getItemCount() {
        return mDeckAsset.getCards().size();
    }

    /**
     * Keeps the list so onBindViewHolder can size rows against it.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    /**
     * Update the {@link DeckAsset}.
     * @param deckAsset That Deck Asset.
     */
    public void updateData(@NonNull DeckAsset deckAsset) {
        Debug.v();
        mDeckAsset = deckAsset;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        Debug.v();
        CardAsset cardAsset = getCardAssetAtPosition(position);
        Debug.v("cardAsset: %s", cardAsset);
        // The tag is the card id here; StatesLoader may replace it with the CardState, and that
        // identity is what the loader checks before drawing.
        holder.itemView.setTag(cardAsset.getId());
        // The lambda captures this binding's cardAsset, so a recycled holder gets a fresh listener
        // for its new card.
        holder.itemView.setOnClickListener(view -> {
            Debug.v();
            selectedCard(cardAsset);
        });
        // Holders are recycled, so these optional parts are hidden first and renderMetaData shows
        // only the ones the current card needs.
        CardHolder.getProgressBar(holder).setVisibility(View.GONE);
        CardHolder.getStatusHolder(holder).setVisibility(View.GONE);
        CardHolder.getBookmarkHolder(holder).setVisibility(View.GONE);
        renderCard(holder, cardAsset);
        renderMetaData(holder, cardAsset);
        // Before the list has been laid out its width is 0, so sizing is skipped.
        if (mRecyclerView.getMeasuredWidth() != 0) {
            // Row width is the list's inner width, e.g. 1080 minus 32 start and 32 end padding
            // gives 1016 pixels; the height spec is UNSPECIFIED so the row reports its natural
            // height.
            int itemWidth = (mRecyclerView.getMeasuredWidth() - mRecyclerView.getPaddingStart() - mRecyclerView.getPaddingEnd());
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.itemView.measure(widthMeasureSpec, heightMeasureSpec);
            int measuredHeight = holder.itemView.getMeasuredHeight();
            // The minimum height only ever grows, so the list ends at least as tall as the tallest
            // row bound so far.
            if (mRecyclerView.getMinimumHeight() < measuredHeight) {
                mRecyclerView.setMinimumHeight(measuredHeight);
            }
        }
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Debug.v();
        View view = mLayoutInflater.inflate(R.layout.dashboard_widget_card, parent, false);
        return new CardHolder(view);
    }

    /**
     * Computes an UNSET card state off the main thread and posts the result to the Handler, which
     * uses the Looper of the thread that built the loader, the one running onBindViewHolder. It
     * shares the CardState object with the adapter and writes the new state straight into it.
     */
    private static class StatesLoader extends Thread {
        Context context;
        CardHolder cardHolder;
        CardState cardState;
        Handler handler = new Handler();

        StatesLoader(@NonNull Context context, @NonNull CardHolder cardHolder, @NonNull CardState cardState) {
            this.context = context;
            this.cardHolder = cardHolder;
            this.cardState = cardState;
            // Tagging the row with this CardState marks which card the result belongs to; a later
            // bind replaces the tag and so cancels the drawing.
            this.cardHolder.itemView.setTag(cardState);
        }

        @Override
        public void run() {
            Debug.v();
            // Groupings with a null type load nothing but still reach the tag check and render
            // whatever state they hold.
            if (cardState instanceof GroupingAsset) {
                GroupingAsset groupingAsset = (GroupingAsset) cardState;
                if (groupingAsset.getGroupingType() != null) {
                    switch (groupingAsset.getGroupingType()) {
                        // Quiz groupings are cast to QuizGroupingAsset for loading; every other
                        // type, Case Study included, goes to the case study loader.
                        case "Quiz":
                            AssetHelper.loadQuizGroupingFlashcardsWithGroupingState(context, (QuizGroupingAsset) this.cardState);
                            break;
                        case "Case Study":
                        default:
                            InteractiveCaseStudyHelper.loadCaseStudyInfo(context, groupingAsset);
                            break;
                    }
                }
            } else if (cardState instanceof LearningModuleAsset) {
                LearningModuleAsset learningModuleAsset = (LearningModuleAsset) cardState;
                ContentResolver contentResolver = context.getContentResolver();
                // Reloads the module by id through the content resolver to read its viewed and
                // total item counts.
                LearningModuleAsset learningModule = AssetHelper.loadLearningModuleAssetForCards(contentResolver, learningModuleAsset.getId());
                Debug.v("learningModule: %s", learningModule);
                // The zero check comes first, so a module with 0 of 0 items is NOT_STARTED rather
                // than COMPLETED; e.g. 3 of 5 viewed gives STARTED and 5 of 5 gives COMPLETED.
                if (learningModule == null || learningModule.getViewedItems() == 0) {
                    learningModuleAsset.setState(CardState.State.NOT_STARTED);
                } else {
                    if (learningModule.getViewedItems() == learningModule.getTotalItems()) {
                        learningModuleAsset.setState(CardState.State.COMPLETED);
                    } else {
                        learningModuleAsset.setState(CardState.State.STARTED);
                    }
                }
            }
            // Only render if the holder has not been rebound to another card meanwhile
            if (cardState == cardHolder.itemView.getTag()) {
                // Posted so the views are changed on the Handler's thread rather than the worker;
                // renderState shows nothing for NOT_STARTED.
                handler.post(() -> renderState(cardHolder, cardState));
            }
        }
    }

    /**
     * Looks up every child view of the card layout once when the holder is created and hands them
     * out through static accessors, so binding code never searches the view tree again.
     */
    static class CardHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView description;
        private final ImageView imageView;
        private final ProgressBar progressBar;
        private final ImageView icon;
        private final TextView metaData;
        private final View statusHolder;
        private final ImageView statusIcon;
        private final TextView statusText;
        private final View bookmarkHolder;
        private final ImageView bookmarkImage;
        private final View contentSourceHolder;
        private final ImageView contentSourceImage;
        private final TextView contentSourceText;

        CardHolder(@NonNull View itemView) {
            super(itemView);
            Debug.v();
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            imageView = itemView.findViewById(R.id.image);
            progressBar = itemView.findViewById(R.id.progress_bar);
            icon = itemView.findViewById(R.id.icon);
            metaData = itemView.findViewById(R.id.meta_data);
            statusHolder = itemView.findViewById(R.id.status_holder);
            statusIcon = itemView.findViewById(R.id.status_icon);
            statusText = itemView.findViewById(R.id.status_text);
            bookmarkHolder = itemView.findViewById(R.id.image_bookmark_holder);
            bookmarkImage = itemView.findViewById(R.id.image_bookmark);
            contentSourceHolder = itemView.findViewById(R.id.content_source_holder);
            contentSourceImage = itemView.findViewById(R.id.content_source_image);
            contentSourceText = itemView.findViewById(R.id.content_source_text);
        }

        /**
         * Each accessor is static and takes the holder, returning the view found in the
         * constructor, which is null if the layout lacks that id.
         */
        static TextView getTitle(CardHolder cardHolder) {
            return cardHolder.title;
        }

        static TextView getDescription(CardHolder cardHolder) {
            return cardHolder.description;
        }

        static ImageView getImageView(CardHolder cardHolder) {
            return cardHolder.imageView;
        }

        static ProgressBar getProgressBar(CardHolder cardHolder) {
            return cardHolder.progressBar;
        }

        static ImageView getIcon(CardHolder cardHolder) {
            return cardHolder.icon;
        }

        static TextView getMetaData(CardHolder cardHolder) {
            return cardHolder.metaData;
        }

        static View getStatusHolder(CardHolder cardHolder) {
            return cardHolder.statusHolder;
        }

        static ImageView getStatusIcon(CardHolder cardHolder) {
            return cardHolder.statusIcon;
        }

        static TextView getStatusText(CardHolder cardHolder) {
            return cardHolder.statusText;
        }

        static View getBookmarkHolder(CardHolder cardHolder) {
            return cardHolder.bookmarkHolder;
        }

        static ImageView getBookmarkImage(CardHolder cardHolder) {
            return cardHolder.bookmarkImage;
        }

        static View getContentSourceHolder(CardHolder cardHolder) {
            return cardHolder.contentSourceHolder;
        }

        static ImageView getContentSourceImage(CardHolder cardHolder) {
            return cardHolder.contentSourceImage;
        }

        static TextView getContentSourceText(CardHolder cardHolder) {
            return cardHolder.contentSourceText;
        }
    }
}
