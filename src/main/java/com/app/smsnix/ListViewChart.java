/*
 * Shows a message status report as a scrolling list with one chart per campaign. onCreate reads
 * the stored credentials from the "Credentials" preferences and starts PieChartData. That task
 * shows a progress dialog and fetches the chart endpoint over HTTP GET on a background thread.
 * Back on the UI thread it unwraps the XML "Response" element into a JSON array and builds one
 * BarChartItem per element. It also adds every campaign's counts into the activity's Total fields,
 * and the layout is set only after the whole array has been parsed.
 */
package com.app.smsnix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.obtenor.utility.BarChartItem;
import com.obtenor.utility.ChartItem;
import com.obtenor.utility.XMLParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class ListViewChart extends Activity
{
	JSONArray objStatus=null;
	/**
	 * Recomputed after each campaign as the sum of the six running totals below.
	 */
	int TotalMessages;
	/**
	 * Running totals across all campaigns, added to in onPostExecute; generatePieChartData reads
	 * them.
	 */
	int TotalDelivered;
	int TotalDnd;
	int TotalSubmitted;
	int TotalUndelivered;
	int TotalRejected;
	int TotalOther=0;
	private static final String TAG="Chart";
	SharedPreferences sharedpreferences;
	/**
	 * Static, so every instance of this activity shares these values, and each onCreate overwrites
	 * them.
	 */
	public static String username;
	public static String password;
	public PieChart mChart;
	/**
	 * Name of the XML element whose text holds the JSON array of campaigns.
	 */
	static final String KEY_RESPONSE = "Response";
	JSONArray objStatus1=null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG,"Chart");
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setTitle("Status Report");
		// Login writes this file after a successful balance check; missing keys come back as empty
		// strings, which are still sent in the request.
		sharedpreferences = getSharedPreferences("Credentials", Context.MODE_PRIVATE);
		username=sharedpreferences.getString("username","");
		password=sharedpreferences.getString("password","");
		PieChartData getReport=new PieChartData();
		// Argument order matters: doInBackground reads the username as args[0] and the password as
		// args[1].
		getReport.execute(username,password);
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Replaces the default back transition with the slide-right exit animation.
		overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);

	}
	/**
	 * Fetches the report and turns it into chart items; its methods read and update the enclosing
	 * activity's totals.
	 */
	class PieChartData extends AsyncTask<String, Void, String>
	{
		/**
		 * Stays null when the request throws, and onPostExecute treats null as no data.
		 */
		String responseString=null;
		private static final String TAG = "PieChartReport.MessageReport";
		private ProgressDialog pDialog;
		@Override
		protected void onPreExecute()
		{
			// The dialog cannot be cancelled, so it covers the screen until onPostExecute
			// dismisses it.
			pDialog = new ProgressDialog(ListViewChart.this);
			pDialog.setMessage("Processing.....");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		protected String doInBackground(String... args)
		{
			// Credentials travel as URL-encoded query parameters; the one-argument
			// URLEncoder.encode uses the platform default charset.
			final String ReportUrl = BuildConfig.SERVER+"Rest/Messaging.svc/chart?user="+URLEncoder.encode(args[0])+"&password="+URLEncoder.encode(args[1]);




			Log.i(TAG, "Parameters : " + args[0]);

			URL obj;
			try
			{
				obj = new URL(ReportUrl);

				HttpURLConnection con = (HttpURLConnection) obj.openConnection();
				// optional default is GET
				con.setRequestMethod("GET");


				// getResponseCode sends the request; an error status makes getInputStream throw,
				// which lands in the catch below.
				int responseCode = con.getResponseCode();
				Log.d(TAG,"\nSending 'GET' request for user : " + args[0]);
				Log.d(TAG,"Response Code : " + responseCode);

				BufferedReader in = new BufferedReader(
						new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();


				// readLine drops line breaks, so the lines are joined with no separators.
				while ((inputLine = in.readLine()) != null)
				{
					response.append(inputLine);

				}
				in.close();
				responseString=response.toString();

			}
			catch(Exception e)
			{
				// Any network or I/O failure is only logged and leaves responseString null.
				e.printStackTrace();
				Log.e(TAG, "Catch :" + e.toString());
			}
			return responseString;

		}

		protected void onPostExecute(String result)
		{
			// Dismissed first so the dialog closes even if parsing below throws.
			pDialog.dismiss();
			try
			{
				// A null result skips everything, so no layout is ever set on this screen.
				if(result!=null)
				{
					Log.d(TAG,result);
					XMLParser xmlParser = new XMLParser();
					Document responseDoc = xmlParser.getDomElement(result);
					// Reads the text of the first Response element; if it is absent, item(0)
					// returns null and the exception is caught at the bottom.
					String getResponse = responseDoc.getElementsByTagName(KEY_RESPONSE).item(0).getFirstChild().getNodeValue();
					Log.d("RESPONSE:",getResponse);

					// The text must be a JSON array of objects that each have Campaign and Status
					// strings.
					JSONArray jsonObj = new JSONArray(getResponse);
					ArrayList<ChartItem> list = new ArrayList<ChartItem>();

					for (int i = 0; i < jsonObj.length(); i++)
					{
						JSONObject c = jsonObj.getJSONObject(i);

						final String date = c.getString("Campaign");
						final String status=c.getString("Status");

						// Status must hold at least six comma-separated integers in the order
						// delivered, DND, submitted, undelivered, rejected, other; fewer or
						// non-numeric fields throw and abort the whole list. Example: "5, 1, 0, 2,
						// 0, 0" gives 5 delivered, 1 DND and 2 undelivered, because trim removes
						// the spaces.
						String[] SplitedStatusArray=TextUtils.split(status, ",");
						Log.d(TAG, SplitedStatusArray[0]);
						int totalDellivered = Integer.parseInt(SplitedStatusArray[0].trim());
						// Each field is parsed twice: once for this campaign's own count and once
						// to add to the running total.
						TotalDelivered+=Integer.parseInt(SplitedStatusArray[0].trim());

						int totalDnd = Integer.parseInt(SplitedStatusArray[1].trim());
						TotalDnd+=Integer.parseInt(SplitedStatusArray[1].trim());

						int totalSubmited = Integer.parseInt(SplitedStatusArray[2].trim());
						TotalSubmitted+=Integer.parseInt(SplitedStatusArray[2].trim());

						int totalUndelivered = Integer.parseInt(SplitedStatusArray[3].trim());
						TotalUndelivered+=Integer.parseInt(SplitedStatusArray[3].trim());

						int totalRejected = Integer.parseInt(SplitedStatusArray[4].trim());
						TotalRejected+=Integer.parseInt(SplitedStatusArray[4].trim());

						int totalOther = Integer.parseInt(SplitedStatusArray[5].trim());
						TotalOther+=Integer.parseInt(SplitedStatusArray[5].trim());




						Log.d(TAG,"Heloo "+date+" "+status+" "+TotalDelivered);
						// With two campaigns of 8 and 3 messages, this reads 8 after the first
						// pass and 11 after the second.
						TotalMessages=TotalDelivered+TotalDnd+TotalSubmitted+TotalUndelivered+TotalRejected+TotalOther;
						// This campaign's own total, passed to its BarChartItem along with the
						// chart data.
						int MessageCount =totalDellivered+totalDnd+totalSubmited+totalUndelivered+totalRejected+totalOther;

						list.add(new BarChartItem(generateData(totalDellivered, totalDnd, totalSubmited, totalUndelivered, totalRejected, totalOther, MessageCount, date),getApplicationContext(),date,MessageCount));

					}
					// Reached only when every campaign parsed; an exception partway through leaves
					// nothing on screen.
					setContentView(R.layout.activity_list_view_chart);
					ListView lv = (ListView) findViewById(R.id.listView1);

					ChartDataAdapter cda = new ChartDataAdapter(getApplicationContext(), list);
					lv.setAdapter(cda);
					Log.d(TAG, "Heloo "+ jsonObj.toString());
				}
			}
			catch(Exception e)
			{
				Log.d(TAG,"IN POst Execute :"+e.toString());
			}
		}
		/**
		 * Lets each ChartItem build its own row view.
		 */
		private class ChartDataAdapter extends ArrayAdapter<ChartItem>
		{

			public ChartDataAdapter(Context context, List<ChartItem> objects) {
				super(context, 0, objects);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The item itself builds the row and decides whether to reuse convertView.
				return getItem(position).getView(position, convertView, getContext());
			}

			@Override
			public int getItemViewType(int position) {
				// return the views type
				return getItem(position).getItemType();
			}

			@Override
			public int getViewTypeCount() {
				// ListView requires every getItemViewType value to be below this count.
				return 3; // we have 3 different item-types
			}
		}
		/**
		 * Builds one campaign's data set. The x index puts rejected at 3 and undelivered at 4,
		 * following getStatusLabels rather than the parameter order. Example: undelivered 2 and
		 * rejected 1 give the entries (1, 3) and (2, 4), labelled Rejected and Undelivered.
		 */
		private ChartData generateData(int totalDelivered, int totalDnd, int totalSubmitted, int totalUndelivered, int totalRejected, int totalOther, int MessageCount, String date)
		{
			ArrayList<Entry> entries = new ArrayList<Entry>();
			entries.add(new Entry(totalDelivered, 0));
			entries.add(new Entry(totalDnd, 1));
			entries.add(new Entry(totalSubmitted, 2));
			entries.add(new Entry(totalRejected, 3));
			entries.add(new Entry(totalUndelivered, 4));
			entries.add(new Entry(totalOther, 5));

			DataSet d = new DataSet(entries, "Status");

			return new ChartData(getStatusLabels(), d);
		}
		/**
		 * Same six-slice layout built from the activity-wide totals; i appears only in the data
		 * set label.
		 */
		public ChartData generatePieChartData(int i)
		{
			ArrayList<Entry> entries = new ArrayList<Entry>();
			entries.add(new Entry(TotalDelivered, 0));
			entries.add(new Entry(TotalDnd, 1));
			entries.add(new Entry(TotalSubmitted, 2));
			entries.add(new Entry(TotalRejected, 3));
			entries.add(new Entry(TotalUndelivered, 4));
			entries.add(new Entry(TotalOther, 5));

			DataSet d = new DataSet(entries, "Status "+i);

			return new ChartData(getStatusLabels(), d);
		}

		/**
		 * Six labels whose positions match the x indices used by both data builders.
		 */
		public ArrayList<String> getStatusLabels() {

			ArrayList<String> q = new ArrayList<String>();
			q.add("Delivered");
			q.add("DND");
			q.add("Submitted");
			q.add("Rejected");
			q.add("Undelivered");
			q.add("Other");


			return q;
		}



	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.list_view_chart, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == R.id.action_settings)
		{
			Intent i = new Intent(getApplicationContext(), DashBoard.class);
			// bring the dashboard to the front, clearing activities above it
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			// Closes this report screen after DashBoard is started.
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
