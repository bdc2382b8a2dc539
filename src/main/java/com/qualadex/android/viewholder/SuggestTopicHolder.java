/*
 * Inflates the search suggest-topic row and, on bind, makes its suggest_topic view open the bound
 * asset as a URL in custom tabs.
 */
package com.qualadex.android.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qualadex.android.R;
import com.qualadex.android.Utils;

public class SuggestTopicHolder extends BaseViewHolder {
    private final TextView mSuggestTopicView;

    public SuggestTopicHolder(@NonNull Context context, @NonNull ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.search_suggest_topic, parent, false));
    }

    public SuggestTopicHolder(@NonNull View itemView) {
        super(itemView);

        mSuggestTopicView = itemView.findViewById(R.id.suggest_topic);
    }

    @Override
    public <T> void bindAsset(@NonNull Context context, @NonNull T asset) {
        // Only the suggest_topic view gets the listener, not the whole row; the asset must be a
        // String, or the cast fails when the view is tapped.
        mSuggestTopicView.setOnClickListener(view -> {
            // Open the given URL in custom tabs.
            Utils.openUrlInCustomTabs(context, (String)asset, context.getString(R.string.value_search));
        });
    }
}
