/*
 * Flattens a list of catalog sections into one RecyclerView list in which each section gives a
 * header row followed by one row per page in that section. Positions are mapped back to data by
 * walking the sections and counting rows, so getItemCount, getItemViewType, onBindViewHolder and
 * both lookup methods depend on the same header-then-pages order. Section rows show a title and an
 * optional divider. Page rows show a card whose colours, hero image, margin and action button
 * depend on whether the owning section's id is zero and on CatalogHelper's display rules. New data
 * arrives through updateData, which replaces the list and redraws every row.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.qualadex.android.Callback;
import com.qualadex.android.CatalogHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.model.CatalogPageAsset;
import com.qualadex.android.model.CatalogSectionAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.ItemHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_CATALOG_PAGE = 1;
    private static final int TYPE_CATALOG_SECTION = 2;

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final Callback mCallback;

    /**
     * Sections in display order; null until updateData is first called, and while null
     * getItemCount reports zero so no position lookup runs.
     */
    private ArrayList<CatalogSectionAsset> mCatalogSectionAssets = null;

    public CatalogAdapter(@NonNull Context context, @Nullable Callback callback) {
        Debug.v();

        mContext = context;
        mCallback = callback;
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Returns the page shown at a flattened position, or null when the position is a section
     * header or past the end. Each section takes one header slot plus one slot per page. Example
     * with sections A (2 pages) and B (3 pages): rows are 0 A-header, 1-2 A pages, 3 B-header, 4-6
     * B pages; for position 4, A moves index to 1 then 3, and B moves it to 4 (not past 4) then 7,
     * so B's page 4 - 7 + 3 = 0 is returned.
     */
    private CatalogPageAsset getCatalogPageAsset(int position) {
        CatalogPageAsset catalogPageAsset = null;

        int index = 0;

        for (CatalogSectionAsset catalogSectionAsset : mCatalogSectionAssets) {
            index += 1;

            // The position is this section's header slot, so no page sits there.
            if (index > position) {
                break;
            }

            index += catalogSectionAsset.getCatalogPageAssets().size();

            if (index > position) {
                // index now points one past this section's last row, so position - index + size
                // gives the page's offset inside the section.
                catalogPageAsset = catalogSectionAsset.getCatalogPageAssets().get(position - index + catalogSectionAsset.getCatalogPageAssets().size());
                break;
            }
        }

        return catalogPageAsset;
    }

    /**
     * Returns the section whose header-plus-pages span covers the position, so page rows get their
     * owning section as well as header rows. In the A/B example, position 4 leaves index at 3
     * after A and 7 after B, so B is returned; null only comes back for a position past the end.
     */
    private CatalogSectionAsset getCatalogSectionAsset(int position) {
        CatalogSectionAsset catalogSectionAsset = null;

        int index = 0;

        for (CatalogSectionAsset catalogSectionAssetCheck : mCatalogSectionAssets) {
            index += 1 + catalogSectionAssetCheck.getCatalogPageAssets().size();

            if (index > position) {
                catalogSectionAsset = catalogSectionAssetCheck;
                break;
            }
        }

        return catalogSectionAsset;
    }

    /**
     * Counts one header row per section plus its pages; this must match the counting in the two
     * lookup methods or rows would map to the wrong data.
     */
    @Override
    public int getItemCount() {
        int count = 0;

        if (mCatalogSectionAssets != null) {
            for (CatalogSectionAsset catalogSectionAsset : mCatalogSectionAssets) {
                count += 1;
                count += catalogSectionAsset.getCatalogPageAssets().size();
            }
        }

        return count;
    }

    /**
     * A position with no page must be a header, so every other row is a section row.
     */
    @Override
    public int getItemViewType(int position) {
        return getCatalogPageAsset(position) != null ? TYPE_CATALOG_PAGE : TYPE_CATALOG_SECTION;
    }

    /**
     * Stores a reference to the given list, not a copy, then redraws all rows because adding or
     * removing one section shifts the positions of everything after it.
     */
    public void updateData(@NonNull ArrayList<CatalogSectionAsset> catalogSectionAssets) {
        Debug.v();

        mCatalogSectionAssets = catalogSectionAssets;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        Debug.v();
        // For header rows the page argument is null; for page rows both the page and its owning
        // section are passed, and the full list lets the section holder find its own index.
        holder.bind(mContext, getCatalogPageAsset(position), getCatalogSectionAsset(position), mCatalogSectionAssets, mCallback);
    }

    @Override
    @NonNull
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Debug.v();

        ItemHolder itemHolder = null;
        View view = null;

        switch (viewType) {
            case TYPE_CATALOG_PAGE:
                view = mLayoutInflater.inflate(R.layout.item_catalog_page, parent, false);
                itemHolder = new CatalogPageItemHolder(view);
                break;
            case TYPE_CATALOG_SECTION:
                view = mLayoutInflater.inflate(R.layout.item_catalog_section, parent, false);
                // The section holder is a static class nested inside CatalogPageItemHolder, hence
                // the qualified name.
                itemHolder = new CatalogPageItemHolder.CatalogSectionItemHolder(view);
                break;
            default:
                // Any other view type gets an empty placeholder view whose bind does nothing, so
                // the method still returns a non-null holder; getItemViewType only produces the
                // two codes above.
                itemHolder = new ItemHolder(new View(mContext)) {
                    @Override
                    public void bind(@NonNull Context context, @Nullable CatalogPageAsset catalogPageAsset, @NonNull CatalogSectionAsset catalogSectionAsset, @NonNull ArrayList<CatalogSectionAsset> catalogSectionAssets, @Nullable Callback callback) {
                    }
                };
                break;
        }

        return itemHolder;
    }

    /**
     * Common base so the adapter can bind both row kinds through the one DataBinder signature.
     */
    abstract static class ItemHolder extends RecyclerView.ViewHolder implements DataBinder {

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

    /**
     * bind receives everything a row might need; each implementation ignores the arguments that do
     * not apply to it.
     */
    interface DataBinder {

        void bind(@NonNull Context context, @Nullable CatalogPageAsset catalogPageAsset, @NonNull CatalogSectionAsset catalogSectionAsset, @NonNull ArrayList<CatalogSectionAsset> catalogSectionAssets, @Nullable Callback callback);

    }

    /**
     * Holds the views of one page card, looked up once in the constructor and reused each time the
     * holder is recycled.
     */
    static class CatalogPageItemHolder extends ItemHolder {

        @NonNull
        CardView card;
        @NonNull
        ImageView heroImage;
        @NonNull
        ImageView icon;
        @NonNull
        TextView title;
        @NonNull
        TextView description;
        @NonNull
        TextView tryFree;
        @NonNull
        MaterialButton buttonAction;

        CatalogPageItemHolder(@NonNull View itemView) {
            super(itemView);
            Debug.v();

            card = itemView.findViewById(R.id.card_view);
            heroImage = itemView.findViewById(R.id.hero_image);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            tryFree = itemView.findViewById(R.id.try_free);
            buttonAction = itemView.findViewById(R.id.button_action);
        }

        /**
         * Dereferences the page despite its Nullable annotation, which works because the adapter
         * only creates this holder for rows where getCatalogPageAsset found a page. Hero image
         * visibility, card background, text colours and margin are set in both section branches,
         * so a recycled card does not keep styling from a row of the other kind.
         */
        @Override
        public void bind(@NonNull Context context, @Nullable CatalogPageAsset catalogPageAsset, @NonNull CatalogSectionAsset catalogSectionAsset, @NonNull ArrayList<CatalogSectionAsset> catalogSectionAssets, @Nullable Callback callback) {
            Debug.v("catalogSectionAsset: %s", catalogSectionAsset);

            int margin = 0;

            // The same id and title are recorded as both the add-on and the source; this one map
            // is shared by the action-button listeners and the card click below.
            HashMap<String, String> analyticsDataMap = new HashMap<>();
            analyticsDataMap.put(context.getString(R.string.property_add_on_id), String.valueOf(catalogPageAsset.getId()));
            analyticsDataMap.put(context.getString(R.string.property_add_on_name), catalogPageAsset.getTitle());
            analyticsDataMap.put(context.getString(R.string.property_source_id), String.valueOf(catalogPageAsset.getId()));
            analyticsDataMap.put(context.getString(R.string.property_source_name), catalogPageAsset.getTitle());
            analyticsDataMap.put(context.getString(R.string.property_source_type), context.getString(R.string.value_catalog_home_page));

            title.setText(catalogPageAsset.getTitle());

            // A null short description becomes an empty string before HTML parsing.
            description.setText(Html.fromHtml(catalogPageAsset.getShortDescription() != null ? catalogPageAsset.getShortDescription() : "", Html.FROM_HTML_MODE_LEGACY));

            // Cancelling any load still pending from this holder's previous row and clearing the
            // image first means a recycled view neither shows the old icon nor receives a late
            // result meant for another page; with an empty URL the icon simply stays blank.
            Picasso.get().cancelRequest(icon);
            icon.setImageDrawable(null);

            if (!TextUtils.isEmpty(catalogPageAsset.getIconUrl())) {
                Picasso.get().load(catalogPageAsset.getIconUrl()).into(icon);
            }

            // The current time is passed to CatalogHelper so the open-button decision is made
            // against the moment of binding.
            long now = System.currentTimeMillis();
            boolean displayActionButton = CatalogHelper.displayActionButton(catalogPageAsset);
            boolean displayActionButtonAsOpenButton = CatalogHelper.displayActionButtonAsOpenButton(catalogPageAsset, now);

            Debug.v("displayActionButton: %b, displayActionButtonAsOpenButton: %b", displayActionButton, displayActionButtonAsOpenButton);

            /*
             * Set behavior elements that won't change whether the catalog section asset id is zero or non-zero.
             */
            if (displayActionButton) {
                // The try-free label appears only beside an add-style button, and falls back to
                // the default string when the page has no prefix.
                buttonAction.setVisibility(View.VISIBLE);
                if (displayActionButtonAsOpenButton) {
                    tryFree.setVisibility(View.GONE);
                } else {
                    tryFree.setVisibility(View.VISIBLE);
                    tryFree.setText(TextUtils.isEmpty(catalogPageAsset.getEnableButtonPrefix()) ? context.getString(R.string.catalog_text_try_free) : catalogPageAsset.getEnableButtonPrefix());
                }
            } else {
                buttonAction.setVisibility(View.GONE);
                tryFree.setVisibility(View.GONE);
            }

            /*
             * Set appearance elements based on catalog section asset id
             */
            if (catalogSectionAsset.getId() == 0) {
                // A section id of zero selects the filled card style, and this is the only branch
                // that gives the card a non-zero margin.
                Debug.v("page recommended");
                margin = context.getResources().getDimensionPixelSize(R.dimen.margin_14);

                // The pending hero load is cancelled before deciding, and the image is reset
                // before a new load, so a recycled card does not show a previous page's hero
                // image.
                Picasso.get().cancelRequest(heroImage);
                if (!TextUtils.isEmpty(catalogPageAsset.getHeroImageUrl())) {
                    heroImage.setVisibility(View.VISIBLE);
                    heroImage.setImageResource(0);
                    Picasso.get().load(catalogPageAsset.getHeroImageUrl()).into(heroImage);
                } else {
                    heroImage.setVisibility(View.GONE);
                }

                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.nav_item_5));

                title.setTextColor(ContextCompat.getColor(context, R.color.white));

                description.setTextColor(ContextCompat.getColor(context, R.color.white));

                // When displayActionButton is false the button was already hidden above, so its
                // text, style and listener are left untouched.
                if (displayActionButton) {
                    if (displayActionButtonAsOpenButton) {
                        buttonAction.setText(context.getString(R.string.catalog_button_open));
                        buttonAction.setTextColor(ContextCompat.getColor(context, R.color.nav_item_5));
                        buttonAction.setIconResource(0);
                        buttonAction.setBackgroundResource(R.drawable.btn_catalog_white);
                        buttonAction.setOnClickListener(CatalogHelper.createActionButtonOnClickListenerOpen(context, catalogPageAsset, analyticsDataMap));
                    } else {
                        buttonAction.setText(TextUtils.isEmpty(catalogPageAsset.getEnableButtonText()) ? context.getString(R.string.catalog_button_add) : catalogPageAsset.getEnableButtonText());
                        buttonAction.setTextColor(ContextCompat.getColor(context, R.color.nav_item_5));
                        buttonAction.setIconResource(R.drawable.icon_catalog_add);
                        buttonAction.setIconTintMode(PorterDuff.Mode.SRC_ATOP);
                        buttonAction.setIconTintResource(R.color.nav_item_5);
                        buttonAction.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_START);
                        buttonAction.setIconSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_14));
                        buttonAction.setBackgroundResource(R.drawable.btn_catalog_white);
                        buttonAction.setOnClickListener(CatalogHelper.createActionButtonOnClickListenerAdd(context, catalogPageAsset, analyticsDataMap));
                        tryFree.setTextColor(ContextCompat.getColor(context, R.color.white));
                    }
                }
            } else {
                Debug.v("page available");

                // Non-zero sections hide and clear the hero image and set the card background
                // colour to null in place of the zero-id colour, so a recycled card does not keep
                // the filled look.
                heroImage.setVisibility(View.GONE);
                heroImage.setImageResource(0);

                card.setCardBackgroundColor(null);

                title.setTextColor(ContextCompat.getColor(context, R.color.black));

                description.setTextColor(ContextCompat.getColor(context, R.color.black));

                if (displayActionButton) {
                    if (displayActionButtonAsOpenButton) {
                        buttonAction.setText(R.string.catalog_button_open);
                        buttonAction.setTextColor(ContextCompat.getColor(context, R.color.nav_item_5));
                        // Setting the icon resource to zero removes the add icon that a recycled
                        // button may still carry from an add-style binding.
                        buttonAction.setIconResource(0);
                        buttonAction.setBackgroundResource(R.drawable.btn_nav_item_five_outline);
                        buttonAction.setOnClickListener(CatalogHelper.createActionButtonOnClickListenerOpen(context, catalogPageAsset, analyticsDataMap));
                    } else {
                        buttonAction.setText(TextUtils.isEmpty(catalogPageAsset.getEnableButtonText()) ? context.getString(R.string.catalog_button_add) : catalogPageAsset.getEnableButtonText());
                        buttonAction.setTextColor(ContextCompat.getColor(context, R.color.white));
                        buttonAction.setIconResource(R.drawable.icon_catalog_add);
                        buttonAction.setIconTintMode(PorterDuff.Mode.SRC_ATOP);
                        buttonAction.setIconTintResource(R.color.white);
                        buttonAction.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_START);
                        buttonAction.setIconSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_14));
                        buttonAction.setBackgroundResource(R.drawable.btn_nav_item_5);
                        buttonAction.setOnClickListener(CatalogHelper.createActionButtonOnClickListenerAdd(context, catalogPageAsset, analyticsDataMap));
                        tryFree.setTextColor(ContextCompat.getColor(context, R.color.black));
                    }
                }
            }

            // The cast requires the card's parent to be a FrameLayout; margin stays 0 for non-zero
            // sections, which undoes the inset a recycled zero-id card was given.
            FrameLayout.LayoutParams cardLayoutParams = (FrameLayout.LayoutParams) card.getLayoutParams();
            cardLayoutParams.setMargins(margin, margin, margin, margin);

            // The listener captures this row's page and analytics map and is replaced on every
            // bind, so a recycled card always opens the page it currently shows.
            card.setOnClickListener((v) -> {
                Debug.v();

                NavigationItemAsset navigationItemAsset = new NavigationItemAsset();
                navigationItemAsset.setNavigationDestination("catalog_page");
                navigationItemAsset.setResourceId(catalogPageAsset.getId());
                navigationItemAsset.getExtraBundle().putSerializable("bundle_extra_analytics_source_catalog_home_screen", analyticsDataMap);

                // The cast means the context given to the adapter must be an Activity, or a click
                // throws ClassCastException.
                FragmentFactory.setFragment((Activity) context, navigationItemAsset);
            });
        }

        /**
         * Binds a section header row; catalogPageAsset is null for these rows and is not read.
         */
        static class CatalogSectionItemHolder extends ItemHolder {

            @NonNull
            TextView header;
            @NonNull
            View divider;

            CatalogSectionItemHolder(@NonNull View itemView) {
                super(itemView);
                Debug.v();

                header = itemView.findViewById(R.id.header);
                divider = itemView.findViewById(R.id.divider);
            }

            @Override
            public void bind(@NonNull Context context, @Nullable CatalogPageAsset catalogPageAsset, @NonNull CatalogSectionAsset catalogSectionAsset, @NonNull ArrayList<CatalogSectionAsset> catalogSectionAssets, @Nullable Callback callback) {
                Debug.v();

                // indexOf compares with equals and yields -1 if the section is not in the list, in
                // which case only the id check below can hide the divider.
                int index = catalogSectionAssets.indexOf(catalogSectionAsset);
                // No divider for the recommended section or the section directly after it
                boolean displayDividerLine = !((catalogSectionAsset.getId() == 0)
                        || (index == 1 && catalogSectionAssets.size() > 0 && catalogSectionAssets.get(0).getId() == 0));

                header.setText(catalogSectionAsset.getTitle());
                divider.setVisibility(displayDividerLine ? View.VISIBLE : View.GONE);
            }

        }

    }

}
