/*
 * Renders one day in a list of bar charts: getView fills a row layout with the day's label, a
 * "Total Messages : n" line and a BarChart bound to the ChartData that ChartItem holds.
 */
package com.obtenor.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.smsnix.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.ChartData;

/** A day of the chart list: the day, its message count and its statuses as bars. */
public class BarChartItem extends ChartItem {
	private String date;
	private int messageCount;

	public BarChartItem(ChartData cd, Context c, String date, int messageCount) {
		super(cd);
		this.date = date;
		this.messageCount = messageCount;
	}

	@Override
	public int getItemType() {
		return TYPE_BARCHART;
	}

	@Override
	public View getView(int position, View convertView, Context c) {
		// A recycled row is reused and only inflated when absent, so each call must set all three
		// views to this item's values.
		if (convertView == null) {
			convertView = LayoutInflater.from(c).inflate(R.layout.list_item_barchart, null);
		}
		((TextView) convertView.findViewById(R.id.tvDate)).setText(date);
		((TextView) convertView.findViewById(R.id.tvCount)).setText("Total Messages : " + messageCount);
		((BarChart) convertView.findViewById(R.id.chart)).setData(mChartData);
		return convertView;
	}
}
