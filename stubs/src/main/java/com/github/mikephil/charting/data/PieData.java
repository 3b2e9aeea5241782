/*
 * Stand-in for MPAndroidChart 2.x, which no registry here serves: only the members this app
 * calls, drawn plainly.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData extends ChartData<PieDataSet> {
    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, dataSet);
    }
}
