/*
 * Loads a single content source asset on the loader's background thread, looking it up by the id
 * passed to the constructor. The id is fixed at construction, so each loader instance fetches just
 * that one source.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.ContentSourceAsset;

public class ContentSourceLoader extends AsyncTaskLoader<ContentSourceAsset> {

    private final int mContentSourceId;

    public ContentSourceLoader(@NonNull Context context, int contentSourceId) {
        super(context);
        Debug.v();

        mContentSourceId = contentSourceId;
    }

    @Override
    @Nullable
    public ContentSourceAsset loadInBackground() {
        Debug.v("contentSourceId: %d", mContentSourceId);
        // Returns whatever the helper yields, including null, so callers must handle a missing
        // source.
        ContentSourceAsset contentSourceAsset = AssetHelper.loadContentSource(getContext(), mContentSourceId);
        Debug.v("contentSourceAsset: %s", contentSourceAsset);
        return contentSourceAsset;
    }

}
