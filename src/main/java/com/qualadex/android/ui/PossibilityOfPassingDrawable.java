/*
 * Draws a half-circle gauge where the 0..100 scale spans 180 degrees, with one arc per segment and
 * a small gap between arcs. In PERCENTAGE mode an opaque arc fills from the left end in proportion
 * to the value; in SEGMENTS mode the segment holding the value is drawn opaque and a round marker
 * sits on the arc at the value's angle.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.FloatRange;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class PossibilityOfPassingDrawable extends Drawable {
  /**
   * -1 means no value; only 0..100 is accepted, and with -1 neither fill nor marker is drawn.
   */
  private int mPercentage = -1;
  private int mColor;
  private ArrayList<PossibilityOfPassingView.Segment> mSegments;
  @GageType
  private int mType;

  public PossibilityOfPassingDrawable(@NonNull Context context,
                                      @GageType int type,
                                      int percentage,
                                      @Nullable ArrayList<PossibilityOfPassingView.Segment> segments) {

    Debug.v();

    mColor = ContextCompat.getColor(context, R.color.primary);
    mType = type;

    // Without segments, one segment over the whole 0..100 scale is used; a given list is kept as
    // is, so later edits to it show on the next draw.
    if (segments == null || segments.size() <= 0) {
      mSegments = new ArrayList<>();
      segments = mSegments;
      segments.add(new PossibilityOfPassingView.Segment(0, 100, null));
    } else {
      mSegments = segments;
    }

    if (percentage >= 0 && percentage <= 100)
      mPercentage = percentage;

  }

  @Override
  public void draw(@NonNull Canvas canvas) {

    Debug.v();

    // Set up the paint with which to draw.
    Paint paint = new Paint();
    paint.setStrokeWidth(28);
    paint.setDither(true);
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setColor(mColor);

    // Create a rectangle to draw the arc.
    float canvasSize = Math.min(getBounds().width(), 2.0f * getBounds().height());
    Debug.v("canvasSize: %s", canvasSize);
    RectF rectf = new RectF(40, 40, canvasSize - 40, canvasSize - 80);

    int segmentSweepSpace = 7;

    // draw background segments
    for (PossibilityOfPassingView.Segment segment : mSegments) {

      Debug.v("segmentStarts: %d, segmentEnds: %d", segment.start, segment.end);

      // In SEGMENTS mode the segment whose start..end contains the value gets alpha 255 and the
      // others 100; in PERCENTAGE mode all stay at 100 under the fill.
      paint.setAlpha(mType == GageType.SEGMENTS && mPercentage >= segment.start && mPercentage <= segment.end ? 255 : 100);
      // Angles run clockwise from three o'clock, so 180 is the left end, and each percent is 1.8
      // degrees. Example: segment 0..50 starts at 183.5 and sweeps 90 - 7 = 83 degrees.
      canvas.drawArc(rectf, 183.5f + getSegmentAngleDegree(segment.start), getSegmentAngleDegree(segment.end - segment.start) - segmentSweepSpace, false, paint);
    }

    // draw fill number or indicator

    if (mPercentage >= 0 && mPercentage <= 100) {
      if (mType == GageType.PERCENTAGE) {
        paint.setAlpha(255);
        // Example: 100 gives 100 / 1.0388889 ≈ 96.26, times 1.8 ≈ 173.3 degrees of sweep.
        canvas.drawArc(rectf, 183.5f, getSegmentAngleDegree(mPercentage / 1.0388889f), false, paint);
      } else if (mType == GageType.SEGMENTS) {
        // The angle is counterclockwise, 180 at 0 and 0 at 100. Example: 50 gives 90, so cx is
        // canvasSize / 2 and cy is (canvasSize / 2 - 40) - (canvasSize / 2 - 80) = 40, the top of
        // the oval.
        double indicatorAngle = getTargetDegrees(mPercentage);
        float r = (canvasSize / 2.0f) - 40.0f;

        float cx = (float) ((canvasSize / 2.0f) + (r * Math.cos(Math.toRadians(indicatorAngle))));
        float cy = (float) (r - ((canvasSize / 2.0f) - 80) * Math.sin(Math.toRadians(indicatorAngle)));
        Debug.v("cx: %s, cy: %s", cx, cy);

        // draw white circle shadow
        Paint shadowPaint = new Paint();
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setShadowLayer(6.0f, 0.0f, 0.0f, Color.DKGRAY);

        // A white circle of radius 30 with a grey shadow goes first, and the coloured circle of
        // radius 18 on top leaves a white ring.
        canvas.drawCircle(cx, cy, 15.0f * 2.0f, shadowPaint);

        // draw background color circle
        Paint indicatorPaint = new Paint();
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(mColor);
        indicatorPaint.setAntiAlias(true);

        canvas.drawCircle(cx, cy, 9.0f * 2.0f, indicatorPaint);
      }
    }
  }

  private float getSegmentAngleDegree(@FloatRange(from = 0, to = 100) float percentage) {
    return percentage * 1.8f;
  }

  private double getTargetDegrees(@FloatRange(from = 0, to = 100) float percentage) {
    return 180.0f - percentage * 1.8f;
  }

  @Override
  public void setAlpha(int alpha) {
  }

  @Override
  public void setColorFilter(@Nullable ColorFilter colorFilter) {
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  /**
   * Source-only constants choosing the gauge mode passed to the constructor.
   */
  @IntDef({GageType.PERCENTAGE, GageType.SEGMENTS})
  @Retention(RetentionPolicy.SOURCE)
  public @interface GageType {
    int PERCENTAGE = 0;
    int SEGMENTS = 1;
  }
}
