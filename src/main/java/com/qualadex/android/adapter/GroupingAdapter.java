/*
 * Shows a list of grouping assets in a RecyclerView, picking a holder for each item from its
 * grouping type string. Until updateData supplies a list, the item count is zero, so the other
 * methods never read the null list. getItemViewType maps "Quiz" and "Case Study" to their own
 * holders and any other type to 0. onCreateViewHolder turns 0 into a holder over a blank View.
 * onBindViewHolder hands each asset to its holder's bindAsset.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.model.GroupingAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.viewholder.BaseViewHolder;
import com.qualadex.android.viewholder.DefaultViewHolder;
import com.qualadex.android.viewholder.InteractiveCaseStudyListItem;
import com.qualadex.android.viewholder.QuizListItem;

import java.util.ArrayList;

public class GroupingAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int VIEW_TYPE_INTERACTIVE_CASE_STUDY = 1;
    private static final int VIEW_TYPE_QUIZ = 2;

    private final Context mContext;
    /**
     * Null until updateData is first called; getItemCount treats null as an empty list.
     */
    private ArrayList<GroupingAsset> mGroupingAssets = null;

    public GroupingAdapter(Context context, NavigationItemAsset navigationItemAsset) {
        Debug.v();
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mGroupingAssets == null ? 0 : mGroupingAssets.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Switching on a null grouping type throws a NullPointerException, so each asset needs a
        // non-null type.
        String groupingType = mGroupingAssets.get(position).getGroupingType();
        switch (groupingType) {
            case "Quiz":
                return VIEW_TYPE_QUIZ;
            case "Case Study":
                return VIEW_TYPE_INTERACTIVE_CASE_STUDY;
            default:
                // Any unrecognised type, for example "Video", returns 0, which onCreateViewHolder
                // sends to its default branch.
                return 0;
        }
    }

    public void updateData(@NonNull ArrayList<GroupingAsset> groupingAssets) {
        Debug.v();

        // The caller's list is kept as given, without a copy.
        mGroupingAssets = groupingAssets;

        notifyDataSetChanged();
    }

    @Override
    public @NonNull BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder;

        switch (viewType) {
            case VIEW_TYPE_INTERACTIVE_CASE_STUDY:
                Debug.v("ics");
                baseViewHolder = new InteractiveCaseStudyListItem(mContext, parent);
                break;
            case VIEW_TYPE_QUIZ:
                Debug.v("quiz");
                baseViewHolder = new QuizListItem(mContext, parent);
                break;
            default:
                View itemView = new View(mContext);
                baseViewHolder = new DefaultViewHolder(itemView) {
                };
                break;
        }

        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder baseViewHolder, int position) {
        baseViewHolder.bindAsset(mContext, mGroupingAssets.get(position));
    }
}
