/*
 * Dialog fragment that shows a message next to a ProgressBar while work runs. Because it is not
 * cancelable, back presses and outside taps leave it open, and cancel is how the caller closes it.
 * show(Context) needs a FragmentActivity.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.Debug;

/**
 * Non-cancelable dialog showing a progress indicator and a message while work is in progress.
 */
public class LoadingDialogFragment extends BaseDialogFragment {
    private static final String ARGS_MESSAGE = "args_message";

    public static LoadingDialogFragment newInstance(@Nullable String message) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    public void cancel() {
        Debug.v();
        // Allowing state loss lets the dialog close even when work finishes after the activity has
        // saved its state.
        dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Debug.v();
        // Set on the fragment, so neither the back key nor outside touches dismiss the dialog.
        setCancelable(false);
        return new AlertDialog.Builder(mContext)
                .setMessage(requireArguments().getString(ARGS_MESSAGE))
                .setView(new ProgressBar(mContext))
                .create();
    }

    public void show(@NonNull Context context) {
        // The context must be a FragmentActivity, otherwise the cast throws ClassCastException.
        show((FragmentActivity) context);
    }
}
