package com.qualadex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;

/**
 * A titled SeekBar with labels for its lower and upper limits. The inner SeekBar always runs from
 * 0, and mLowerLimit is the offset that turns its progress into the displayed range.
 */
public class HeaderSeekBar extends LinearLayout {

  private TextView mHeaderText;
  private TextView mLowerLimitText;
  private SeekBar mSeekBar;
  private TextView mUpperLimitText;
  private int mLowerLimit;

  public HeaderSeekBar(@NonNull Context context) {
    super(context);
    initialize(context, null);
  }

  public HeaderSeekBar(@NonNull Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(context, attrs);
  }

  private void initialize(@NonNull Context context, @Nullable AttributeSet attrs) {
    // The layout must be inflated before the child lookups below, or they would return null.
    View.inflate(context, R.layout.header_seek_bar, this);
    mHeaderText = findViewById(R.id.header_text);
    mSeekBar = findViewById(R.id.seek_bar);
    mLowerLimitText = findViewById(R.id.limit_lower);
    mUpperLimitText = findViewById(R.id.limit_upper);

    // Without attributes, both limits stay 0, so the SeekBar max is 0.
    int upperLimit = 0;
    int lowerLimit = 0;
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeaderSeekBar);
      // Styleable indices: 0 = lower limit, 1 = thumb drawable, 2 = upper limit
      Drawable thumbDrawable = a.getDrawable(1);
      if (thumbDrawable != null) {
        setThumbDrawable(thumbDrawable);
      }
      lowerLimit = a.getInteger(0, 0);
      upperLimit = a.getInteger(2, 0);
      // The TypedArray must be recycled once all values have been read.
      a.recycle();
    }
    setLimits(lowerLimit, upperLimit);
  }

  /**
   * Gets the progress of the {@link SeekBar}
   *
   * @return The progress value
   */
  public int getSeekBarProgress() {
    // Limits of 10..50 give a max of 40. A raw progress of 15 is reported as 25.
    return mSeekBar.getProgress() + mLowerLimit;
  }

  /**
   * Sets the progress value for the {@link SeekBar}
   *
   * @param progress The progress value to set
   */
  public void setSeekBarProgress(int progress) {
    mSeekBar.setProgress(progress);
  }

  /**
   * Gets the maximum value of the {@link SeekBar}
   *
   * @return The maximum value
   */
  public int getSeekBarUpperLimit() {
    return mSeekBar.getMax();
  }

  /**
   * Set the text for the header of this {@link HeaderSeekBar}
   *
   * @param headerText The header text to set
   */
  public void setHeaderText(CharSequence headerText) {
    mHeaderText.setText(headerText);
  }

  /**
   * Sets the limits for this {@link HeaderSeekBar}. The upper and lower limits are set on the
   * {@link SeekBar} and the limit values are set on the indicator text views.
   *
   * @param lowerLimit The lowest possible value for the {@link HeaderSeekBar}
   * @param upperLimit The highest possible value for the {@link HeaderSeekBar}
   */
  public void setLimits(int lowerLimit, int upperLimit) {
    // The SeekBar only gets the span between the limits. For limits 10..50, max is 40, and
    // progress 0 stands for 10.
    final int max = upperLimit - lowerLimit;
    mLowerLimit = lowerLimit;
    mLowerLimitText.setText(String.valueOf(lowerLimit));
    mUpperLimitText.setText(String.valueOf(upperLimit));
    mSeekBar.setMax(max);
  }

  /**
   * Sets the {@link SeekBar.OnSeekBarChangeListener} on the {@link SeekBar}
   *
   * @param listener The {@link SeekBar.OnSeekBarChangeListener} to set
   */
  public void setSeekBarOnChangeListener(SeekBar.OnSeekBarChangeListener listener) {
    mSeekBar.setOnSeekBarChangeListener(listener);
  }

  /**
   * Sets the {@link Drawable} for the thumb on the {@link SeekBar}
   *
   * @param thumbDrawable The Drawable to be set as the thumb
   */
  public void setThumbDrawable(Drawable thumbDrawable) {
    mSeekBar.setThumb(thumbDrawable);
  }
}
