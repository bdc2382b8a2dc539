/*
 * Contract for a card that carries a progress state, an icon drawable, a label and a completion
 * time, with the allowed state values defined below.
 */
package com.qualadex.android.model;

import androidx.annotation.DrawableRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface CardState {
    void setState(int state);

    int getState();

    @DrawableRes
    int getIcon();

    String getCardLabel();

    int getCompletionTime();

    @Retention(RetentionPolicy.SOURCE)
    @interface State {
        int UNSET = 0;
        int NOT_STARTED = 1;
        int STARTED = 2;
        int COMPLETED = 4;
    }
}
