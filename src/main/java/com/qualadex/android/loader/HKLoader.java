/*
 * Resolves an attachment into HKData in the background, once the HKHelper SDK is set up,
 * initialized and available. It returns null early in four cases: a missing attachment or id 0, an
 * unavailable SDK, an attachment not found locally, or data with an empty content id. Only a
 * non-empty result is stored in mHKData, so onStartLoading keeps forcing loads until one succeeds.
 */
package com.qualadex.android.loader;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.HKHelper;
import com.qualadex.android.model.AttachmentAsset;
import com.qualadex.android.model.HKData;

public class HKLoader extends AsyncTaskLoader<HKData>
{

    private AttachmentAsset mAttachmentAsset;

    private HKData mHKData;

    public HKLoader(@NonNull Context context, @Nullable AttachmentAsset hkAttachmentAsset)
    {
        super(context);

        mAttachmentAsset = hkAttachmentAsset;
    }

    @Override
    protected void onStartLoading()
    {
        Debug.v();

        if (mHKData == null) {
            // Not previously loaded.
            forceLoad();
        }
    }

    @Override
    public HKData loadInBackground()
    {
        Debug.v();

        Context context = getContext();

        if (mAttachmentAsset == null || mAttachmentAsset.getId() == 0) {
            return null;
        }

        // Setup is started before the wait loop below, which then polls isHKInitialized until it
        // reports true.
        HKHelper.getInstance().setup(context);

        // Wait for HumanKit SDK to initialize.
        while (!HKHelper.getInstance().isHKInitialized()) {
            Debug.v("Waiting for SDK to initialize");

            try {
                // The loop polls every 100 ms. An interrupt only cuts one sleep short, and the
                // loop keeps waiting after it.
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
        }

        // Check if HumanKit is available.
        if (!HKHelper.getInstance().isHKAvailable()) {
            Debug.v("Humankit is not available");

            return null;
        }

        // The attachment is reloaded by id instead of using the object that was passed in, so the
        // content meta comes from stored data.
        AttachmentAsset attachmentAsset = AssetHelper.loadAttachment(context, mAttachmentAsset.getId());
        Debug.v("attachmentAsset: %s", attachmentAsset);
        if (attachmentAsset == null) {
            return null;
        }

        HKData hKData = attachmentAsset.getContentMetaAsHumankit();
        Debug.v("hKData: %s", hKData);

        // An empty or null content id counts as no data: the method returns null and nothing is
        // cached.
        if (TextUtils.isEmpty(hKData.getContentId())) {
            return null;
        } else {
            return mHKData = hKData;
        }
    }

}
