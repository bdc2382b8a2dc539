/*
 * Dialog fragment that shows the option strings and the preselected index passed to newInstance as
 * a single-choice list. Tapping a row hands that option's string to dismissWithResult. The options
 * and index live in the arguments, so they survive recreation of the fragment.
 */
package com.qualadex.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.qualadex.android.Debug;

import java.util.ArrayList;

/**
 * Lets the user pick one of a list of options (e.g. a sort order); the picked option is the dismissal result.
 */
public class FilterDialogFragment extends BaseDialogFragment {
    private static final String ARGS_OPTIONS = "args_options";
    private static final String ARGS_SELECTED_INDEX = "args_selected_index";

    public static FilterDialogFragment newInstance(@NonNull ArrayList<String> options, int selectedIndex) {
        FilterDialogFragment fragment = new FilterDialogFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARGS_OPTIONS, options);
        args.putInt(ARGS_SELECTED_INDEX, selectedIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Debug.v();
        // requireArguments throws when the fragment was not made through newInstance.
        Bundle args = requireArguments();
        final ArrayList<String> options = args.getStringArrayList(ARGS_OPTIONS);
        // An index of -1 shows no row as checked, following AlertDialog's single-choice rules.
        return new AlertDialog.Builder(mContext)
                .setSingleChoiceItems(options.toArray(new String[0]), args.getInt(ARGS_SELECTED_INDEX),
                        (dialog, which) -> dismissWithResult(options.get(which)))
                .create();
    }
}
