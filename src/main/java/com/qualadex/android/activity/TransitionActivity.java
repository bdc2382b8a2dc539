/*
 * Reuses ViewActivity's first-creation fragment setup but inflates the transition layout instead
 * of the main one.
 */
package com.qualadex.android.activity;

import android.os.Bundle;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

public class TransitionActivity extends ViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_transition;
    }
}
