package com.qualadex.android.jobs;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import com.qualadex.android.model.AssetAssociation;
import com.qualadex.android.model.GroupingAssetAssociation;
import com.qualadex.android.model.LearningModuleAsset;
import com.qualadex.android.model.ModuleSectionAsset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The order of a learning module's pages (LearningModuleAsset.CurrentAsset), forward with Next and back. */
@RunWith(RobolectricTestRunner.class)
public class LearningModuleOrderTest {

    /**
     * A module section holding these assets in this order.
     */
    private static ModuleSectionAsset section(AssetAssociation... assets) {
        ModuleSectionAsset section = new ModuleSectionAsset();
        section.setSectionAssets(new ArrayList<>(List.of(assets)));
        return section;
    }

    /**
     * The indices as "section/asset/grouping", with -1 where an index is unset.
     */
    private static String at(LearningModuleAsset.CurrentAsset current) {
        return current.getModuleSectionIndex() + "/" + current.getSectionAssetIndex() + "/" + current.getGroupingAssetIndex();
    }

    @Test
    public void nextGoesThroughEachSectionAndItsGroupingsQuestionsAndBackReturns() {
        // One row whose asset_b_type is "Grouping", so the constructor builds a grouping.
        // moveToFirst comes before the read.
        MatrixCursor row = new MatrixCursor(new String[]{"asset_b_type"});
        row.addRow(new Object[]{"Grouping"});
        row.moveToFirst();
        GroupingAssetAssociation questions = new GroupingAssetAssociation(row);
        // Two plain questions inside the grouping.
        questions.setGroupingAssetAssociations(new ArrayList<>(List.of(new AssetAssociation(), new AssetAssociation())));
        LearningModuleAsset module = new LearningModuleAsset();
        module.setModuleSectionAssets(new ArrayList<>(List.of(section(new AssetAssociation()), section(questions))));
        LearningModuleAsset.CurrentAsset current = module.getCurrentAsset();
        // Null indices put the start on the first section's intro, shown as -1/-1.
        current.setIndices(0, null, null);

        // section intro (asset -1), its topic, the section's end (asset = size), the next intro, each question of the
        // grouping, that section's end, then the module's completion (section = size).
        List<String> forward = new ArrayList<>(List.of(at(current)));
        // Seven steps from the start give eight positions, ending at 2/-1/-1: section index 2
        // equals the two sections, the module's completion.
        for (int i = 0; i < 7; i++) {
            current.incrementAssetIndex();
            forward.add(at(current));
        }
        assertEquals(List.of("0/-1/-1", "0/0/-1", "0/1/-1", "1/-1/-1", "1/0/0", "1/0/1", "1/1/-1", "2/-1/-1"), forward);

        // Back from the second section's end returns to the grouping's last question, then its first, then the intro.
        current.setIndices(1, 1, null);
        List<String> back = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            current.decrementAssetIndex();
            back.add(at(current));
        }
        // Back from a section's intro goes to the previous section's end, 0/1/-1, not to its
        // intro.
        assertEquals(List.of("1/0/1", "1/0/0", "1/-1/-1", "0/1/-1"), back);
    }
}
