package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserUtils;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.NavigationItemAsset;

/**
 * Sign-up account screen to create an account.
 */
public class SignUpFragment extends BaseUserAccountFragment {

    private TextInputEditText mFirstNameInput;

    /**
     * The name starts EMPTY, so the action button stays disabled until a valid name is typed.
     */
    private InputFieldState mFirstNameState = InputFieldState.EMPTY;

    /**
     * The SignUpFragment constructor.
     */
    public SignUpFragment() {
        // empty
    }

    /**
     * Clients should use this static method to get a new instance of a SignUpFragment.
     *
     * @param navigationItemAsset Asset containing title.
     * @return A new instance of {@link SignUpFragment}.
     */
    public static SignUpFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        SignUpFragment fragment = new SignUpFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Enable or disable all buttons and input fields in the screen.
     *
     * @param state True to enable all the buttons, false to disable them.
     */
    @Override
    public void enableAllButtons(boolean state) {
        super.enableAllButtons(state);

        // Guests have no password field, so only name and email decide whether the button is
        // enabled.
        if (UserUtils.isGuestAccount(mContext)) {
            setActionButtonEnabled(state &&
                    mFirstNameState == InputFieldState.VALID &&
                    mEmailState == InputFieldState.VALID);
        } else {
            setActionButtonEnabled(state &&
                    mFirstNameState == InputFieldState.VALID &&
                    mEmailState == InputFieldState.VALID &&
                    mPasswordState != InputFieldState.EMPTY);
        }
    }

    /**
     * Called by the parent fragment or activity when the "action" button is clicked.  Fragments
     * should override this call to react to the click action.
     */
    @Override
    void onActionButtonClick() {
        // guest accounts don't have passwords, so don't bother checking for a valid one...
        boolean isGuest = UserUtils.isGuestAccount(mContext);

        // Non-guests need a VALID password here, while the button only needs a non-empty one. An
        // INVALID password therefore reaches this point, shows an error and skips super and
        // signUp.
        if (isGuest || mPasswordState == InputFieldState.VALID) {
            super.onActionButtonClick();
            ((UserAccountActivity) mContext).signUp(
                    getFieldText(mFirstNameInput),
                    getFieldText(mEmailInput),
                    isGuest ? "" : getFieldText(mPasswordInput)
            );
        } else {
            setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
        }
    }

    /**
     * Click callback to handle input interaction.
     *
     * @param view View that received the click.
     */
    @Override
    public void onClick(@NonNull View view) {
        Debug.v();
        super.onClick(view);

        switch (view.getId()) {
            case R.id.create_account:
                onActionButtonClick();
                break;
        }
    }

    /**
     * Override this method to inflate your view.
     *
     * @param inflater           Inflater.
     * @param container          Container.
     * @param savedInstanceState Instance state.
     * @return The root view of the layout.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        return mView;
    }

    /**
     * Override this to perform more view setup after onCreateView().
     *
     * @param view               View.
     * @param savedInstanceState Instance state.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView title = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.subtitle);

        String signUpTitle = AssetHelper.loadProductVar(mContext,
                getString(R.string.sign_up_title),
                getString(R.string.ready_to_tailor_your_learning));

        // The string is parsed as HTML, so markup in the loaded value is rendered rather than
        // shown literally. This fromHtml overload exists only from API level 24.
        title.setText(Html.fromHtml(signUpTitle, Html.FROM_HTML_MODE_COMPACT));

        String signUpScreenSubtitle = AssetHelper.loadProductVar(mContext,
                getString(R.string.sign_up_screen_subtitle),
                getString(R.string.create_your_free_account_to_get_started));

        subtitle.setText(Html.fromHtml(signUpScreenSubtitle, Html.FROM_HTML_MODE_COMPACT));

        // First name
        ViewStub viewStub = view.findViewById(R.id.first_name_holder);
        // A ViewStub can be inflated only once; each new view hierarchy brings a fresh stub.
        final TextInputLayout firstNameHolder = (TextInputLayout) viewStub.inflate();

        mFirstNameInput = firstNameHolder.findViewById(R.id.first_name);
        mFirstNameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        mFirstNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Letters, combining marks, whitespace, periods, commas, apostrophes and hyphens
                // are allowed. For example, "Mary-Ann O'Neil" is VALID, "R2" is INVALID and "" is
                // EMPTY.
                setFirstNameState(TextUtils.isEmpty(s) ?
                        InputFieldState.EMPTY : (s.toString().matches("^[\\p{L}\\p{M}\\s.,'-]+$") ?
                                InputFieldState.VALID : InputFieldState.INVALID));
                // The action button is re-evaluated on every keystroke, with true passed as the
                // base enabled state.
                enableAllButtons(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }
        });

        mFirstNameInput.setOnFocusChangeListener((v, hasFocus) -> {
            // On losing focus, EMPTY shows the required error and INVALID shows the first-name
            // error; otherwise the focus styling is applied.
            if (!hasFocus && mFirstNameState == InputFieldState.EMPTY) {
                setFieldError(firstNameHolder, mErrorFieldRequired);
            } else if (!hasFocus && mFirstNameState == InputFieldState.INVALID) {
                setFieldError(firstNameHolder, mErrorFirstNameInvalid);
            } else {
                setFieldFocused(firstNameHolder, mFirstNameInput, hasFocus);
            }
        });

        setupEmailInput(EditorInfo.IME_ACTION_NEXT);

        // For guests, setupPasswordInput is skipped, and the mPasswordInputHolder hint below is
        // set only when it runs.
        if (!UserUtils.isGuestAccount(mContext)) {
            // password-related setup is skipped if it's a guest account
            setupPasswordInput();
            mPasswordInputHolder.setHint(getString(R.string.password_8_characters));
        }

        setupActionButton(R.id.create_account);

        if (!UserUtils.isGuestAccount(mContext)) {
            setupThirdPartyLoginButtons(R.string.sign_up_with_facebook, R.string.sign_up_with_google);
        } else {
            // guests can't log in w/ Facebook, Google, etc.
            mView.findViewById(R.id.third_party_login_holder).setVisibility(View.GONE);
        }

        setupTermsOfUse();
    }

    /**
     * Set current state of the first name input field.
     *
     * @param newState New state.
     */
    private void setFirstNameState(InputFieldState newState) {
        mFirstNameState = newState;
    }
}
