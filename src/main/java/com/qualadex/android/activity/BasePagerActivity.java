/*
 * Hosts a ViewPager2 paired with a TabLayout whose tabs use custom views styled by selection
 * state. onCreate restores the saved page index, registers a page-change callback that records
 * mCurrentIndex and calls the onPageSelectedBehavior hook, installs the subclass adapter from
 * setupAdapter, and then links tabs to pages in setupTabLayout. All tab styling goes through
 * updateTabView, which runs from the tab-selected listener and from setTabIcons when that is
 * called. The adapter supplies the custom view, title and drawable for each position, and
 * subclasses may override the color and offscreen-limit hooks.
 */
package com.qualadex.android.activity;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.model.NavigationItemAsset;

public abstract class BasePagerActivity extends BaseActivity {

    /**
     * Bundle key under which mCurrentIndex survives activity recreation.
     */
    private static final String KEY_CURRENT_INDEX = "key_current_index";

    private static final int DEFAULT_OFFSCREEN_PAGES = 1;

    public static final float TAB_SELECTED_ALPHA = 1f;
    public static final float TAB_UNSELECTED_ALPHA = 0.4f;

    protected ViewPager2 mPager;
    protected BasePagerAdapter mAdapter;
    protected TabLayout mTabLayout;

    /**
     * Selected page index: 0 on first launch, restored in onCreate and updated on each page
     * change; setTabIcons compares tab positions against it.
     */
    protected int mCurrentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        if (savedInstanceState != null) {
            mCurrentIndex = savedInstanceState.getInt(KEY_CURRENT_INDEX);
        }

        mPager = findViewById(R.id.view_pager);
        // The limit comes from the overridable hook, 1 by default, so one page on each side of the
        // current page stays built.
        mPager.setOffscreenPageLimit(getOffscreenPageLimit());
        mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                Debug.v(position);
                // Stored before the hook runs, so the hook and getCurrentIndex already see the new
                // position.
                mCurrentIndex = position;
                onPageSelectedBehavior(position);
            }
        });

        // The adapter has to be set before setupTabLayout, because TabLayoutMediator.attach
        // requires the pager to have an adapter and updateTabView reads mAdapter.
        mAdapter = setupAdapter();
        mPager.setAdapter(mAdapter);
        mTabLayout = findViewById(R.id.tab_layout);
        setupTabLayout();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Debug.v();
        // Only the index is saved; the pager and adapter are rebuilt in onCreate.
        outState.putInt(KEY_CURRENT_INDEX, mCurrentIndex);
        super.onSaveInstanceState(outState);
    }

    public abstract BasePagerAdapter setupAdapter();

    // Iterates over the tabs in the tabLayout and sets the icon values and custom view.
    protected void setTabIcons() {
        Debug.v();

        int tabs = mTabLayout.getTabCount();
        Debug.v("tabs: %d", tabs);

        for (int i = 0; i < tabs; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                // With mCurrentIndex 2 and four tabs, tab 2 is selected and styled as active,
                // while tabs 0, 1 and 3 are styled dimmed.
                boolean isSelected = mCurrentIndex == i;
                if (isSelected) {
                    // Force update of selected tab.
                    tab.select();
                }
                updateTabView(tab, isSelected);
            }
        }
    }

    protected void setupTabLayout() {
        Debug.v();

        if (mTabLayout != null) {
            // The mediator creates one tab per adapter item and keeps tab and page selection in
            // sync; the empty strategy leaves each tab blank until updateTabView fills it.
            new TabLayoutMediator(mTabLayout, mPager, (tab, position) -> {
                // Do nothing since tab view is handled by updateTabView().
            }).attach();

            // Restyles the tabs on both sides of every selection change; a reselect changes
            // nothing.
            mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    Debug.v();
                    updateTabView(tab, true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    Debug.v();
                    updateTabView(tab, false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    Debug.v();
                }
            });
        }
    }

    /**
     * Styles one tab's custom view for its selection state, taking the title, drawable and view
     * from the adapter. Null tabs and positions at or past the adapter's item count are skipped.
     */
    void updateTabView(@Nullable TabLayout.Tab tab, boolean isSelected) {
        Debug.v();
        if (tab == null) {
            return;
        }
        int position = tab.getPosition();
        if (position >= mAdapter.getItemCount()) {
            // Ignore tabs beyond the adapter's item count.
            return;
        }
        Debug.v("position: %d, active: %b", position, isSelected);

        if (tab.getCustomView() == null) {
            // Inflate and assign the custom tab view if the tab has none yet.
            tab.setCustomView(mAdapter.getTabCustomView());
        }

        View view = tab.getCustomView();
        if (view != null) {
            int colorResource = getTabColorResourceId();
            // This alpha applies only to the icon; the title's alpha is set separately from
            // isSelected below.
            float alpha = isSelected ? TAB_SELECTED_ALPHA : TAB_UNSELECTED_ALPHA;

            NavigationItemAsset navigationItemAsset = (NavigationItemAsset) tab.getTag();
            if (navigationItemAsset != null) {
                // Apply different color changes based on navigation destination type.
                switch (navigationItemAsset.getNavigationDestination()) {
                    // These destinations force the accent color on both title and icon, and keep
                    // the icon fully opaque even when the tab is unselected; the title still dims.
                    case "cross_sells":
                    case "upgrade":
                    case "upgrade_subscription":
                        colorResource = R.color.accent_four;
                        alpha = TAB_SELECTED_ALPHA;
                        break;
                }
            }

            int color = ContextCompat.getColor(mContext, colorResource);

            String title = mAdapter.getTabTitle(position, isSelected);

            TextView titleView = view.findViewById(R.id.title);
            ImageView iconView = view.findViewById(R.id.icon);

            if (titleView != null) {
                if (isSelected) {
                    titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
                    // The content description carries the selection state as "1" or "0", and the
                    // title's alpha is set to match.
                    titleView.setContentDescription("1");
                    titleView.setAlpha(TAB_SELECTED_ALPHA);
                } else {
                    // Typeface.create is used to get back to the normal style, since setTypeface
                    // with NORMAL on a bold face may keep it bold.
                    titleView.setTypeface(Typeface.create(titleView.getTypeface(), Typeface.NORMAL));
                    titleView.setContentDescription("0");
                    titleView.setAlpha(TAB_UNSELECTED_ALPHA);
                }

                titleView.setText(title);
                titleView.setTextColor(color);
                titleView.setVisibility(View.VISIBLE);
            }

            if (iconView != null) {
                // Load up the tab's drawable, tint it and set it as the icon background.
                Drawable drawable = mAdapter.getTabDrawable(position, isSelected);
                if (drawable != null) {
                    // Mutating first keeps the color filter from spreading to other drawables that
                    // share the same constant state.
                    drawable.mutate();
                    // SRC_ATOP paints the color only over the drawable's opaque pixels, so the
                    // icon keeps its shape.
                    drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                    iconView.setBackground(drawable);
                    iconView.setAlpha(alpha);
                }
            }

            // Describe the tab by its title.
            view.setContentDescription("tab(" + title + ")");
        }
    }

    /**
     * Hook for subclasses to override.
     */
    protected int getTabColorResourceId() {
        // Default color for tab titles and icons; the special destinations in updateTabView
        // override it.
        return R.color.text_primary;
    }

    /**
     * Hook for subclasses for behavior upon page selection.
     */
    protected void onPageSelectedBehavior(int position) {
        // No-op
    }

    /**
     * Hook for subclasses to override.
     */
    protected int getOffscreenPageLimit() {
        return DEFAULT_OFFSCREEN_PAGES;
    }


    /**
     * Returns the current index of the adapter.
     *
     * @return Current index of tab.
     */
    public int getCurrentIndex() {
        return mCurrentIndex;
    }
}
