/*
 * Stand-in for MPAndroidChart 2.x, which no registry here serves: only the members this app
 * calls, drawn plainly.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * The values of a chart with their colours. The plain drawing shows no legend, so the label is
 * not kept.
 */
public class DataSet<T extends Entry> {
    private final List<T> yVals;
    private int[] colors = {Color.parseColor("#2196F3")};

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
    }

    public List<T> getYVals() {
        return yVals;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    /** Colours repeat when there are more values than colours. */
    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
