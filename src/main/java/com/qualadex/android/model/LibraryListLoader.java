/*
 * Loads library assets for a primary and a secondary tag on a background thread and splits them
 * into seven tabs: one holding every loaded asset, then video, audio, articles, anatomy, images
 * and series. loadInBackground creates the tabs in a fixed order, fills tab 0 from a single
 * AssetHelper call, copies each asset into at most one typed tab by its type and content type, and
 * finally appends each tab's item count to its title. TabData carries one tab's list, icon, tags
 * and chosen sort direction.
 */
package com.qualadex.android.model;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.MediaHelper;
import com.qualadex.android.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Locale;

public class LibraryListLoader extends AsyncTaskLoader<ArrayList<LibraryListLoader.TabData>> {

    private final TagAsset mPrimaryTagAsset;
    private final TagAsset mSecondaryTagAsset;

    public LibraryListLoader(@NonNull Context context, @NonNull TagAsset primaryTagAsset, @NonNull TagAsset secondaryTagAsset) {
        super(context);
        mPrimaryTagAsset = primaryTagAsset;
        mSecondaryTagAsset = secondaryTagAsset;
    }

    private void setupTabTexts(@NonNull ArrayList<TabData> data) {
        for (TabData tabData : data) {
            // Locale.US keeps the count in ASCII digits: "Video" with 3 assets becomes "Video
            // (3)"; a second call would append another count.
            tabData.tabText = String.format(Locale.US, "%s (%d)", tabData.tabText, tabData.assets.size());
        }
    }

    @Override
    protected void onStartLoading() {
        // Forces a fresh load on every start; no earlier result is kept or delivered first.
        forceLoad();
    }

    @Nullable
    @Override
    public ArrayList<TabData> loadInBackground() {
        Context context = getContext();
        ArrayList<TabData> tabData = new ArrayList<>();

        // Tab positions follow this order and the routing below uses them as bare indices (1 video
        // through 6 series), so reordering these lines means changing both. Icon 0 for the first
        // tab is not a valid resource id.
        tabData.add(new TabData(context.getString(R.string.all), 0, mPrimaryTagAsset, mSecondaryTagAsset));
        tabData.add(new TabData(context.getString(R.string.video), R.drawable.ic_asset_description_video, mPrimaryTagAsset, mSecondaryTagAsset));
        tabData.add(new TabData(context.getString(R.string.audio), R.drawable.ic_asset_description_audio, mPrimaryTagAsset, mSecondaryTagAsset));
        tabData.add(new TabData(context.getString(R.string.articles), R.drawable.ic_asset_description_topic, mPrimaryTagAsset, mSecondaryTagAsset));
        tabData.add(new TabData(context.getString(R.string.anatomy), R.drawable.ic_asset_description_biodigital, mPrimaryTagAsset, mSecondaryTagAsset));
        tabData.add(new TabData(context.getString(R.string.images), R.drawable.ic_asset_description_image, mPrimaryTagAsset, mSecondaryTagAsset));
        tabData.add(new TabData(context.getString(R.string.series), R.drawable.ic_asset_description_series, mPrimaryTagAsset, mSecondaryTagAsset));

        // Get all assets.
        ArrayList<Taggable> taggables = AssetHelper.loadLibraryTaggableAssets(context, mPrimaryTagAsset, mSecondaryTagAsset, null);
        // Replaces tab 0's empty list with the loaded one; the typed tabs then hold the same asset
        // objects, not copies.
        tabData.get(0).assets = taggables;

        for (Taggable taggable : tabData.get(0).assets) {
            switch (taggable.getType()) {
                // Content type checks run in order and only the first match counts; an attachment
                // matching none, or an asset of any other type, appears only in tab 0.
                case "Attachment":
                    AttachmentAsset attachment = (AttachmentAsset) taggable;
                    if (MediaHelper.isMediaTypeVideo(attachment.getContentContentType())) {
                        tabData.get(1).assets.add(taggable);
                    } else if (MediaHelper.isMediaTypeAudio(attachment.getContentContentType())) {
                        tabData.get(2).assets.add(taggable);
                    } else if (MediaHelper.isMediaTypeHumankit(attachment.getContentContentType())) {
                        tabData.get(4).assets.add(taggable);
                    } else if (MediaHelper.isMediaTypeImage(attachment.getContentContentType())) {
                        tabData.get(5).assets.add(taggable);
                    }
                    break;
                case "Topic":
                    tabData.get(3).assets.add(taggable);
                    break;
                case "Deck":
                    tabData.get(6).assets.add(taggable);
                    break;
            }
        }

        setupTabTexts(tabData);
        return tabData;
    }

    public static class TabData {

        @Retention(RetentionPolicy.SOURCE)
        public @interface SortType {
            /**
             * String constants inside an annotation kept only in source; the same strings are the
             * labels in sortOptions and the values compared in getTaggableAtPosition.
             */
            public static final String A_Z = "A - Z";
            public static final String Z_A = "Z - A";
        }

        /**
         * Double-brace initialisation builds an anonymous ArrayList subclass for each tab, holding
         * the two sort labels.
         */
        public final ArrayList<String> sortOptions = new ArrayList<String>() {{
            add(SortType.A_Z);
            add(SortType.Z_A);
        }};

        public TagAsset primaryTagAsset;
        public TagAsset secondaryTagAsset;
        public String selectedSortType = SortType.A_Z;
        public ArrayList<Taggable> assets = new ArrayList<>();
        public String tabText;

        @DrawableRes
        public int tabIcon;

        public TabData(@NonNull String text, @DrawableRes int icon, @NonNull TagAsset primaryTagAsset, @NonNull TagAsset secondaryTagAsset) {
            this.tabText = text;
            this.tabIcon = icon;
            this.primaryTagAsset = primaryTagAsset;
            this.secondaryTagAsset = secondaryTagAsset;
        }

        public Taggable getTaggableAtPosition(int position) {
            int sortPosition = position;
            // Z - A reads the stored list from its end: with 5 assets, position 0 maps to 4 and
            // position 4 to 0; any other sort value uses the position unchanged, and out-of-range
            // positions throw from ArrayList.get.
            if (SortType.Z_A.equals(selectedSortType)) {
                sortPosition = assets.size() - position - 1;
            }
            return assets.get(sortPosition);
        }
    }
}
