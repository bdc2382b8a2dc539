/*
 * Pager adapter for upgrade tiers that builds one upgrade option fragment for each purchase order
 * asset in the base class's list. Each tab is titled with the order's name. The tab icon marks
 * position 0 as current unless the user's upgrade status is an active trial.
 */
package com.qualadex.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.fragment.UpgradeOptionFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;

public class TiersUpgradeAdapter extends BasePagerAdapter {

    private final Context mContext;

    public TiersUpgradeAdapter(@NonNull FragmentActivity activity, @NonNull NavigationItemAsset navigationItemAsset) {
        super(activity, navigationItemAsset);
        mContext = activity;

        Debug.v();
    }

    @Override
    @NonNull
    public Fragment createFragment(int position) {
        Debug.v(position);

        PurchaseOrderAsset purchaseOrderAsset = (PurchaseOrderAsset) getAssets().get(position);
        // The navigation item inherited from the base class is passed along with the order and its
        // tab position.
        Fragment fragment = UpgradeOptionFragment.newInstance(mNavigationItemAsset, purchaseOrderAsset, position);

        return fragment;
    }

    @Override
    @Nullable
    public Drawable getTabDrawable(int position, boolean isSelected) {
        // The upgrade status is read again on every call, so icons follow its current value.
        UserHelper.UpgradeStatus status = UserHelper.getUpgradeStatus(mContext);
        // Position 0 gets the current icon except during an active trial. For example, position 0
        // with TRIAL_ACTIVE gets the plain icon, position 0 with any other status gets the current
        // icon, and position 1 always gets the plain one.
        boolean isCurrent = position == 0 && !status.status.equals(UserHelper.UpgradeStatus.Status.TRIAL_ACTIVE);
        int drawable = isCurrent ? R.drawable.upgrade_option_tab_icon_current : R.drawable.upgrade_option_tab_icon;

        return ContextCompat.getDrawable(mContext, drawable);
    }

    @Override
    public String getTabTitle(int position, boolean isSelected) {
        Debug.v(position);

        // Every asset here is expected to be a PurchaseOrderAsset; any other type makes the cast
        // throw.
        PurchaseOrderAsset purchaseOrderAsset = (PurchaseOrderAsset) getAssets().get(position);
        return purchaseOrderAsset.getName();
    }

    @Override
    public int getTabCustomView() {
        return R.layout.tab_item_view_upgrade;
    }
}
