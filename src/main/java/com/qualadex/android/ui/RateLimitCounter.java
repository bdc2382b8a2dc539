/*
 * Shows a row of blocks counting used items out of a limit, inflated from a layout and hidden
 * until the first setProgress call. Each call rebuilds the row and chooses between a text label
 * and an upgrade button, depending on whether the row is full. It also makes both the whole view
 * and the button open the upgrade screen and log an analytics event.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.FragmentFactory;
import com.qualadex.android.R;
import com.qualadex.android.RateLimitHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.BaseAsset;

import java.util.HashMap;

public class RateLimitCounter extends FrameLayout {

    private View mView;
    private ViewGroup mProgressView;
    private TextView mTextView;
    private Button mButtonView;

    public RateLimitCounter(@NonNull Context context) {
        super(context);
        initialize(context, null);
    }

    public RateLimitCounter(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public RateLimitCounter(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(@NonNull Context context, @Nullable AttributeSet attrs) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without attaching so it can be hidden before being added as the single child.
        mView = inflater.inflate(R.layout.rate_limit_counter, this, false);

        mProgressView = mView.findViewById(R.id.indicator);
        mTextView = mView.findViewById(R.id.text);
        mButtonView = mView.findViewById(R.id.button);

        // Hide unless we have progress to show
        mView.setVisibility(View.GONE);

        addView(mView);
    }

    /**
     * index is how many blocks are filled. With index 3 and total 5, the first three of five
     * blocks are selected and the text shows; with total 0 no blocks are added and the text shows.
     */
    public void setProgress(int index, int total, @Nullable BaseAsset asset) {
        Debug.v("index: %d, total: %d", index, total);

        final Context context = getContext();
        mView.setVisibility(View.VISIBLE);
        // Clears the previous blocks so that repeated calls do not accumulate them.
        mProgressView.removeAllViews();

        // Add progress blocks
        for (int i = 0; i < total; i++) {
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            final View progressBlockView = layoutInflater.inflate(R.layout.rate_limit_counter_block, mProgressView, false);
            if (i < index) {
                progressBlockView.setSelected(true);
            }
            mProgressView.addView(progressBlockView);
        }

        // Only an exactly full, non-empty row shows the button; an index above total still shows
        // the text.
        if (total > 0 && index == total) {
            // We have a full indicator - show Upgrade button
            mButtonView.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.GONE);
        } else {
            // We have a partial (or empty) indicator - show text
            mButtonView.setVisibility(View.GONE);
            mTextView.setVisibility(View.VISIBLE);
        }

        // Created anew on each call and captures the given asset, so clicks use the asset from the
        // latest call; the credit count is read at click time.
        final OnClickListener onClickListener = v -> {

            // Show the upgrade screen
            final Bundle bundle = new Bundle();
            bundle.putInt("key_extra_preferred_po_config_res", R.string.preferred_po_via_rate_limit);
            FragmentFactory.showUpgradeScreen(context, asset, context.getString(R.string.value_rate_limit_counter), null, bundle);

            // Track analytics
            final HashMap<String, String> params = new HashMap<>();
            params.put(context.getString(R.string.property_credits_remaining), String.valueOf(RateLimitHelper.getInstance(context).getCurrentCredits()));
            Analytics.getInstance().trackEvent(R.string.event_selected_rate_limit_counter, params);
        };
        mView.setOnClickListener(onClickListener);
        mButtonView.setOnClickListener(onClickListener);
    }
}
