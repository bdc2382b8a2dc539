/*
 * Draws a circular progress ring as a FrameLayout: a full background circle plus a round-capped
 * foreground arc that sweeps clockwise from the top in proportion to a 0–100 progress value, or
 * only a grey circle when the view is disabled. Colors and stroke width come from XML attributes
 * with resource fallbacks. onMeasure fits the drawing rectangle inside the stroke, and setProgress
 * either jumps or animates mCurrentProgress, with each change triggering a redraw.
 */
package com.qualadex.android.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;

public class ProgressRing extends FrameLayout {

    /**
     * Default stroke width from resources; an XML attribute may replace it in the constructor
     * before any paint receives it.
     */
    private float mStrokeWidth = getResources().getDimensionPixelSize(R.dimen.progress_circle_stroke_width);

    /**
     * Progress on a 0–100 scale as currently drawn; it starts at 0, so the first animated set runs
     * up from empty.
     */
    private float mCurrentProgress;

    private final RectF mLayoutRect = new RectF();

    private final Paint mRingBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    private final Paint mRingForegroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    private final Paint mDisabledRingBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);


    public ProgressRing(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Attributes are read by styleable index. Every color falls back to a resource color except
     * the fill, which defaults to 0, and the stroke width keeps its resource default. Stroke
     * widths are applied after reading so that the XML width reaches all four paints.
     */
    public ProgressRing(@NonNull Context context, AttributeSet attributeSet) {

        super(context, attributeSet);

        if (attributeSet != null) {
            final TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ProgressRing);
            mRingBackgroundPaint.setColor(typedArray.getColor(1, ContextCompat.getColor(context, R.color.primary_10_transparent)));
            mRingForegroundPaint.setColor(typedArray.getColor(3, ContextCompat.getColor(context, R.color.primary)));
            mDisabledRingBackgroundPaint.setColor(typedArray.getColor(2, ContextCompat.getColor(context, R.color.mastery_light_grey)));
            mFillPaint.setColor(typedArray.getColor(0, 0));
            mStrokeWidth = typedArray.getDimensionPixelSize(4, (int) mStrokeWidth);
            typedArray.recycle();
        }

        mRingBackgroundPaint.setStyle(Paint.Style.STROKE);
        mRingBackgroundPaint.setStrokeWidth(mStrokeWidth);

        mRingForegroundPaint.setStyle(Paint.Style.STROKE);
        mRingForegroundPaint.setStrokeCap(Paint.Cap.ROUND);
        mRingForegroundPaint.setStrokeWidth(mStrokeWidth);

        mDisabledRingBackgroundPaint.setStyle(Paint.Style.STROKE);
        mDisabledRingBackgroundPaint.setStrokeWidth(mStrokeWidth);

        mFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mFillPaint.setStrokeWidth(mStrokeWidth);

        // FrameLayout skips onDraw by default, so the ring would never appear without this.
        setWillNotDraw(false);
    }

    public void setProgress(float progress) {
        setProgress(progress, true);
    }

    /**
     * When animating, runs linearly from the current value to the target. Each frame updates
     * mCurrentProgress, so a call made mid-animation starts from the value currently shown.
     */
    public void setProgress(float progress, boolean animate) {

        if (animate) {

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(mCurrentProgress, progress);
            valueAnimator.addUpdateListener(valueAnimator1 -> setNewProgress((float) valueAnimator1.getAnimatedValue()));
            valueAnimator.setFloatValues(mCurrentProgress, progress);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setDuration(getResources().getInteger(R.integer.progress_animation_duration));
            valueAnimator.start();

        } else {
            setNewProgress(progress);
        }
    }

    private void setNewProgress(float progress) {
        this.mCurrentProgress = progress;
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isEnabled()) {
            canvas.drawArc(mLayoutRect, 0, 360, false, mRingBackgroundPaint);
            // Starts at -90 degrees, the top, and sweeps clockwise by the converted progress.
            canvas.drawArc(mLayoutRect, -90, getDegrees(mCurrentProgress), false, mRingForegroundPaint);
        } else {
            canvas.drawArc(mLayoutRect, 0, 360, false, mDisabledRingBackgroundPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A stroke is centred on its path, so insetting by half the width keeps it inside the
        // view: an 8px stroke in a 100x100 view gives a rect from 4,4 to 96,96.
        float halfStroke = mStrokeWidth / 2;
        mLayoutRect.set(halfStroke, halfStroke, width - halfStroke, height - halfStroke);
    }

    /**
     * Maps 0–100 progress to degrees: 25 gives 90 and 100 gives 360; values are not clamped.
     */
    private float getDegrees(float progress) {
        return (progress / 100) * 360;
    }
}
