/*
 * Collects a new password and passes it to the hosting UserAccountActivity. It reuses the
 * reset-password layout, retitling it and its action button, and depends on password state, input
 * holders and error helpers inherited from BaseUserAccountFragment. The action button stays
 * disabled while the field is empty, and a click submits only when the field is in the VALID
 * state.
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

public class UpdatePasswordFragment extends BaseUserAccountFragment
{
    public static UpdatePasswordFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset)
    {
        Debug.v();

        UpdatePasswordFragment fragment = new UpdatePasswordFragment();

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void enableAllButtons(boolean isEnabled)
    {
        super.enableAllButtons(isEnabled);
        // Even when the base enables every button, the action button stays off while the password
        // field is empty.
        setActionButtonEnabled(isEnabled && mPasswordState != InputFieldState.EMPTY);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        return mView = inflater.inflate(R.layout.fragment_reset_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        // update views
        TextView textView = view.findViewById(R.id.title);
        textView.setText(R.string.enter_new_password);
        setupPasswordInput();
        setupActionButton(R.id.action_button);
        mActionButton.setText(R.string.change_password);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // update title
        setToolbarTitle(getString(R.string.change_password));
    }

    @Override
    void onActionButtonClick()
    {
        // Any state other than VALID, including EMPTY, shows the invalid-password error and stops
        // before the base click handling.
        if (mPasswordState != InputFieldState.VALID)
        {
            setFieldError(mPasswordInputHolder, mErrorPasswordInvalid);
            return;
        }

        // Base click handling runs first, then the field text goes to the activity, which requires
        // the host to be a UserAccountActivity.
        super.onActionButtonClick();

        ((UserAccountActivity) mContext).updatePassword(getFieldText(mPasswordInput));
    }

    @Override
    public void onClick(View v)
    {
        Debug.v();

        if (v.getId() == R.id.action_button)
        {
            onActionButtonClick();
        }
    }
}
