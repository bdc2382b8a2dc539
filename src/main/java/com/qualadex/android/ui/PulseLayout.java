/*
 * Builds a pulsing effect: five stacked child views each draw a filled circle centred in this
 * layout. Each circle grows from zero to full scale while fading from half to zero opacity over a
 * four-second loop that repeats forever. The loops are offset evenly, so a new ring starts every
 * 800 ms. onMeasure stores the centre and radius that every child reads when drawing, and the
 * animations start during construction.
 */
package com.qualadex.android.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

public class PulseLayout extends FrameLayout {

    private Paint mPaint;
    private float mCenterX;
    private float mCenterY;
    private float mRadius;

    public PulseLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PulseLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PulseLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Public and called from each constructor; every call adds five more pulse views with their
     * own endless animators.
     */
    public void init(@NonNull Context context) {
        Debug.v();

        final int NUM_VIEWS = 5;
        final long ANIMATION_DURATION = 4000;

        // A single paint shared by all pulse views through the outer instance.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(context, R.color.tertiary));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        for (int counter = 0; counter < NUM_VIEWS; counter++) {

            // Create pulse view that will animate
            PulseView pulseView = new PulseView(context);
            pulseView.setScaleX(0);
            pulseView.setScaleY(0);
            pulseView.setAlpha(0.5f);
            addView(pulseView, counter, params);

            // Spreads the starting points across the cycle: counter values 0 to 4 give 0, 800,
            // 1600, 2400 and 3200 ms.
            long delay = (ANIMATION_DURATION * counter) / NUM_VIEWS;
            Debug.v("delay: %s", delay);

            // Scale X animation
            ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(pulseView, "ScaleX", 0.0f, 1f);
            animatorScaleX.setRepeatCount(ValueAnimator.INFINITE);
            animatorScaleX.setRepeatMode(ValueAnimator.RESTART);
            animatorScaleX.setDuration(ANIMATION_DURATION);
            animatorScaleX.start();
            // Seeking after start places this pulse partway through its cycle, so at launch the
            // rings are already at different sizes instead of all starting together.
            animatorScaleX.setCurrentPlayTime(delay);

            // Scale Y animation
            ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(pulseView, "ScaleY", 0f, 1f);
            animatorScaleY.setRepeatCount(ValueAnimator.INFINITE);
            animatorScaleY.setRepeatMode(ValueAnimator.RESTART);
            animatorScaleY.setDuration(ANIMATION_DURATION);
            animatorScaleY.start();
            animatorScaleY.setCurrentPlayTime(delay);

            // Fade animation
            ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(pulseView, "Alpha", 0.5f, 0f);
            animatorAlpha.setRepeatCount(ValueAnimator.INFINITE);
            animatorAlpha.setRepeatMode(ValueAnimator.RESTART);
            animatorAlpha.setDuration(ANIMATION_DURATION);
            animatorAlpha.start();
            animatorAlpha.setCurrentPlayTime(delay);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Size inside the padding. The radius is half the shorter side so the full-scale circle
        // fits: 300x200 gives centre 150,100 and radius 100.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        this.mCenterX = width * 0.5f;
        this.mCenterY = height * 0.5f;
        this.mRadius = Math.min(width, height) * 0.5f;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Inner class so that it can draw with the layout's paint, centre and radius; its scale and
     * alpha are what the animators change.
     */
    private class PulseView extends View {

        public PulseView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
        }
    }
}
