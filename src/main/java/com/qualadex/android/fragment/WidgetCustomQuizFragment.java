/*
 * Renders the footer under a carousel of user-made quizzes and sends its create button either to a
 * limit dialog or to the quiz builder. onCreate reads the allowed quiz count from a product
 * variable. setupFooterView, an override of a WidgetCarouselFragment hook, counts the carousel
 * cards kept in the navigation item's extra bundle. With no quizzes it shows a header and
 * description that reflect the purchase state; otherwise it shows only the button. The button's
 * listener compares the count captured at setup time with that limit.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;

public class WidgetCustomQuizFragment extends WidgetCarouselFragment {

    /**
     * Maximum number of custom quizzes; set in onCreate and read only inside the create button's
     * click listener.
     */
    private int mQuizLimit;

    public static WidgetCustomQuizFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());
        WidgetCustomQuizFragment fragment = new WidgetCustomQuizFragment();
        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);
        return fragment;
    }

    /**
     * Loads the quiz limit once per creation, passing 25 as the default for loadProductVar, before
     * any footer button can be clicked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Determine how many custom quizzes the user is allowed to make
        mQuizLimit = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_limit), 25);
    }

    @Override
    void setupFooterView(@NonNull final ViewGroup footerContainer, @NonNull final NavigationItemAsset navigationItemAsset) {
        // The carousel cards stored under this extra are the user's quizzes, so a missing list is
        // counted as zero quizzes.
        ArrayList<NavigationItemAsset> navigationItemAssets = navigationItemAsset.getExtraBundle().getParcelableArrayList("extra_widget_carousel_cards");
        final int numberOfQuizzes = navigationItemAssets != null ? navigationItemAssets.size() : 0;
        Debug.v("numberOfQuizzes: %d", numberOfQuizzes);

        // Clearing first keeps repeated setup calls from stacking several footers in the same
        // container.
        footerContainer.removeAllViews();
        View footerView;

        // Both layouts must contain a view with id btn_create_quiz, because the listener below is
        // attached to it whichever branch runs.
        if (numberOfQuizzes == 0) {
            // Display button + description

            footerView = mLayoutInflater.inflate(R.layout.custom_quiz_footer, footerContainer, false);

            boolean purchased = navigationItemAsset.isPurchased();
            Debug.v("purchased: %b", purchased);

            // Header
            TextView title = footerView.findViewById(R.id.title);
            // An unpurchased item gets a lock icon at the start of the title; 0 in
            // setCompoundDrawablesWithIntrinsicBounds means no drawable in that position.
            title.setContentDescription(mContext.getString(purchased ? R.string.unlock : R.string.lock));
            title.setCompoundDrawablesWithIntrinsicBounds(purchased ? 0 : R.drawable.icon_lock, 0, 0, 0);
            // The header text from the layout is replaced only when the product variable yields a
            // value; a null result keeps the layout's own text.
            String header = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_header_text), null);
            if (header != null) {
                title.setText(header);
            }

            // Description
            TextView description = footerView.findViewById(R.id.subtitle);
            description.setVisibility(View.VISIBLE);
            String decription = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.custom_quiz_detail_text), null);
            if (decription != null) {
                description.setText(decription);
            }

            // This runs after the header and description are set, so for a tiered subscription
            // that is not purchased the trial text wins and the description is hidden.
            if (!purchased && navigationItemAsset.getExtraBundle().getBoolean("extra_widget_carousel_is_tiered_subs")) {
                title.setText(R.string.start_trial_to_create_quiz);
                description.setVisibility(View.GONE);
            }
        } else {
            // Only display button
            footerView = mLayoutInflater.inflate(R.layout.view_custom_quiz_button, footerContainer, false);
        }

        Button createButton = footerView.findViewById(R.id.btn_create_quiz);
        createButton.setOnClickListener(view -> {
            Debug.v();

            // numberOfQuizzes is fixed when the footer is built, so the check uses that count
            // until setupFooterView runs again. With a limit of 25, 25 existing quizzes show the
            // dialog and 24 open the builder.
            if (mQuizLimit <= numberOfQuizzes) {
                // Display limit alert
                new CustomDialogFragment.Builder(mContext)
                        .setTitle(R.string.custom_quiz_limit_reached_title)
                        .setSubTitle(Html.fromHtml(mContext.getString(R.string.custom_quiz_limit_reached_subtitle), Html.FROM_HTML_MODE_LEGACY))
                        .setPositiveButton(R.string.got_it, (dialog, which) -> {
                            Debug.v();
                            // Dismissing the alert navigates to this widget's own navigation item
                            // rather than to the builder.
                            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                        })
                        .create()
                        .show();
            } else {
                // Display custom quiz builder
                NavigationItemAsset builder = new NavigationItemAsset();
                // The builder item reuses this item's resource id, purchase flag and dashboard
                // name extra, so the builder opens in the same context.
                builder.setNavigationDestination("internal_user_quiz_builder");
                builder.setResourceId(navigationItemAsset.getResourceId());
                builder.setPurchased(navigationItemAsset.isPurchased());

                Utils.copyDashboardNameBundleExtra(navigationItemAsset, builder);

                FragmentFactory.setFragment((Activity) mContext, builder);
                Analytics.getInstance().trackEvent(R.string.event_create_custom_quiz_from_home_screen);
            }
        });

        // The container is made visible only after the new footer has been added.
        footerContainer.addView(footerView);
        footerContainer.setVisibility(View.VISIBLE);
    }
}
