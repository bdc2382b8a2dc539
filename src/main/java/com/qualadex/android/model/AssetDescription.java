/*
 * Declares the display-facing, parcelable view of an asset: id, type, title, description, display
 * attachment, content source, difficulty bounds and creation time. It can also carry a linked
 * AssetViewAsset and ContentSourceAsset. The four string constants are key names that match the
 * attachment URL, content source name, preview URL and difficulty label accessors.
 */
package com.qualadex.android.model;

import android.os.Parcelable;

public interface AssetDescription extends Parcelable {

    String DISPLAY_ATTACHMENT_URL = "display_attachment_url";

    String CONTENT_SOURCE_NAME = "content_source_name";

    String DIFFICULTY_LOWER_BOUND_LABEL = "difficulty_lower_bound_label";

    String CONTENT_SOURCE_PREVIEW_URL = "content_source_preview_url";

    AssetViewAsset getAssetViewAsset();

    ContentSourceAsset getContentSourceAsset();

    int getContentSourceId();

    String getContentSourceName();

    String getContentSourcePreviewUrl();

    long getCreatedAt();

    int getDifficultyLowerBound();

    String getDifficultyLowerBoundLabel();

    int getDifficultyUpperBound();

    int getDisplayAttachmentId();

    String getDisplayAttachmentUrl();

    String getDisplayDescription();

    String getDisplayTitle();

    int getId();

    String getType();

    void setAssetViewAsset(AssetViewAsset assetViewAsset);

    void setContentSourceAsset(ContentSourceAsset contentSourceAsset);

    void setContentSourceId(int contentSourceId);

    void setContentSourceName(String contentSource);

    void setContentSourcePreviewUrl(String contentSourcePreviewUrl);

    void setCreatedAt(long createdAt);

    void setDifficultyLowerBound(int difficulty_lower_bound);

    void setDifficultyLowerBoundLabel(String difficutyLowerBoundLabel);

    void setDifficultyUpperBound(int difficulty_upper_bound);

    void setDisplayAttachmentId(int display_attachment_id);

    void setDisplayAttachmentUrl(String displayAttachmentUrl);

    void setDisplayDescription(String displayDescription);

    void setDisplayTitle(String displayTitle);
}
