// Stand-in for the chart library's BarChart view (the library is not served here):
// keeps the data it is given and draws one plain bar per entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

public class BarChart extends View {
    private ChartData data;
    private final Paint paint = new Paint();

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x3B, 0x6C, 0xCD));
    }

    public void setData(ChartData data) {
        this.data = data;
        invalidate();
    }

    public ChartData getData() {
        return data;
    }

    /**
     * Draws only bars of one colour, and nothing at all without data; the library's BarChart also
     * draws axes, labels and a legend, plus a no-data text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getDataSet().getYVals().isEmpty()) {
            return;
        }
        float max = 1;
        for (Entry e : data.getDataSet().getYVals()) {
            max = Math.max(max, e.getVal());
        }
        int count = data.getXVals().size();
        float width = getWidth() / (float) count;
        for (Entry e : data.getDataSet().getYVals()) {
            float left = e.getXIndex() * width;
            canvas.drawRect(left + width / 4, getHeight() * (1 - e.getVal() / max), left + width * 3 / 4, getHeight(), paint);
        }
    }
}
