/*
 * Link span that forwards clicks to the given listener and draws its text in R.color.primary
 * instead of the paint's link color.
 */
package com.qualadex.android.ui;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.qualadex.android.R;

/**
 * Clickable link span in the app's primary color that passes clicks to a listener.
 */
public class CustomClickableSpan extends ClickableSpan {

    private final Context mContext;
    private final View.OnClickListener mOnClickListener;

    public CustomClickableSpan(@NonNull Context context, @NonNull View.OnClickListener onClickListener) {
        mContext = context;
        mOnClickListener = onClickListener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        mOnClickListener.onClick(widget);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint textPaint) {
        // super applies the link color and underline first; the color is then replaced and the
        // underline stays.
        super.updateDrawState(textPaint);
        textPaint.setColor(ContextCompat.getColor(mContext, R.color.primary));
    }
}
