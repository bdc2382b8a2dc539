/*
 * Shows a dialog of selectable plans: an optional base-plan section with a single app item, then a
 * section built from catalog page assets passed in the arguments. Tapping an item reports its
 * asset to the registered listener, then closes the dialog; the base-plan item reports null.
 * onCreate reads the arguments and onCreateDialog builds the sections. The listener is looked up
 * at tap time, so registering it with setOnItemSelectedNotification any time before a tap is
 * enough; without it a tap only closes.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.CatalogPageAsset;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UpgradePlanSectionDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    //==============================================================================================
    // Class Properties
    //==============================================================================================

    private static final String ARGS_CATALOG_PAGES = "args_catalog_pages";
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARGS_BASE_PLAN = "args_base_plan";

    //==============================================================================================
    // Interfaces
    //==============================================================================================

    public interface ItemSelectedNotification {
        /**
         * Receives null when the base-plan item is chosen, otherwise the tapped catalog asset.
         */
        void onItemSelected(@Nullable CatalogPageAsset catalogPageAsset);
    }

    //==============================================================================================
    // Private Helpers
    //==============================================================================================

    private void close() {
        // Shared by the close button and every item tap; dismissAllowingStateLoss does not throw
        // if state has already been saved.
        Debug.v();

        // Close dialog.
        dismissAllowingStateLoss();
    }

    /**
     * Base-plan variant: the icon comes from a local drawable, and it passes no description and a
     * null asset, so a tap on this item reports null.
     */
    private void createItem(@NonNull final Context context, @NonNull final ViewGroup viewGroup, @DrawableRes int iconDrawableResId, @Nullable String title) {
        Debug.v();

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View itemContainer = inflater.inflate(R.layout.dialog_upgrade_plan_item, viewGroup, false);

        // Set icon.
        final ImageView iconImageView = itemContainer.findViewById(R.id.icon);
        iconImageView.setImageResource(iconDrawableResId);

        // Set up item.
        setupItem(viewGroup, itemContainer, title, null, null);
    }

    /**
     * Catalog variant: Picasso loads the icon from its URL asynchronously, and the asset is bound
     * to the item so a tap reports it.
     */
    private void createItem(@NonNull final Context context, @NonNull final ViewGroup viewGroup, @Nullable String iconUrl, @Nullable String title, @Nullable String description, @NonNull final CatalogPageAsset catalogPageAsset) {
        Debug.v();

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View itemContainer = inflater.inflate(R.layout.dialog_upgrade_plan_item, viewGroup, false);

        // Set icon.
        final ImageView iconImageView = itemContainer.findViewById(R.id.icon);
        // TextUtils.isEmpty covers both null and "", so nothing is requested for a missing URL and
        // the icon is left as the layout inflates it.
        if (!TextUtils.isEmpty(iconUrl)) {
            Picasso.get()
                    .load(iconUrl)
                    .into(iconImageView);
        }

        // Set up item.
        setupItem(viewGroup, itemContainer, title, description, catalogPageAsset);
    }

    //==============================================================================================
    // Class Fields
    //==============================================================================================

    private ArrayList<CatalogPageAsset> mCatalogPageAssets;
    /**
     * May stay null; the item click handler checks before calling it.
     */
    private ItemSelectedNotification mItemSelectedNotification;
    /**
     * When true, onCreateDialog adds the base-plan section above the catalog section.
     */
    private boolean mBasePlan;

    //==============================================================================================
    // Class Lifecycle
    //==============================================================================================

    public static UpgradePlanSectionDialogFragment newInstance(@NonNull final ArrayList<CatalogPageAsset> catalogPageAssets, final boolean basePlanEnabled) {
        Debug.v();

        final Bundle args = new Bundle();
        args.putParcelableArrayList(ARGS_CATALOG_PAGES, catalogPageAssets);
        // The flag goes into the Bundle with the assets so both survive fragment recreation.
        args.putBoolean(ARGS_BASE_PLAN, basePlanEnabled);

        final UpgradePlanSectionDialogFragment fragment = new UpgradePlanSectionDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Common tail of both createItem variants: it fills the text, wires the tap to notify then
     * close, and appends the item to the given section holder.
     */
    private void setupItem(@NonNull final ViewGroup viewGroup, @NonNull final View itemContainer, @Nullable String title, @Nullable String description, @Nullable final CatalogPageAsset catalogPageAsset) {
        Debug.v();

        // Set item data.
        final TextView titleTextView = itemContainer.findViewById(R.id.title);
        titleTextView.setText(title);

        final TextView descriptionTextView = itemContainer.findViewById(R.id.description);
        // A null description becomes an empty string, and any HTML markup in the description is
        // shown as styled text.
        descriptionTextView.setText(Html.fromHtml((description == null ? "" : description), Html.FROM_HTML_MODE_LEGACY));

        // Notify selection and close on click.
        itemContainer.setOnClickListener(view -> {
            Debug.v();

            // Notify.
            if (mItemSelectedNotification != null) {
                // Notifies before closing, so the listener runs while the fragment is still
                // attached.
                mItemSelectedNotification.onItemSelected(catalogPageAsset);
            }

            // Close dialog.
            close();
        });

        // Add item to section.
        viewGroup.addView(itemContainer);
    }

    //==============================================================================================
    // Dialog Lifecycle
    //==============================================================================================

    @Override
    public void onClick(@NonNull final View view) {
        Debug.v();

        // Only the close button is routed here; items use their own lambdas from setupItem.
        switch (view.getId()) {
            case R.id.btn_close:
                close();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get arguments.
        final Bundle args = getArguments();
        if (args != null) {
            // If there are no arguments, this stays null, and onCreateDialog iterates it.
            mCatalogPageAssets = args.getParcelableArrayList(ARGS_CATALOG_PAGES);
            mBasePlan = args.getBoolean(ARGS_BASE_PLAN);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        Debug.v();

        // Get required elements.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        final LayoutInflater inflater = LayoutInflater.from(mContext);

        // Inflate dialog layout.
        mDialogLayout = inflater.inflate(R.layout.dialog_upgrade_plan_selection, null);

        // Find dialog views.
        mDialogLayout.findViewById(R.id.btn_close).setOnClickListener(this);
        // Sections are appended in order, base plan first when enabled, then catalog pages.
        final ViewGroup upgradeOptionsHolder = mDialogLayout.findViewById(R.id.upgrade_options_holder);

        // Check if base plan is enabled.
        if (mBasePlan) {
            // Create base plan section page header.
            final ViewGroup sectionContainer = (ViewGroup) inflater.inflate(R.layout.dialog_upgrade_plan_section, upgradeOptionsHolder, false);
            final TextView sectionTitleTextView = sectionContainer.findViewById(R.id.section_title);
            // The base section holds only the app item, created from the launcher icon and app
            // name.
            sectionTitleTextView.setText(R.string.catalog_plan_selection_base_plan);

            // Get section holder.
            final LinearLayout sectionHolder = sectionContainer.findViewById(R.id.section_holder);

            // Create base plan item.
            createItem(mContext, sectionHolder, R.mipmap.ic_launcher, getString(R.string.app_name));

            // Add base plan section to holder.
            upgradeOptionsHolder.addView(sectionContainer);
        }

        // Create catalog page section.
        final ViewGroup sectionContainer = (ViewGroup) inflater.inflate(R.layout.dialog_upgrade_plan_section, upgradeOptionsHolder, false);
        // The catalog section is always added, so with an empty asset list the header still shows
        // with no items under it.
        final TextView sectionTitleTextView = sectionContainer.findViewById(R.id.section_title);
        sectionTitleTextView.setText(R.string.catalog_user_profile);

        // Get section holder.
        final LinearLayout sectionHolder = sectionContainer.findViewById(R.id.section_holder);

        // Iterate catalog page assets.
        for (CatalogPageAsset catalogPageAsset: mCatalogPageAssets) {
            // Create catalog page item.
            createItem(mContext, sectionHolder, catalogPageAsset.getIconUrl(), catalogPageAsset.getTitle(), catalogPageAsset.getShortDescription(), catalogPageAsset);
        }

        // Add section to holder.
        upgradeOptionsHolder.addView(sectionContainer);

        // Configure dialog.
        alertDialogBuilder.setView(mDialogLayout);

        // Create dialog.
        return alertDialogBuilder.create();
    }

    //==============================================================================================
    // Custom Handlers
    //==============================================================================================

    public void setOnItemSelectedNotification(@NonNull ItemSelectedNotification notification) {
        Debug.v();

        // Replaces any earlier listener; the item click reads this field when tapped.
        mItemSelectedNotification = notification;
    }
}
