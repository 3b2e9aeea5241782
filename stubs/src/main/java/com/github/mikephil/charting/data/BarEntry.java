/*
 * Stand-in for MPAndroidChart 2.x, which no registry here serves: only the members this app
 * calls, drawn plainly.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
