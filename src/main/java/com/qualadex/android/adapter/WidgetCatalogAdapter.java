package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.DashboardWidgetAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The {@link RecyclerView.Adapter} to supply the catalog widget's {@link CatalogPageAsset} data.
 */
public class WidgetCatalogAdapter extends RecyclerView.Adapter<WidgetCatalogAdapter.CatalogWidgetItemHolder> {
    /**
     * The section label starts hidden and becomes visible only when bind finds a non-empty section
     * title.
     */
    static class CatalogWidgetItemHolder extends RecyclerView.ViewHolder implements DataBinder {
        @NonNull
        CardView card;
        @NonNull
        TextView label;
        @NonNull
        ImageView icon;
        @NonNull
        TextView title;
        @NonNull
        TextView description;

        CatalogWidgetItemHolder(@NonNull final View headerItemView) {
            super(headerItemView);

            Debug.v();

            card = headerItemView.findViewById(R.id.card_view);
            label = headerItemView.findViewById(R.id.label);
            label.setVisibility(View.GONE);
            icon = headerItemView.findViewById(R.id.icon);
            title = headerItemView.findViewById(R.id.title);
            description = headerItemView.findViewById(R.id.description);
        }

        @Override
        public void bind(@NonNull final Context context,
                         @NonNull final DashboardWidgetAsset dashboardWidgetAsset,
                         @NonNull final CatalogPageAsset catalogPageAsset) {
            Debug.v();

            // Set the section title if one has been _explicitly_ set.
            if (!TextUtils.isEmpty(catalogPageAsset.getSectionTitle())) {
                // Visibility is set on both branches because recycled holders may still show an
                // earlier label.
                label.setText(catalogPageAsset.getSectionTitle());
                label.setVisibility(View.VISIBLE);
            } else {
                label.setVisibility(View.GONE);
            }

            // Update the main title.
            title.setText(catalogPageAsset.getTitle());

            // Update the details sub-title.
            final String html = catalogPageAsset.getShortDescription() == null ? "" : catalogPageAsset.getShortDescription();
            // A null short description is treated as empty, so recycled rows still get their
            // description replaced.
            description.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));

            // Update the icon image (if provided).
            Picasso.get().cancelRequest(icon);
            // Any pending load is cancelled and the icon cleared first so a recycled row never
            // shows another page's icon.
            icon.setImageDrawable(null);
            if (!TextUtils.isEmpty(catalogPageAsset.getIconUrl())) {
                Picasso.get().load(catalogPageAsset.getIconUrl()).into(icon);
            }

            // Update the item on-click listener.
            card.setOnClickListener((view) -> {
                Debug.v();

                // Create a {@link NavigationItemAsset} for the catalog page.
                final NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                // A fresh item is built on every click, pointing at this catalog page by id.
                navigationItemAsset.setNavigationDestination("catalog_page");
                navigationItemAsset.setResourceId(catalogPageAsset.getId());

                // Build the analytics source information.
                final HashMap<String, String> analyticsSource = new HashMap<>();
                analyticsSource.put(context.getString(R.string.property_source_id), String.valueOf(dashboardWidgetAsset.getId()));
                analyticsSource.put(context.getString(R.string.property_source_name), dashboardWidgetAsset.getName());
                analyticsSource.put(context.getString(R.string.property_source_type), dashboardWidgetAsset.getType());
                // The widget's id, name and type are attached as the analytics source for the
                // catalog page.
                navigationItemAsset.getExtraBundle().putSerializable("bundle_extra_analytics_source_catalog_home_screen", analyticsSource);

                // The context must be an Activity, or this cast throws.
                FragmentFactory.setFragment((Activity) context, navigationItemAsset);
            });
        }
    }

    interface DataBinder {
        /**
         * Initializes the data for the specified parameters.
         *
         * @param context             the {@link android.content.Context} (must not be {@code null})
         * @param dashboardWidgetAsset the {@link DashboardWidgetAsset} (must not be {@code null})
         * @param catalogPageAsset    the {@link CatalogPageAsset} (must not be {@code null})
         */
        void bind(@NonNull Context context, @NonNull DashboardWidgetAsset dashboardWidgetAsset, @NonNull CatalogPageAsset catalogPageAsset);
    }

    private final Context mContext;
    private final DashboardWidgetAsset mDashboardWidgetAsset;
    private final LayoutInflater mLayoutInflater;

    private ArrayList<CatalogPageAsset> mCatalogPageAssets;

    /**
     * Creates a new instance with the specified parameters.
     *
     * @param context             the {@link Context} (must not be {@code null})
     * @param dashboardWidgetAsset the {@link DashboardWidgetAsset} (must not be {@code null})
     */
    public WidgetCatalogAdapter(@NonNull final Context context, @NonNull final DashboardWidgetAsset dashboardWidgetAsset) {
        Debug.v();

        mContext = context;
        mDashboardWidgetAsset = dashboardWidgetAsset;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // Returns 0 until updateData is first called, so binding never sees a null list.
        return (mCatalogPageAssets == null) ? 0 : mCatalogPageAssets.size();
    }

    /**
     * Updates the data for this {@link RecyclerView.Adapter} by the specified parameters.
     *
     * @param data the {@link CatalogPageAsset} collection
     */
    public void updateData(@NonNull final ArrayList<CatalogPageAsset> data) {
        Debug.v();

        // The caller's list is kept as is, not copied; later changes to it show after the next
        // notify.
        mCatalogPageAssets = data;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull CatalogWidgetItemHolder holder, final int position) {
        Debug.v();

        holder.bind(mContext, mDashboardWidgetAsset, mCatalogPageAssets.get(position));
    }

    @NonNull
    @Override
    public CatalogWidgetItemHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        Debug.v();

        return new CatalogWidgetItemHolder(mLayoutInflater.inflate(R.layout.item_catalog_widget, parent, false));
    }
}
