/*
 * Shows a summary of an SMS send request passed in by Intent extras and, on button press, posts it
 * as an XML document to the messaging server. onCreate reads the extras into static fields, fills
 * the summary views and builds a positional string list for one of two layouts: single numbers or
 * groups, each either immediate or scheduled. The SendMessage task turns that list into an
 * SmsQueue XML body, POSTs it off the UI thread and returns the reply text. onPostExecute parses
 * the ErrorCode and ErrorMessage tags of that reply and either returns to DashBoard or shows the
 * error in red.
 */
package com.app.smsnix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obtenor.utility.AlertDialogManager;
import com.obtenor.utility.ConnectionDetector;
import com.obtenor.utility.XMLParser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Document;

public class Summary extends Activity {
	TextView tvSenderids,tvMobilenumbers,tvTotalCount,tvMessageBody,tvCreditBalance,tvResponse;
	ConnectionDetector conn;
	Button btnSend;
	/**
	 * These statics are overwritten from the Intent on every onCreate, so they hold the values of
	 * the most recently created Summary.
	 */
	public static String username,password,SelectedSenderID,MobileNumbers,MessageBody,transbalance;
	public static int totalCount;
	private static final String TAG = "SendMessageActivity";
	public static String singlemessage;
	public static String groupids;
	public static String MessageSendingUrl;
	public ProgressBar progressBar;
	public static String scheduleTime;
	public static String textDate;
	public static String textTime;
	boolean isScheduled;
	TextView txtSchedule;
	LinearLayout lvDateAndTime=null;
	String responseString = "";
	/**
	 * Tag names looked up in the server's XML reply in onPostExecute.
	 */
	static final String KEY_ErrorCode = "ErrorCode";
	static final String KEY_ErrorMessage = "ErrorMessage";
	static final String KEY_Response= "Response";
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Positional arguments for SendMessage. Single layout: 0 "single", 1 username, 2 password, 3
	 * numbers, 4 sender id, 5 body, 6 "0", 7 schedule time. Group layout has no tag: 0 username, 1
	 * password, 2 group ids, 3 sender id, 4 body, 5 "0", 6 schedule time.
	 */
	ArrayList<String> passing=new ArrayList<String>();
	/**
	 * Read inside doInBackground to choose gateway id "2" instead of "1".
	 */
	boolean isTransactional=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summary);
	
		// getStringExtra returns null for absent keys; senderid, singlemessage, MobnileNumbers and
		// TransactionalBalance are dereferenced below, so they must be present.
		Intent i = getIntent();
		SelectedSenderID=i.getStringExtra("senderid");
		username=i.getStringExtra("username");
		password=i.getStringExtra("password");
		singlemessage=i.getStringExtra("singlemessage");
		MessageBody=i.getStringExtra("message");
		transbalance=i.getStringExtra("TransactionalBalance");
		totalCount=i.getIntExtra("totalCount", 0);
		isScheduled=i.getBooleanExtra("isScheduled", false);
		isTransactional=i.getBooleanExtra("IsTransactional", false);
		
		tvSenderids=(TextView)findViewById(R.id.senderids);
		tvMobilenumbers=(TextView)findViewById(R.id.selectednumbers);
		tvTotalCount=(TextView)findViewById(R.id.totalmessages);
		tvMessageBody=(TextView)findViewById(R.id.messagebody);
		tvCreditBalance=(TextView)findViewById(R.id.creditbalance);
		tvResponse=(TextView)findViewById(R.id.tvResponseMessage);
		btnSend=(Button)findViewById(R.id.sendButton);
		conn=new ConnectionDetector(getApplicationContext());
		
		txtSchedule=(TextView)findViewById(R.id.scheduleTimeAndDate);
		lvDateAndTime=(LinearLayout)findViewById(R.id.lvDateAndTime);
		// Hidden by default and shown only in the scheduled branches.
		lvDateAndTime.setVisibility(View.GONE);
		
		Log.d("ISTRANSACTIONAl:",String.valueOf(isTransactional));
		
		// Only the exact string "true" takes the single-number path; "false" or any other value
		// takes the group path.
		if(singlemessage.equals("true"))
		{
		// A comma-separated list of numbers, later split in doInBackground.
		MobileNumbers=i.getStringExtra("MobnileNumbers");
		
		tvSenderids.setText(SelectedSenderID.toString());
		tvMobilenumbers.setText(MobileNumbers.trim());
		tvMessageBody.setText(MessageBody);
		tvCreditBalance.setText(transbalance.toString());
		tvTotalCount.setText(Integer.toString(totalCount));
		if(!isScheduled){
	        // Index 7 is added only in the scheduled branch, so its size tells the two single
	        // layouts apart.
	        passing.add("single");
			passing.add(username);
			passing.add(password);
	        passing.add(MobileNumbers.trim());
	        passing.add(SelectedSenderID.toString());
	        passing.add(MessageBody);
	        passing.add("0");
			}
		else{
			lvDateAndTime.setVisibility(View.VISIBLE);
			textDate=i.getStringExtra("Date");
			textTime=i.getStringExtra("Time");
			// The hyphen replacement applies only to " " + textTime and not to the date, so a time
			// of "10-30" is displayed as " 10:30" after the unchanged date.
			txtSchedule.setText(textDate+(" "+textTime).replace('-', ':'));
			scheduleTime=i.getStringExtra("scheduleTime");
			btnSend.setText("Schedule Message");
	
         	// Same entries as the unscheduled list plus scheduleTime at index 7, which
         	// doInBackground reads for SchedTime.
         	passing.add("single");
    		passing.add(username);
    		passing.add(password);
            passing.add(MobileNumbers.trim());
            passing.add(SelectedSenderID.toString());
            passing.add(MessageBody);
            passing.add("0");
            passing.add(scheduleTime);

	
		}
		
		
		}
		else
		{
			// In the group path this extra carries the group list for display only; the request
			// uses groupids instead.
			MobileNumbers=i.getStringExtra("MobnileNumbers");  //grplist -MobileNumbers
			groupids=i.getStringExtra("groupids");	
				
			tvSenderids.setText(SelectedSenderID.toString());
			tvMobilenumbers.setText(MobileNumbers.trim()); //Group List
			tvMessageBody.setText(MessageBody);
			tvCreditBalance.setText(transbalance.toString());
			tvTotalCount.setText(Integer.toString(totalCount));
			
			
			//Group Sending Message
			if(!isScheduled){

	    		// No "single" tag is added, so every index shifts down by one compared with the
	    		// single layout.
	    		passing.add(username);
	    		passing.add(password);
	            passing.add(groupids);
	            passing.add(SelectedSenderID.toString());
	            passing.add(MessageBody);
	            passing.add("0");
				}
			else{
				lvDateAndTime.setVisibility(View.VISIBLE);
				textDate=i.getStringExtra("Date");
				textTime=i.getStringExtra("Time");
				txtSchedule.setText(textDate+(" "+textTime).replace('-', ':'));
				scheduleTime=i.getStringExtra("scheduleTime");
				btnSend.setText("Schedule Message");

	    		// scheduleTime lands at index 6 here, which the group scheduled branch of
	    		// doInBackground reads.
	    		passing.add(username);
	    		passing.add(password);
	           passing.add(groupids);
	            passing.add(SelectedSenderID.toString());
	            passing.add(MessageBody);
	            passing.add("0");
	            passing.add(scheduleTime);

		
			}
		
		}
		
btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Checks connectivity before starting the task; otherwise an alert is shown
					// and nothing is sent.
					if(conn.isConnectedToInternet())
					{
						SendMessage sendMessage=new SendMessage();
						// The list is built once in onCreate, so every click starts a new task
						// with the same list.
						sendMessage.execute(passing);
					}
					
					else
						alert.showAlertDialog(Summary.this, "Connection not available!","Connect to Internet...", false);
				
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "VerifyUser Catch :"+e.toString());
				}
			}
		});
	}
	
	/**
	 * Runs the HTTP POST on a background thread and handles the reply on the UI thread, reading
	 * isScheduled and isTransactional from the enclosing activity.
	 */
	class SendMessage extends AsyncTask<ArrayList<String>, Void,String> {

		private ProgressDialog pDialog;
		private final static String TAG = "Login.SendMessage";
		String responseString = null;
		@Override
		protected void onPreExecute() {
           
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			pDialog = new ProgressDialog(Summary.this);
			pDialog.setMessage("Sending.....");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		// Escapes a value for use as XML element text
		private String xml(String value) {
			// htmlEncode escapes characters such as <, > and &, so user text cannot break the XML;
			// String.valueOf turns a null into the text "null".
			return TextUtils.htmlEncode(String.valueOf(value));
		}
		
	  @Override
		public String doInBackground(ArrayList<String>... params) {
		 
			final String Url= BuildConfig.SERVER + "Rest/Messaging.svc/mtsms";
		
		 	    // Gateway id sent in the Gwid element: "1" by default, "2" for transactional
		 	    // sends.
		 	    String gwid="1";
		      	if(isTransactional)
		     		gwid="2";
		     	
		     	
		       	String message="";
		       	
		     	ArrayList<String> passed = params[0];
		       	// Splits on commas with any surrounding whitespace, e.g. "98 , 97,96" gives three
		       	// numbers: "98", "97" and "96".
		       	String msisdn[]=passed.get(3).split("\\s*,\\s*");
		       	
		       	
		       	// Checks for the "single" tag at index 0 to choose which list layout to read.
		       	if(passed.get(0).equals("single")){
			       	
					for(int i=0;i<msisdn.length;i++)
			     	{
			     		// Builds one Message element per number, each with the same escaped body
			     		// text.
			     		message=message+"<Message><Number>"+xml(msisdn[i])+"</Number><Text>"+xml(passed.get(5))+"</Text></Message>";
			     	}
					
					if(!isScheduled){
			        // Username, password and sender id come from indices 1, 2 and 4; DataCoding is
			        // fixed at 0.
			        String data = "<SmsQueue><Account><User>"+xml(passed.get(1))+"</User><Password>"+xml(passed.get(2))+"</Password></Account><MessageData><SenderId>"+xml(passed.get(4))+"</SenderId><Gwid>"+gwid+"</Gwid>" +
			     			"<DataCoding>0</DataCoding></MessageData><Messages>"+message+"</Messages></SmsQueue>";
					
					try {
					
						URL url = new URL(Url);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "text/xml");
						// Content-Length is computed from the same getBytes call that is written
						// below, so the header and body lengths match.
						conn.setRequestProperty("Content-Length",
								Integer.toString(data.getBytes().length));
						conn.setRequestProperty("Content-Language", "en-US");
						conn.setUseCaches(false);
						conn.setDoInput(true);
						conn.setDoOutput(true);
			
						// Send request
						DataOutputStream wr = new DataOutputStream(
								conn.getOutputStream());
						wr.write(data.getBytes());
						wr.flush();
						wr.close();
						
						// Reading the status code completes the request; no body is read unless
						// the status is 200.
						int sCode = conn.getResponseCode();

						// Read Response
			            if (sCode == 200) {
			                    InputStream is = conn.getInputStream();      
			                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			                    StringBuffer response = new StringBuffer();
			                     String line;
			                     while ((line = rd.readLine()) != null) {
			                      response.append(line);
			                      // Lines are joined with '\r'; the string is rebuilt after each
			                      // line, so an empty body also leaves it null.
			                      response.append('\r');
			                      responseString=response.toString();
			                     }
			                     rd.close();
						}
			
			
			
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "Catch :"+e.toString());
					}
					}
					
					else{
						  // Same body as the immediate send plus a SchedTime element taken from
						  // index 7.
						  String data = "<SmsQueue><Account><User>"+xml(passed.get(1))+"</User><Password>"+xml(passed.get(2))+"</Password></Account><MessageData><SenderId>"+xml(passed.get(4))+"</SenderId><Gwid>"+gwid+"</Gwid>" +
				     			"<DataCoding>0</DataCoding><SchedTime>"+xml(passed.get(7))+"</SchedTime></MessageData><Messages>"+message+"</Messages></SmsQueue>";
						
						try {
						
							URL url = new URL(Url);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-Type", "text/xml");
							conn.setRequestProperty("Content-Length",
									Integer.toString(data.getBytes().length));
							conn.setRequestProperty("Content-Language", "en-US");
							conn.setUseCaches(false);
							conn.setDoInput(true);
							conn.setDoOutput(true);
				
							// Send request
							DataOutputStream wr = new DataOutputStream(
									conn.getOutputStream());
							wr.write(data.getBytes());
							wr.flush();
							wr.close();
							
							int sCode = conn.getResponseCode();
				
							// Read Response
				            if (sCode == 200) {
				                    InputStream is = conn.getInputStream();      
				                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
				                    StringBuffer response = new StringBuffer();
				                     String line;
				                     while ((line = rd.readLine()) != null) {
				                      response.append(line);
				                      response.append('\r');
				                      responseString=response.toString();
				                     }
				                     rd.close();
							}
				
				
				
						} catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG, "Catch :"+e.toString());
						}
						
					}
		       	}
		       	else{
		       		
		
		     		if(!isScheduled){
			        // Group send: one Message with an empty Number element, with the group ids
			        // from index 2 in GroupId and the body from index 4.
			        String data = "<SmsQueue><Account><User>"+xml(passed.get(0))+"</User><Password>"+xml(passed.get(1))+"</Password></Account><MessageData><SenderId>"+xml(passed.get(3))+"</SenderId>" +
			        		"<Gwid>"+gwid+"</Gwid><GroupId>"+xml(passed.get(2))+"</GroupId><DataCoding>0</DataCoding></MessageData><Messages><Message><Number></Number><Text>"+xml(passed.get(4))+"</Text></Message></Messages></SmsQueue>";
					try {
					
						URL url = new URL(Url);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Content-Type", "text/xml");
						conn.setRequestProperty("Content-Length",
								Integer.toString(data.getBytes().length));
						conn.setRequestProperty("Content-Language", "en-US");
						conn.setUseCaches(false);
						conn.setDoInput(true);
						conn.setDoOutput(true);
			
						// Send request
						DataOutputStream wr = new DataOutputStream(
								conn.getOutputStream());
						wr.write(data.getBytes());
						wr.flush();
						wr.close();
						
						int sCode = conn.getResponseCode();

						// Read Response
			            if (sCode == 200) {
			                    InputStream is = conn.getInputStream();      
			                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			                    StringBuffer response = new StringBuffer();
			                     String line;
			                     while ((line = rd.readLine()) != null) {
			                      response.append(line);
			                      response.append('\r');
			                      responseString=response.toString();
			                     }
			                     rd.close();
						}
			
			
			
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, "Catch :"+e.toString());
					}
					}
					
					else{
				        // Same as the immediate group body plus a SchedTime element from index 6.
				        String data = "<SmsQueue><Account><User>"+xml(passed.get(0))+"</User><Password>"+xml(passed.get(1))+"</Password></Account><MessageData><SenderId>"+xml(passed.get(3))+"</SenderId>" +
				        		"<Gwid>"+gwid+"</Gwid><GroupId>"+xml(passed.get(2))+"</GroupId><DataCoding>0</DataCoding><SchedTime>"+xml(passed.get(6))+"</SchedTime></MessageData><Messages><Message><Number></Number><Text>"+xml(passed.get(4))+"</Text></Message></Messages></SmsQueue>";

						try {
						
							URL url = new URL(Url);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-Type", "text/xml");
							conn.setRequestProperty("Content-Length",
									Integer.toString(data.getBytes().length));
							conn.setRequestProperty("Content-Language", "en-US");
							conn.setUseCaches(false);
							conn.setDoInput(true);
							conn.setDoOutput(true);
				
							// Send request
							DataOutputStream wr = new DataOutputStream(
									conn.getOutputStream());
							wr.write(data.getBytes());
							wr.flush();
							wr.close();
							
							int sCode = conn.getResponseCode();
				
							// Read Response
				            if (sCode == 200) {
				                    InputStream is = conn.getInputStream();      
				                    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
				                    StringBuffer response = new StringBuffer();
				                     String line;
				                     while ((line = rd.readLine()) != null) {
				                      response.append(line);
				                      response.append('\r');
				                      responseString=response.toString();
				                     }
				                     rd.close();
							}
				
				
				
						} catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG, "Catch :"+e.toString());
						}
						
					}
			}
		       	
		// Returns the reply text, or null if the status was not 200, the body was empty or an
		// exception was caught.
		return responseString;
		   
		} // close doinbackgroud
	
		
	  @Override
	  protected void onPostExecute(String result) {
		
		 try{
			 XMLParser parser = new XMLParser();
			 // Assigns to the task's own responseString field, which shadows the activity's field
			 // of the same name.
			 responseString=result;
			 
			 Document doc = parser.getDomElement(responseString);
			 
			 // Takes the text of the first ErrorCode and ErrorMessage elements; if either is
			 // missing, item(0) is null and the exception goes to the catch below.
			 String errorCode = doc.getElementsByTagName(KEY_ErrorCode).item(0).getFirstChild().getNodeValue();
			 String errormessage = doc.getElementsByTagName(KEY_ErrorMessage).item(0).getFirstChild().getNodeValue();
			
			
					// "000" is treated as success; any other code is shown as an error.
					if(errorCode.equals("000")){
						if(isScheduled){
						tvResponse.setText(Html.fromHtml("<font color=#07A35F>Successfully Scheduled !!</font>"));
						Toast.makeText(getApplicationContext(), "Succesfully Done!!", Toast.LENGTH_LONG).show();
						}
						else{
							tvResponse.setText(Html.fromHtml("<font color=#07A35F>Successfully Sent !!</font>"));
						Toast.makeText(getApplicationContext(), "Succesfully Sent!!", Toast.LENGTH_LONG).show();
						
						}
						// On success the activity starts DashBoard and finishes; pDialog is still
						// dismissed afterwards.
						Intent i = new Intent(getApplicationContext(),DashBoard.class);
						startActivity(i);
						finish();
					}
					else {
							// Shows the failure in red as "#" followed by the code and the
							// message, e.g. "#101 Invalid".
							tvResponse.setText(Html.fromHtml("<font color=#CC0000>#"+errorCode+" "+errormessage+"</font>"));
							Log.d("Login.SendMessage",responseString);
					}
					
				pDialog.dismiss();
				
		 }catch (Exception e) {
				// Any exception from parsing or tag lookup, including a null result, is reported
				// with this generic text.
				tvResponse.setText("Something happened Wrong.");
				pDialog.dismiss();
		 }

	} //close post execute
	
	}
	
	@Override
	public void onBackPressed() {
	   super.onBackPressed();
	   // The animation is set after super.onBackPressed so it applies to the transition that the
	   // back press starts.
	   overridePendingTransition(R.anim.move_left_in_activity,R.anim.move_right_out_activity);

	}
	   
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.summary, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item returns to DashBoard and finishes this activity instead of opening
		// settings.
		if (id == R.id.action_settings) {
			Intent i=new Intent(getApplicationContext(),DashBoard.class);
			startActivity(i);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
