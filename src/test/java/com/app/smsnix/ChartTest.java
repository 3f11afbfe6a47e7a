/*
 * Checks ListViewChart against the gateway that GatewayRule runs: DashBoard's item 5 opens the
 * chart list, whose rows show each day's date, message count and one bar per status. It also
 * checks that a stopped gateway leaves no dialog showing.
 */
package com.app.smsnix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChartTest {
	@Rule
	public GatewayRule gateway = new GatewayRule();

	@Test
	public void chartShowsEachDaysCountAndStatuses() {
		GatewayRule.openDashBoardItem(5);
		ListViewChart chart = GatewayRule.next(ListViewChart.class);
		// Runs the chart fetch's posted result, so the adapter is filled before it is read.
		GatewayRule.idle();
		ListView list = (ListView) chart.findViewById(R.id.listView1);
		assertEquals(3, list.getAdapter().getCount());

		// two days ago: one undelivered, one rejected
		View day = list.getAdapter().getView(0, null, list);
		DateTimeFormatter format = DateTimeFormatter.ofPattern("M/d/yyyy");
		// Row 0 is the oldest of the three days, two days before today, written month/day/year
		// without leading zeros.
		assertEquals(LocalDate.now().minusDays(2).format(format), ((TextView) day.findViewById(R.id.tvDate)).getText().toString());
		assertEquals("Total Messages : 2", ((TextView) day.findViewById(R.id.tvCount)).getText().toString());
		List<Entry> bars = ((BarChart) day.findViewById(R.id.chart)).getData().getDataSet().getYVals();
		// bars in the order Delivered, DND, Submitted, Rejected, Undelivered, Other
		float[] expected = {0, 0, 0, 1, 1, 0};
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], bars.get(i).getVal(), 0);
		}
		// The total covers all three days, and the row checked here holds 2 of those 5.
		assertEquals(5, chart.TotalMessages);
	}

	@Test
	public void gatewayOutOfReachLeavesTheScreenUp() {
		gateway.stub.stop();
		Robolectric.buildActivity(ListViewChart.class).setup();
		GatewayRule.idle();
		// The failed fetch must still close its progress dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
