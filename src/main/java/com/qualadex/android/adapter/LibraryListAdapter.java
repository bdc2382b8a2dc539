/*
 * Shows one tab of a library list in which position 0 is a header with a sort button, the tab's
 * icon and its name, and later positions are asset cards for attachments, decks and topics.
 * setTabData stores the tab's LibraryListLoader.TabData, decides whether the header status shows
 * and redraws the list. The sort button opens a filter dialog with the tab's sort options.
 * Choosing a new option writes it into the shared TabData, rebinds the asset rows and logs an
 * analytics event. Asset rows fetch their item from TabData at bind time, so rebinding after a
 * sort change reads the items again from that shared object. The context must be a
 * FragmentActivity for the dialog to show.
 */
package com.qualadex.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.UiHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.BaseDialogFragment;
import com.qualadex.android.dialog.FilterDialogFragment;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.DeckAsset;
import com.qualadex.android.model.LibraryListLoader;
import com.qualadex.android.model.Taggable;
import com.qualadex.android.model.TopicAsset;

import java.util.HashMap;

public class LibraryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_TYPE_HEADER = 0;
    private static final int ITEM_TYPE_ASSET = 1;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Read once in pixels and passed to each preview-image helper as placeholder padding.
     */
    private final int mPlaceHolderImagePadding;
    /**
     * Null until setTabData; getItemCount reports 0 meanwhile, so neither holder binds without
     * data.
     */
    private LibraryListLoader.TabData mTabData;
    private int mHeaderStatusVisibility;

    public LibraryListAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mPlaceHolderImagePadding = context.getResources().getDimensionPixelSize(R.dimen.global_padding_medium_small);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so 10 assets give 11 rows.
        return mTabData != null ? mTabData.assets.size() + 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolderBinder) holder).bind();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE_HEADER;
        } else {
            return ITEM_TYPE_ASSET;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_HEADER:
                return new HeaderHolder(mLayoutInflater.inflate(R.layout.library_list_header, parent, false));
            case ITEM_TYPE_ASSET:
                return new AssetHolder(mLayoutInflater.inflate(R.layout.item_card_list, parent, false));
            default:
                return new RecyclerView.ViewHolder(new View(mContext)) {};
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setTabData(@NonNull LibraryListLoader.TabData tabData, int selectedTabIndex) {
        // Store data for items.
        mTabData = tabData;

        // Hide the header status on the first tab.
        boolean isAllTab = selectedTabIndex == 0;
        // INVISIBLE, not GONE, so the status icon and text keep their space in the header layout
        // on the first tab.
        mHeaderStatusVisibility = isAllTab ? View.INVISIBLE : View.VISIBLE;

        // Update recycler view.
        notifyDataSetChanged();
    }

    class HeaderHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        private final Button mBtnSort;
        private final ImageView mStatusIcon;
        private final TextView mStatusText;

        HeaderHolder(@NonNull View itemView) {
            super(itemView);

            mBtnSort = itemView.findViewById(R.id.btn_sort);
            mStatusIcon = itemView.findViewById(R.id.status_icon);
            mStatusText = itemView.findViewById(R.id.status_text);

            // Register listeners.
            mBtnSort.setOnClickListener((view) -> onSortButtonClicked());
        }

        private void onSortButtonClicked() {
            // The dialog preselects the current sort by its index in the options; a sort type
            // missing from the list gives an index of -1.
            BaseDialogFragment fragment = FilterDialogFragment.newInstance(mTabData.sortOptions, mTabData.sortOptions.indexOf(mTabData.selectedSortType));
            fragment.setOnDismissListener(selectedItem -> {
                // A dismissal with no choice, or with the sort already in use, changes nothing and
                // sends no event.
                if (selectedItem == null || selectedItem.equals(mTabData.selectedSortType)) {
                    return;
                }

                // The new sort is written into the shared TabData, and the rows below the header
                // are then rebound; with 11 rows, positions 1 to 10 are refreshed and the header
                // is left alone.
                mTabData.selectedSortType = (String) selectedItem;

                // Update contents.
                notifyItemRangeChanged(1, getItemCount() - 1);

                // Send sort analytics event.
                HashMap<String, String> properties = new HashMap<>();
                // Only the two alphabetical labels add a sort-type property; any other option
                // still sends the event, but with an empty property map.
                switch (mTabData.selectedSortType) {
                    case "A - Z":
                        properties.put(mContext.getString(R.string.property_type_of_sort), mContext.getString(R.string.value_asc));
                        break;
                    case "Z - A":
                        properties.put(mContext.getString(R.string.property_type_of_sort), mContext.getString(R.string.value_desc));
                        break;
                }
                Analytics.getInstance().trackEvent(R.string.event_used_library_sort_function, properties);
            });
            // Requires the adapter's context to be a FragmentActivity, or this cast fails when
            // sort is tapped.
            fragment.show((FragmentActivity) mContext);
        }

        @Override
        public void bind() {
            // Bind header visibility.
            mStatusIcon.setVisibility(mHeaderStatusVisibility);
            mStatusText.setVisibility(mHeaderStatusVisibility);

            // Bind icon and text to views.
            String tagName = mTabData.tabText.split(" \\(")[0];
            // tagName, built just above, is the tab text cut before the first " (", so "Videos
            // (12)" shows as "Videos"; text without " (" is used whole.
            mStatusIcon.setImageResource(mTabData.tabIcon);
            mStatusText.setText(tagName);
        }
    }

    class AssetHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        private final ImageView mImageView;
        private final ProgressBar mProgressBar;
        private final TextView mTitle;
        private final TextView mMetaData;
        private final ImageView mIcon;
        private final TextView mIconText;
        private final View mBookmarkHolder;
        private final ImageView mBookmarkImage;

        AssetHolder(@NonNull View itemView) {
            super(itemView);

            // Find views.
            mImageView = itemView.findViewById(R.id.image);
            mProgressBar = itemView.findViewById(R.id.progress_bar);
            mTitle = itemView.findViewById(R.id.title);
            mMetaData = itemView.findViewById(R.id.meta_data);
            mIcon = itemView.findViewById(R.id.icon);
            mIconText = itemView.findViewById(R.id.icon_text);
            mBookmarkHolder = itemView.findViewById(R.id.image_bookmark_holder);
            mBookmarkImage = itemView.findViewById(R.id.image_bookmark);
        }

        /**
         * Rebinds the whole card for the row at position minus one, then sets a click listener
         * that passes the asset, both tags, the tab's full asset list and the "view all" value to
         * UiHelper.startTaggableAsset.
         */
        @Override
        public void bind() {
            // Get current item asset.
            Taggable taggable = mTabData.getTaggableAtPosition(getBindingAdapterPosition() - 1);

            // Bind data to views based on asset type.
            switch (taggable.getType()) {
                // The type string chooses the cast and the helpers, and each branch hides the
                // views its asset type does not use; a type other than these three binds no views
                // but still gets the click listener.
                case "Attachment":
                    AttachmentAsset attachmentAsset = (AttachmentAsset) taggable;
                    UiHelper.addAssetDescription(attachmentAsset, mTitle, null);
                    UiHelper.displayAttachmentPreviewImage(mContext, mImageView, attachmentAsset, mPlaceHolderImagePadding);
                    UiHelper.renderAttachmentMetaDataListUI(mContext, attachmentAsset, mProgressBar, mIconText, mIcon);
                    // The bookmark is drawn against the secondary tag's library tagging asset.
                    UiHelper.renderAttachmentBookmark(mContext, mBookmarkHolder, mBookmarkImage, attachmentAsset, mTabData.secondaryTagAsset.getLibraryTaggingAsset());
                    // Hide unneeded views.
                    mMetaData.setVisibility(View.GONE);
                    break;
                // Decks draw their metadata into mMetaData and hide the progress bar, the bookmark
                // and the icon text.
                case "Deck":
                    DeckAsset deckAsset = (DeckAsset) taggable;
                    UiHelper.addAssetDescription(deckAsset, mTitle, null);
                    UiHelper.displayDeckPreviewImage(mContext, mImageView, deckAsset, mPlaceHolderImagePadding);
                    UiHelper.renderDeckMetaData(mContext, deckAsset, mMetaData, mIcon, null, false);
                    // Hide unneeded views.
                    mProgressBar.setVisibility(View.GONE);
                    mBookmarkHolder.setVisibility(View.GONE);
                    mIconText.setVisibility(View.GONE);
                    break;
                // Topics keep the bookmark but hide the progress bar and the icon text.
                case "Topic":
                    TopicAsset topicAsset = (TopicAsset) taggable;
                    UiHelper.addAssetDescription(topicAsset, mTitle, null);
                    UiHelper.displayTopicPreviewImage(mContext, mImageView, topicAsset, mPlaceHolderImagePadding);
                    UiHelper.renderTopicMetaData(mContext, topicAsset, mMetaData, mIcon, false);
                    UiHelper.renderTopicBookmark(mContext, mBookmarkHolder, mBookmarkImage, topicAsset, mTabData.secondaryTagAsset.getLibraryTaggingAsset());
                    // Hide unneeded views.
                    mProgressBar.setVisibility(View.GONE);
                    mIconText.setVisibility(View.GONE);
                    break;
            }

            // Register listeners.
            itemView.setOnClickListener(view -> UiHelper.startTaggableAsset(mContext, taggable, mTabData.primaryTagAsset, mTabData.secondaryTagAsset, mTabData.assets, mContext.getString(R.string.value_view_all)));
        }
    }
}
