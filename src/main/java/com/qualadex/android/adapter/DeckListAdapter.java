/*
 * Shows a deck's contents as a list, with a header row at position 0 and one row for each card
 * after it, so the card for a position is at position minus one. updateData stores the deck and
 * redraws every row, and until it is called the list is empty. onCreateViewHolder picks a holder
 * by view type, and onBindViewHolder hands the work to that holder's bind(), which reads the
 * shared mDeckAsset. Each card's asset type chooses how the row is drawn through UiHelper and what
 * happens when it is clicked.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;
import com.qualadex.android.UiHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.CardAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

public class DeckListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; they only
     * need to differ from each other.
     */
    private static final int ITEM_TYPE_HEADER = 250;
    private static final int ITEM_TYPE_ASSET = 260;

    private final Context mContext;
    /**
     * Padding in pixels, read once from a dimension resource and passed to every preview-image
     * helper in AssetItemHolder.
     */
    private final int mPlaceHolderImagePadding;
    private final LayoutInflater mLayoutInflater;

    /**
     * Null until updateData runs; getItemCount returns 0 while it is null, so the holders' bind
     * methods, which read it without checks, are not reached before then.
     */
    private DeckAsset mDeckAsset;

    public DeckListAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mPlaceHolderImagePadding = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_medium_small);
    }

    @Override
    public int getItemCount() {
        // The extra one is the header row, so a deck with 3 cards gives 4 rows.
        return mDeckAsset != null ? mDeckAsset.getCards().size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE_HEADER;
        }
        return ITEM_TYPE_ASSET;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both holder classes created below implement ViewHolderBinder, so the cast holds;
        // position is not passed on because each holder reads its own binding position.
        ViewHolderBinder binder = (ViewHolderBinder) holder;

        binder.bind();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) {
            View headerView = mLayoutInflater.inflate(R.layout.item_deck_list_header, parent, false);

            return new HeaderHolder(headerView);
        } else {
            View assetItemView = mLayoutInflater.inflate(R.layout.item_card_list, parent, false);

            return new AssetItemHolder(assetItemView);
        }
    }

    /**
     * Redraws all rows on every update rather than working out which rows changed.
     */
    public void updateData(@NonNull DeckAsset deckAsset) {
        mDeckAsset = deckAsset;

        notifyDataSetChanged();
    }

    /**
     * An inner class rather than a static one so bind() can read mDeckAsset and mContext from the
     * adapter.
     */
    class HeaderHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        private final TextView mHeader;

        HeaderHolder(@NonNull View itemView) {
            super(itemView);
            // The header layout's root view must itself be a TextView for this cast to succeed.
            mHeader = (TextView) itemView;
        }

        @Override
        public void bind() {
            int stringId;
            // getDeckType must not return null, since a switch on a null String throws
            // NullPointerException.
            switch (mDeckAsset.getDeckType()) {
                case "Articles":
                    stringId = R.string.deck_type_article_list;
                    break;
                case "Episodes":
                    stringId = R.string.deck_type_episode_list;
                    break;
                // Standard, Duration and any type not listed above all use the generic item-list
                // heading.
                case "Standard":
                case "Duration":
                default:
                    stringId = R.string.deck_type_item_list;
                    break;
            }

            mHeader.setText(mContext.getString(stringId));
        }
    }

    class AssetItemHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        private final ImageView mImageView;
        private final ProgressBar mProgressBar;
        private final TextView mTitle;
        private final TextView mMetaData;
        private final ImageView mIcon;
        private final TextView mIconText;
        private final View mBookmarkHolder;
        private final ImageView mBookmarkImage;

        AssetItemHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.image);
            mProgressBar = itemView.findViewById(R.id.progress_bar);
            mTitle = itemView.findViewById(R.id.title);
            mMetaData = itemView.findViewById(R.id.meta_data);
            mIcon = itemView.findViewById(R.id.icon);
            mIconText = itemView.findViewById(R.id.icon_text);
            mBookmarkHolder = itemView.findViewById(R.id.image_bookmark_holder);
            mBookmarkImage = itemView.findViewById(R.id.image_bookmark);
        }

        @Override
        public void bind() {
            // The row's card is looked up again on every bind, so a recycled holder always shows
            // the card at its current position.
            ArrayList<CardAsset> assets = mDeckAsset.getCards();
            // Subtracts the header row: adapter position 1 gives card 0, position 2 gives card 1.
            CardAsset card = assets.get(getBindingAdapterPosition() - 1);
            switch (card.getAssetType()) {
                case "Attachment":
                    AttachmentAsset attachmentAsset = (AttachmentAsset) card.getAsset();
                    UiHelper.addAssetDescription(attachmentAsset, mTitle, null);
                    UiHelper.displayAttachmentPreviewImage(mContext, mImageView, attachmentAsset, mPlaceHolderImagePadding);
                    UiHelper.renderAttachmentMetaDataListUI(mContext, attachmentAsset, mProgressBar, mIconText, mIcon);
                    UiHelper.renderAttachmentBookmark(mContext, mBookmarkHolder, mBookmarkImage, attachmentAsset, mDeckAsset);
                    // Attachment rows show their details through the icon text, icon and progress
                    // bar instead, so the shared metadata line is hidden.
                    mMetaData.setVisibility(View.GONE);

                    // The attachment list is rebuilt on each click from the deck's current cards,
                    // in card order, so the media screen gets every attachment in the deck as well
                    // as the one that was tapped.
                    itemView.setOnClickListener(v -> {
                        // Set up list of attachment assets contained in deck.
                        ArrayList<AttachmentAsset> attachmentAssets = new ArrayList<>();
                        for (CardAsset cardAsset : mDeckAsset.getCards()) {
                            if ("Attachment".equals(cardAsset.getAssetType())) {
                                AttachmentAsset currentAttachmentAsset = (AttachmentAsset) cardAsset.getAsset();
                                attachmentAssets.add(currentAttachmentAsset);
                            }
                        }

                        // Start media app for this attachment.
                        MediaHelper.startMediaAttachments(mContext, attachmentAsset, attachmentAssets);
                    });
                    break;
                case "Grouping":
                case "LearningModule":
                    // Grouping and LearningModule rows are drawn from the card's own title and
                    // fields rather than from an asset object cast out of it.
                    UiHelper.addAssetDescription(card.getTitle(), null, mTitle, null);
                    UiHelper.displayCardPreviewImage(mContext, mImageView, card, mPlaceHolderImagePadding);
                    UiHelper.renderICSLMMetaData(mContext, card, mMetaData, mIcon, false);
                    // Holders are recycled across asset types, so each case hides the views it
                    // does not use; otherwise they would keep the visibility set by an earlier
                    // binding.
                    mProgressBar.setVisibility(View.GONE);
                    mBookmarkHolder.setVisibility(View.GONE);
                    mIconText.setVisibility(View.GONE);

                    itemView.setOnClickListener(v -> Utils.openCardAsset(mContext, card));
                    break;
                case "Deck":
                    // The asset of a Deck card is treated as a DeckAsset and opened as a nested
                    // deck when the row is clicked.
                    DeckAsset deck = (DeckAsset) card.getAsset();
                    UiHelper.addAssetDescription(deck, mTitle, null);
                    UiHelper.displayDeckPreviewImage(mContext, mImageView, deck, mPlaceHolderImagePadding);
                    UiHelper.renderDeckMetaData(mContext, deck, mMetaData, mIcon, null, false);
                    mProgressBar.setVisibility(View.GONE);
                    mBookmarkHolder.setVisibility(View.GONE);
                    mIconText.setVisibility(View.GONE);
                    itemView.setOnClickListener(v -> Utils.openDeckAsset(mContext, deck));
                    break;
                case "Topic":
                    TopicAsset topicAsset = (TopicAsset) card.getAsset();
                    UiHelper.addAssetDescription(topicAsset, mTitle, null);
                    UiHelper.displayTopicPreviewImage(mContext, mImageView, topicAsset, mPlaceHolderImagePadding);
                    UiHelper.renderTopicMetaData(mContext, topicAsset, mMetaData, mIcon, false);
                    // The bookmark helper receives both the topic and the enclosing deck, as the
                    // attachment bookmark helper does.
                    UiHelper.renderTopicBookmark(mContext, mBookmarkHolder, mBookmarkImage, topicAsset, mDeckAsset);
                    mProgressBar.setVisibility(View.GONE);
                    mIconText.setVisibility(View.GONE);

                    // Opens the topic by building a navigation item with destination "topic" and
                    // the topic's id; casting mContext to Activity means this adapter must be
                    // built with an Activity context.
                    itemView.setOnClickListener(v -> {
                        NavigationItemAsset navigationItem = new NavigationItemAsset();
                        navigationItem.setNavigationDestination("topic");
                        navigationItem.setResourceId(topicAsset.getId());
                        FragmentFactory.setFragment((Activity) mContext, navigationItem);
                    });
                    break;
            }
        }
    }

}
