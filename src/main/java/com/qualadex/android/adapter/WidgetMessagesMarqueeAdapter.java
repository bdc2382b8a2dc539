/*
 * Shows a list of Message objects as image cards in a RecyclerView. Each card loads the message's
 * image URL with Picasso and opens the message through FentetecHelper.openMessage when tapped.
 * refreshMessages swaps in a new list and calls notifyDataSetChanged. After that,
 * onCreateViewHolder inflates the dashboard_widget_message layout and onBindViewHolder delegates
 * to MessageHolder.bind. MessageHolder is an inner class, so it reads the adapter's current
 * mMessages and mContext directly.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.R;
import com.qualadex.android.FentetecHelper;
import com.fentetec.mobile.sdk.model.Message;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A {@link RecyclerView.Adapter} that displays a collection of {@link Message} objects.
 */
public class WidgetMessagesMarqueeAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Starts as an empty list so getItemCount returns 0 until refreshMessages supplies data.
     */
    private ArrayList<Message> mMessages = new ArrayList<>();

    public WidgetMessagesMarqueeAdapter(@NonNull Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    /**
     * The cast holds because onCreateViewHolder only creates MessageHolder instances; position
     * goes unused since bind reads its own binding position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((MessageHolder) holder).bind();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.dashboard_widget_message, parent, false);

        return new MessageHolder(view);
    }

    /**
     * Reloads the collection of {@link Message} objects and triggers an adapter update.
     *
     * @param messages the collection of {@link Message} objects (must not be {@code null})
     */
    public void refreshMessages(@NonNull ArrayList<Message> messages) {
        mMessages = messages;
        notifyDataSetChanged();
    }

    private class MessageHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        ImageView mMessageGraphic;

        private MessageHolder(@NonNull View itemView) {
            super(itemView);

            mMessageGraphic = itemView.findViewById(R.id.message_graphic);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void bind() {
            // Picks the message by the holder's binding adapter position, since bind takes no
            // index.
            final Message message = mMessages.get(getBindingAdapterPosition());

            // Cancelling the pending load and clearing the drawable keeps a recycled holder from
            // showing an earlier message's image; with an empty URL the graphic stays blank.
            Picasso.get().cancelRequest(mMessageGraphic);
            mMessageGraphic.setImageDrawable(null);

            final String imageUrl = message.getImageURL();
            if (!TextUtils.isEmpty(imageUrl)) {
                Picasso.get().load(imageUrl).into(mMessageGraphic);
            }

            // Set the click event for the item.
            itemView.setOnClickListener((view) -> FentetecHelper.openMessage(mContext, message, R.string.event_viewed_fentetec_message));
        }
    }
}
