// Stand-in for MPAndroidChart 3.1 (com.github.PhilJay), which no registry serves: a plain holder of the data, axes and limit lines the code sets; it draws nothing.
package com.github.mikephil.charting.components;

public class LimitLine {

    private final float mLimit;

    public LimitLine(float limit) {
        mLimit = limit;
    }

    public float getLimit() {
        return mLimit;
    }

    public void setLineWidth(float width) {
    }

    public void setLineColor(int color) {
    }
}
