/*
 * Binds a grouping asset to an interactive case study row. The row shows the name rendered from
 * HTML, an icon chosen from purchase and progress state, and a tap action. Purchased rows open the
 * grouping and others show the upgrade screen. The icon text label is hidden on every bind and
 * shown only for the started state.
 */
package com.qualadex.android.viewholder;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.CardState;
import com.qualadex.android.model.GroupingAsset;

public class InteractiveCaseStudyListItem extends BaseViewHolder {
    private final TextView mContent;
    private final ImageView mIcon;
    private final TextView mIconText;

    public InteractiveCaseStudyListItem(@NonNull Context context, @NonNull ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(R.layout.interactive_case_study_list_item, parent, false));
    }

    private InteractiveCaseStudyListItem(@NonNull View itemView) {
        super(itemView);
        Debug.v();

        mContent = itemView.findViewById(R.id.content);
        mIcon = itemView.findViewById(R.id.icon);
        mIconText = itemView.findViewById(R.id.icon_text);
    }

    @Override
    public <T> void bindAsset(@NonNull Context context, @NonNull T asset) {
        Debug.v();

        // The cast assumes the adapter passes a GroupingAsset here.
        GroupingAsset groupingAsset = ((GroupingAsset) asset);

        // Populate content
        mContent.setText(Html.fromHtml(groupingAsset.getName(), Html.FROM_HTML_MODE_LEGACY));
        // Reset first because a recycled holder may still show the continue label from a
        // previously bound started item.
        mIconText.setVisibility(View.GONE);

        // Highlight based on current state
        if (groupingAsset.isPurchased()) {
            // States other than the three handled set no image, so a recycled row keeps whatever
            // icon the previous item left.
            switch (groupingAsset.getState()) {
                case CardState.State.NOT_STARTED: // Incomplete
                    mIcon.setImageResource(R.drawable.ic_card_arrow);
                    break;
                case CardState.State.STARTED: // In progress
                    mIconText.setText(R.string.continue_button);
                    mIconText.setVisibility(View.VISIBLE);
                    mIcon.setImageResource(R.drawable.ic_card_arrow);
                    break;
                case CardState.State.COMPLETED: // Complete
                    mIcon.setImageResource(R.drawable.ic_target_correct);
                    break;
            }
        } else {
            mIcon.setImageResource(R.drawable.icon_lock_library);
            // accessibility
            mIcon.setContentDescription("lock");
        }

        // Setup listener
        itemView.setOnClickListener(view -> {
            // Purchase is read again when tapped rather than captured at bind time, so the branch
            // follows the asset's value at that moment.
            if (groupingAsset.isPurchased()) {
                Utils.openGrouping(context, groupingAsset);
            } else {
                // Not purchased - show upgrade screen
                FragmentFactory.showUpgradeScreen(context, null, null);
            }
        });
    }
}
