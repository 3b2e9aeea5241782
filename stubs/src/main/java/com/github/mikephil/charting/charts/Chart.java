/*
 * Stand-in for MPAndroidChart 2.x, which no registry here serves: only the members this app
 * calls, drawn plainly.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

/** A view that keeps the data it is given and draws it once there is some. */
public abstract class Chart<T extends ChartData<?>> extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private T data;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /** The plain drawing shows no description. */
    public void setDescription(String description) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data != null && !data.getDataSet().getYVals().isEmpty()) {
            draw(canvas, data);
        }
    }

    protected abstract void draw(Canvas canvas, T data);
}
