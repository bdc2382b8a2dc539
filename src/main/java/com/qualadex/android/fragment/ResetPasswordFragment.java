/*
 * Password-reset screen with an instruction title, an email input and a Send action button.
 * Tapping the button passes the email text to the hosting UserAccountActivity's resetPassword.
 * Field wiring and general button enabling come from BaseUserAccountFragment; this class only
 * narrows when the action button may be enabled.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.model.NavigationItemAsset;

public class ResetPasswordFragment extends BaseUserAccountFragment {

    public static ResetPasswordFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v();

        ResetPasswordFragment fragment = new ResetPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(bundle);
        return fragment;
    }

    // region BaseUserAccountFragment methods.

    @Override
    public void enableAllButtons(boolean enable) {
        super.enableAllButtons(enable);

        // The action button is enabled only when enabling is requested and the email field is
        // VALID. For example, enable true with an invalid email keeps it disabled.
        setActionButtonEnabled(enable && mEmailState == InputFieldState.VALID);
    }

    @Override
    void onActionButtonClick() {
        // The base handler runs first, then the host is cast to UserAccountActivity, so this
        // fragment must be hosted by that activity.
        super.onActionButtonClick();

        ((UserAccountActivity) mContext).resetPassword(getFieldText(mEmailInput));
    }

    // endregion

    // region Click Events.

    @Override
    public void onClick(View view) {
        Debug.v();

        int viewId = view.getId();

        // Only the action button is handled; clicks on other views are ignored.
        if (viewId == R.id.action_button) {
            onActionButtonClick();
        }
    }

    // endregion

    // region Fragment Lifecycle methods.

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_reset_password, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView titleTextView = view.findViewById(R.id.title);
        titleTextView.setText(R.string.well_email_instructions);

        // The email input and action button are set up before mActionButton's text is changed on
        // the next lines.
        setupEmailInput(2);
        setupActionButton(R.id.action_button);

        mActionButton.setText(R.string.send);
    }

    // endregion
}
