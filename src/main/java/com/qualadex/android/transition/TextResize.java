/*
 * Animates a TextView's text size, in pixels, between scenes. captureValues stores getTextSize,
 * for text views only. captureStartValues then lets a recorded size in the view's
 * tag_transition_extra_properties Bundle replace it, as Fade does for alpha. createAnimator drives
 * a ValueAnimator whose listener sets each frame's size on the end view. addExtraProperties
 * records a size in the per-transition-name bundle it shares with Fade.
 */
package com.qualadex.android.transition;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qualadex.android.R;

/**
 * Shared element transition that animates a {@link TextView}'s text size. In an activity transition the
 * start size comes from the extra properties the calling screen recorded with {@link #addExtraProperties}
 * (set as the view's R.id.tag_transition_extra_properties tag).
 */
public class TextResize extends Transition {

    private static final String PROPNAME_TEXT_SIZE = "com.qualadex.android:TextResize:textSize";
    private static final String[] TRANSITION_PROPERTIES = {PROPNAME_TEXT_SIZE};

    public TextResize() {
    }

    public TextResize(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Records the text view's text size in the bundle under its transition name.
     */
    public static void addExtraProperties(@NonNull View view, @NonNull Bundle extraProperties) {
        // Views that are not text views are skipped and leave the bundle untouched.
        if (view instanceof TextView) {
            Bundle properties = extraProperties.getBundle(view.getTransitionName());
            if (properties == null) {
                properties = new Bundle();
            }
            properties.putFloat(PROPNAME_TEXT_SIZE, ((TextView) view).getTextSize());
            extraProperties.putBundle(view.getTransitionName(), properties);
        }
    }

    @Override
    public String[] getTransitionProperties() {
        return TRANSITION_PROPERTIES;
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        // Stores the live size first; a recorded size found below replaces it.
        captureValues(transitionValues);
        Object properties = transitionValues.view.getTag(R.id.tag_transition_extra_properties);
        if (properties instanceof Bundle && ((Bundle) properties).containsKey(PROPNAME_TEXT_SIZE)) {
            transitionValues.values.put(PROPNAME_TEXT_SIZE, ((Bundle) properties).getFloat(PROPNAME_TEXT_SIZE));
        }
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        captureValues(transitionValues);
    }

    private void captureValues(TransitionValues transitionValues) {
        if (transitionValues.view instanceof TextView) {
            transitionValues.values.put(PROPNAME_TEXT_SIZE, ((TextView) transitionValues.view).getTextSize());
        }
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        if (startValues == null || endValues == null) {
            return null;
        }
        // These are boxed because a view that is not a TextView has no entry, and a null here
        // means no animator.
        Float startSize = (Float) startValues.values.get(PROPNAME_TEXT_SIZE);
        Float endSize = (Float) endValues.values.get(PROPNAME_TEXT_SIZE);
        // For example, a title recorded at 48px that measures 72px here animates from 48 to 72.
        // Equal sizes are not animated.
        if (startSize == null || endSize == null || startSize.equals(endSize)) {
            return null;
        }

        // A non-null endSize means captureValues saw a TextView in the end scene, so this cast
        // holds.
        final TextView textView = (TextView) endValues.view;
        // Pixel units match getTextSize; any scaled unit would resize the value a second time. The
        // view shows the start size before the first frame.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, startSize);
        ValueAnimator animator = ValueAnimator.ofFloat(startSize, endSize);
        animator.addUpdateListener(animation -> textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) animation.getAnimatedValue()));
        return animator;
    }
}
