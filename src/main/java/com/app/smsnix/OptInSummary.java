/*
 * Shows a summary of a pending group message and, on Send, posts it to the server as an XML
 * SmsQueue document. onCreate copies the intent extras into fields and text views. The Send button
 * packs the username, password, sender ID, group ID, message and group name, in that order, into
 * passing and runs SendMessage. SendMessage shows a modal progress dialog, posts the XML in the
 * background and returns the response body or null, then parses ErrorCode and ErrorMessage on the
 * UI thread. Code 000 opens DashBoard and finishes this screen, any other code is shown in red,
 * and a parse failure shows a generic message.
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
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obtenor.utility.XMLParser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Document;

public class OptInSummary extends Activity {
	
	static final String KEY_ErrorCode = "ErrorCode"; 
	static final String KEY_ErrorMessage = "ErrorMessage";
	static final String KEY_Response= "Response";
	/**
	 * Order matters: doInBackground reads indexes 0 to 4 as user, password, sender ID, group ID
	 * and message text.
	 */
	ArrayList<String> passing = new ArrayList<String>();
	private String username,password,SenderId,totalCount,message,trasBalance,selectedGroup,selectedGroupId;
	private TextView  tvSenderid,tvMessage,tvGroup,tvBalance,tvTotalCount,tvResponse;
	private Button btnSend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opt_in_summary);
		Intent i = getIntent();
		username = i.getStringExtra("username");
		password = i.getStringExtra("password");
		SenderId = i.getStringExtra("SenderId");
		message= i.getStringExtra("Message");
		trasBalance =i.getStringExtra("TransactionalBalance");
		// The keys SelectredGroup, SelectedId and TotalCount must match the sending intent
		// exactly; an extra that is absent comes back null.
		selectedGroup = i.getStringExtra("SelectredGroup");
		selectedGroupId  = i.getStringExtra("SelectedId");
		totalCount = i.getStringExtra("TotalCount");
		
		tvSenderid = (TextView) findViewById(R.id.tvSenderId);
		tvMessage = (TextView) findViewById(R.id.tvMessageBody);
		tvGroup = (TextView) findViewById(R.id.tvSelectedGroup);
		tvBalance = (TextView) findViewById(R.id.tvbalance);
		tvTotalCount = (TextView) findViewById(R.id.TotalMessage);
		
		tvResponse = (TextView) findViewById(R.id.tvOptResponseMessage);
		btnSend = (Button) findViewById(R.id.btnsendButton);
		
		tvSenderid.setText(SenderId);
		tvMessage.setText(message);
		tvGroup.setText(selectedGroup);
		tvBalance.setText(trasBalance);
		tvTotalCount.setText(totalCount);
		
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				passing.add(username);
				passing.add(password);
				passing.add(SenderId);
				passing.add(selectedGroupId);
				passing.add(message);
				passing.add(selectedGroup);
				
				SendMessage objSend = new SendMessage();
				objSend.execute(passing);
				
			}
		});
		
	}
	
	@Override
	   public void onBackPressed() {
	     super.onBackPressed();
	     overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
	   }
	
	class SendMessage extends AsyncTask<ArrayList<String>, Void, String>
	{
		private ProgressDialog pDialog;
		 /**
		  * Holds the response body as it is read; it stays null unless a 200 response is read, and
		  * that null is what doInBackground returns on failure.
		  */
		 String responseString = null;
		 @Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(OptInSummary.this);
			pDialog.setMessage("Sending.....");
			pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();

		}
		
		@Override
		protected String doInBackground(ArrayList<String>... params) {
			
			try
			{
			ArrayList<String> passed = params[0];	
			// Each value is HTML-escaped so characters such as < and & cannot break the XML;
			// Number is left empty and GroupId names the recipients, while Gwid and DataCoding are
			// sent as fixed values.
			String xmlMessage = "<SmsQueue>"
					+ "<Account>"
					+ "<User>"+TextUtils.htmlEncode(String.valueOf(passed.get(0)))+"</User>"
					+ "<Password>"+TextUtils.htmlEncode(String.valueOf(passed.get(1)))+"</Password>"
					+ "</Account>"
					+ "<MessageData>"
					+ "<SenderId>"+TextUtils.htmlEncode(String.valueOf(passed.get(2)))+"</SenderId>"
					+ "<Gwid>3</Gwid>"
					+ "<GroupId>"+TextUtils.htmlEncode(String.valueOf(passed.get(3)))+"</GroupId>"
					+ "<DataCoding>0</DataCoding>"
					+ "</MessageData>"
					+ "<Messages>"
					+ "<Message>"
					+ "<Number></Number>"
					+ "<Text>"+TextUtils.htmlEncode(String.valueOf(passed.get(4)))+"</Text>"
					+ "</Message>"
					+ "</Messages>"
					+ "</SmsQueue>";
			String baseUrl = BuildConfig.SERVER + "Rest/Messaging.svc/mtsms";
			// the message, credentials and all, goes in the body alone
			Log.d("URL:", baseUrl);
				
				 URL url = new URL(baseUrl);
		            HttpURLConnection conn= (HttpURLConnection)url.openConnection();
		            conn.setRequestMethod("POST");
		            conn.setRequestProperty("Content-Type","text/xml");
		            // The length comes from getBytes() in the platform default charset, the same
		            // bytes written below, so the header matches the body.
		            conn.setRequestProperty("Content-Length",Integer.toString(xmlMessage.getBytes().length));
		            conn.setRequestProperty("Content-Language", "en-US");
		           conn.setUseCaches(false);
		            conn.setDoInput(true);
		            conn.setDoOutput(true);

		   //Send request
		            DataOutputStream wr = new DataOutputStream (conn.getOutputStream());
		            wr.write(xmlMessage.getBytes());
		            wr.flush();
		            wr.close();
		            
			// Only an HTTP 200 body is read; any other status leaves responseString null.
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				
				InputStream is = conn.getInputStream();
		            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		            StringBuffer response = new StringBuffer();
		            String line;
		            while ((line = rd.readLine()) != null) {
		      
		            response.append(line);
		            // Each line read is followed by a carriage return, so the parser sees the body
		            // with its original line endings replaced.
		            response.append('\r');
		            responseString=response.toString();
		            
		          }
		            	rd.close();
			    }
			}
			catch(Exception e)
			{
				// Network and I/O errors are logged and swallowed, and the method still returns
				// whatever responseString holds.
				e.printStackTrace();
				Log.e("OPTIN", "Catch :" + e.toString());
			}
			
			
			return responseString;
		}
		@Override
		protected void onPostExecute(String result) {
		
			XMLParser parser = new XMLParser();
			String errorCode, errormessage;
			responseString = result;
			
			try {
			// If parsing fails or either tag is missing, item(0) or a chained call throws, and the
			// catch below handles it.
			Document doc = parser.getDomElement(responseString); // getting DOM element
			errorCode  = doc.getElementsByTagName(KEY_ErrorCode).item(0).getFirstChild().getNodeValue();
			
			 errormessage =  doc.getElementsByTagName(KEY_ErrorMessage).item(0).getFirstChild().getNodeValue();
			} catch (Exception e) {
				tvResponse.setText("Something happened Wrong.");
				// Dismissed here as well, because this path returns before the final dismiss.
				pDialog.dismiss();
				return;
			}
			
		// "000" is the only code treated as success.
		if(errorCode.equals("000"))
			{
			    tvResponse.setText(Html.fromHtml("<font color=#07A35F>Successfully Sent !!</font>"));
				Toast.makeText(getApplicationContext(),"Succesfully Sent!!", Toast.LENGTH_LONG).show();
				Intent i = new Intent(getApplicationContext(), DashBoard.class);
				startActivity(i);
				// Finishing this screen means Back from the dashboard does not return to the sent
				// summary.
				OptInSummary.this.finish();
			}
			else
			{
				// Shown in red as #code followed by the server's message.
				tvResponse.setText(Html.fromHtml("<font color=#CC0000>#" +errorCode+ " "+errormessage+"</font>"));
				Log.d("OPTIN",responseString);
			} 
	
	  pDialog.dismiss();
	 }

}
}
