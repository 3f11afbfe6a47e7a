/*
 * Checks the delivery-report screens against the messages the gateway stub holds. ReportDetail
 * lists a date range or shows No Data Found, and the two date pickers of DeliveryReport fill their
 * own fields and pass the chosen range on. row reads one field of a list row.
 */
package com.app.smsnix;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	@Rule
	public GatewayRule gateway = new GatewayRule();

	/**
	 * Asks the adapter for a new row view, with no view to reuse, so the text can be read without
	 * laying out the list.
	 */
	private static String row(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void deliveryReportListsTodaysMessages() {
		GatewayRule.openDashBoardItem(4);
		ReportDetail report = GatewayRule.next(ReportDetail.class);
		GatewayRule.idle();
		ListView list = (ListView) report.findViewById(R.id.listReport);
		// Only one of the demo account's messages falls on today.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("919000000005", row(list, 0, R.id.tvToMobileNum));
		assertEquals("Delivered", row(list, 0, R.id.tvStatus));
		assertEquals("Your OTP is 1234", row(list, 0, R.id.tvReportMessage));
		// the gateway's yyyy-MM-ddTHH:mm:ss shown with a space for the T
		assertEquals(LocalDate.now() + " 08:00:00", row(list, 0, R.id.deliveryDate));
		assertEquals(View.GONE, report.findViewById(R.id.tvNoreport).getVisibility());
	}

	@Test
	public void noMessagesShowsNoDataFound() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportDetail.class)
				.putExtra("username", "poor").putExtra("password", "poor123");
		ReportDetail report = Robolectric.buildActivity(ReportDetail.class, intent).setup().get();
		GatewayRule.idle();
		TextView none = (TextView) report.findViewById(R.id.tvNoreport);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals("No Data Found", none.getText().toString());
	}

	@Test
	public void eachDatePickerFillsItsOwnField() {
		DeliveryReport dates = Robolectric.buildActivity(DeliveryReport.class).setup().get();
		// Each pair is a button and a day of January 2026. The third pick reopens the first
		// button, so its field ends with day 3 while the second keeps day 2.
		for (int[] pick : new int[][] {{R.id.imageButton1, 1}, {R.id.imageButton2, 2}, {R.id.imageButton1, 3}}) {
			dates.findViewById(pick[0]).performClick();
			DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// The month is zero-based, so 0 is January and shows as 1.
			dialog.updateDate(2026, 0, pick[1]);
			dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		}
		// Fields read month/day/year with a trailing space, and a from date later than the to date
		// is left as it is.
		assertEquals("1/3/2026 ", GatewayRule.text(dates, R.id.edtfromDate));
		assertEquals("1/2/2026 ", GatewayRule.text(dates, R.id.editToDate));
	}

	@Test
	public void deliveryReportsDatesReachReportDetail() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeliveryReport.class)
				.putExtra("username", "demo").putExtra("password", "demo123");
		DeliveryReport dates = Robolectric.buildActivity(DeliveryReport.class, intent).setup().get();
		// The dates are written in the same M/d/yyyy form with a trailing space that the pickers
		// produce; the gateway stub trims it before parsing.
		DateTimeFormatter format = DateTimeFormatter.ofPattern("M/d/yyyy");
		((EditText) dates.findViewById(R.id.edtfromDate)).setText(LocalDate.now().minusDays(2).format(format) + " ");
		((EditText) dates.findViewById(R.id.editToDate)).setText(LocalDate.now().minusDays(1).format(format) + " ");
		dates.findViewById(R.id.btngetreport).performClick();
		ReportDetail report = GatewayRule.next(ReportDetail.class);
		GatewayRule.idle();
		ListView list = (ListView) report.findViewById(R.id.listReport);
		// Both ends of the range count, and today's message from the first test lies outside it,
		// leaving four rows.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("919000000001", row(list, 0, R.id.tvToMobileNum));
		assertEquals("Rejected", row(list, 3, R.id.tvStatus));
	}
}
