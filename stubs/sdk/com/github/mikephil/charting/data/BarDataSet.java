// Stand-in for MPAndroidChart 2.2.x BarDataSet.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> implements IBarDataSet {

    /**
     * Starts empty in this stub, unlike the library's default of one "Stack" label.
     */
    private String[] mStackLabels = new String[0];

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public String[] getStackLabels() {
        return mStackLabels;
    }

    public void setStackLabels(String[] labels) {
        mStackLabels = labels;
    }
}
