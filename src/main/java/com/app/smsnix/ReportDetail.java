/*
 * Shows the sent-message reports for a date range, fetched from the server. onCreate sets the
 * range to today through tomorrow, lets fromdate/todate extras replace it, and starts
 * MessageReport with username, password, from date and to date in that order. The task's
 * doInBackground sends a GET and returns the body. onPostExecute unescapes the body, turns each
 * Report element into a ReportListItem through getCharacterDataFromElement, and binds the rows
 * with ReportList, or shows the no-report text instead.
 */
package com.app.smsnix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obtenor.utility.ReportListItem;
import com.obtenor.utility.XMLParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportDetail extends Activity {

	/**
	 * Tag names looked up in the parsed response; for each Report element only the first Number,
	 * Status, DateTime and Message child is read.
	 */
	static final String KEY_REPORT = "Report";
	static final String KEY_MESSAGEID = "Messageid";
	static final String KEY_NUMBER = "Number";
	static final String KEY_MESSAGE = "Message";
	static final String KEY_STATUS = "Status";
	static final String KEY_DATETIME = "DateTime";
	ListView list=null;
	String responseString = "";
	private static final String TAG = "ReportDetail.MessageReport";
	
	private String username, password,fromDate, toDate;
	/**
	 * Rows are appended here in onPostExecute, and this same list is handed to ReportList.
	 */
	ArrayList<ReportListItem> items = new ArrayList<ReportListItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_detail);
		setTitle("Detail Report");
		try {
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, hence the +1; both strings come out as month/day/year
			// with a trailing space, which doInBackground trims.
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DATE);
			fromDate = (month + 1) + "/" + (day) + "/" + year + " ";
			// Adding one day lets Calendar carry over month and year ends, so toDate is always the
			// day after fromDate.
			c.add(Calendar.DATE, 1);
			toDate = (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DATE) + "/" + c.get(Calendar.YEAR) + " ";
			Log.i(TAG,"FromDate Todate : "+fromDate+toDate);

			Intent intent = getIntent();
			username = intent.getStringExtra("username");
			password = intent.getStringExtra("password");
			// Both dates are replaced only when fromdate is present; a todate extra without
			// fromdate is ignored.
			if (intent.getStringExtra("fromdate") != null) {
				fromDate = intent.getStringExtra("fromdate");
				toDate = intent.getStringExtra("todate");
			}

			MessageReport getReport = new MessageReport();
			// The argument order must match params[0] to params[3] in doInBackground.
			getReport.execute(username, password,fromDate,toDate);
		} catch (Exception ex) {
			Log.i(TAG, "Login Response String : " + ex.toString());
		}

	}
	
	class MessageReport extends AsyncTask<String, Void, String> {
		/**
		 * Stays null when the request throws, and onPostExecute then substitutes an empty string.
		 */
		String responseString=null;
		private ProgressDialog pDialog;
		private static final String TAG = "ReportDetail.MessageReport";

		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(ReportDetail.this);
			pDialog.setMessage("Processing.....");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		public String doInBackground(String... params) {
			// User and password are trimmed and URL-encoded; the dates are only trimmed, which
			// strips the trailing space added in onCreate.
			String ReportUrl = BuildConfig.SERVER + "Rest/Messaging.svc/sentreport?user="
					+ URLEncoder.encode(params[0].trim())
					+ "&password="
					+ URLEncoder.encode(params[1].trim())
					+ "&fromdate="
					+ params[2].trim() + "&todate=" + params[3].trim();

			// Keep the password out of the log
			String logUrl = ReportUrl.replace("&password=" + URLEncoder.encode(params[1].trim()) + "&", "&password=***&");
			
			Log.i("URL", logUrl);
			Log.i(TAG,"Parameters : "+params[2]+params[3]);
			try {
				URL obj = new URL(ReportUrl);
				HttpURLConnection con = (HttpURLConnection) obj.openConnection();
 
				con.setRequestMethod("GET");

				// getResponseCode sends the request; the code is only logged, and the body is read
				// from getInputStream whatever its value.
				int responseCode = con.getResponseCode();
				Log.d(TAG, "\nSending 'GET' request to URL : " + logUrl);
				Log.d(TAG, "Response Code : " + responseCode);

				BufferedReader in = new BufferedReader(
				        new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();
 
				// readLine drops line breaks, so the lines are joined with no separator.
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();
				
				responseString = response.toString();
				 

			} catch (Exception e) {
				// On any failure the method returns the still-null responseString.
				e.printStackTrace();
				Log.e(TAG, "Catch :" + e.toString());
			}

			return responseString;

		}

		@Override
		protected void onPostExecute(String result) {
			
			TextView tv=(TextView) findViewById(R.id.tvNoreport);
			// Unescapes angle brackets so report markup sent as escaped text becomes real elements
			// that getElementsByTagName can find.
			responseString = result != null ? result : "";
			responseString = responseString.replaceAll("&lt;", "<");
			responseString = responseString.replaceAll("&gt;", ">");
			Log.i(TAG,"Message Response String : " + responseString);
			String MobileNumber, Status, DateTime, Message;
			try {
				XMLParser parser = new XMLParser();
				Document doc = parser.getDomElement(responseString);

				NodeList nodes = doc.getElementsByTagName(KEY_REPORT);
				// With no Report elements the no-data text is shown and the list gets no adapter.
				if (nodes.getLength() > 0) {
					
				for (int i = 0; i < nodes.getLength(); i++) {
					Element e = (Element) nodes.item(i);
					
					NodeList numbers = e.getElementsByTagName(KEY_NUMBER);
					// A missing child yields a null Element; using it throws and sends control to
					// the catch below.
					Element line = (Element) numbers.item(0);
					MobileNumber=getCharacterDataFromElement(line);
					Log.i(TAG, "Name : "
							+ getCharacterDataFromElement(line));

					NodeList statuses = e.getElementsByTagName(KEY_STATUS);
					line = (Element) statuses.item(0);
					Status=getCharacterDataFromElement(line);
					Log.i(TAG, "Status : "
							+ getCharacterDataFromElement(line));

					NodeList dates = e.getElementsByTagName(KEY_DATETIME);
					line = (Element) dates.item(0);
					DateTime=getCharacterDataFromElement(line);
					// Splits the value at its first 'T' and joins the two halves with a space, so
					// dateTtime becomes date time; a value without 'T' makes substring throw and
					// ends in the catch.
					DateTime=DateTime.substring(0,DateTime.indexOf('T'))+" "+DateTime.substring(DateTime.indexOf('T')+1);
					Log.i(TAG, "Datetime : "
							+ getCharacterDataFromElement(line));

					NodeList messages = e.getElementsByTagName(KEY_MESSAGE);
					line = (Element) messages.item(0);
					Message=getCharacterDataFromElement(line);
					Log.i(TAG, "Message : "
							+ getCharacterDataFromElement(line));
					
					items.add(new ReportListItem(DateTime, MobileNumber, Status, Message));
					}
				
				ReportList adapter = new ReportList(ReportDetail.this, items);
				list = (ListView) findViewById(R.id.listReport);
				list.setAdapter(adapter);
				}
				else
				{
					tv.setText("No Data Found");
					tv.setVisibility(View.VISIBLE);
				}
				
				// Hides the no-report text whenever at least one row was added.
				if(items.size()>0)
					tv.setVisibility(View.GONE);
				

			} catch (Exception ex) {
				// A failure partway through the loop shows the no-data text; rows added before it
				// stay in items but are never bound to the list.
				Log.d(TAG, ex.toString());
				tv.setText("No Data Found");
				tv.setVisibility(View.VISIBLE);
			}
			// Runs after both the success path and the catch, closing the dialog opened in
			// onPreExecute.
			pDialog.dismiss();
		}
	}

	/**
	 * Returns the text of the element's first child when that child is character data (text or
	 * CDATA), otherwise an empty string; e must not be null.
	 */
	public static String getCharacterDataFromElement(Element e) {
		Node child = e.getFirstChild();
		String xmlStr = "";
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;

			xmlStr = cd.getData();
		}
		return xmlStr;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse slide animation as this activity closes.
		ReportDetail.this.overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.report_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Returns to DashBoard; CLEAR_TOP removes activities above an existing DashBoard, and
		// finish closes this one.
		if (item.getItemId() == R.id.DashBoard) {
			Intent i = new Intent(
					getApplicationContext(),
					DashBoard.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(i);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
