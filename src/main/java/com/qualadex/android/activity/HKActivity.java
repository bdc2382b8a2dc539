package com.qualadex.android.activity;

import android.os.Bundle;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * Activity to show the main HK lesson content
 */
public class HKActivity extends ViewActivity {
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getContentView() {
       // Only the layout differs; all other behaviour is inherited from ViewActivity.
       return R.layout.activity_hk;
    }
}
