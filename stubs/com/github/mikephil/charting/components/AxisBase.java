// Stand-in for MPAndroidChart 3.1 (com.github.PhilJay), which no registry serves: a plain holder of the data and axes the code sets; it draws nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {

    public void setValueFormatter(ValueFormatter formatter) {
    }

    public void addLimitLine(LimitLine limitLine) {
    }

    public void removeAllLimitLines() {
    }

    public void setAxisMaximum(float max) {
    }

    public void resetAxisMaximum() {
    }

    public void setAxisMinimum(float min) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setGridColor(int color) {
    }

    public void setGridLineWidth(float width) {
    }

    public void setGranularity(float granularity) {
    }

    public void setLabelCount(int count) {
    }

    public void setSpaceMin(float space) {
    }

    public void setSpaceMax(float space) {
    }
}
