/*
 * Feeds a RecyclerView with a list of SDK message objects and supports removing a row with an undo
 * option. updateMessages swaps in a whole list and redraws every row. Each MessageViewHolder reads
 * its message from the shared mMessages list when it binds. onItemDismiss takes the message out of
 * that list at once, but the persistent delete waits until the undo snackbar closes without its
 * action; with no CoordinatorLayout the delete happens immediately. The move, select and clear
 * callbacks do nothing.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.FentetecHelper;
import com.qualadex.android.Utils;
import com.fentetec.mobile.sdk.model.Message;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FentetecMessageStreamAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {

    private Context mContext;
    /**
     * Backs every row. updateMessages stores the caller's list itself rather than a copy, so
     * removals and undo inserts here also change that caller's list.
     */
    private ArrayList<Message> mMessages = new ArrayList<>();

    public FentetecMessageStreamAdapter(@NonNull Context context) {
        Debug.v();

        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    public boolean hasMessages() {
        // False for an empty list, including after updateMessages is given an empty list.
        return mMessages.size() != 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns MessageViewHolder instances; bind
        // finds its own position, so the position argument is not used.
        MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
        messageViewHolder.bind();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view to the parent itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.fentetec_message_stream_item, parent, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onItemMove(int i, int i1) {
        // Default implementation.
    }

    @Override
    public void onItemDismiss(int position, @NonNull RecyclerView recyclerView, @Nullable CoordinatorLayout coordinatorLayout) {
        Debug.v(position);

        // Handle item being deleted.
        Message message = mMessages.remove(position);
        // The RecyclerView's context is captured here so the delayed delete in the snackbar
        // callback can use it after this method returns.
        Context context = recyclerView.getContext();

        // After removing the row, row 0 is also rebound.
        notifyItemRemoved(position);
        notifyItemChanged(0);

        // The persistent delete is deferred only when there is a CoordinatorLayout to host the
        // undo snackbar.
        if (null != coordinatorLayout) {
            // Display the undo snackbar.
            Snackbar.make(coordinatorLayout, mContext.getResources().getString(R.string.fentetec_message_deleted), Snackbar.LENGTH_LONG)
                    .setAction(mContext.getResources().getString(R.string.action_undo),
                            v -> {
                                // The same message object is put back at its old index, and row 0
                                // is refreshed as on removal. For add to succeed, position must
                                // still be within 0..size of the list as it is now.
                                Debug.v();

                                // Handle item being undeleted.
                                mMessages.add(position, message);

                                notifyItemInserted(position);
                                notifyItemChanged(0);

                                // Need to scroll to the correct position after being put back.
                                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                                if (null != layoutManager) {
                                    // This scroll brings the restored row into view.
                                    layoutManager.scrollToPosition(position);
                                }
                            })
                    .addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            Debug.v("event: %s", event);

                            // DISMISS_EVENT_ACTION means the undo button closed the snackbar. Any
                            // other close, such as a timeout, swipe, manual dismiss or a newer
                            // snackbar replacing this one, commits the delete.
                            if (DISMISS_EVENT_ACTION != event) {
                                // Don't delete it if the dismiss was caused by the user pressing
                                // the undo button.
                                FentetecHelper.deleteMessage(context, message);
                            }
                        }
                    }).show();
        } else {
            // With nowhere to show an undo action, the message is deleted right away.
            FentetecHelper.deleteMessage(context, message);
        }
    }

    @Override
    public void onItemSelected(RecyclerView.ViewHolder viewHolder) {
        // Default implementation.
    }

    @Override
    public void onClearView(RecyclerView.ViewHolder viewHolder) {
        // Default implementation.
    }

    /**
     * The whole list is replaced without diffing, so every visible row is rebound.
     */
    public void updateMessages(@NonNull ArrayList<Message> messages) {
        Debug.v();

        mMessages = messages;
        notifyDataSetChanged();
    }

    private class MessageViewHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private ImageView messageGraphic;
        private TextView titleTextView;
        private TextView detailTextView;
        private TextView timeTextView;
        private TextView unreadIndicatorView;

        private MessageViewHolder(View itemView) {
            super(itemView);

            messageGraphic = itemView.findViewById(R.id.message_graphic);
            titleTextView = itemView.findViewById(R.id.title_text_view);
            detailTextView = itemView.findViewById(R.id.detail_text_view);
            timeTextView = itemView.findViewById(R.id.time_text_view);
            unreadIndicatorView = itemView.findViewById(R.id.unread_indicator_view);
        }

        @Override
        public void bind() {
            Message message = mMessages.get(getBindingAdapterPosition());

            // This clears any pending Picasso load on this recycled ImageView, so an image
            // requested for an earlier row cannot land after rebinding.
            Picasso.get().cancelRequest(messageGraphic);

            // With no image URL, the old drawable is cleared and the graphic is collapsed so it
            // takes no space.
            if (TextUtils.isEmpty(message.getImageURL())) {
                messageGraphic.setImageDrawable(null);
                messageGraphic.setVisibility(View.GONE);
            } else {
                Picasso.get().load(message.getImageURL())
                        .into(messageGraphic);
                messageGraphic.setVisibility(View.VISIBLE);
            }

            titleTextView.setText(message.getTitle());
            // The message body is rendered as HTML with legacy spacing. The view is hidden when
            // that HTML text is empty.
            detailTextView.setText(Html.fromHtml(message.getHtmlText(), Html.FROM_HTML_MODE_LEGACY));
            detailTextView.setVisibility(TextUtils.isEmpty(message.getHtmlText()) ? View.GONE : View.VISIBLE);
            // Relative time is computed from the creation date in epoch milliseconds.
            timeTextView.setText(Utils.getTimeRelativeToNow(mContext, message.getCreatedAt().getTime()));
            // The unread indicator is shown only for messages not yet read.
            unreadIndicatorView.setVisibility(!message.isRead() ? View.VISIBLE : View.GONE);

            // The listener is set on every bind so it captures the message now shown in this
            // recycled row.
            itemView.setOnClickListener(view -> {
                FentetecHelper.openMessage(mContext, message, R.string.event_viewed_fentetec_message_stream_message);
            });
        }

    }
}
