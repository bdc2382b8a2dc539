/*
 * Animates a view's alpha between scenes. captureStartValues and captureEndValues store the
 * current alpha under PROPNAME_ALPHA, and createAnimator runs an ObjectAnimator from the start
 * value to the end value. addExtraProperties saves a view's alpha in a bundle keyed by its
 * transition name. When a Bundle holding that key is the view's tag_transition_extra_properties
 * tag, its value replaces the captured start alpha.
 */
package com.qualadex.android.transition;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.transition.Transition;
import android.transition.TransitionValues;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.qualadex.android.R;

/**
 * Shared element transition that animates a view's alpha. In an activity transition the start alpha
 * comes from the extra properties the calling screen recorded with {@link #addExtraProperties}
 * (set as the view's R.id.tag_transition_extra_properties tag).
 */
public class Fade extends Transition {

    private static final String PROPNAME_ALPHA = "com.qualadex.android:Fade:alpha";
    private static final String[] TRANSITION_PROPERTIES = {PROPNAME_ALPHA};

    public Fade() {
    }

    public Fade(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Records the view's alpha in the bundle under its transition name.
     */
    public static void addExtraProperties(@NonNull View view, @NonNull Bundle extraProperties) {
        // Reuses any bundle already stored under this transition name. Other properties recorded
        // for the same view, such as TextResize's text size, are therefore kept.
        Bundle properties = extraProperties.getBundle(view.getTransitionName());
        if (properties == null) {
            properties = new Bundle();
        }
        properties.putFloat(PROPNAME_ALPHA, view.getAlpha());
        extraProperties.putBundle(view.getTransitionName(), properties);
    }

    @Override
    public String[] getTransitionProperties() {
        return TRANSITION_PROPERTIES;
    }

    @Override
    public void captureStartValues(TransitionValues transitionValues) {
        // The live alpha is stored first and stays only if the tag holds no recorded value.
        transitionValues.values.put(PROPNAME_ALPHA, transitionValues.view.getAlpha());
        Object properties = transitionValues.view.getTag(R.id.tag_transition_extra_properties);
        if (properties instanceof Bundle && ((Bundle) properties).containsKey(PROPNAME_ALPHA)) {
            transitionValues.values.put(PROPNAME_ALPHA, ((Bundle) properties).getFloat(PROPNAME_ALPHA));
        }
    }

    @Override
    public void captureEndValues(TransitionValues transitionValues) {
        transitionValues.values.put(PROPNAME_ALPHA, transitionValues.view.getAlpha());
    }

    @Override
    public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {
        // A view present in only one scene gets no animator.
        if (startValues == null || endValues == null) {
            return null;
        }
        float startAlpha = (float) startValues.values.get(PROPNAME_ALPHA);
        float endAlpha = (float) endValues.values.get(PROPNAME_ALPHA);
        // Equal alphas give no animator, so unchanged views are skipped.
        if (startAlpha == endAlpha) {
            return null;
        }
        // Set before the animator starts so the first frame already shows the start alpha. For
        // example, a view ending at 1.0 with a recorded 0.5 jumps to 0.5 and then fades up.
        endValues.view.setAlpha(startAlpha);
        return ObjectAnimator.ofFloat(endValues.view, View.ALPHA, startAlpha, endAlpha);
    }
}
