/*
 * Array adapter that turns each ReportListItem into a list_report row showing delivery date,
 * mobile number, status and message. The constructor keeps the list it is given, so rows read the
 * caller's items. The context must be an Activity, because the constructor casts it to one.
 */
package com.app.smsnix;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obtenor.utility.ReportListItem;

import java.util.ArrayList;

public class ReportList extends ArrayAdapter<ReportListItem> {
	private final Activity context;
	private final ArrayList<ReportListItem> itemsArrayList;

	public ReportList(Context context, ArrayList<ReportListItem> itemsArrayList) {

		super(context, R.layout.list_report, itemsArrayList);

		this.context = (Activity) context;
		this.itemsArrayList = itemsArrayList;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call and the view argument is not reused; attach is false
		// because the ListView adds the row itself.
		View rowView = inflater.inflate(R.layout.list_report, parent, false);

		TextView deliveryDate = (TextView) rowView
				.findViewById(R.id.deliveryDate);
		TextView mobileNumber = (TextView) rowView
				.findViewById(R.id.tvToMobileNum);
		TextView status = (TextView) rowView.findViewById(R.id.tvStatus);
		TextView message = (TextView) rowView
				.findViewById(R.id.tvReportMessage);

		deliveryDate.setText(itemsArrayList.get(position).getDateTime());
		mobileNumber.setText(itemsArrayList.get(position).getMobileNumber());
		status.setText(itemsArrayList.get(position).getStatus());
		message.setText(itemsArrayList.get(position).getMessage());

		return rowView;
	}

}
