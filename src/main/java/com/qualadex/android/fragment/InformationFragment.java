/*
 * Shows a static information page. Its toolbar title and body text come from the navigation item's
 * extra bundle, under KEY_TOOLBAR_TITLE and KEY_CONTENT. onCreate sets the title, and
 * onViewCreated hands the content string to ContentSmartView.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.R;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentSmartView;

public class InformationFragment extends BaseFragment {

    /**
     * These keys are public so that whoever fills the extra bundle uses the same key strings this
     * fragment reads.
     */
    public static final String KEY_TOOLBAR_TITLE = "key_toolbar_title";

    public static final String KEY_CONTENT = "key_content";

    public static InformationFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {

        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);

        InformationFragment informationFragment = new InformationFragment();
        informationFragment.setArguments(args);

        return informationFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on mNavigationItemAsset being set once super.onCreate returns. If the title key
        // is absent, Bundle.getString yields null.
        setToolbarTitle(mNavigationItemAsset.getExtraBundle().getString(KEY_TOOLBAR_TITLE));
    }

    /*
     * Lifecycle
     */

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        ContentSmartView contentSmartView = v.findViewById(R.id.content);
        // The first argument is left null; only the content string from the extras is supplied.
        contentSmartView.setContent(
                null,
                mNavigationItemAsset.getExtraBundle().getString(KEY_CONTENT));
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void updateView(int eventId) {

    }
}
