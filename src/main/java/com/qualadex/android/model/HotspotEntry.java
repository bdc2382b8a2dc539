package com.qualadex.android.model;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

public class HotspotEntry {

    @Expose
    private int x;
    @Expose
    private int y;


    public HotspotEntry() {

    }

    public HotspotEntry(int x, int y) {

        this.x = x;
        this.y = y;
    }

    /**
     * Returns the x coordinate of this hotspot entry.
     */
    public int getX() {

        return x;
    }

    /**
     * Returns the y coordinate of this hotspot entry.
     */
    public int getY() {

        return y;
    }

    /**
     * Returns whether or not this hotspot entry was within the rectangle defined by the given hotspot asset's
     * (x1,y1) and (x2,y2) coordinates. In any case where the given HotspotAsset is null, false is returned.
     */
    public boolean isAnsweredCorrectly(@Nullable HotspotAsset hotspotAsset) {

        if (hotspotAsset == null) {

            return false;
        }

        // The bounds are strict, so a point on the edge counts as wrong. With x1=10 and x2=20,
        // x=10 fails and x=11 passes. Swapped corners never match.
        return (x > hotspotAsset.getX1() && x < hotspotAsset.getX2()) && (y > hotspotAsset.getY1() && y < hotspotAsset.getY2());
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
