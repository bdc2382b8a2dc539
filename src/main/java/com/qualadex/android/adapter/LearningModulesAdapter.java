/*
 * Shows a list of learning modules, each row with an HTML-rendered title, a progress status and a
 * lock icon for modules the user does not own. updateData swaps in a new list and redraws every
 * row, and each row reads its module from that shared list at bind time using its binding
 * position. Tapping an owned row builds a navigation item for the module and passes it to
 * FragmentFactory, while tapping an unowned one opens the upgrade screen. The context given to the
 * constructor is cast to Activity on those clicks.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class LearningModulesAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Starts empty so getItemCount returns 0 before updateData is first called.
     */
    private ArrayList<LearningModuleAsset> mLearningModuleAssets = new ArrayList<>();

    public LearningModulesAdapter(@NonNull Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mLearningModuleAssets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        itemViewHolder.bind();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.simple_list_item, parent, false);
        return new ItemViewHolder(view);
    }

    public void updateData(@NonNull ArrayList<LearningModuleAsset> learningModuleAssets) {
        // The caller's list is stored by reference, so later changes the caller makes to it are
        // read by the next bind even without a new notification.
        mLearningModuleAssets = learningModuleAssets;
        notifyDataSetChanged();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        TextView title;
        TextView status;
        ImageView lock;

        ItemViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.content);
            // The size is applied in pixels from a dimension resource, replacing whatever size the
            // shared list-item layout gives this view.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getContext().getResources().getDimensionPixelSize(R.dimen.text_size_16));

            status = view.findViewById(R.id.status);
            // The status line is made visible here for every row this adapter creates.
            status.setVisibility(View.VISIBLE);

            lock = view.findViewById(R.id.lock_icon);
        }

        private String getStatusText(Context context, int viewedItemsCount, int totalItemsCount) {
            String result;
            // The zero check comes first, so a module with 0 viewed and 0 total items shows "not
            // started" and never reaches the division below.
            if (viewedItemsCount == 0) {
                result = context.getString(R.string.not_started);
            } else if (viewedItemsCount == totalItemsCount) {
                result = context.getString(R.string.completed);
            } else {
                // The count is cast to float before the division so the fraction is kept: 1 of 3
                // viewed gives 33.33, rounded to 33, and 2 of 3 gives 66.67, rounded to 67.
                float percentComplete = ((float) viewedItemsCount * 100 / totalItemsCount);
                int rounded = Math.round(percentComplete);
                result = context.getString(R.string.in_progress_x_completed, rounded);
            }
            return result;
        }

        @Override
        public void bind() {
            // The position is read at bind time, so a recycled holder always picks up the module
            // for the row it is now showing.
            final LearningModuleAsset learningModuleAsset = mLearningModuleAssets.get(getBindingAdapterPosition());

            title.setText(Html.fromHtml(learningModuleAsset.getTitle(), Html.FROM_HTML_MODE_LEGACY));

            status.setText(getStatusText(itemView.getContext(), learningModuleAsset.getViewedItems(), learningModuleAsset.getTotalItems()));
            // The status is bold once at least one item has been viewed, and normal while the
            // module is not started.
            status.setTypeface(Typeface.create(status.getTypeface(), learningModuleAsset.getViewedItems() == 0 ? Typeface.NORMAL : Typeface.BOLD));

            lock.setVisibility(learningModuleAsset.isOwned() ? View.GONE : View.VISIBLE);

            // The listener captures this bind's module and is replaced on each bind, so a recycled
            // view never opens the previous row's module.
            itemView.setOnClickListener(view -> {
                if (learningModuleAsset.isOwned()) {
                    NavigationItemAsset navigationItem = new NavigationItemAsset();
                    navigationItem.setResourceId(learningModuleAsset.getId());
                    navigationItem.setNavigationDestination("learning_module");
                    // Requires the adapter's context to be an Activity, or this cast fails at
                    // click time.
                    FragmentFactory.setFragment((Activity) mContext, navigationItem);
                } else {
                    FragmentFactory.showUpgradeScreen(mContext);
                }
            });
        }
    }
}
