/*
 * Lists recent saved searches and turns a tap into navigation. setRecentSearches replaces the list
 * and redraws it, and each bind renders the search name as HTML and sets a click listener. On
 * click, an owned search becomes a NavigationItemAsset pointing at the saved destination and id,
 * with extras that depend on the destination. A search that is not owned goes to the upgrade
 * destination. The asset is then passed to FragmentFactory.setFragment, which needs the context to
 * be an Activity.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.SavedSearch;
import com.qualadex.android.model.TopicAsset;

import java.util.ArrayList;

public class RecentSearchesAdapter extends RecyclerView.Adapter<RecentSearchesAdapter.RecentSearchHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Starts empty, so no rows show before setRecentSearches is called.
     */
    private ArrayList<SavedSearch> mRecentSearches = new ArrayList<>();

    public RecentSearchesAdapter(@NonNull Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    class RecentSearchHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private TextView recentSearchItem;

        RecentSearchHolder(@NonNull View itemView) {
            super(itemView);
            recentSearchItem = itemView.findViewById(R.id.recent_search_item);
        }

        @Override
        public void bind() {
            final SavedSearch savedSearch = mRecentSearches.get(getBindingAdapterPosition());
            // The name is parsed as HTML with flags 0, so markup in the name appears as styled
            // text rather than raw tags.
            recentSearchItem.setText(Html.fromHtml(savedSearch.name, 0));
            itemView.setOnClickListener(view -> {
                // A fresh asset is built on each click, so extras from an earlier tap never carry
                // over.
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();

                if (savedSearch.owned) {
                    navigationItemAsset.setNavigationDestination(savedSearch.assetDestination);
                    navigationItemAsset.setResourceId(savedSearch.id);
                    // Destinations not listed here get only the destination and id, with no extra.
                    switch (savedSearch.assetDestination) {
                        case "term":
                        case "flashcard": {
                            // Term and flashcard destinations both carry the saved category under
                            // the flashcard category key.
                            navigationItemAsset.getExtraBundle().putInt("extra_flashcard_category_id", savedSearch.categoryId);
                            break;
                        }
                        case "topic_categories":
                        case "topics": {
                            // Topic list destinations carry the category under the search category
                            // key instead.
                            navigationItemAsset.getExtraBundle().putInt("extra_search_category_id", savedSearch.categoryId);
                            break;
                        }
                        case "topic": {
                            // Push the topic asset and sub topics into the bundle.
                            TopicAsset topicAsset = new TopicAsset();
                            topicAsset.setId(savedSearch.id);
                            topicAsset.setCategoryId(savedSearch.categoryId);
                            topicAsset.setSubTopicPath(savedSearch.extraString);
                            navigationItemAsset.getExtraBundle().putParcelable("key_extra_bundle_asset", topicAsset);
                            break;
                        }
                    }

                } else {
                    // Item not owned.
                    navigationItemAsset.setNavigationDestination("upgrade");
                }
                // Push selected fragment view.
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
            });
        }
    }

    @Override
    public int getItemCount() {
        return mRecentSearches.size();
    }

    public void setRecentSearches(@NonNull ArrayList<SavedSearch> recentSearches) {
        // The caller's list is held directly and the whole list is redrawn.
        this.mRecentSearches = recentSearches;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecentSearchHolder holder, int position) {
        holder.bind();
    }

    @NonNull
    @Override
    public RecentSearchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecentSearchHolder(mLayoutInflater.inflate(R.layout.recent_search_item, parent, false));
    }
}
