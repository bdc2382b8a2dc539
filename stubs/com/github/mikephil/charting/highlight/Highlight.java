// Stand-in for MPAndroidChart 3.1 (com.github.PhilJay), which no registry serves: a plain holder of the data, axes and limit lines the code sets; it draws nothing.
package com.github.mikephil.charting.highlight;

public class Highlight {

    private final float mX;
    private final int mDataSetIndex;

    public Highlight(float x, int dataSetIndex) {
        mX = x;
        mDataSetIndex = dataSetIndex;
    }

    public float getX() {
        return mX;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }

    /** Where the highlight was drawn: nothing is drawn here. */
    public float getDrawX() {
        return 0f;
    }

    public float getDrawY() {
        return 0f;
    }
}
