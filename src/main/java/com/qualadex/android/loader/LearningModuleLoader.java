/*
 * Loads one learning module by id in the background, then works out where the learner is in it and
 * whether it is finished. buildAssetIndexPath walks the sections, their assets and, for grouping
 * associations, the nested assets. It records the last position whose state is "viewed". If that
 * position is the very last asset in the module, the module is marked completed. The featured
 * image attachment is then loaded and attached. The module is cached in mLearningModuleAsset, so
 * onStartLoading only forces a load while it is null.
 */
package com.qualadex.android.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.GroupingAssetAssociation;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;

import java.util.ArrayList;

public class LearningModuleLoader extends AsyncTaskLoader<LearningModuleAsset>
{

    private LearningModuleAsset mLearningModuleAsset;
    private int mLearningModuleId;


    public LearningModuleLoader(@NonNull Context context, int learningModuleId)
    {
        super(context);

        mLearningModuleId = learningModuleId;
    }

    /**
     * Sets the module's current-asset index path to the last viewed asset. The scan runs in order,
     * so each later viewed entry overwrites the one before it.
     */
    private void buildAssetIndexPath(@NonNull LearningModuleAsset learningModuleAsset)
    {
        Debug.v();

        LearningModuleAsset.CurrentAsset currentAsset = learningModuleAsset.getCurrentAsset();
        // Resets the path to section 0 with no asset indices, so a module with nothing viewed
        // points at its first section.
        currentAsset.setIndices(0, null, null);

        // Find the current asset index path.
        ArrayList<ModuleSectionAsset> moduleSectionAssets = learningModuleAsset.getModuleSectionAssets();
        for (ModuleSectionAsset moduleSectionAsset : moduleSectionAssets) {
            // indexOf returns the position of the first equal element, so an element that appears
            // twice in a list reports the earlier index.
            int moduleSectionIndex = moduleSectionAssets.indexOf(moduleSectionAsset);
            ArrayList<AssetAssociation> sectionAssets = moduleSectionAsset.getSectionAssets();
            for (AssetAssociation assoc : sectionAssets) {
                int sectionAssetIndex = sectionAssets.indexOf(assoc);
                if (assoc instanceof GroupingAssetAssociation) {
                    ArrayList<AssetAssociation> groupingAssetAssociations = ((GroupingAssetAssociation) assoc).getGroupingAssetAssociations();
                    for (AssetAssociation groupingAssetAssociation : groupingAssetAssociations) {
                        int groupingAssetIndex = groupingAssetAssociations.indexOf(groupingAssetAssociation);
                        // Inside a grouping, each viewed nested asset overwrites the path, so the
                        // last viewed one wins. The grouping association's own state is not
                        // checked.
                        if ("viewed".equals(groupingAssetAssociation.getState())) {
                            currentAsset.setIndices(moduleSectionIndex, sectionAssetIndex, groupingAssetIndex);
                        }
                    }
                } else {
                    if ("viewed".equals(assoc.getState())) {
                        currentAsset.setIndices(moduleSectionIndex, sectionAssetIndex, null);
                    }
                }
            }
        }

        // See if the current asset index path represents the last asset in the learning module.
        int moduleSectionIndex = currentAsset.getModuleSectionIndex();
        if (moduleSectionIndex == moduleSectionAssets.size() - 1 && moduleSectionIndex != -1) {
            ModuleSectionAsset moduleSectionAsset = moduleSectionAssets.get(moduleSectionIndex);
            ArrayList<AssetAssociation> sectionAssets = moduleSectionAsset.getSectionAssets();
            int sectionAssetIndex = currentAsset.getSectionAssetIndex();
            if (sectionAssetIndex == sectionAssets.size() - 1 && sectionAssetIndex != -1) {
                AssetAssociation assoc = sectionAssets.get(sectionAssetIndex);
                // If the last section asset is a grouping, landing on it is not enough: its nested
                // index must also point at the grouping's last entry.
                if (assoc instanceof GroupingAssetAssociation) {
                    ArrayList<AssetAssociation> groupingAssetAssociations = ((GroupingAssetAssociation) assoc).getGroupingAssetAssociations();
                    int groupingAssetIndex = currentAsset.getGroupingAssetIndex();
                    if (groupingAssetIndex == groupingAssetAssociations.size() - 1 && groupingAssetIndex != -1) {
                        learningModuleAsset.setCompleted(true);
                    }
                } else {
                    learningModuleAsset.setCompleted(true);
                }
            }
        }
    }

    @Override
    protected void onStartLoading()
    {
        if (mLearningModuleAsset == null) {
            // Not previously loaded.
            forceLoad();
        }
    }

    @Nullable
    @Override
    public LearningModuleAsset loadInBackground()
    {
        Context context = getContext();

        // A null result skips the index path and the featured image, and is cached as null, so the
        // next start tries again.
        LearningModuleAsset learningModuleAsset = AssetHelper.loadLearningModuleAsset(context.getContentResolver(), mLearningModuleId);

        if (learningModuleAsset != null) {
            buildAssetIndexPath(learningModuleAsset);

            // Featured image.
            learningModuleAsset.setFeaturedImage(AssetHelper.loadAttachment(context, learningModuleAsset.getFeaturedAttachmentId()));
        }

        return mLearningModuleAsset = learningModuleAsset;
    }

}
