/*
 * Fetches the discussion list from the remote API on a background thread and returns it with the
 * most recently updated discussions first. The request path and query string come from the Api
 * annotation on DiscussionAsset, and the request carries the active user's stored UserAsset. The
 * result is kept in mDiscussionAssets, so onStartLoading only forces a load while nothing is
 * cached. A failed request stores null, so the next start tries again.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetFactory;
import com.qualadex.android.AssetHelper;
import com.qualadex.android.UserHelper;
import com.qualadex.android.annotation.Api;
import com.qualadex.android.model.DiscussionAsset;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.model.UserAsset;
import com.qualadex.android.network.NetworkClient;
import com.qualadex.android.network.Response;

import java.util.ArrayList;

public class DiscussionsLoader extends AsyncTaskLoader<ArrayList<DiscussionAsset>>
{

    /**
     * Cached result of the last load; null means nothing has loaded yet or the last request
     * failed.
     */
    private ArrayList<DiscussionAsset> mDiscussionAssets;


    public DiscussionsLoader(@NonNull Context context)
    {
        super(context);
    }

    @Override
    protected void onStartLoading()
    {
        if (mDiscussionAssets == null) {
            // Not previously loaded.
            forceLoad();
        }
    }

    @Override
    @Nullable
    public ArrayList<DiscussionAsset> loadInBackground()
    {
        Context context = getContext();

        // Create request.
        Class<DiscussionAsset> assetClass = DiscussionAsset.class;
        // The URL is built as the base URI, then the annotation's path() appended as an
        // already-encoded path, then "?" and params() as the raw query string.
        Api api = assetClass.getAnnotation(Api.class);
        Uri.Builder uriBuilder = Uri.parse("https://api.example/api/v3").buildUpon();
        uriBuilder.appendEncodedPath(api.path());
        Uri uri = uriBuilder.build();
        // The active user's asset is loaded from local storage and given to the network client for
        // this request.
        UserAsset userAsset = AssetHelper.loadUser(context, UserHelper.getActiveUser(context));
        Response response = new NetworkClient.Builder(context)
                .setMethod(NetworkClient.Method.GET)
                .setUserAsset(userAsset)
                .setUrl(uri.toString() + "?" + api.params())
                .buildAndRunSynchronously();
        ArrayList<DiscussionAsset> discussionAssets = null;
        // On failure the list stays null, and both the caller and onStartLoading treat that as
        // nothing loaded.
        if (response.successful) {
            // Request successful.
            // Get and parse the response.
            ResponseData responseData = AssetFactory.createAssetsFromResponse(assetClass, response.content);
            discussionAssets = new ArrayList<>(responseData.assets);

            // Sort discussions using the updated date.
            discussionAssets.sort((o1, o2) -> Long.compare(o2.getUpdatedAt(), o1.getUpdatedAt()));
        }

        // Save results.
        mDiscussionAssets = discussionAssets;

        return discussionAssets;
    }

}
