/*
 * Supplies the rows of one dashboard widget that lists navigation items, picking a single layout
 * and holder type for the whole adapter from the widget type string given at construction.
 * setNavigationItemAssets swaps in the shared list and redraws. Each holder that implements
 * ViewHolderBinder reads its item from that list by binding position and fills in its name, icon,
 * status and lock views. It also wires a click that opens the item through FragmentFactory and
 * sends an analytics event carrying the item, its group and the widget type.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationGroupAsset;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The widget type is fixed per adapter, so every row uses one layout; onCreateViewHolder switches
 * on mWidgetType and ignores viewType.
 */
public class WidgetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Holders read this list at bind time, so it must hold the item for every position the
     * RecyclerView binds.
     */
    private ArrayList<NavigationItemAsset> mNavigationItemAssets = new ArrayList<>();
    private final String mWidgetType;

    /**
     * Click handlers cast context to Activity, so a non-Activity context makes a row click throw
     * ClassCastException.
     */
    public WidgetAdapter(@NonNull Context context, String widgetType) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mWidgetType = widgetType;
    }

    /**
     * Property keys come from string resources. The group name is added only when the group loads
     * as non-null, so events for an unknown group lack that key.
     */
    private void sendSelectedItemAnalytics(@NonNull NavigationItemAsset navigationItemAsset) {
        final HashMap<String, String> properties = new HashMap<>();
        properties.put(mContext.getString(R.string.property_nav_item_id), String.valueOf(navigationItemAsset.getId()));
        properties.put(mContext.getString(R.string.property_nav_item_name), navigationItemAsset.getName());
        properties.put(mContext.getString(R.string.property_nav_group_id), String.valueOf(navigationItemAsset.getNavigationGroupId()));
        properties.put(mContext.getString(R.string.property_widget_type), mWidgetType);
        final NavigationGroupAsset navigationGroupAsset = AssetHelper.loadNavigationGroup(mContext, navigationItemAsset.getNavigationGroupId());
        if (navigationGroupAsset != null) {
            properties.put(mContext.getString(R.string.property_nav_group_name), navigationGroupAsset.getName());
        }
        Analytics.getInstance().trackEvent(R.string.event_selected_nav_item, properties);
    }

    @Override
    public int getItemCount() {
        return mNavigationItemAssets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The fallback holder for unknown widget types does not implement ViewHolderBinder, so its
        // empty view is never bound.
        if (holder instanceof ViewHolderBinder) {
            ((ViewHolderBinder) holder).bind();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Switching on a String throws NullPointerException when mWidgetType is null, before
        // default is reached.
        switch (mWidgetType) {
            case "media_library":
                return new WidgetLibraryHolder(mLayoutInflater.inflate(R.layout.dashboard_widget_library_item, parent, false));

            case "tiles":
                return new WidgetNameHolder(mLayoutInflater.inflate(R.layout.dashboard_widget_tile, parent, false));

            // Both types share the pill layout; WidgetNameHolder widens it and enlarges its text
            // only for recommended_queue.
            case "recommended_queue":
            case "test_prep":
                return new WidgetNameHolder(mLayoutInflater.inflate(R.layout.dashboard_widget_pill_button, parent, false));

            case "directory":
                return new WidgetImageAndNameHolder(mLayoutInflater.inflate(R.layout.dashboard_widget_directory_item, parent, false));

            case "reference":
                return new WidgetReferenceHolder(mLayoutInflater.inflate(R.layout.dashboard_widget_reference_item, parent, false));

            default:
                // ViewHolder is abstract, so an empty anonymous subclass wraps a blank View for
                // unrecognised types.
                return new RecyclerView.ViewHolder(new View(mContext)) {
                };
        }
    }

    /**
     * The caller's list is kept as is rather than copied. notifyDataSetChanged rebinds every row.
     */
    public void setNavigationItemAssets(@NonNull ArrayList<NavigationItemAsset> navigationItemAssets) {
        mNavigationItemAssets = navigationItemAssets;
        notifyDataSetChanged();
    }

    /**
     * The bound item is kept in a field so subclasses can use it after calling super.bind().
     */
    private class WidgetImageAndNameHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {
        ImageView mImage;
        TextView mName, mStatus;
        ImageView mLock;
        NavigationItemAsset mNavigationItemAsset;

        private WidgetImageAndNameHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.image);
            mName = itemView.findViewById(R.id.name);
            mStatus = itemView.findViewById(R.id.status);
            mLock = itemView.findViewById(R.id.lock);
        }

        @Override
        public void bind() {
            int position = getBindingAdapterPosition();
            mNavigationItemAsset = mNavigationItemAssets.get(position);

            // The icon resource name is built from the icon id; for example, id 7 looks up
            // "nav_icon_7".
            int resId = Utils.getResourceDrawableFromString(mContext, "nav_icon_" + mNavigationItemAsset.getNavigationIconId());
            mImage.setImageResource(resId);

            mName.setText(mNavigationItemAsset.getName());

            // Status and lock views may be absent from a layout, in which case findViewById left
            // them null.
            if (mStatus != null) {
                // With a total of zero the status is hidden. Otherwise it shows purchased-of-total
                // text, dimmed to half alpha when nothing is purchased; for example, 0 of 5 shows
                // at 0.5 and 2 of 5 at full opacity.
                if (mNavigationItemAsset.getTotalAssetsCount() == 0) {
                    mStatus.setVisibility(View.GONE);
                } else {
                    mStatus.setVisibility(View.VISIBLE);
                    mStatus.setText(Utils.getStatusText(mContext, mContext.getString(R.string.item), mContext.getString(R.string.items), mNavigationItemAsset.getPurchasedAssetsCount(), mNavigationItemAsset.getTotalAssetsCount()));
                    mStatus.setAlpha(mNavigationItemAsset.getPurchasedAssetsCount() == 0 ? 0.5f : 1.0f);
                }
            }

            if (mLock != null) {
                mLock.setVisibility(mNavigationItemAsset.getPurchasedAssetsCount() == 0 ? View.VISIBLE : View.GONE);
            }

            itemView.setContentDescription("Nav Item: " + mNavigationItemAsset.getName());

            // The listener is set on every bind so a recycled view opens its current item. It
            // reads the field, which holds the item from the latest bind.
            itemView.setOnClickListener(view -> {
                FragmentFactory.setFragment((Activity) mContext, mNavigationItemAsset);
                sendSelectedItemAnalytics(mNavigationItemAsset);
            });
        }
    }

    /**
     * Adds a square behind the base row, tinted with the item's color.
     */
    private class WidgetLibraryHolder extends WidgetImageAndNameHolder {
        private final View mBgSquare;

        private WidgetLibraryHolder(View itemView) {
            super(itemView);
            mBgSquare = itemView.findViewById(R.id.bg_square);
        }

        @Override
        public void bind() {
            super.bind();

            itemView.setContentDescription("Nav Item: " + mNavigationItemAsset.getName());

            int color = Utils.getNavigationItemColor(mContext, mNavigationItemAsset);
            // A single empty state set matches every view state, so the tint stays the item color
            // whether pressed, selected or idle.
            mBgSquare.setBackgroundTintList(new ColorStateList(new int[][]{new int[]{}}, new int[]{color}));
        }
    }

    private class WidgetNameHolder extends RecyclerView.ViewHolder implements ViewHolderBinder {

        private WidgetNameHolder(View itemView) {
            super(itemView);

            // Done once in the constructor because the widget type never changes. The pill
            // layout's root must be a TextView for these casts to work, and its text size is given
            // in pixels.
            if ("recommended_queue".equals(mWidgetType)) {
                itemView.setSelected(true);
                itemView.getLayoutParams().width = mContext.getResources().getDimensionPixelSize(R.dimen.dashboard_widget_pill_button_width_large);

                ((TextView) itemView).setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.text_size_16));
            }
        }

        @Override
        public void bind() {
            int position = getBindingAdapterPosition();
            // A local is captured by the click lambda below, so each listener keeps the item it
            // was bound with.
            NavigationItemAsset navigationItemAsset = mNavigationItemAssets.get(position);

            ((TextView) itemView).setText(navigationItemAsset.getName());
            itemView.setContentDescription("Nav Item: " + navigationItemAsset.getName());

            itemView.setOnClickListener(view -> {
                FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
                sendSelectedItemAnalytics(navigationItemAsset);
            });
        }
    }

    /**
     * Reference cards show the icon tinted with the item color. When no icon exists they show a
     * color block instead and push the card right.
     */
    private class WidgetReferenceHolder extends WidgetImageAndNameHolder {
        private final View mCardView;
        private final View mCardColor;
        /**
         * This looks up the same id on the same view as the base class field, so both refer to one
         * lock view; bind overrides the base visibility rule.
         */
        private final View mLock;
        private final int mDefaultCardLeftMargin;

        private WidgetReferenceHolder(View itemView) {
            super(itemView);

            mCardView = itemView.findViewById(R.id.card_view);
            mCardColor = itemView.findViewById(R.id.card_color);
            // Saved from the inflated layout so the icon branch can restore it after a recycled
            // row was given the wider margin.
            mDefaultCardLeftMargin = ((FrameLayout.LayoutParams) mCardView.getLayoutParams()).leftMargin;
            mLock = itemView.findViewById(R.id.lock);
        }

        @Override
        public void bind() {
            super.bind();

            int color = Utils.getNavigationItemColor(mContext, mNavigationItemAsset);
            int resId = Utils.getResourceDrawableFromString(mContext, "nav_icon_" + mNavigationItemAsset.getNavigationIconId());

            // A zero resource id is taken to mean no icon drawable exists for this item.
            if (resId != 0) {
                final Drawable drawable = ContextCompat.getDrawable(mContext, resId);
                if (drawable != null) {
                    // mutate gives this drawable its own state, so the color filter does not tint
                    // other users of the same resource.
                    drawable.mutate();
                    drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                }

                mImage.setImageDrawable(drawable);
                mImage.setVisibility(View.VISIBLE);
                mCardColor.setVisibility(View.GONE);
                ((FrameLayout.LayoutParams) mCardView.getLayoutParams()).leftMargin = mDefaultCardLeftMargin;

            } else {
                Debug.v("Color: %s", color);
                mImage.setVisibility(View.GONE);
                mCardColor.setVisibility(View.VISIBLE);
                mCardColor.setBackgroundColor(color);
                ((FrameLayout.LayoutParams) mCardView.getLayoutParams()).leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.global_padding_large);
            }

            // Converts the pixel dimension back to a density-independent number; for example, 28
            // px at density 2 gives 14. That number is passed to setTextSize(float), which reads
            // it as sp.
            float fontSizeDefault = mContext.getResources().getDimension(R.dimen.text_size_14) / mContext.getResources().getDisplayMetrics().density;
            float fontSize = AssetHelper.loadProductVar(mContext, mContext.getString(R.string.card_title_font_size), fontSizeDefault);
            mName.setTextSize(fontSize);
            mName.setLines(1);

            // Uses isPurchased rather than the purchased count that the base bind used for the
            // same view.
            mLock.setVisibility(mNavigationItemAsset.isPurchased() ? View.GONE : View.VISIBLE);

            // Unpurchased items swap the base click listener for one opening the upgrade screen.
            // Purchased items keep the base listener, which super.bind() sets again on each bind,
            // so a recycled row never keeps a stale upgrade handler.
            if (!mNavigationItemAsset.isPurchased()) {
                itemView.setOnClickListener(view -> {
                    FragmentFactory.showUpgradeScreen(mContext, mContext.getString(R.string.property_upgrade_screen_source_home_screen_nav_item_header_x, mNavigationItemAsset.getId()), null);
                    sendSelectedItemAnalytics(mNavigationItemAsset);
                });
            }
        }
    }
}
