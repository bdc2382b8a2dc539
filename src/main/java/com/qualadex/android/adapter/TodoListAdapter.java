/*
 * Shows each to-do item as a row in a RecyclerView list, reading from a list of item states that
 * the caller supplies through setTodoListItemStates. onCreateViewHolder inflates one row layout
 * per holder, and onBindViewHolder hands off to the holder's bind, which reads the state at the
 * holder's current position from that shared list. bind shows either an in-progress look (a
 * progress ring, a bold name and a tappable card that starts the item) or a completed look (a
 * completion icon and a dimmed, disabled card). It then fills in the name, an optional duration
 * and an optional thumbnail loaded with Picasso.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.TodoListHelper;
import com.qualadex.android.Utils;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.TodoListItemAsset;
import com.qualadex.android.model.TodoListItemState;
import com.qualadex.android.ui.ProgressRing;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TodoListAdapter extends RecyclerView.Adapter<TodoListAdapter.TodoListItemViewHolder> {

    /**
     * Holders read this list directly, and the setter stores the caller's list itself rather than
     * a copy.
     */
    private ArrayList<TodoListItemState> mTodoListItemStates = new ArrayList<>();
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;

    public TodoListAdapter(@NonNull Context context) {
        // The click handler casts this context to Activity, so tapping a row needs an Activity
        // here.
        mContext = context;

        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getItemCount() {
        return mTodoListItemStates.size();
    }

    public void setTodoListItemStates(@NonNull ArrayList<TodoListItemState> todoListItemStates) {
        mTodoListItemStates = todoListItemStates;

        // With no per-item change data, every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull TodoListItemViewHolder holder, int position) {
        // bind ignores the position passed in here and looks its row up again with
        // getBindingAdapterPosition.
        holder.bind();
    }

    @Override
    @NonNull
    public TodoListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = mLayoutInflater.inflate(R.layout.todo_list_item, parent, false);

        return new TodoListItemViewHolder(convertView);
    }

    class TodoListItemViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private final TextView time;
        private final TextView itemName;
        private final ProgressRing progressRing;
        private final View iconCompleted;
        private final View itemCard;
        private final ImageView image;

        TodoListItemViewHolder(View convertView) {
            super(convertView);

            progressRing = convertView.findViewById(R.id.progress);
            iconCompleted = convertView.findViewById(R.id.icon_completed);
            itemCard = convertView.findViewById(R.id.item_card);
            itemName = convertView.findViewById(R.id.item_name);
            time = convertView.findViewById(R.id.time);
            image = convertView.findViewById(R.id.image);
        }

        @Override
        public void bind() {
            TodoListItemState todoListItemState = mTodoListItemStates.get(getBindingAdapterPosition());

            TodoListItemAsset todoListItemAsset = todoListItemState.getTodoListItemAsset();

            // A null or empty completion time means the item is still open.
            if (TextUtils.isEmpty(todoListItemState.getCompletedAt())) {
                int progress = todoListItemState.getProgress();
                // Both progress and the asset's num must be positive; the num check also keeps the
                // division below from dividing by zero. For example, progress 3 of num 4 sets the
                // ring to 75.0.
                if (progress > 0 && todoListItemAsset != null && todoListItemAsset.getNum() > 0) {
                    progressRing.setEnabled(true);
                    progressRing.setProgress(progress * 100.0f / todoListItemAsset.getNum());
                } else {
                    progressRing.setEnabled(false);
                }

                // Holders are recycled, so each branch sets every view it touches; otherwise a row
                // could keep the look of the last item it showed.
                iconCompleted.setVisibility(View.GONE);
                progressRing.setVisibility(View.VISIBLE);

                itemName.setTypeface(Utils.createTypeface(null, mContext.getResources().getInteger(R.integer.font_weight_bold), Typeface.BOLD));

                itemCard.setAlpha(1.0f);
                itemCard.setEnabled(true);
                // The listener captures this row's asset, and with no asset a tap does nothing.
                itemCard.setOnClickListener(view -> {
                    if (todoListItemAsset != null) {
                        TodoListHelper.startTodoListItem((Activity) mContext, todoListItemAsset);
                    }
                });
            } else {
                iconCompleted.setVisibility(View.VISIBLE);

                progressRing.setEnabled(false);
                progressRing.setVisibility(View.GONE);

                itemName.setTypeface(Utils.createTypeface(null, mContext.getResources().getInteger(R.integer.font_weight_semi_bold), Typeface.NORMAL));

                itemCard.setAlpha(0.5f);
                itemCard.setEnabled(false);
                // Removing the listener stops a recycled row from starting an item it no longer
                // shows.
                itemCard.setOnClickListener(null);
            }

            itemName.setText(todoListItemState.getDisplayName());

            // A duration of zero, or no asset, hides the time label.
            if (todoListItemAsset != null && todoListItemAsset.getDuration() != 0) {
                time.setText(Utils.getAttachmentDurationString(todoListItemAsset.getDuration()));
                time.setVisibility(View.VISIBLE);
            } else {
                time.setVisibility(View.GONE);
            }

            // Cancelling the pending load and clearing the image keeps a late result or the old
            // picture from showing in a recycled row.
            Picasso.get().cancelRequest(image);
            image.setImageDrawable(null);
            AttachmentAsset attachmentAsset = todoListItemState.getAttachmentAsset();
            if (attachmentAsset != null && !TextUtils.isEmpty(attachmentAsset.getSmallPreservedRatioUrl())) {
                String imageUrl = Utils.getImagePathWithUrlAsDefault(mContext, attachmentAsset.getSmallPreservedRatioUrl());
                Picasso.get().load(imageUrl).into(image);
            }
        }
    }
}
