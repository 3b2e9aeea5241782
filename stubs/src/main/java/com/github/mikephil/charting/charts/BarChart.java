/*
 * Stand-in for MPAndroidChart 2.x, which no registry here serves: only the members this app
 * calls, drawn plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

/** Bars scaled to the largest value, each with its x label beneath it. */
public class BarChart extends Chart<BarData> {
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void draw(Canvas canvas, BarData data) {
        float max = 0;
        for (BarEntry e : data.getDataSet().getYVals()) {
            max = Math.max(max, e.getVal());
        }
        int count = data.getXVals().size();
        float slot = (float) getWidth() / count;
        float textSize = getResources().getDisplayMetrics().scaledDensity * 10;
        float bottom = getHeight() - textSize * 1.5f;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (BarEntry e : data.getDataSet().getYVals()) {
            float left = slot * e.getXIndex();
            paint.setColor(data.getDataSet().getColor(e.getXIndex()));
            canvas.drawRect(left + slot * 0.15f, bottom - bottom * e.getVal() / max,
                    left + slot * 0.85f, bottom, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(data.getXVals().get(e.getXIndex()), left + slot / 2, getHeight() - textSize / 3, paint);
        }
    }
}
