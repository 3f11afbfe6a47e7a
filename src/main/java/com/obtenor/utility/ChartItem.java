/*
 * Base of a chart list row: keeps the chart data given at construction and leaves each subclass to
 * report its view type and build its row.
 */
package com.obtenor.utility;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

/** One item of a list of charts. */
public abstract class ChartItem {
	protected static final int TYPE_BARCHART = 0;

	protected ChartData mChartData;

	public ChartItem(ChartData cd) {
		this.mChartData = cd;
	}

	public abstract int getItemType();

	public abstract View getView(int position, View convertView, Context c);
}
