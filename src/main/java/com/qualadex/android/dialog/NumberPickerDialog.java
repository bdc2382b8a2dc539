package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.qualadex.android.R;

/**
 * Number picker dialog with one positive button for picking a number from 1 to 999.
 */
public class NumberPickerDialog extends AlertDialog {

    /**
     * The default value to highlight when opening the dialog. This can be useful for preferences
     * settings which need to be pre-set to the current value.
     */
    private final int mDefaultValue;

    /**
     * The number picker view.
     */
    private NumberPicker mNumberPicker;

    public NumberPickerDialog(@NonNull Context context,
                              int defaultValue,
                              @StringRes int positiveButtonTextId,
                              @NonNull OnClickListener confirmationDialogListener) {
        super(context);
        mDefaultValue = defaultValue;
        LayoutInflater inflater = LayoutInflater.from(context);
        // getValue depends on mNumberPicker, which is only found in onCreate; calling it before
        // the dialog is created throws NullPointerException.
        View view = inflater.inflate(R.layout.dialog_number, null);
        setView(view);
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(positiveButtonTextId), confirmationDialogListener);
    }

    /**
     * Get the number selected.
     *
     * @return The number currently selected.
     */
    public int getValue() {
        return mNumberPicker.getValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNumberPicker = findViewById(R.id.number);
        // Scrolling stops at 1 and 999 instead of wrapping around.
        mNumberPicker.setWrapSelectorWheel(false);
        // 100 + 50 = 150 ms between steps while a button is held.
        mNumberPicker.setOnLongPressUpdateInterval(100 + 50);
        // The range is set before the value because setValue clamps to it without wrap: a default
        // of 0 shows 1, and 1500 shows 999.
        mNumberPicker.setMinValue(1);
        mNumberPicker.setMaxValue(999);
        mNumberPicker.setValue(mDefaultValue);
    }

}
