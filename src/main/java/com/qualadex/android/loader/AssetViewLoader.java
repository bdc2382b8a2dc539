/*
 * Fetches one asset view from the remote API for an asset id and type, blocking on the loader's
 * background thread. A successful response is parsed into an AssetViewAsset, and any other
 * response yields null. The class does not override onStartLoading, and the base Loader's version
 * does nothing, so a caller has to call forceLoad to start it.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.Debug;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.AssetViewAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

public class AssetViewLoader extends AsyncTaskLoader<AssetViewAsset> {
    private final int mAssetId;
    private final String mAssetType;

    public AssetViewLoader(@NonNull Context context, int assetId, String assetType) {
        super(context);
        Debug.v();
        mAssetId = assetId;
        mAssetType = assetType;
    }

    @Nullable
    @Override
    public AssetViewAsset loadInBackground() {
        Debug.v("assetId: %d, assetType: %s", mAssetId, mAssetType);
        NetworkClient.Builder networkClientBuilder = new NetworkClient.Builder(getContext());
        // The path segment comes from the Api annotation on AssetViewAsset. A null type is sent as
        // an empty asset_type, and any other type is lowercased with the default locale, so
        // "Video" becomes asset_type=video.
        Uri.Builder builder = Uri.parse("https://api-service.example/api/v3").buildUpon()
                .appendEncodedPath(AssetViewAsset.class.getAnnotation(Api.class).path())
                .appendQueryParameter("asset_id", String.valueOf(mAssetId))
                .appendQueryParameter("asset_type", null != mAssetType ? mAssetType.toLowerCase() : "");
        // This call runs on the current thread and waits for the response, which is acceptable
        // because loadInBackground does not run on the main thread.
        Response response = networkClientBuilder.setUrl(builder.toString()).buildAndRunSynchronously();
        Debug.v("response: %s", response);
        AssetViewAsset assetViewAsset = null;
        // Only a successful response is parsed. A failed request leaves the result null.
        if (response.successful) {
            assetViewAsset = AssetFactory.createAssetFromResponse(AssetViewAsset.class, response.content);
        }
        Debug.v("assetViewAsset: %s", assetViewAsset);
        return assetViewAsset;
    }
}
