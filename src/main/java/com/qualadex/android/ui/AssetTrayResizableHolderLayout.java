/*
 * Hosts an inflated tray layout and resizes this view's own layout height while its drag handle is
 * dragged vertically. On each move, the height is clamped between a minimum dimension and the
 * parent's height. Progress is rounded to 25% steps, and open or close is reported when the step
 * becomes 0. On release or cancel, the final clamped step goes to the listener. If the hosting
 * ViewPagerActivity had swiping on at touch-down, swiping is turned off for the drag and restored
 * afterwards.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.ViewPagerActivity;

public class AssetTrayResizableHolderLayout extends FrameLayout implements View.OnTouchListener {
    /**
     * onOpen and onClose fire during a drag; onResize fires once per gesture at release with a
     * multiple of 25.
     */
    public interface ResizeNotification {
        void onOpen();
        void onClose();
        void onResize(int percentage);
    }

    /**
     * Records whether swiping was on at touch-down, so it is re-enabled only if this gesture
     * turned it off.
     */
    private boolean mIsHorizontalPageSwipingEnabled = false;
    /**
     * mY and mHeight hold the raw touch y and the view height at touch-down. mPercentage is the
     * last step seen in this drag, and -1 means none yet, so the first step always counts as a
     * change.
     */
    private float mY, mHeight, mPercentage = -1;
    private final float mMinHeight;
    private ResizeNotification mResizeNotification;

    public AssetTrayResizableHolderLayout(Context context) {
        this(context, null);
    }

    public AssetTrayResizableHolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with no root and then added as the only child, so the drag handle lookup below
        // finds it inside this view.
        View layout = inflate(context, R.layout.asset_tray_resizable_layout, null);
        addView(layout);

        View dragHandle = findViewById(R.id.drag_handle);
        dragHandle.setOnTouchListener(this);

        mMinHeight = getResources().getDimensionPixelSize(R.dimen.asset_tray_height_min);
    }

    /**
     * Clamps to the range; with min 100 and max 800, 900 becomes 800 and 50 becomes 100.
     */
    private float calculateHeight(float height, float minHeight, float maxHeight) {
        return Math.max(Math.min(height, maxHeight), minHeight);
    }

    /**
     * Maps height to a 0–100 scale and rounds to the nearest 25. With min 100, max 500 and height
     * 260: 160/400 = 0.4, 40/25 = 1.6, rounds to 2, giving 50.
     */
    private int calculatePercentage(float height, float minHeight, float maxHeight) {
        return (Math.round(((height - minHeight) / (maxHeight - minHeight)) * 100F / 25F) * 25);
    }

    /**
     * Does nothing when the context is not a ViewPagerActivity.
     */
    private void enableHorizontalPageSwiping(boolean enabled) {
        Debug.v("enable: %b", enabled);

        Context context = getContext();

        if (context instanceof ViewPagerActivity) {
            ViewPagerActivity activity = (ViewPagerActivity)context;

            if (enabled) {
                activity.enableSwiping();
            } else {
                activity.disableSwiping();
            }
        }
    }

    /**
     * Returns false outside a ViewPagerActivity, so a drag then never toggles swiping.
     */
    private boolean isHorizontalPageSwipingEnabled() {
        Debug.v();

        Context context = getContext();

        if (context instanceof ViewPagerActivity) {
            ViewPagerActivity activity = (ViewPagerActivity)context;
            return activity.isSwipingEnabled();
        }
        return false;
    }

    /**
     * Sets the height in pixels through the layout params so the parent lays the tray out again.
     */
    private void setAssetTrayHeight(int height) {
        Debug.v();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Debug.v();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Debug.v("Motion down");

                // Raw y is screen-relative, so the handle moving as the tray grows does not
                // distort the drag distance.
                mY = event.getRawY();
                mHeight = getHeight();
                mIsHorizontalPageSwipingEnabled = isHorizontalPageSwipingEnabled();

                if (mIsHorizontalPageSwipingEnabled) {
                    enableHorizontalPageSwiping(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Debug.v("Motion move");

                final float ny = event.getRawY();
                // Dragging up gives a positive difference and grows the tray.
                float yDiff = (mY - ny);
                float nheight = mHeight + yDiff;
                float maxHeight = ((View) getParent()).getHeight();

                setAssetTrayHeight((int)calculateHeight(nheight, mMinHeight, maxHeight));

                // The unclamped height is used here, so the step can fall outside 0–100 when the
                // finger goes past either limit.
                float percentage = calculatePercentage(nheight, mMinHeight, maxHeight);
                // Only a change of step is considered, and only a step of 0 notifies. A
                // non-negative total drag reports open, a downward one reports close.
                if (mPercentage != percentage) {
                    mPercentage = percentage;

                    if (mResizeNotification != null && mPercentage == 0) {
                        if (yDiff >= 0) {
                            mResizeNotification.onOpen();
                        } else {
                            mResizeNotification.onClose();
                        }
                    }
                }
                break;
            // ACTION_UP falls through to the cancel handling.
            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:
                Debug.v("Motion up / cancel");

                if (mResizeNotification != null) {
                    // Recomputes from the final event and clamps before rounding, so onResize
                    // always gets 0 to 100.
                    yDiff = (mY - event.getRawY());
                    nheight = mHeight + yDiff;
                    maxHeight = ((View) getParent()).getHeight();

                    nheight = calculateHeight(nheight, mMinHeight, maxHeight);
                    percentage = calculatePercentage(nheight, mMinHeight, maxHeight);

                    mResizeNotification.onResize((int)percentage);
                }

                if (mIsHorizontalPageSwipingEnabled) {
                    enableHorizontalPageSwiping(true);
                }
                // Resets the last step so the next drag starts fresh.
                mPercentage = -1;
                break;
        }
        // Consuming every event keeps MOVE and UP events coming to this listener for the whole
        // gesture.
        return true;
    }

    /**
     * Snaps the tray back to the minimum height.
     */
    public void resetHeight() {
        Debug.v();
        setAssetTrayHeight((int)mMinHeight);
    }

    public void setOnResizeNotification(@Nullable ResizeNotification resizeNotification) {
        mResizeNotification = resizeNotification;
    }
}
