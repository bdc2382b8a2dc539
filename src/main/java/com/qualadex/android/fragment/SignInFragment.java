package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.UserUtils;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.UserAsset;

/**
 * Sign-in account screen to log in.
 */
public class SignInFragment extends BaseUserAccountFragment {

    private TextView mForgotPassword;

    /**
     * The SignInFragment constructor.
     */
    public SignInFragment() {
        // empty
    }

    /**
     * Clients should use this static method to get a new instance of a SignInFragment.
     *
     * @param navigationItemAsset Asset containing title.
     * @return A new instance of {@link SignInFragment}.
     */
    public static SignInFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        SignInFragment fragment = new SignInFragment();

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

        // email and password buttons
        setActionButtonEnabled(state &&
                mEmailState == InputFieldState.VALID &&
                mPasswordState != InputFieldState.EMPTY);

        // forgot button
        mForgotPassword.setEnabled(state);
    }

    /**
     * Called by the parent fragment or activity when the "action" button is clicked.  Fragments
     * should override this call to react to the click action.
     */
    @Override
    void onActionButtonClick() {
        super.onActionButtonClick();
        ((UserAccountActivity) mContext).signIn(
                getFieldText(mEmailInput),
                getFieldText(mPasswordInput),
                null, null, null, false);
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
            case R.id.forgot_password:
                // create a new instance of the navigation item asset
                NavigationItemAsset navigationItemAsset = new NavigationItemAsset(mNavigationItemAsset);

                // set target fragment
                Bundle extraBundle = navigationItemAsset.getExtraBundle();
                extraBundle.putInt("key_user_action", 103);

                // set fragment
                setFragment(navigationItemAsset);

                // analytics event
                Analytics.getInstance().trackEvent(R.string.event_clicked_on_forgot_password);
                break;

            case R.id.log_in:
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
        mView = inflater.inflate(R.layout.fragment_sign_in, container, false);
        return mView;
    }

    /**
     * Password input focus changed callback.
     *
     * @param hasFocus True if the password input has focus, false otherwise.
     */
    @Override
    void onPasswordInputFocusChanged(boolean hasFocus) {
        // Only an empty password gets an error when focus leaves. Any non-empty value just gets
        // the focus styling.
        if (!hasFocus && mPasswordState == InputFieldState.EMPTY) {
            setFieldError(mPasswordInputHolder, mErrorFieldRequired);
        } else {
            setFieldFocused(mPasswordInputHolder, mPasswordInput, hasFocus);
        }
    }

    /**
     * Override this to perform more view setup after onCreateView().
     *
     * @param view               View.
     * @param savedInstanceState Instance state.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupEmailInput(EditorInfo.IME_ACTION_NEXT);
        setupPasswordInput();
        setupActionButton(R.id.log_in);

        String title = getString(R.string.welcome_back);
        // With no stored user, the title stays welcome_back and the email field is left blank.
        UserAsset user = AssetHelper.loadUser(mContext, UserHelper.getActiveUser(mContext));
        if (user != null) {
            // get user email/name if previously logged in
            if (!TextUtils.isEmpty(user.getFirstName())) {
                title = getString(R.string.welcome_back_x, user.getFirstName());
            }
            // The email is prefilled only for accounts with neither a Facebook nor a Google token.
            if (!TextUtils.isEmpty(user.getEmail()) && TextUtils.isEmpty(user.getFacebookAuthenticationToken()) && TextUtils.isEmpty(user.getGoogleAuthenticationToken())) {
                setEmailInputValue(user.getEmail());
            }
        }
        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(title);

        // Guests get no third-party buttons, and their holder is hidden.
        if (!UserUtils.isGuestAccount(mContext)) {
            setupThirdPartyLoginButtons(R.string.log_in_with_facebook, R.string.log_in_with_google);
        } else {
            // guests can't log in w/ Facebook, Google, etc.
            mView.findViewById(R.id.third_party_login_holder).setVisibility(View.GONE);
        }

        setupTermsOfUse();

        mForgotPassword = view.findViewById(R.id.forgot_password);
        mForgotPassword.setOnClickListener(this);
    }
}
