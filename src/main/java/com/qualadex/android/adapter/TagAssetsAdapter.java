/*
 * Shows the taggables of a secondary tag as cards in a RecyclerView. updateData stores a primary
 * and a secondary tag and redraws. The item count and each bind read the secondary tag's taggables
 * live. AssetHolder.bind chooses UI helper calls by taggable type and wires a click that starts
 * the asset with both tags and the full list. It then raises the RecyclerView's minimum height to
 * the tallest card measured so far. bind reads mRecyclerView, which onAttachedToRecyclerView sets
 * before rows are bound.
 */
package com.qualadex.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.UiHelper;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.model.Taggable;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

public class TagAssetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int ASSETS_DISPLAY_LIMIT = 12;

    /**
     * This pixel padding is read once from a dimension resource and passed to every preview image
     * helper.
     */
    private final int mPlaceHolderImagePadding;
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    /**
     * Set on attach and used by bind to measure cards at the list's width.
     */
    private RecyclerView mRecyclerView;
    private TagAsset mPrimaryTagAsset;
    private TagAsset mSecondaryTagAsset;

    public TagAssetsAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mPlaceHolderImagePadding = context.getResources().getDimensionPixelSize(R.dimen.global_padding_4xlarge);
    }

    /**
     * The count is 0 before updateData runs, or when the secondary tag has no taggables list.
     */
    @Override
    public int getItemCount() {
        ArrayList<Taggable> assets = null;

        if (null != mSecondaryTagAsset) {
            assets = mSecondaryTagAsset.getTaggables();
        }

        return (null == assets) ? 0 : assets.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AssetHolder assetHolder = (AssetHolder) holder;
        assetHolder.bind();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateData(@NonNull TagAsset primaryTagAsset, @NonNull TagAsset secondaryTagAsset) {
        mPrimaryTagAsset = primaryTagAsset;
        mSecondaryTagAsset = secondaryTagAsset;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AssetHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.dashboard_widget_card, parent, false);
        return new AssetHolder(view);
    }

    class AssetHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final ImageView mImageView;
        private final ProgressBar mProgressBar;
        private final ImageView mIcon;
        private final TextView mMetaData;
        private final TextView mTitle;
        private final TextView mDescription;
        private final View mBookmarkHolder;
        private final ImageView mBookmarkImage;
        private final View mContentSourceHolder;
        private final ImageView mContentSourceImage;
        private final TextView mContentSourceText;

        AssetHolder(@NonNull View itemView) {
            super(itemView);

            // Find views.
            mImageView = itemView.findViewById(R.id.image);
            mProgressBar = itemView.findViewById(R.id.progress_bar);
            mIcon = itemView.findViewById(R.id.icon);
            mMetaData = itemView.findViewById(R.id.meta_data);
            mTitle = itemView.findViewById(R.id.title);
            mDescription = itemView.findViewById(R.id.description);
            mBookmarkHolder = itemView.findViewById(R.id.image_bookmark_holder);
            mBookmarkImage = itemView.findViewById(R.id.image_bookmark);
            mContentSourceHolder = itemView.findViewById(R.id.content_source_holder);
            mContentSourceImage = itemView.findViewById(R.id.content_source_image);
            mContentSourceText = itemView.findViewById(R.id.content_source_text);

            // Hide the status indicators.
            View statusHolder = itemView.findViewById(R.id.status_holder);
            // The status area is hidden once at creation because bind never shows it.
            statusHolder.setVisibility(View.GONE);
        }

        @Override
        public void bind() {
            // The list is read fresh from the secondary tag on each bind, not cached.
            ArrayList<Taggable> assets = mSecondaryTagAsset.getTaggables();
            Taggable taggable = assets.get(getBindingAdapterPosition());

            // Update card appearance.
            switch (taggable.getType()) {
                // Deck cards hide both the bookmark and the progress bar. Attachment cards leave
                // both to the helpers. Topic cards hide only the progress bar. Any other type
                // skips the switch, so a recycled card keeps its previous contents.
                case "Deck":
                    DeckAsset deckAsset = (DeckAsset) taggable;

                    UiHelper.addAssetDescription(deckAsset, mTitle, mDescription);
                    UiHelper.displayDeckPreviewImage(mContext, mImageView, deckAsset, mPlaceHolderImagePadding);
                    UiHelper.renderDeckMetaData(mContext, deckAsset, mMetaData, mIcon, null, true);
                    UiHelper.addContentSource(mContext, deckAsset, mContentSourceHolder, mContentSourceImage, mContentSourceText);

                    mBookmarkHolder.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    break;
                case "Attachment":
                    AttachmentAsset attachmentAsset = (AttachmentAsset) taggable;

                    UiHelper.addAssetDescription(attachmentAsset, mTitle, mDescription);
                    UiHelper.displayAttachmentPreviewImage(mContext, mImageView, attachmentAsset, mPlaceHolderImagePadding);
                    UiHelper.renderAttachmentMetaDataCardUI(mContext, attachmentAsset, mProgressBar, mMetaData, mIcon);
                    // Bookmark state for attachments and topics is taken from the secondary tag's
                    // library tagging asset.
                    UiHelper.renderAttachmentBookmark(mContext, mBookmarkHolder, mBookmarkImage, attachmentAsset, mSecondaryTagAsset.getLibraryTaggingAsset());
                    UiHelper.addContentSource(mContext, attachmentAsset, mContentSourceHolder, mContentSourceImage, mContentSourceText);
                    break;
                case "Topic":
                    TopicAsset topicAsset = (TopicAsset) taggable;

                    UiHelper.addAssetDescription(topicAsset, mTitle, mDescription);
                    UiHelper.displayTopicPreviewImage(mContext, mImageView, topicAsset, mPlaceHolderImagePadding);
                    UiHelper.renderTopicMetaData(mContext, topicAsset, mMetaData, mIcon, true);
                    UiHelper.renderTopicBookmark(mContext, mBookmarkHolder, mBookmarkImage, topicAsset, mSecondaryTagAsset.getLibraryTaggingAsset());
                    UiHelper.addContentSource(mContext, topicAsset, mContentSourceHolder, mContentSourceImage, mContentSourceText);

                    mProgressBar.setVisibility(View.GONE);
                    break;
            }

            // Update click listener.
            itemView.setOnClickListener(v -> {
                // The listener is rebuilt on each bind so it captures this card's taggable. It
                // also passes the secondary tag's full list as read at click time.
                UiHelper.startTaggableAsset(mContext, taggable, mPrimaryTagAsset, mSecondaryTagAsset, mSecondaryTagAsset.getTaggables(), mContext.getString(R.string.value_home_library));
            });

            // A width of 0 means the list has not been measured yet, so the height update is
            // skipped.
            if (mRecyclerView.getMeasuredWidth() != 0) {
                // Update the minimum height if necessary.
                int width = mRecyclerView.getMeasuredWidth() - mRecyclerView.getPaddingStart() - mRecyclerView.getPaddingEnd();
                // Width is EXACTLY the list's content width, and the UNSPECIFIED height lets the
                // card report its natural height. For example, a 1080px list with 48px start and
                // end padding measures cards at 984px.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                // Measure the view.
                itemView.measure(widthSpec, heightSpec);

                // Get the measured height for the view holder view.
                int minimumHeight = itemView.getMeasuredHeight();

                // The minimum height only grows, never shrinks. For example, cards measuring 300,
                // 420 and 350 leave it at 420.
                if (mRecyclerView.getMinimumHeight() < minimumHeight) {
                    mRecyclerView.setMinimumHeight(minimumHeight);
                }
            }
        }

    }
}
