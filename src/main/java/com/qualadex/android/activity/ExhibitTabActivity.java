package com.qualadex.android.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.adapter.BasePagerAdapter;
import com.qualadex.android.adapter.ExhibitsPagerAdapter;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.BaseAsset;

import java.util.HashMap;

/**
 * The host activity for the exhibit tabs.
 */
public class ExhibitTabActivity extends BasePagerActivity implements View.OnClickListener {
    /**
     * One saved pager position per flashcard: %s is filled with the int flashcard id, so id 42
     * gives "prefs_key_index_exhibit_flashcard_id_42".
     */
    public static final String PREFS_KEY_INDEX_EXHIBIT = "prefs_key_index_exhibit_flashcard_id_%s";

    private SharedPreferences mSharedPreferences;
    private Button mButtonClose;
    private int mFlashcardId;

    /**
     * Restores the last saved position for the current flashcard id.
     * @return The restored last position in pager.
     */
    private int getCurrentPosition() {
        Debug.v();
        int position = mSharedPreferences.getInt(getFormattedPrefKey(), 0);
        // A saved position can point past the end when the flashcard now has fewer assets; that
        // case and an empty list both fall back to 0.
        if ((mAssets.size() == 0) || (mAssets.size() <= position)) {
            position = 0;
        }
        Debug.v("position: %d", position);
        return position;
    }

    /**
     * Gets a dynamic key by the flashcard id.
     * @return Formatted unique key for the flashcard.
     */
    private String getFormattedPrefKey() {
        Debug.v("flashcardId: %d", mFlashcardId);
        return String.format(PREFS_KEY_INDEX_EXHIBIT, mFlashcardId);
    }

    /**
     * OnClick Behavior to finish this activity when close button is clicked.
     * @param view Specific button view that was clicked.
     */
    @Override
    public void onClick(View view) {
        Debug.v();
        if (view.getId() == R.id.btn_close) {
            finish();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v(mAssets);

        // Read in preferences
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Read data from the navigation item
        mFlashcardId = mNavigationItemAsset.getResourceId();

        // Set up buttons
        mButtonClose = findViewById(R.id.btn_close);
        mButtonClose.setOnClickListener(this);

        // Initialize with last position or 0 by default
        mAdapter.setAssets(mAssets);
        int index = getCurrentPosition();
        // Position 0 is not moved to; onPageSelectedBehavior(0) is called directly so the first
        // page is still saved and tracked.
        if (index > 0) {
            mPager.setCurrentItem(index);
        } else {
            onPageSelectedBehavior(0);
        }
        setTabIcons();
    }

    @Override
    @SuppressLint("ApplySharedPref")
    protected void onPageSelectedBehavior(int position) {
        Debug.v("position: %d", position);
        // Write current position to shared preference, with current flashcard id as unique key
        if (mAssets.size() > 0) {
            // The size check keeps get(position) from throwing on an empty list, and position must
            // be below mAssets.size(). commit() writes synchronously, which is why the
            // ApplySharedPref lint check is suppressed on this method.
            mSharedPreferences.edit().putInt(getFormattedPrefKey(), position).commit();
            HashMap<String, String> properties = new HashMap<>();
            // Every asset in mAssets must be a BaseAsset or this cast throws.
            BaseAsset asset = (BaseAsset) mAssets.get(position);
            properties.put(getString(R.string.property_asset_id), String.valueOf(asset.getId()));
            properties.put(getString(R.string.property_asset_type), String.valueOf(asset.getType()));
            Analytics.getInstance().trackEvent(R.string.event_viewed_exhibit, properties);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Debug.v();
    }

    @Override
    public BasePagerAdapter setupAdapter() {
        return new ExhibitsPagerAdapter((FragmentActivity) mContext, mNavigationItemAsset);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_exhitib_tab;
    }
}
