/*
 * Shows a collapsible box of topic content with a show/hide toggle, hidden until a topic is given.
 * setScenarioBox loads the content, lets it lay out at its natural height and records that height
 * after the layout pass. It then applies the expanded flag stored on the topic without animation.
 * Tapping the toggle flips that flag on the topic and animates the content height between 0 and
 * the recorded height, logging an analytics event with any flashcard and category details.
 * Expanded state therefore lives on the TopicAsset, not in this view.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.TopicAsset;

import java.util.HashMap;

public class ScenarioBoxView extends FrameLayout {

    @Nullable
    private TopicAsset mTopicAsset;

    /**
     * This and the flashcard asset serve only as analytics properties and may be null, in which
     * case their properties are left out.
     */
    @Nullable
    private CategoryAsset mCategoryAsset;

    @Nullable
    private FlashcardAsset mFlashcardAsset;

    private View mView;
    private TextView mCollapseExpandTextView;
    private ImageView mCollapseExpandArrowView;
    private ContentSmartView mContentSmartView;

    /**
     * Natural content height in pixels, recorded after layout; 0 until then or when no topic is
     * set.
     */
    private int mViewHeight = 0;

    public ScenarioBoxView(@NonNull Context context) {
        super(context);
        initialize(context, null);
    }

    public ScenarioBoxView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ScenarioBoxView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(@NonNull Context context, @Nullable AttributeSet attrs) {
        Debug.v();

        LayoutInflater inflater = LayoutInflater.from(context);
        mView = inflater.inflate(R.layout.scenario_box_view, this, false);

        mCollapseExpandTextView = mView.findViewById(R.id.scenario_box_hide_show);
        mCollapseExpandArrowView = mView.findViewById(R.id.scenario_box_arrow);
        mContentSmartView = mView.findViewById(R.id.scenario_box_content);

        mView.findViewById(R.id.scenario_box_expand_collapse_view).setOnClickListener(this::toggleView);

        // Hide unless we have a scenario to show
        mView.setVisibility(View.GONE);

        addView(mView);
    }

    /**
     * Requires a non-null topic; callers reach it only after checking. Saves the new state on the
     * topic before updating the label, arrow and height.
     */
    private void setExpanded(boolean expanded, boolean animate) {
        Debug.v("expanded: %b, animate: %b", expanded, animate);
        mTopicAsset.setExpanded(expanded);

        final int viewHeight;
        if (expanded) {
            viewHeight = mViewHeight;

            // Replace "show" text with "hide"
            mCollapseExpandTextView.setText(R.string.scenario_box_hide);

            // Replace down arrow with up arrow
            mCollapseExpandArrowView.setBackgroundResource(R.drawable.icon_arrow_drop_up);
        } else {
            viewHeight = 0;

            // Replace "hide" text with "show"
            mCollapseExpandTextView.setText(R.string.scenario_box_show);

            // Replace up arrow with down arrow
            mCollapseExpandArrowView.setBackgroundResource(R.drawable.icon_arrow_drop_down);
        }

        // Only a user tap passes animate as true, so analytics are logged here and not on the
        // silent restore from setScenarioBox.
        if (animate) {
            ValueAnimator animator;
            if (expanded) {
                animator = ValueAnimator.ofInt(0, mViewHeight);
            } else {
                animator = ValueAnimator.ofInt(mViewHeight, 0);
            }

            // Each frame writes the interpolated height into the content's layout params;
            // collapsing from 240, for example, steps down to 0 over the animation duration.
            animator.addUpdateListener(valueAnimator -> setViewHeight((int) valueAnimator.getAnimatedValue()));
            animator.setDuration(getResources().getInteger(R.integer.animation_duration));
            animator.start();

            // Track analytics
            Context context = getContext();
            HashMap<String, String> params = new HashMap<>();
            if (mFlashcardAsset != null) {
                params.put(context.getString(R.string.property_asset_id), String.valueOf(mFlashcardAsset.getId()));
                params.put(context.getString(R.string.property_asset_type), context.getString(R.string.value_question));
            }
            if (mCategoryAsset != null) {
                params.put(context.getString(R.string.property_category_id), String.valueOf(mCategoryAsset.getId()));
                params.put(context.getString(R.string.property_category_name), mCategoryAsset.getName());
            }
            Analytics.getInstance().trackEvent(expanded ? R.string.event_opened_scenario_box : R.string.event_hid_scenario_box, params);

        } else {
            setViewHeight(viewHeight);
        }
    }

    /**
     * The layout params must be reassigned for the view to request a new layout with the changed
     * height.
     */
    private void setViewHeight(int viewHeight) {
        ViewGroup.LayoutParams layoutParams = mContentSmartView.getLayoutParams();
        layoutParams.height = viewHeight;
        mContentSmartView.setLayoutParams(layoutParams);
    }

    private void toggleView(@NonNull View sender) {
        Debug.v();

        // Clicks are ignored while no topic is set.
        if (mTopicAsset != null) {
            boolean expanded = !mTopicAsset.isExpanded();
            setExpanded(expanded, true);
        }
    }

    public void setScenarioBox(@Nullable TopicAsset topicAsset, @Nullable CategoryAsset categoryAsset, @Nullable FlashcardAsset flashcardAsset) {
        Debug.v("topic: %s", topicAsset);

        mTopicAsset = topicAsset;
        mCategoryAsset = categoryAsset;
        mFlashcardAsset = flashcardAsset;

        if (mTopicAsset != null) {
            mView.setVisibility(View.VISIBLE);
            mContentSmartView.setContent(null, mTopicAsset.getContent());

            // Get the height of the content to use for showing / hiding
            setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Posting defers reading the measured height until after the next layout pass; the
            // check drops this result if another topic was set in the meantime.
            mContentSmartView.post(() -> {
                if (mTopicAsset != topicAsset) {
                    return;
                }
                mViewHeight = mContentSmartView.getMeasuredHeight();
                setExpanded(mTopicAsset.isExpanded(), false);
            });
        } else {
            // Reset so that a stale height is not reused.
            mViewHeight = 0;
            mView.setVisibility(View.GONE);
        }
    }
}
