/*
 * Alert dialog around a DatePicker inflated from dialog_date_picker. The getters read the chosen
 * date and updateDate sets it. hideSpinnerField hides one part of the platform picker, and
 * setOnSubmitListener adds the dialog's only button.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

/**
 * Spinner date picker dialog with one positive button to submit the date.
 */
public class DatePickerDialog extends AlertDialog {

    /**
     * The date picker view.
     */
    private final DatePicker mDatePicker;

    public DatePickerDialog(@NonNull Context context) {
        super(context);
        // Inflated without a parent; setView then makes the dialog host it.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
        setView(view);
        mDatePicker = view.findViewById(R.id.date_picker);
    }

    public int getDayOfMonth() {
        return mDatePicker.getDayOfMonth();
    }

    public int getMonth() {
        // Zero-based, as in DatePicker: January is 0.
        return mDatePicker.getMonth();
    }

    public int getYear() {
        return mDatePicker.getYear();
    }

    /**
     * Hides one of the spinner's fields.
     *
     * @param field "year", "month" or "day".
     */
    public void hideSpinnerField(@NonNull String field) {
        Debug.v("field: %s", field);
        // Looks up the platform's own view id by name; when no view with that id is found, nothing
        // is hidden.
        View fieldView = mDatePicker.findViewById(Resources.getSystem().getIdentifier(field, "id", "android"));
        if (fieldView != null) {
            fieldView.setVisibility(View.GONE);
        }
    }

    public void setOnSubmitListener(@NonNull DialogInterface.OnClickListener onSubmitListener) {
        // Calling this again replaces the listener on the same button.
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.submit), onSubmitListener);
    }

    public void updateDate(int year, int month, int dayOfMonth) {
        mDatePicker.updateDate(year, month, dayOfMonth);
    }
}
