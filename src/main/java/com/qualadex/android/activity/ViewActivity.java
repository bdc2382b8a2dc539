/*
 * Base activity that places the fragment for its navigation item into the main layout on first
 * creation.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;

public class ViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();

        // Skipped on restore, because the fragment manager re-creates its fragments and adding one
        // again would duplicate it.
        if (null == savedInstanceState) {
            FragmentFactory.setFragment(this, mNavigationItemAsset, null);
        }
    }

    @Override
    public int getContentView() {
        return R.layout.activity_main;
    }
}
