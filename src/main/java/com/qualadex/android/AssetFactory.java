package com.qualadex.android;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qualadex.android.model.Asset;
import com.qualadex.android.model.BaseState;
import com.qualadex.android.model.ResponseAssetDeserializer;
import com.qualadex.android.model.ResponseData;
import com.qualadex.android.sync.SyncUserService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Creates assets from the server's JSON and JSON from assets (only fields marked {@code @Expose}), and saves user
 * states off the main thread.
 */
public class AssetFactory {

    private static AssetFactory sInstance;

    private final Context mContext;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private AssetFactory(@NonNull Context context) {
        mContext = context.getApplicationContext();
    }

    @NonNull
    public static synchronized AssetFactory getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new AssetFactory(context);
        }
        return sInstance;
    }

    private static Gson createGson() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    /**
     * Parses a single asset from a JSON object.
     */
    @Nullable
    public static <T extends Asset> T createAssetFromResponse(@NonNull Class<T> tClass, @Nullable String json) {
        return createGson().fromJson(json, tClass);
    }

    /**
     * Parses a list of assets from any of the response shapes {@link ResponseAssetDeserializer} accepts.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static <T extends Asset> ResponseData<T> createAssetsFromResponse(@NonNull Class<T> tClass, @Nullable String json) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(ResponseData.class, new ResponseAssetDeserializer(tClass))
                .create();
        ResponseData<T> responseData = gson.fromJson(json, ResponseData.class);
        return responseData != null ? responseData : new ResponseData<>();
    }

    @NonNull
    public static String createJsonFromAsset(@NonNull Asset asset) {
        return createGson().toJson(asset);
    }

    /**
     * Saves the state in the background, then schedules its upload.
     */
    public <T extends BaseState> void startStateTask(@NonNull final T state) {
        Debug.v(state);
        mExecutor.execute(() -> {
            AssetHelper.saveState(mContext, state);
            SyncUserService.schedule(mContext);
        });
    }
}
