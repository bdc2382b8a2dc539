/*
 * Builds the library screen as a vertical list in which position 0 is a header with the primary
 * tag's name, and each later position is a horizontal carousel for one secondary tag. The data
 * arrives as a LibraryAssetsLoader.Data through updateData, and the list stays empty until then.
 * Each carousel holder owns a nested TagAssetsAdapter that it refills on every bind with the
 * primary tag and its own secondary tag. A carousel's "view all" control logs an analytics event
 * and opens an internal library list for that pair of tags. Row index minus one gives the
 * secondary tag index.
 */
package com.qualadex.android.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.loader.LibraryAssetsLoader;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TagAsset;
import com.qualadex.android.ui.StartSnapHelper;

import java.util.HashMap;

public class LibraryAssetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_TYPE_HEADER = 0;
    private static final int ITEM_TYPE_ASSET = 1;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Null until updateData runs; getItemCount reports 0 while it is null, so no holder binds
     * against missing data.
     */
    private LibraryAssetsLoader.Data mLibraryAssetsData;

    public LibraryAssetsAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so 4 secondary tags produce 5 rows.
        return mLibraryAssetsData != null ? mLibraryAssetsData.secondaryTagAssets.size() + 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolderBinder) holder).bind();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row is the header; every other position is a carousel.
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
                return new HeaderHolder(mLayoutInflater.inflate(R.layout.library_header, parent, false));
            case ITEM_TYPE_ASSET:
                return new TagAssetsHolder(mLayoutInflater.inflate(R.layout.library_carousel_holder, parent, false));
            default:
                return new RecyclerView.ViewHolder(new View(mContext)) {};
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateData(@NonNull LibraryAssetsLoader.Data data) {
        // Replaces the whole data set and redraws every row, header included.
        mLibraryAssetsData = data;
        notifyDataSetChanged();
    }

    class HeaderHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        private final TextView mLblPrimaryTag;

        HeaderHolder(@NonNull View itemView) {
            super(itemView);

            mLblPrimaryTag = itemView.findViewById(R.id.lbl_primary_tag);
        }

        @Override
        public void bind() {
            // Bind to primary tag name.
            String primaryTag = mLibraryAssetsData.primaryTagAsset.getName();
            // The header shows only the primary tag's name.
            mLblPrimaryTag.setText(primaryTag);
        }
    }

    class TagAssetsHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        private final TextView mSecondaryTagName;
        private final TextView mItemCount;
        private final TextView mViewAll;
        private final RecyclerView mRecyclerView;
        private final TagAssetsAdapter mTagAssetsAdapter;

        TagAssetsHolder(@NonNull View itemView) {
            super(itemView);

            // Find views.
            mSecondaryTagName = itemView.findViewById(R.id.secondary_tag_name);
            mItemCount = itemView.findViewById(R.id.item_count);
            mViewAll = itemView.findViewById(R.id.view_all);
            mRecyclerView = itemView.findViewById(R.id.recycler_view);

            // Set up recycler view.
            mTagAssetsAdapter = new TagAssetsAdapter(mContext);
            // Each holder creates its own adapter and horizontal layout once, so when the holder
            // is recycled the same nested list is reused and only refilled in bind.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
            mRecyclerView.setContentDescription("Library Carousel");
            mRecyclerView.setAdapter(mTagAssetsAdapter);

            // Create snap helper.
            StartSnapHelper startSnapHelper = new StartSnapHelper();
            // Attached once at creation, since the holder's nested recycler view is kept across
            // binds.
            startSnapHelper.attachToRecyclerView(mRecyclerView);

            // Set up listeners.
            mViewAll.setOnClickListener((view) -> onViewAllClicked(mLibraryAssetsData.primaryTagAsset, getSecondaryTagAsset()));
        }

        /**
         * The tag is looked up when needed, not captured, so the click listener set once in the
         * constructor follows whichever row the holder is bound to at click time.
         */
        private TagAsset getSecondaryTagAsset() {
            // Offset position by 1 to account for our header view (has no secondary tag).
            int position = getBindingAdapterPosition() - 1;
            // Row 3 maps to secondaryTagAssets index 2, because row 0 is the header.
            return mLibraryAssetsData.secondaryTagAssets.get(position);
        }

        private void onViewAllClicked(@NonNull TagAsset primaryTagAsset, @NonNull TagAsset secondaryTagAsset) {
            // Send analytics event based on which secondary tag was clicked.
            HashMap<String, String> properties = new HashMap<>();
            // Tag ids are sent as strings under property names taken from string resources.
            properties.put(mContext.getString(R.string.property_parent_tag), String.valueOf(primaryTagAsset.getId()));
            properties.put(mContext.getString(R.string.property_child_tag), String.valueOf(secondaryTagAsset.getId()));
            Analytics.getInstance().trackEvent(R.string.event_viewed_all_from_library, properties);

            // Create fragment arguments.
            NavigationItemAsset navigationItem = new NavigationItemAsset();
            navigationItem.setNavigationDestination("internal_library_list");
            // The opened fragment receives both tags as Parcelables in the navigation item's extra
            // bundle under these two keys.
            Bundle extraBundle = navigationItem.getExtraBundle();
            extraBundle.putParcelable("args_primary_tag", primaryTagAsset);
            extraBundle.putParcelable("args_secondary_tag", secondaryTagAsset);

            // Open fragment.
            FragmentFactory.setFragment((BaseActivity) mContext, navigationItem);
        }

        @Override
        public void bind() {
            // Get current tag assets.
            TagAsset primaryTagAsset = mLibraryAssetsData.primaryTagAsset;
            TagAsset secondaryTagAsset = getSecondaryTagAsset();

            // Bind item count.
            int assetCount = secondaryTagAsset.getTotalAssetCount();
            // Exactly one asset uses the singular word and any other count, 0 included, uses the
            // plural, so 1 gives "1 " plus the singular and 5 gives "5 " plus the plural.
            String itemString = mContext.getString(assetCount == 1 ? R.string.item : R.string.items);

            String tagItemCountString = assetCount + " " + itemString;

            // Bind tags and count.
            mSecondaryTagName.setText(secondaryTagAsset.getName());
            // Both tags are then handed to the nested adapter, so a recycled carousel shows this
            // row's assets rather than those of the previous row.
            mItemCount.setText(tagItemCountString);

            // Bind data to adapter.
            mTagAssetsAdapter.updateData(primaryTagAsset, secondaryTagAsset);
        }
    }
}
