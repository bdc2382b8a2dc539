/*
 * Lists the user's custom quizzes as RecyclerView rows and lets the user either open one or, in
 * edit mode, mark several for deletion. Each view holder registers the adapter as its row click
 * listener, and the bound asset is read back from the row's tag. Edit mode and the list of marked
 * assets are shared by onItemClick, onBindViewHolder and deleteQuizzes. deleteQuizzes deletes each
 * marked asset that is still in the current list, removes it there, records an analytics event for
 * it, and then empties the marked list.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomQuizAdapter extends RecyclerView.Adapter<CustomQuizAdapter.CustomQuizViewHolder>
        implements View.OnClickListener {

    private Context mContext;
    /**
     * The asset this screen was opened with; its dashboard name extra is copied onto a quiz before
     * navigating to it.
     */
    private NavigationItemAsset mNavigationItemAsset;
    private LayoutInflater mLayoutInflater;
    private boolean mEditMode = false;
    /**
     * Backing list for the rows; setData stores the caller's list object itself, so removals in
     * deleteQuizzes act on that same list.
     */
    private ArrayList<NavigationItemAsset> mNavigationUserQuizAssets = new ArrayList<>();
    /**
     * Assets marked in edit mode; it decides each checkbox's state when rows are rebound and is
     * emptied by deleteQuizzes.
     */
    private ArrayList<NavigationItemAsset> mNavigationUserQuizAssetsToDelete = new ArrayList<>();

    public CustomQuizAdapter(Context context, NavigationItemAsset navigationItemAsset) {
        mContext = context;
        mNavigationItemAsset = navigationItemAsset;
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void deleteQuizzes() {
        Debug.v();
        HashMap<String, String> analyticsProperties;
        for (NavigationItemAsset navigationItemAsset : mNavigationUserQuizAssetsToDelete) {
            // A marked asset that is no longer in the current list gives -1 and is skipped without
            // deleting or tracking; it is still dropped by the clear below.
            int assetIndex = mNavigationUserQuizAssets.indexOf(navigationItemAsset);
            if (assetIndex != -1) {
                UserHelper.deleteUserQuiz(mContext, navigationItemAsset.getId());

                mNavigationUserQuizAssets.remove(assetIndex);

                // A fresh map per deleted quiz, so each event carries only that quiz's name.
                analyticsProperties = new HashMap<>();
                analyticsProperties.put(mContext.getString(R.string.property_name_of_quiz), navigationItemAsset.getName());

                Analytics.getInstance().trackEvent(R.string.event_deleted_custom_quiz, analyticsProperties);
            }
        }
        mNavigationUserQuizAssetsToDelete.clear();
    }

    @Override
    public int getItemCount() {
        return mNavigationUserQuizAssets.size();
    }

    @Override
    public void onClick(View view) {
        Debug.v();
        switch (view.getId()) {
            case R.id.subcategory_cell:
                onItemClick(view);
                break;
        }
    }

    private void onItemClick(@NonNull View view) {
        // The asset was stored as the row's tag in onBindViewHolder.
        NavigationItemAsset navigationItemAsset = (NavigationItemAsset) view.getTag();
        if (mEditMode) {
            CheckBox checkBox = view.findViewById(R.id.checkbox);
            // The checkbox's current state decides the toggle: unchecked means add to the marked
            // list and check it, checked means remove it and uncheck.
            if (!checkBox.isChecked()) {
                mNavigationUserQuizAssetsToDelete.add(navigationItemAsset);
                checkBox.setChecked(true);
            }
            else {
                mNavigationUserQuizAssetsToDelete.remove(navigationItemAsset);
                checkBox.setChecked(false);
            }
        }
        else {
            // Outside edit mode the tap opens the quiz, after it inherits the dashboard name from
            // this screen's asset; mContext must be an Activity for the cast.
            Utils.copyDashboardNameBundleExtra(mNavigationItemAsset, navigationItemAsset);
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        }
    }

    public void setData(@NonNull ArrayList<NavigationItemAsset> navigationUserQuizAssets) {
        Debug.v();
        mNavigationUserQuizAssets = navigationUserQuizAssets;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        Debug.v("editMode: %b", editMode);
        // Full rebind so every row shows or hides its checkbox.
        mEditMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CustomQuizViewHolder holder, int position) {
        Debug.v("position: %d", position);

        NavigationItemAsset navigationItemAsset = mNavigationUserQuizAssets.get(position);

        holder.lock.setVisibility(navigationItemAsset.isPurchased() ? View.GONE : View.VISIBLE);

        holder.title.setText(navigationItemAsset.getName());

        Bundle extras = navigationItemAsset.getExtraBundle();
        // Status text comes from the asset's extras bundle under a fixed key.
        holder.status.setText(extras.getString("extra_custom_quiz_status_text"));

        holder.checkbox.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        // Checked state is rebuilt from the marked list, because a recycled row would otherwise
        // keep another row's state.
        holder.checkbox.setChecked(mNavigationUserQuizAssetsToDelete.contains(navigationItemAsset));
        // Labels each checkbox with its position for accessibility.
        holder.checkbox.setContentDescription(mContext.getString(R.string.checkbox_x, position));

        holder.itemView.setTag(navigationItemAsset);
    }

    @Override
    public CustomQuizViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.category_row, viewGroup, false);
        return new CustomQuizViewHolder(view);
    }

    class CustomQuizViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView status;
        CheckBox checkbox;
        ImageView lock;

        CustomQuizViewHolder(View itemView) {
            super(itemView);
            // Rows from the shared category_row layout hide its bar view; the lock starts hidden
            // and is set per row in onBindViewHolder.
            itemView.findViewById(R.id.bar).setVisibility(View.GONE);
            title = itemView.findViewById(R.id.category);
            status = itemView.findViewById(R.id.status);
            checkbox = itemView.findViewById(R.id.checkbox);
            lock = itemView.findViewById(R.id.btn_lock);
            lock.setVisibility(View.GONE);
            // Taps are routed by view id in onClick to onItemClick.
            itemView.setOnClickListener(CustomQuizAdapter.this);
        }
    }
}
