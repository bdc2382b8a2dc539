package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;

import java.util.Locale;

/**
 * Phone number dialog with one positive button to submit the phone number.
 */
public class PhoneNumberDialog extends AlertDialog {

    /**
     * The phone number to prefill the input with.
     */
    private String mCurrentNumber;

    /**
     * The input edit text field.
     */
    private EditText mEditText;

    public PhoneNumberDialog(@NonNull Context context,
                             @Nullable OnClickListener confirmationDialogListener,
                             @Nullable String currentNumber) {
        super(context);
        Debug.v();
        mCurrentNumber = currentNumber;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_phone, null);
        setView(view);
        // Without a listener no submit button is added; enableSubmitButton then finds no button
        // and does nothing.
        if (confirmationDialogListener != null) {
            setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.submit), confirmationDialogListener);
        }
    }

    /**
     * Enable the submit button.
     *
     * @param enable Whether to enable the button.
     */
    private void enableSubmitButton(boolean enable) {
        Debug.v("enable: %b", enable);
        // Null before the dialog has created its buttons, or when no positive button was added.
        Button button = this.getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setEnabled(enable);
        }
    }

    /**
     * Validate the current state of phone number input and enable or disable the submit button.
     */
    private void validate() {
        Debug.v();
        // Submit stays enabled only while the input can be formatted to E.164, since getPhone
        // returns null otherwise.
        enableSubmitButton(getPhone() != null);
    }

    /**
     * Get the phone number as typed in by the user, formatted to E.164.
     *
     * @return The phone number or null.
     */
    public String getPhone() {
        Debug.v();
        String phone = null;
        // Returns null before onCreate has found the field.
        if (mEditText != null) {
            phone = mEditText.getText().toString();
            // For a number typed without a country code, the default locale's country supplies it;
            // input that cannot be formatted yields null.
            phone = PhoneNumberUtils.formatNumberToE164(phone, Locale.getDefault().getCountry());
        }
        Debug.v("phone: %s", phone);
        return phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        mEditText = findViewById(R.id.phone);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // purposely ignored
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // purposely ignored
            }

            @Override
            public void afterTextChanged(Editable s) {
                validate();
            }
        });
        // Set after the watcher is attached, so the prefilled number is validated at once; a null
        // number leaves the field empty and submit disabled.
        mEditText.setText(mCurrentNumber);
        mEditText.requestFocus();
        // auto-bring up the keyboard
        Window window = getWindow();
        if (window != null) {
            // Together with requestFocus above, this shows the keyboard as soon as the window
            // gains focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

}
