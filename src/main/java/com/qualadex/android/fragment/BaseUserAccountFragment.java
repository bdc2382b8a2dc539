/*
 * Base for account form screens: subclasses call the setup methods after their view is inflated to
 * wire an email field, a password field, an action button, third-party login buttons and a
 * terms-of-use sentence. On every keystroke, text watchers sort each field into EMPTY, INVALID or
 * VALID and store the result in mEmailState and mPasswordState. When a field loses focus, its
 * focus listener reads that state to choose an error message; when it gains focus, the error is
 * cleared. The setup methods cast mContext to UserAccountActivity, and they need the error strings
 * that onCreate reads.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserUtils;
import com.qualadex.android.Utils;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.dialog.CustomDialogFragment;
import com.qualadex.android.ui.CustomClickableSpan;

import java.util.ArrayList;

public abstract class BaseUserAccountFragment extends BaseFragment {

    /**
     * Result of checking a field; EMPTY and INVALID pick different error messages when the field
     * loses focus.
     */
    enum InputFieldState {EMPTY, INVALID, VALID}

    Button mActionButton;
    Button mFacebookButton;
    Button mGoogleButton;
    /**
     * Both fields start EMPTY, so leaving a field without typing shows the required-field error.
     */
    InputFieldState mPasswordState = InputFieldState.EMPTY;
    InputFieldState mEmailState = InputFieldState.EMPTY;
    TextInputEditText mPasswordInput;
    TextInputEditText mEmailInput;
    TextInputLayout mEmailInputHolder;
    TextInputLayout mPasswordInputHolder;
    String mErrorFieldRequired;
    String mErrorFirstNameInvalid;
    String mErrorEmailInvalid;
    String mErrorPasswordInvalid;

    /**
     * The Facebook button is looked up only when the activity enables it, so mFacebookButton stays
     * null otherwise. The Google button is always wired, and both send clicks to this fragment's
     * onClick.
     */
    void setupThirdPartyLoginButtons(@StringRes int facebookResId, @StringRes int googleResId) {
        if (((UserAccountActivity) mContext).isFacebookLoginEnabled()) {
            mFacebookButton = mView.findViewById(R.id.facebook_button);
            mFacebookButton.setVisibility(View.VISIBLE);
            mFacebookButton.setText(facebookResId);
            mFacebookButton.setOnClickListener(this);
        }
        mGoogleButton = mView.findViewById(R.id.google_button);
        mGoogleButton.setText(googleResId);
        mGoogleButton.setOnClickListener(this);
    }

    /**
     * Builds the prefix followed by each available label, separated by spaces, with the "and"
     * string before the last one when there are two or more. With two labels A and B the text is
     * prefix + " A and B". If no product variable is found, the method returns without touching
     * the view.
     */
    void setupTermsOfUse() {
        Debug.v();
        String content_conditionsOfUse = getString(R.string.agree_to_conditions);
        String content_termsAndConditions = getString(R.string.agree_to_terms_of_use);
        String content_privacyPolicy = getString(R.string.privacy_policy_link);
        String[] spanStrings = new String[]{content_conditionsOfUse, content_termsAndConditions, content_privacyPolicy};
        ArrayList<String> list = new ArrayList<>();

        // A null product variable drops its label from the sentence; a non-null value becomes the
        // body of the dialog opened by that label's span.
        String conditionsOfUse = AssetHelper.loadProductVar(mContext, getString(R.string.conditions_of_use), null);
        if (conditionsOfUse != null) {
            list.add(content_conditionsOfUse);
        }

        String termsAndConditions = AssetHelper.loadProductVar(mContext, getString(R.string.terms_and_conditions), null);
        if (termsAndConditions != null) {
            list.add(content_termsAndConditions);
        }

        String privacyPolicy = AssetHelper.loadProductVar(mContext, getString(R.string.privacy_policy), null);
        if (privacyPolicy != null) {
            list.add(content_privacyPolicy);
        }
        int size = list.size();
        if (size == 0) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getString(R.string.by_continuing_you_agree_to_the));
        for (int i = 0; i < size; i++) {
            // The i != 0 test keeps "and" out when there is a single label; i == size - 1 places
            // it only before the last label.
            if (i != 0 && i == size - 1) {
                stringBuilder.append(" ");
                stringBuilder.append(getString(R.string.and));
            }
            stringBuilder.append(" ");
            stringBuilder.append(list.get(i));
        }
        String stringTOU = stringBuilder.toString();
        SpannableString spannableString = new SpannableString(stringTOU);
        if (conditionsOfUse != null) {
            CustomClickableSpan conditionsOfUseSpan = new CustomClickableSpan(mContext, view -> new CustomDialogFragment.Builder(mContext)
                    .setTitle(R.string.conditions_of_use_popup)
                    .setSubTitle(conditionsOfUse)
                    .create()
                    .show());
            // Span bounds come from the first occurrence of the label text anywhere in the built
            // sentence, including the prefix.
            int start = stringTOU.indexOf(spanStrings[0]);
            int end = start + spanStrings[0].length();
            spannableString.setSpan(conditionsOfUseSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (termsAndConditions != null) {
            CustomClickableSpan termsAndConditionsSpan = new CustomClickableSpan(mContext, view -> new CustomDialogFragment.Builder(mContext)
                    .setTitle(R.string.terms_conditions)
                    .setSubTitle(termsAndConditions)
                    .create()
                    .show());
            int start = stringTOU.indexOf(spanStrings[1]);
            int end = start + spanStrings[1].length();
            spannableString.setSpan(termsAndConditionsSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (privacyPolicy != null) {
            CustomClickableSpan privacyPolicySpan = new CustomClickableSpan(mContext, view -> new CustomDialogFragment.Builder(mContext)
                    .setTitle(R.string.privacy_policy_title)
                    .setSubTitle(privacyPolicy)
                    .create()
                    .show());
            int start = stringTOU.indexOf(spanStrings[2]);
            int end = start + spanStrings[2].length();
            spannableString.setSpan(privacyPolicySpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView termsOfUseView = mView.findViewById(R.id.terms_of_use);
        // Without LinkMovementMethod the TextView does not deliver taps to the ClickableSpans.
        termsOfUseView.setMovementMethod(LinkMovementMethod.getInstance());
        termsOfUseView.setText(spannableString);
    }

    /**
     * mActionButton is null until setupActionButton runs, so this does nothing for screens that
     * never call it.
     */
    void setActionButtonEnabled(boolean isEnabled) {
        if (mActionButton != null) {
            mActionButton.setEnabled(isEnabled);
        }
    }

    /**
     * Only the third-party buttons are toggled here; the action button has its own setter. Any
     * text change in either field enables them again.
     */
    public void enableAllButtons(boolean isEnabled) {
        if (mFacebookButton != null) {
            mFacebookButton.setEnabled(isEnabled);
        }
        if (mGoogleButton != null) {
            mGoogleButton.setEnabled(isEnabled);
        }
    }

    void setFieldError(@NonNull TextInputLayout field, @NonNull String errorMessage) {
        field.setError(errorMessage);
    }

    /**
     * Clears any error left from an earlier loss of focus, and shows the keyboard only when the
     * field is gaining focus.
     */
    void setFieldFocused(@NonNull TextInputLayout inputLayout, @NonNull TextInputEditText input, boolean hasFocus) {
        inputLayout.setError(null);
        if (hasFocus) {
            Utils.showKeyboard(mContext, input);
        }
    }

    void setupActionButton(@IdRes int viewResId) {
        mActionButton = mView.findViewById(viewResId);
        mActionButton.setSelected(true);
        mActionButton.setOnClickListener(this);
    }

    /**
     * actionId sets the email field's IME action. Call this once per view: inflating replaces the
     * ViewStub, so a second lookup of the stub finds nothing.
     */
    void setupEmailInput(int actionId) {
        ViewStub stub = mView.findViewById(R.id.email_holder);
        mEmailInputHolder = (TextInputLayout) stub.inflate();
        mEmailInput = mEmailInputHolder.findViewById(R.id.email);
        mEmailInput.setImeOptions(actionId);
        mEmailInput.setOnFocusChangeListener((v, hasFocus) -> onEmailInputFocusChanged(hasFocus));
        mEmailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mEmailState = TextUtils.isEmpty(s) ? InputFieldState.EMPTY :
                        (!Patterns.EMAIL_ADDRESS.matcher(s).matches() ? InputFieldState.INVALID : InputFieldState.VALID);
                enableAllButtons(true);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Prefills the field from the "key_email" navigation extra; a missing or empty value
        // leaves it blank.
        String initialEmail = mNavigationItemAsset.getExtraBundle().getString("key_email");
        if (!TextUtils.isEmpty(initialEmail)) {
            setEmailInputValue(initialEmail);
        }
    }

    /**
     * Email text is lower-cased and trimmed; any other field is returned as typed. A null Editable
     * yields "".
     */
    String getFieldText(@NonNull TextInputEditText editText) {
        Editable editable = editText.getText();
        String text = editable != null ? editable.toString() : "";
        if (editText.equals(mEmailInput)) {
            text = text.toLowerCase().trim();
        }
        return text;
    }

    void setupPasswordInput() {
        ViewStub stub = mView.findViewById(R.id.password_holder);
        mPasswordInputHolder = (TextInputLayout) stub.inflate();
        mPasswordInput = mPasswordInputHolder.findViewById(R.id.password);
        // The GO action is routed to onActionButtonClick by the editor listener set below.
        mPasswordInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        mPasswordInput.setOnFocusChangeListener((v, hasFocus) -> onPasswordInputFocusChanged(hasFocus));
        mPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                InputFieldState previousState = mPasswordState;
                // Eight characters is the cutoff: 7 characters is INVALID and 8 is VALID, which
                // matches the error string read in onCreate.
                mPasswordState = TextUtils.isEmpty(s) ? InputFieldState.EMPTY : (s.length() < 8 ? InputFieldState.INVALID : InputFieldState.VALID);
                // Runs only on the change into VALID. Typing the eighth character clears the
                // length error at once instead of waiting for the field to lose focus.
                if (mPasswordState == InputFieldState.VALID && previousState != mPasswordState) {
                    setFieldFocused(mPasswordInputHolder, mPasswordInput, mPasswordInput.hasFocus());
                }
                enableAllButtons(true);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Returning true consumes GO; other actions get the default handling.
        mPasswordInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                onActionButtonClick();
                return true;
            }
            return false;
        });
    }

    /**
     * Hides the keyboard using the action button as the view token, then disables the third-party
     * buttons.
     */
    void onActionButtonClick() {
        Utils.hideKeyboard(mContext, mActionButton);
        enableAllButtons(false);
    }

    /**
     * An error is shown only when the field loses focus while EMPTY or INVALID. Gaining focus, or
     * losing it while VALID, clears the error.
     */
    void onEmailInputFocusChanged(boolean hasFocus) {
        if (!hasFocus && mEmailState == InputFieldState.EMPTY) {
            setFieldError(mEmailInputHolder, mErrorFieldRequired);
        } else if (!hasFocus && mEmailState == InputFieldState.INVALID) {
            setFieldError(mEmailInputHolder, mErrorEmailInvalid);
        } else {
            setFieldFocused(mEmailInputHolder, mEmailInput, hasFocus);
        }
    }

    void onPasswordInputFocusChanged(boolean hasFocus) {
        if (!hasFocus && mPasswordState == InputFieldState.EMPTY) {
            setFieldError(mPasswordInputHolder, mErrorFieldRequired);
        } else if (!hasFocus && mPasswordState == InputFieldState.INVALID) {
            setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
        } else {
            setFieldFocused(mPasswordInputHolder, mPasswordInput, hasFocus);
        }
    }

    void setEmailInputValue(@NonNull String email) {
        // Don't use Guest Account's email
        if (!UserUtils.isGuestAccount(mContext)) {
            // post() defers the call until the view's message queue runs it. setText then fires
            // the TextWatcher, so mEmailState is updated to match the prefilled value.
            mEmailInput.post(() -> mEmailInput.setText(email));
        }
    }

    @Override
    public void updateView(int index) {

    }

    @Override
    public void onClick(View view) {
        Debug.v();
        int id = view.getId();
        if (id == R.id.facebook_button) {
            ((UserAccountActivity) mContext).startFacebookLogin();
        } else if (id == R.id.google_button) {
            ((UserAccountActivity) mContext).startGoogleLogin();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Error strings are resolved once here, and the focus handlers reuse them.
        mErrorFieldRequired = getString(R.string.ua_required);
        mErrorFirstNameInvalid = getString(R.string.ua_invalid_characters_found);
        mErrorEmailInvalid = getString(R.string.ua_sorry_email_invalid);
        mErrorPasswordInvalid = getString(R.string.ua_must_be_at_least_8_characters);
    }
}
