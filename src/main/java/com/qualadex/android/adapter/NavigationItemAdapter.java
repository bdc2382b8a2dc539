/*
 * Shows navigation entries as rows with a title, an optional purchased/total status line, an
 * optional icon and a lock marker. refreshAdapter replaces the list, and each bind fills the row
 * and then calls setupItemOwnership to set the lock, the status dimming and a click listener.
 * Clicking a purchased item goes to startFragment, which informs the host callback before opening
 * the item's screen. Clicking an unpurchased item opens the upgrade screen and logs an analytics
 * event.
 */
package com.qualadex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.NavigationItemsCallback;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavigationItemAdapter extends RecyclerView.Adapter<NavigationItemAdapter.ListViewHolder> {

    static class ListViewHolder extends RecyclerView.ViewHolder {

        TextView title, status;
        ImageView menuIcon, lock;

        ListViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text);
            status = itemView.findViewById(R.id.status);
            menuIcon = itemView.findViewById(R.id.image);
            lock = itemView.findViewById(R.id.img_lock);
        }
    }

    private final Context mContext;
    private final FragmentManager mFragmentManager;
    private List<NavigationItemAsset> mNavigationItems;
    /**
     * Set only when the context implements NavigationItemsCallback. Otherwise it stays null and
     * selections are not reported.
     */
    private NavigationItemsCallback mNavigationItemsCallback;

    public NavigationItemAdapter(@NonNull Context context, @NonNull final FragmentManager fragmentManager) {
        mContext = context;
        mFragmentManager = fragmentManager;

        if (mContext instanceof NavigationItemsCallback) {
            mNavigationItemsCallback = (NavigationItemsCallback) mContext;
        }
    }

    private void setupItemOwnership(@NonNull final NavigationItemAsset navigationItem, @NonNull final View itemView, @NonNull final TextView status, @NonNull final ImageView lock) {
        // An item counts as available only if it is purchased and has at least one purchased
        // asset. For example, a purchased item with 0 of 5 assets still shows the lock and a
        // half-transparent status.
        final boolean available = navigationItem.isPurchased() && (navigationItem.getPurchasedAssetsCount() != 0);

        // Setup item ownership status.
        status.setAlpha(available ? 1.0f : 0.5f);
        lock.setVisibility(available ? View.GONE : View.VISIBLE);

        // Setup fragment for content.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click checks only isPurchased, so a purchased item with no purchased assets
                // still opens even though it is drawn with the lock.
                if (navigationItem.isPurchased()) {
                    startFragment(navigationItem);
                } else {
                    // Open upgrade screen.
                    FragmentFactory.showUpgradeScreen(mContext);


                    // Report analytics.
                    final HashMap<String, String> properties = new HashMap<>();
                    // The item id is sent as a string under the navigation item id property.
                    properties.put(mContext.getString(R.string.property_navigation_item_id), String.valueOf(navigationItem.getId()));
                    Analytics.getInstance().trackEvent(R.string.event_selected_locked_feature, properties);
                }
            }
        });
    }

    private void startFragment(NavigationItemAsset navigationItemAsset) {
        Debug.v(navigationItemAsset);

        // The host is notified of the selection before any fragment change happens.
        if (mNavigationItemsCallback != null) {
            mNavigationItemsCallback.onNavigationItemSelected(navigationItemAsset);
        }

        // Push selected fragment view.
        Fragment fragment = FragmentFactory.getFragment(mContext, navigationItemAsset);
        // When FragmentFactory returns no fragment, setFragment handles navigation and needs the
        // context to be an Activity. Otherwise the fragment is committed through the manager given
        // to the constructor.
        if (fragment == null) {
            FragmentFactory.setFragment((Activity) mContext, navigationItemAsset);
        } else {
            FragmentFactory.commitFragment(mFragmentManager, fragment);
        }
    }

    @Override
    public int getItemCount() {
        return mNavigationItems != null ? mNavigationItems.size() : 0;
    }

    /**
     * The list is used as given and every row is redrawn. A null list leaves zero rows.
     */
    public void refreshAdapter(ArrayList<NavigationItemAsset> navigationItemAssets) {
        Debug.v();

        mNavigationItems = navigationItemAssets;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        final NavigationItemAsset navigationItemAsset = mNavigationItems.get(position);
        holder.title.setText(navigationItemAsset.getName()); // Item title.

        // Items with no assets at all hide the status row. Otherwise the row shows the purchased
        // count against the total, and both the item and items strings are passed to build the
        // wording.
        if (navigationItemAsset.getTotalAssetsCount() == 0) {
            holder.status.setVisibility(View.GONE); // Hide the status row.
        } else {
            holder.status.setVisibility(View.VISIBLE); // The status is visible.
            holder.status.setText(Utils.getStatusText(mContext,
                    mContext.getString(R.string.item), mContext.getString(R.string.items),
                    navigationItemAsset.getPurchasedAssetsCount(), navigationItemAsset.getTotalAssetsCount())); // Item status.
        }

        // The icon resource name is built from the item's icon id, so id 7 gives nav_icon_7. When
        // the lookup reports failure, the icon is hidden so no empty slot remains.
        if (Utils.setResourceDrawableFromString(mContext, holder.menuIcon, "nav_icon_" + navigationItemAsset.getNavigationIconId())) { // Item image.
            holder.menuIcon.setVisibility(View.VISIBLE);
        } else {
            holder.menuIcon.setVisibility(View.GONE);
        }

        setupItemOwnership(navigationItemAsset, holder.itemView, holder.status, holder.lock); // Handle item ownership
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ListViewHolder(LayoutInflater.from(mContext).inflate(R.layout.navigation_item, parent, false));
    }
}
