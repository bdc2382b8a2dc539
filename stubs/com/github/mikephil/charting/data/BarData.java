// Stand-in for MPAndroidChart 3.1 (com.github.PhilJay), which no registry serves: a plain holder of the data and axes the code sets; it draws nothing.
package com.github.mikephil.charting.data;

public class BarData {

    private final BarDataSet[] mDataSets;

    public BarData(BarDataSet... dataSets) {
        mDataSets = dataSets;
    }

    public BarDataSet getDataSetByIndex(int index) {
        return mDataSets[index];
    }

    public void setBarWidth(float barWidth) {
    }
}
