/*
 * Plain fragment, not a dialog, that shows an icon and a title from the resource ids given to
 * newInstance. Both ids are kept in the arguments, so they survive recreation of the fragment.
 */
package com.qualadex.android.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.qualadex.android.R;

/**
 * A help tip (icon and text) shown over a card; the host adds and removes it.
 */
public class TipsDialog extends Fragment {
    private static final String ARGS_ICON = "args_icon";
    private static final String ARGS_TITLE = "args_title";

    public static TipsDialog newInstance(@DrawableRes int iconId, @StringRes int titleId) {
        TipsDialog fragment = new TipsDialog();
        Bundle args = new Bundle();
        args.putInt(ARGS_ICON, iconId);
        args.putInt(ARGS_TITLE, titleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the container adds the view when the fragment is placed.
        View view = inflater.inflate(R.layout.fragment_tips, container, false);
        // Both values are resource ids; setText with an int treats it as a string resource, so an
        // unknown id throws Resources.NotFoundException.
        Bundle args = requireArguments();
        ((ImageView) view.findViewById(R.id.tip_icon)).setImageResource(args.getInt(ARGS_ICON));
        ((TextView) view.findViewById(R.id.tip_title)).setText(args.getInt(ARGS_TITLE));
        return view;
    }
}
