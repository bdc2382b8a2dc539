/*
 * Fetches the social proof asset over the network and keeps it in the loader. The request path
 * comes from the Api annotation on SocialProofAsset, and AssetFactory turns a successful response
 * into the asset. onStartLoading only forces a load while no asset is held, so a failed fetch is
 * tried again on the next start.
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
import com.qualadex.android.model.SocialProofAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

public class SocialProofLoader extends AsyncTaskLoader<SocialProofAsset> {

    private SocialProofAsset mSocialProofAsset;

    public SocialProofLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (mSocialProofAsset == null) {
            forceLoad();
        }
    }

    @Nullable
    @Override
    public SocialProofAsset loadInBackground() {
        Uri.Builder uriBuilder = Uri.parse("https://search-backend.example/api/v3").buildUpon();
        uriBuilder.appendEncodedPath(SocialProofAsset.class.getAnnotation(Api.class).path());

        Response response = new NetworkClient.Builder(getContext())
                .setUrl(uriBuilder.toString())
                .buildAndRunSynchronously();

        Debug.v("Social Proof response: %s", response);
        // An unsuccessful response keeps the earlier asset, so the method returns null until a
        // fetch has succeeded.
        if (response.successful) {
            mSocialProofAsset = AssetFactory.createAssetFromResponse(SocialProofAsset.class, response.content);
        }
        return mSocialProofAsset;
    }
}
