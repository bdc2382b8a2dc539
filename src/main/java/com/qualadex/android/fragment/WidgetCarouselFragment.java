/*
 * Builds a dashboard widget that stacks one horizontally scrolling card strip per navigation item,
 * each strip with a clickable header, its cards and an optional footer. onCreateView must run
 * first, because it keeps the container and inflater that every later step uses. When the loader
 * delivers a WidgetLoader.Data whose refreshViews flag is set, onLoadFinished clears the container
 * and rebuilds one strip per item through setupCarouselItemView. A configuration change asks each
 * strip's card adapter to update itself in place instead of rebuilding the strips.
 */
package com.qualadex.android.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.adapter.WidgetCarouselCardsAdapter;
import com.qualadex.android.loader.WidgetCarouselLoader;
import com.qualadex.android.loader.WidgetLoader;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.StartSnapHelper;

public class WidgetCarouselFragment extends WidgetBaseFragment {

    /**
     * Root of fragment_widget_container; each loaded navigation item becomes one child view here,
     * in load order.
     */
    ViewGroup mContainer;
    /**
     * Inflater kept from onCreateView so setupCarouselItemView can inflate strips later, when
     * loader results arrive.
     */
    LayoutInflater mLayoutInflater;

    /**
     * Picks the header action label from the destination and purchase state; for example an
     * unpurchased "quizzes" item gets R.string.unlock and a purchased one gets R.string.view_all.
     */
    private int getViewTextResourceId(@NonNull NavigationItemAsset navigationItemAsset) {
        switch (navigationItemAsset.getNavigationDestination()) {
            // A custom quiz is labelled "view" even when not purchased, which matches the header
            // click letting it open without purchase.
            case "custom_quiz":
                return R.string.view;
            case "attachment_categories":
            case "attachments":
            case "flashcard_categories":
            case "flashcards":
            case "messages":
            case "navigation_group":
            case "quiz_categories":
            case "quizzes":
            case "scenario_categories":
            case "term_categories":
            case "terminology":
            case "topic_categories":
            case "topics":
                return navigationItemAsset.isPurchased() ? R.string.view_all : R.string.unlock;
            default:
                // Any destination not listed above, such as "bookmarks", gets "view" or "unlock"
                // by purchase state.
                return navigationItemAsset.isPurchased() ? R.string.view : R.string.unlock;
        }
    }

    /**
     * Passed to WidgetCarouselLoader in onCreateLoader, so this widget asks its loader not to
     * include navigation item counts.
     */
    @Override
    boolean includeNavItemCounts() {
        return false;
    }

    public static WidgetCarouselFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v("dashboard widget: %s; navigation group id: %s", dashboardWidgetAsset.getName(), dashboardWidgetAsset.getNavigationGroupId());

        WidgetCarouselFragment fragment = new WidgetCarouselFragment();

        setArguments(fragment, navigationItemAsset, dashboardWidgetAsset);

        return fragment;
    }

    private void setupCarouselItemView(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("Carousel Item Name: %s", navigationItemAsset.getName());

        // Inflated with attachToRoot false so it takes the container's layout params, and is added
        // only at the end, after header, cards and footer are set up.
        View view = mLayoutInflater.inflate(R.layout.fragment_widget_carousel_item, mContainer, false);

        setupHeader(view, navigationItemAsset);

        RecyclerView rvCarousel = view.findViewById(R.id.recycler_view);
        rvCarousel.setContentDescription(navigationItemAsset.getName());
        rvCarousel.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rvCarousel.setAdapter(new WidgetCarouselCardsAdapter(mContext, mLayoutInflater, navigationItemAsset));

        // A new snap helper is made for each strip, since a snap helper attaches to a single
        // RecyclerView.
        StartSnapHelper snapHelper = new StartSnapHelper();
        snapHelper.attachToRecyclerView(rvCarousel);

        ViewGroup footer = view.findViewById(R.id.footer);
        setupFooterView(footer, navigationItemAsset);

        // Strips are appended, so their order on screen follows the loader's item order.
        mContainer.addView(view);
    }

    /**
     * Hook that does nothing here; being package-private and non-final, a subclass in this package
     * can override it to fill the footer.
     */
    void setupFooterView(@NonNull ViewGroup footer, @NonNull NavigationItemAsset navigationItemAsset) { }

    private void setupHeader(@NonNull View view, @NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        View header = view.findViewById(R.id.header);
        header.setContentDescription(mContext.getString(R.string.section_x, navigationItemAsset.getName()));

        TextView tvTitle = view.findViewById(R.id.title);
        TextView tvDescription = view.findViewById(R.id.description);
        TextView tvViewAll = view.findViewById(R.id.view_all);

        // Widget name is what the page name should be, if we have it. Otherwise,
        // use the navigation item group name.
        tvTitle.setText(!TextUtils.isEmpty(mDashboardWidgetAsset.getName()) ? mDashboardWidgetAsset.getName() : navigationItemAsset.getName());

        // A null or empty description hides the description row, since TextUtils.isEmpty treats
        // null as empty.
        String description = navigationItemAsset.getExtraBundle().getString("extra_widget_carousel_description");
        tvDescription.setText(description);
        tvDescription.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);

        tvViewAll.setText(getViewTextResourceId(navigationItemAsset));
        tvViewAll.setVisibility(View.VISIBLE);

        // The whole header is the tap target; the cast of mContext to Activity on navigation
        // requires the fragment's context to be an Activity.
        header.setOnClickListener(v -> {
            Debug.v();

            String navDest = navigationItemAsset.getNavigationDestination();

            // If it is not purchased, only bookmarks or custom quiz screen can be viewed from this widget.
            if (!navigationItemAsset.isPurchased() && !"bookmarks".equals(navDest) && !"custom_quiz".equals(navDest)) {
                // The upgrade screen's source string is formatted with the item's id, so each
                // header can be told apart in the upgrade flow.
                FragmentFactory.showUpgradeScreen(
                    mContext,
                    mContext.getString(
                        R.string.property_upgrade_screen_source_home_screen_nav_item_header_x,
                        navigationItemAsset.getId()
                    ),
                    null
                );
            }
            else {
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Update any visible adapters to support the changed configuration
        for (int i = 0, count = mContainer.getChildCount(); i < count; i++) {
            // Assumes every child was built by setupCarouselItemView and so contains
            // R.id.recycler_view.
            RecyclerView rvCarousel = mContainer.getChildAt(i).findViewById(R.id.recycler_view);
            RecyclerView.Adapter adapter = rvCarousel.getAdapter();
            // The instanceof check also skips a strip whose adapter is null.
            if (adapter instanceof WidgetCarouselCardsAdapter) {
                ((WidgetCarouselCardsAdapter)adapter).updateAdapter();
            }
        }
    }

    /**
     * Ignores the id and args and always creates a WidgetCarouselLoader for this widget's item and
     * navigation group.
     */
    @Override
    public @NonNull Loader<?> onCreateLoader(final int id, final Bundle args) {
        return new WidgetCarouselLoader(mContext, mNavigationItemAsset, mDashboardWidgetAsset.getNavigationGroupId(), includeNavItemCounts());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContainer = (ViewGroup)inflater.inflate(R.layout.fragment_widget_container, container, false);
        mLayoutInflater = inflater;
        return mContainer;
    }

    @Override
    public void onLoadFinished(@NonNull Loader loader, Object model) {
        // A null result leaves the current strips untouched.
        if (model != null) {
            WidgetLoader.Data data = (WidgetLoader.Data)model;
            Debug.v("navigation items: %s", data.navigationItemAssets);

            // When refreshViews is false the existing strips stay as they are; clearing before
            // rebuilding prevents duplicate strips on a repeat delivery.
            if (data.refreshViews) {
                // Remove any children
                mContainer.removeAllViews();

                for (NavigationItemAsset navigationItemAsset: data.navigationItemAssets) {
                    setupCarouselItemView(navigationItemAsset);
                }
            }
        }
    }
}
