/*
 * Displays a single content source. A loader fetches it by the navigation item's resource id, and
 * updateView fills in a name, an HTML description and up to two remote images loaded with Picasso.
 * Views are looked up in onCreateView and the asset arrives in onLoadFinished, so updateView
 * returns early until the asset is set. The options menu is emptied, so this screen shows no
 * toolbar actions.
 */
package com.qualadex.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.loader.ContentSourceLoader;
import com.qualadex.android.model.ContentSourceAsset;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.ui.ContentWebView;
import com.squareup.picasso.Picasso;

public class ContentSourceFragment extends BaseFragment {

    private static final int LOADER_CONTENT_SOURCE = 101;

    private ContentSourceAsset mContentSourceAsset;

    private ImageView mFeaturedAttachmentView;
    private ImageView mPreviewAttachmentView;
    private TextView mNameView;
    private ContentWebView mDescriptionHtmlView;
    private View mPreviewAttachmentHolderView;

    public static ContentSourceFragment newInstance(@NonNull NavigationItemAsset navigationItemAsset) {
        Debug.v("navigationItemAsset: %s", navigationItemAsset);

        Bundle arguments = new Bundle();
        arguments.putParcelable("key_navigation_item_asset", navigationItemAsset);

        ContentSourceFragment fragment = new ContentSourceFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        Debug.v();

        // Set main fragment title.
        setToolbarTitle(mNavigationItemAsset.getName());

        // Init loader.
        mLoaderManager.initLoader(LOADER_CONTENT_SOURCE, null, this).forceLoad();
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int id, @Nullable Bundle bundle) {
        Debug.v();

        if (id != LOADER_CONTENT_SOURCE) {
            return super.onCreateLoader(id, bundle);
        }
        // The content source is looked up by the navigation item's resource id.
        return new ContentSourceLoader(mContext, mNavigationItemAsset.getResourceId());
    }

    /**
     * Clearing removes every item already placed in the menu, including ones added elsewhere.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        Debug.v();

        // Clear menu.
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Debug.v();

        mView = inflater.inflate(R.layout.fragment_content_source, container, false);
        mFeaturedAttachmentView = mView.findViewById(R.id.featured_attachment);
        mPreviewAttachmentView = mView.findViewById(R.id.preview_attachment);
        mPreviewAttachmentHolderView = mView.findViewById(R.id.preview_attachment_holder);
        mNameView = mView.findViewById(R.id.name);
        mDescriptionHtmlView = mView.findViewById(R.id.description_html);

        return mView;
    }

    /**
     * Results of any other type, including null, fail the instanceof test and leave the current
     * asset and views unchanged.
     */
    @Override
    public void onLoadFinished(@NonNull Loader loader, Object data) {
        Debug.v(loader);

        int id = loader.getId();

        // Check if content source data was loaded.
        if (id == LOADER_CONTENT_SOURCE && data instanceof ContentSourceAsset) {
            // Set content source.
            mContentSourceAsset = (ContentSourceAsset) data;

            // Update view.
            updateView(id);
        }
    }

    @Override
    public void updateView(int loaderId) {
        Debug.v("contentSource: %s", mContentSourceAsset);

        if (mContentSourceAsset == null) {
            // Content source hasn't loaded yet.
            return;
        }

        // Check if the featured attachment is set.
        if (!TextUtils.isEmpty(mContentSourceAsset.getFeaturedAttachmentUrl())) {
            mFeaturedAttachmentView.setVisibility(View.VISIBLE);
            // Clearing the image first keeps a previously shown picture from lingering while
            // Picasso fetches the new URL.
            mFeaturedAttachmentView.setImageResource(0);
            Picasso.get().load(mContentSourceAsset.getFeaturedAttachmentUrl()).into(mFeaturedAttachmentView);
        } else {
            mFeaturedAttachmentView.setVisibility(View.GONE);
        }

        // Check if the preview attachment is set.
        if (!TextUtils.isEmpty(mContentSourceAsset.getPreviewAttachmentUrl())) {
            // For the preview, the whole holder is shown or hidden, not just the image view as
            // with the featured image.
            mPreviewAttachmentHolderView.setVisibility(View.VISIBLE);
            mPreviewAttachmentView.setImageResource(0);
            Picasso.get().load(mContentSourceAsset.getPreviewAttachmentUrl()).into(mPreviewAttachmentView);
        } else {
            mPreviewAttachmentHolderView.setVisibility(View.GONE);
        }

        // Set name and description.
        mNameView.setText(mContentSourceAsset.getName());
        // The first argument is passed as null; the description HTML is the content shown.
        mDescriptionHtmlView.setContent(null, mContentSourceAsset.getDescriptionHtml());
    }

    @Override
    public void onClick(View view) {

    }
}
