/*
 * Shows a dialog that cannot be cancelled, collects an email address, checks it as the user types,
 * and on a press of the positive button posts a JSON invite for the active user through
 * NetworkClient. display() shows a new dialog only when no fragment is found under the class's
 * simple name as tag. The positive button's click handler is replaced once the dialog is shown, so
 * an invalid address or a failed request leaves the dialog open, and only a successful response
 * dismisses it. Analytics events are tracked for cancel, share press, success and error.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.UserHelper;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

/**
 * Allows user to share free trial through email.
 */
public class ShareFreeTrialDialog extends DialogFragment {

    /**
     * Each pattern takes one argument in its %1$s slot; formatting the first with 42 gives
     * share_free_trial_reminder_user_42_1.
     */
    public static final String SHARED_PREFS_REMINDER_USER_X_1 = "share_free_trial_reminder_user_%1$s_1";
    public static final String SHARED_PREFS_REMINDER_USER_X_2 = "share_free_trial_reminder_user_%1$s_2";

    /**
     * Request body shape: Gson uses field names as JSON keys, so an invite with only an email
     * serializes to {"invite":{"invitee_email":"..."}}, because Gson leaves out null fields by
     * default.
     */
    private static class Invitee {

        public Invite invite;

        private static class Invite {

            /**
             * These names are the JSON keys sent to the server, so renaming them changes the
             * request body.
             */
            public String invitee_first_name;
            public String invitee_last_name;
            public String invitee_email;

            public Invite(String invitee_email) {
                this.invitee_email = invitee_email;
            }
        }

        public Invitee(Invite invite) {
            this.invite = invite;
        }
    }

    /**
     * Display the ShareFreeTrialDialog in the given context.
     *
     * @param fragmentManager The fragment manager int the current context.
     */
    public static void display(@NonNull FragmentManager fragmentManager) {
        Debug.v();
        String tag = ShareFreeTrialDialog.class.getSimpleName();
        // The tag lookup keeps repeated calls from stacking a second dialog once the first has
        // been added.
        ShareFreeTrialDialog dialog = (ShareFreeTrialDialog) fragmentManager.findFragmentByTag(tag);
        if (dialog == null) {
            dialog = new ShareFreeTrialDialog();
            dialog.show(fragmentManager, tag);
        }
    }

    /**
     * Validates an email address.
     *
     * @param emailEditText EditText for the email address input.
     * @return True if valid email.
     */
    private boolean validateEmail(@NonNull TextInputEditText emailEditText) {
        Debug.v();
        String email = String.valueOf(emailEditText.getText());
        // matches() needs the whole text to fit the pattern, so text with extra characters around
        // an address is rejected.
        boolean valid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        if (!valid) {
            // The error is only set here when the text is invalid; this method does not set or
            // clear it for a valid address.
            emailEditText.setError("Not a valid email");
        }
        return valid;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.v();
        // Back presses and outside touches then cannot close the dialog, so only its buttons end
        // it.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share_free_trial, null);
        TextView message = view.findViewById(R.id.message);
        message.setText(R.string.share_free_trial_message_days);
        TextInputEditText emailInput = view.findViewById(R.id.email);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so the error indicator follows the text while the user
                // types.
                validateEmail(emailInput);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Checking once before the dialog is built makes the field's error match its starting
        // content.
        validateEmail(emailInput);

        builder
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.share_free_trial_positive_button, null)
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> {
                    Debug.v();
                    Analytics.getInstance().trackEvent(R.string.event_viewed_ab_share_popup_cancel);
                });

        AlertDialog dialog = builder.create();
        // getButton only returns the button after the dialog is shown, so the click handler is
        // attached in this callback.
        dialog.setOnShowListener(dialogInterface -> {
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(view1 -> {
                Debug.v();
                String emailAddress = String.valueOf(emailInput.getText());
                Debug.v("emailAddress: %s", emailAddress);
                if (this.validateEmail(emailInput)) {
                    Debug.v("email is valid");
                    // Only the email is filled in; both name fields stay null.
                    String inviteJson = new Gson().toJson(new Invitee(new Invitee.Invite(emailAddress)));
                    Debug.v("invite: %s", inviteJson);
                    new NetworkClient.Builder(context)
                            .setMethod(NetworkClient.Method.POST)
                            .setRequestBody(inviteJson)
                            .setUrl("https://invites.example/api/v3/invites")
                            .setUserAsset(AssetHelper.loadUser(context, UserHelper.getActiveUser(context)))
                            .setCallback(new NetworkClient.Callback() {
                                @Override
                                public void failed(Response response) {
                                    Toast.makeText(context, R.string.share_free_trial_invitation_send_error, Toast.LENGTH_LONG).show();
                                    Analytics.getInstance().trackEvent(R.string.event_ab_share_popup_error);
                                }

                                @Override
                                public void success(Response response) {
                                    Toast.makeText(context, R.string.share_free_trial_invitation_send, Toast.LENGTH_LONG).show();
                                    Analytics.getInstance().trackEvent(R.string.event_ab_share_popup_success);
                                    // Dismissing only on success leaves the dialog open after a
                                    // failure so the user can retry.
                                    dialog.dismiss();
                                }
                            }).buildAndExecute();
                } else {
                    Debug.v("email is not valid");
                    Toast.makeText(context, R.string.share_free_trial_invalid_email_address, Toast.LENGTH_LONG).show();
                }
                // Tracked on every press, whether the email was valid or not.
                Analytics.getInstance().trackEvent(R.string.event_viewed_ab_share_popup_share);
            });
        });

        return dialog;
    }

}
