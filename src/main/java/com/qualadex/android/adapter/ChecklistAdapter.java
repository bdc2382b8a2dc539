/*
 * Lists the items of one checklist and marks which ones are completed. The adapter shows no rows
 * until a checklist is set; setting one refreshes all rows. Each row looks up its item by adapter
 * position and compares its id with the checklist state's completed ids. Only incomplete rows are
 * clickable, and a tap opens that item.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.ChecklistHelper;
import com.qualadex.android.R;
import com.qualadex.android.model.ChecklistAsset;
import com.qualadex.android.model.ChecklistItemAsset;
import com.qualadex.android.model.ChecklistState;

public class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.ChecklistItemViewHolder> {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Null until setChecklistAsset is called; while null the adapter reports zero rows, so bind is
     * never reached.
     */
    private ChecklistAsset mChecklistAsset = null;

    public ChecklistAdapter(@NonNull Context context) {
        super();

        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replacing the checklist refreshes every row, because the item count and completion marks may
     * both change.
     */
    public void setChecklistAsset(ChecklistAsset checklistAsset) {
        mChecklistAsset = checklistAsset;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChecklistItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChecklistItemViewHolder(mLayoutInflater.inflate(R.layout.checklist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChecklistItemViewHolder holder, int position) {
        holder.bind();
    }

    @Override
    public int getItemCount() {
        return (mChecklistAsset != null) ? mChecklistAsset.getChecklistItems().size() : 0;
    }

    class ChecklistItemViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        ImageView status;
        TextView name;
        ImageView arrow;

        ChecklistItemViewHolder(View view) {
            super(view);
            status = (ImageView) view.findViewById(R.id.status);
            name = (TextView) view.findViewById(R.id.name);
            arrow = (ImageView) view.findViewById(R.id.arrow);
        }

        @Override
        public void bind() {
            ChecklistState checklistState = mChecklistAsset.getChecklistState();
            // The holder reads its item by its current adapter position instead of using the
            // position passed to onBindViewHolder.
            ChecklistItemAsset checklistItemAsset = mChecklistAsset.getChecklistItems().get(getBindingAdapterPosition());
            name.setText(checklistItemAsset.getDisplayName());
            // A null checklist state counts as nothing completed, so every item shows as open and
            // clickable.
            if (checklistState != null && checklistState.getCompletedChecklistItemIds().contains(checklistItemAsset.getId())) {
                status.setSelected(true);
                name.setAlpha(0.5f);
                arrow.setVisibility(View.INVISIBLE);
                // The listener is removed explicitly because holders are recycled; a row reused
                // from an incomplete item would otherwise keep that item's click action.
                itemView.setOnClickListener(null);
            } else {
                status.setSelected(false);
                name.setAlpha(1f);
                arrow.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(view -> ChecklistHelper.startCheckItemItem(mContext, checklistItemAsset));
            }
        }
    }
}
