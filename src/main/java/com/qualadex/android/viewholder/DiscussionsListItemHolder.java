/*
 * Inflates a discussion list row, shows the discussion message and, when the discussion's resource
 * is a flashcard, navigates to that flashcard on tap. The private constructor caches the comment
 * view so bindAsset only sets text and the click listener.
 */
package com.qualadex.android.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.NavigationItemAsset;

public class DiscussionsListItemHolder extends BaseViewHolder {
    private final TextView mComment;

    public DiscussionsListItemHolder(@NonNull Context context, @NonNull ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.discussions_list_item, parent, false));
    }

    private DiscussionsListItemHolder(@NonNull View itemView) {
        super(itemView);
        mComment = itemView.findViewById(R.id.comment);
    }

    @Override
    public <T> void bindAsset(@NonNull Context context, @NonNull T asset) {
        // The cast assumes the adapter passes a DiscussionAsset; any other type throws
        // ClassCastException.
        DiscussionAsset discussionAsset = ((DiscussionAsset)asset);

        mComment.setText(discussionAsset.getMessage());
        // Replaced on each bind so a recycled row acts for its current discussion; rows of other
        // resource types do nothing on tap.
        itemView.setOnClickListener(view -> {
            // View specific card details.
            if ("flashcard".equals(discussionAsset.getResourceType())) {
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                // Tell FragmentFactory
                navigationItemAsset.setNavigationDestination("internal_discussion_flashcard");
                // Defines which flashcard
                navigationItemAsset.setResourceId(discussionAsset.getResourceId());
                // Navigate to flashcard screen for this given discussion
                FragmentFactory.setFragment((FragmentActivity)context, navigationItemAsset);
            }
        });
    }
}
