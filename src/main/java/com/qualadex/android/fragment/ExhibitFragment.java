/*
 * Displays one topic asset's content in a ContentWebView. The factory packs the navigation item
 * and the asset into the arguments bundle, and onCreate reads the asset back into a field.
 * onCreateView then renders the asset's content and labels the view with a content description
 * built from the asset id.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.model.BaseAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.TopicAsset;
import com.qualadex.android.ui.ContentWebView;

public class ExhibitFragment extends BaseFragment {

    private static final String KEY_ASSET = "key_asset";
    private TopicAsset mTopicAsset;

    public ExhibitFragment() {

    }

    /**
     * The asset is declared as a BaseAsset, but onCreate reads it into a TopicAsset field, so the
     * object passed must actually be a TopicAsset.
     */
    public static ExhibitFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset, @NonNull BaseAsset topicAsset) {

        Debug.v();

        ExhibitFragment fragment = new ExhibitFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigation_item_asset", navigationItemAsset);
        args.putParcelable(KEY_ASSET, topicAsset);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.v();

        Bundle args = getArguments();
        // Without arguments mTopicAsset stays null, and onCreateView dereferences it, so the
        // fragment must be created through newInstance.
        if (args != null) {
            mTopicAsset = args.getParcelable(KEY_ASSET);
        }

        Debug.v("asset: %s", mTopicAsset);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        Debug.v();

        mView = inflater.inflate(R.layout.fragment_exhibit, container, false);

        ContentWebView contentWebView = mView.findViewById(R.id.content_web_view);

        // Set the content in the web view
        contentWebView.setContent(mTopicAsset, mTopicAsset.getContent());
        // An asset whose id is 42 gets the description exhibit_42, tying the view's label to the
        // asset id.
        contentWebView.setContentDescription("exhibit_" + mTopicAsset.getId());

        return mView;
    }

    @Override
    public void updateView(int section) {

    }

    @Override
    public void onClick(View v) {

    }
}
