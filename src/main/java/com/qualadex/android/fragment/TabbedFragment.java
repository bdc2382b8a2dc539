/*
 * Hosts one child fragment, built by FragmentFactory from this fragment's navigation item, in its
 * own container under the child fragment manager. The activity's home-as-up arrow follows the
 * child back stack: it is shown when the stack has entries and hidden when it is empty. The arrow
 * is refreshed on every back stack change and whenever the options menu is built. navigateBack
 * lets the caller consume a back press by popping that stack. The arrow update casts mContext, so
 * the host must be a BaseActivity.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.activity.BaseActivity;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Fragment that hosts a child fragment created from its navigation item.
 */
public class TabbedFragment extends BaseFragment {

    public TabbedFragment() {
        // Empty view constructor.
    }

    @NonNull
    public static TabbedFragment newInstance(@NonNull NavigationItemAsset assetInTabFragment) {
        Debug.v("navigationItemAsset: %s", assetInTabFragment);

        final TabbedFragment fragment;
        fragment = new TabbedFragment();

        final Bundle arguments;
        arguments = new Bundle();
        // Subclasses and the other fragments here use the same argument key for the navigation
        // item.
        arguments.putParcelable("key_navigation_item_asset", assetInTabFragment);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered at creation, before any child transaction can change the
        // stack.
        Debug.v();

        // Update home as up according to backstack count.
        mChildFragmentManager.addOnBackStackChangedListener(
            this::updateHomeAsUp
        );
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Refreshing here as well makes the arrow match the stack when the menu is built, not only
        // when the stack changes.
        super.onCreateOptionsMenu(menu, inflater);
        Debug.v();

        // Update home as up according to backstack count.
        updateHomeAsUp();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_tabbed_container, container, false);

        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Only on first creation. After a recreation the child fragment manager restores the child
        // itself, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            final Fragment fragmentInTab;
            // When the factory returns null, no child is added and the container stays empty.
            fragmentInTab = FragmentFactory.getFragment(mContext, mNavigationItemAsset);

            if (fragmentInTab != null) {
                // commitAllowingStateLoss commits even after state has been saved, instead of
                // throwing.
                mChildFragmentManager.beginTransaction().replace(R.id.container, fragmentInTab).commitAllowingStateLoss();
            }
        }
    }

    private void updateHomeAsUp() {
        Debug.v();

        final int backStackCount;
        // One or more entries shows the arrow; zero hides it. For example, pushing one child gives
        // a count of 1 and the arrow appears.
        backStackCount = mChildFragmentManager.getBackStackEntryCount();

        Debug.v("backStackCount: %d", backStackCount);

        ((BaseActivity) mContext).showHomeAsUp(backStackCount > 0);
    }

    /**
     * Checks if home as up should navigate backward through child fragment manager.
     *
     * @return Boolean indicating if back key was consumed through navigation.
     */
    public boolean navigateBack() {
        Debug.v();

        final boolean backKeyConsumed;

        // Pops one entry when any exist. popBackStack is asynchronous, so the stack shrinks after
        // this returns; the back stack listener then updates the arrow.
        if ((mChildFragmentManager != null) && mChildFragmentManager.getBackStackEntryCount() > 0) {
            mChildFragmentManager.popBackStack();
            backKeyConsumed = true;
        } else {
            backKeyConsumed = false;
        }

        Debug.v(backKeyConsumed);

        // false means the caller should handle the back press itself.
        return backKeyConsumed;
    }

    @Override
    public void updateView(int id) {
        // No-op
    }

    @Override
    public void onClick(View v) {
        // No-op
    }

}
