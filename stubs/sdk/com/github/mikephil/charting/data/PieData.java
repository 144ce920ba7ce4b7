// Stand-in for MPAndroidChart 2.2.x PieData: one data set of slices.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieData extends ChartData<IPieDataSet> {

    public PieData(List<String> xVals, IPieDataSet dataSet) {
        super(xVals, dataSet == null ? new ArrayList<IPieDataSet>() : new ArrayList<IPieDataSet>(Collections.singletonList(dataSet)));
    }

    public IPieDataSet getDataSet() {
        return getDataSetByIndex(0);
    }

    public float getYValueSum() {
        float sum = 0f;
        IPieDataSet set = getDataSet();
        if (set != null) {
            for (Entry e : set.getYVals()) {
                sum += e.getVal();
            }
        }
        return sum;
    }
}
