package com.qualadex.android.ui;

/**
 * The kinds of answer selection buttons: radio or checkbox, plain or lettered (A, B, C, D).
 */
public enum AnswerButtonType {
    /**
     * Radio types take one answer; checkbox types take several.
     */
    TYPE_RADIO,
    TYPE_CHECKBOX,
    TYPE_ABCD_RADIO,
    TYPE_ABCD_CHECKBOX
}
