/*
 * Extends an association read from a cursor with the list of associations that belong to its
 * grouping.
 */
package com.qualadex.android.model;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * An association to a grouping, holding the grouping's own associations.
 */
public class GroupingAssetAssociation extends AssetAssociation {

    /**
     * Starts empty rather than null; the getter returns this live list, and the setter replaces
     * the reference.
     */
    private ArrayList<AssetAssociation> groupingAssetAssociations = new ArrayList<>();

    public GroupingAssetAssociation(Cursor cursor) {
        super(cursor);
    }

    public ArrayList<AssetAssociation> getGroupingAssetAssociations() {
        return groupingAssetAssociations;
    }

    public void setGroupingAssetAssociations(ArrayList<AssetAssociation> groupingAssetAssociations) {
        this.groupingAssetAssociations = groupingAssetAssociations;
    }
}
