/*
 * Interface for assets that can carry tags: a display title, a type, an array of tag ids and an
 * update time. getProjection merges the distinct tag-asset type and title columns with the card
 * columns of attachments, topics and decks for one table.
 */
package com.qualadex.android.model;

import com.qualadex.android.Utils;

public interface Taggable {

    static String[] getProjection(String columnTableName) {
        return Utils.mergeStringArrays(
                new String[]{
                        "DISTINCT tags_assets.asset_type",
                        "tags_assets.asset_title"},
                AttachmentAsset.getCardsProjection(columnTableName),
                TopicAsset.getCardsProjection(columnTableName),
                DeckAsset.getCardsProjection(columnTableName)
        );
    }

    public String getDisplayTitle();

    public int[] getTagIds();

    public String getType();

    public void setTagIds(int[] tagIds);

    long getUpdatedAt();

    /**
     * By default it boxes the primitive update time into a Long; implementors may override it.
     */
    default Long getAssetLastUpdatedAt() {
        return getUpdatedAt();
    }
}
