/*
 * Runs the message-composing step for sending to contact groups. It receives the sender, group
 * names and ids, contact total, balances and flags from the previous screen, shows the sender, the
 * groups and the total, and counts remaining characters and SMS parts while the user types.
 * Non-transactional sends get a button that appends the %name% placeholder. Transactional sends
 * get a template button that fetches XML templates in the background and offers them in a dialog
 * that replaces the text. The next button forwards every received value plus the message to
 * GroupSummary.
 */
package com.app.smsnix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obtenor.utility.XMLParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *  it initialize sender id
 * GroupsName group name
 * Ids group id and template string
 */
public class PhoneGroup extends Activity {
	private ArrayList<String> GrpNameList;
	private ArrayList<Integer> GrpIdsList;
	private String SenderId;
	private boolean isReplace;
	private Button btnInsertTemplate;
	private Button btnTemplate;
	private TextView tvFrom, tvTo;
	private Button btnNext = null;
	private EditText edtMessage = null;
	/**
	 * Message length limit shared by the counter and the truncation in the text watcher.
	 */
	static int MaxCount = 459;
	public static final String NAME_PLACEHOLDER = "%name%";
	private TextView tvTotalCount = null;
	private TextView tvRemaining = null;
	private int TotalCount = 0;
	private static String transBalance;
	private static String promoBalance;
	public static String username;
	public static String password;
	/**
	 * Static rather than local: it holds the length, then the remaining count, across the
	 * watcher's branches.
	 */
	static int Count = 0;
	boolean isTransactional;
	private String xml="";
	static final String KEY_Template = "Template";
	static final String KEY_TemplateString = "TemplateString";
	/**
	 * Kept as a field so the dialog's click handler can index the entry the user picked.
	 */
	private CharSequence[] templateItems = null;
	private List<String> listTemplates = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_group);
		Intent i = getIntent();

		// Assigning items selected in the previous screen
		username = i.getStringExtra("username");
		password = i.getStringExtra("password");
		GrpNameList = i.getStringArrayListExtra("GroupsName");
		GrpIdsList = i.getIntegerArrayListExtra("GroupIds");
		SenderId = i.getStringExtra("SenderId");
		isReplace = i.getBooleanExtra("IsReplace",false);
		// Defaults to 0 when the previous screen sent no count, which then shows "Total: 0".
		TotalCount=i.getIntExtra("ContactCount", 0);
		Log.d("IsReplace", String.valueOf(isReplace));
		isTransactional = i.getBooleanExtra("IsTransactional",false);
		transBalance = i.getStringExtra("TransactionalBalance");
		promoBalance = i.getStringExtra("PromotionalBalance");
		// Assigning objects to controller in PhoneNumberGroup screen
		btnInsertTemplate = (Button) findViewById(R.id.buttonInsertTemplate);
		btnTemplate = (Button) findViewById(R.id.buttonTemplate);
		edtMessage = (EditText) findViewById(R.id.edtMessageText);
		tvFrom = (TextView) findViewById(R.id.txtFrom);
		tvTo = (TextView) findViewById(R.id.txtTo);
		tvTotalCount = (TextView) findViewById(R.id.texttotalCount);
		tvRemaining = (TextView) findViewById(R.id.textRemainingChar);

		btnNext = (Button) findViewById(R.id.buttonNext);

		// SetText Elements
		tvFrom.setText(SenderId);
		// Group names appear comma-separated, e.g. "Friends, Work".
		tvTo.setText(TextUtils.join(", ", GrpNameList));
		tvTotalCount.setText("Total: " + TotalCount);

		btnInsertTemplate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Adds Template Place Holder %name% to EditText view
				String edtString = edtMessage.getText().toString();
				// Always adds a space before the placeholder, so an empty message becomes "
				// %name%".
				edtMessage.setText(edtString + " " + NAME_PLACEHOLDER);
			}
		});
		btnTemplate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String edtString = edtMessage.getText().toString();
				edtMessage.setText(edtString + " " +NAME_PLACEHOLDER);

			}
		});
		// show Template button is transactional
		if(isTransactional)
		{
			btnTemplate.setVisibility(View.VISIBLE);
			btnInsertTemplate.setVisibility(View.GONE);
		}
		else
		{
			btnTemplate.setVisibility(View.GONE);
			btnInsertTemplate.setVisibility(View.VISIBLE);
		}
		// The fetch runs in the background, and the chooser dialog opens only when ShowTemplates
		// gets the response.
		btnTemplate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				GetTemplatesFromUrl();
			}
		});

		edtMessage.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int MessageCount = 0;
				// Same thresholds as elsewhere: up to 160 characters is 1 SMS, up to 306 is 2, up
				// to 459 is 3; 100 characters show "Remaining :359 [1 SMS]".
				Count = edtMessage.getText().length();
				if (Count <= 160) {
					MessageCount =1;
					Count = MaxCount - Count;
				} else if (Count > 160 && Count <= 306) {
					MessageCount = 2;
					
					Count = MaxCount - Count;
				} else if (Count > 306 && Count <= MaxCount) {
					MessageCount = 3;
					Count = MaxCount - Count;

				} else {
					
					
					// After reaching end of credits. Cutting Extra String
					edtMessage.setText(edtMessage.getText().toString().substring(0, MaxCount));
					Count = MaxCount;
					edtMessage.setSelection(Count);
					Count = 0;
					MessageCount = 3;

				}
				// Showing Remaining Characters in TextView with Message
				// Count
				
				tvRemaining.setText("Remaining :" + Count + " [" + MessageCount + " SMS]");

		        
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {

			}

		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Calling GroupSummary Activity
				Intent i = new Intent(getApplicationContext(),
						GroupSummary.class);
				
				// Everything received in onCreate is passed through unchanged; only the message
				// comes from this screen.
				i.putExtra("username", username);
				i.putExtra("password", password);
				i.putExtra("SenderId", SenderId);
				i.putExtra("Message", edtMessage.getText().toString() );
				i.putStringArrayListExtra("GroupsName", GrpNameList);
				i.putIntegerArrayListExtra("GroupIds", GrpIdsList);
				i.putExtra("ContactCount", TotalCount);
				i.putExtra("IsReplace", isReplace);
				i.putExtra("TransactionalBalance", transBalance);
				i.putExtra("PromotionalBalance", promoBalance);
				i.putExtra("IsTransactional", isTransactional);
				
				startActivity(i);
				overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);

			}
		});
		

	}
	@Override
	public void onBackPressed()
	{
	    super.onBackPressed();
	    // Runs the reverse slide animation of the one used when moving forward to GroupSummary.
	    overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
	    
	}

	private void GetTemplatesFromUrl() {
		// Emptied before each fetch so entries from an earlier response don't carry over into the
		// dialog.
		listTemplates.clear();
		GetTemplate objGetTemplate = new GetTemplate();
		objGetTemplate.execute(username,password);		
	}

	// GetTemplate's answer: the templates to choose from
	private void ShowTemplates(String result) {
		 XMLParser parser = new XMLParser();	
		try
		{
		xml = result;
		 Log.d("Templates", xml);
		// Each Template element contributes one entry: the value parser.getValue reads for the
		// TemplateString key, in document order.
		Document doc = parser.getDomElement(xml); // getting DOM element
		
	    NodeList nl1 = doc.getElementsByTagName(KEY_Template);
	    Log.d("Lenght:", String.valueOf(nl1.getLength()));
	    for (int i = 0; i < nl1.getLength(); i++) {

			Element e = (Element) nl1.item(i);
			String templates = parser.getValue(e, KEY_TemplateString);
				listTemplates.add(templates);
		}
		Log.d("Templates:", listTemplates.toString());
		}
		catch(Exception e)
		{
			// A null or unparsable response ends here with a toast, and no dialog is shown.
			Log.d("Exception", e.toString());
			Toast.makeText(getApplicationContext(), "Something went wrong while fetching templates.", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog needs an array; an empty response gives a dialog with no items.
		templateItems = listTemplates
				.toArray(new CharSequence[listTemplates.size()]);
		for (int i = 0; i < templateItems.length; i++) {
			Log.d("Temp:", templateItems[i].toString());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(
				PhoneGroup.this);
		builder.setTitle("Choose Template");
		builder.setItems(templateItems,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Picking a template replaces the whole message, which passes through the
						// length watcher (longer templates are cut to 459), and moves the cursor
						// to the end.
						edtMessage.setText("");
						edtMessage.setText(templateItems[item]);
						edtMessage.setSelection(edtMessage.getText()
								.toString().length());

					}
				});
		AlertDialog alert = builder.create();

		alert.show();
	}
	/**
	 * 
	 * AsyncTask takes username,and password to call template url and return xml String through a GET request
	 *
	 */
	class GetTemplate extends AsyncTask<String, Void, String> {
		private static final String TAG = "Balance";
		String responseString = null;
		@Override
		public String doInBackground(String... params) {
			// Same request shape as the opt-in group fetch: URL-encoded user and password in a GET
			// query, answered with XML.
			String templateUrl = BuildConfig.SERVER + "Rest/Messaging.svc/template?user=" + URLEncoder.encode(params[0])
					+ "&password=" + URLEncoder.encode(params[1]);
			Log.i(TAG, "Parameters : " + params[0]);
			try {
				URL obj = new URL(templateUrl);
				HttpURLConnection con = (HttpURLConnection) obj.openConnection();
				con.setRequestMethod("GET");
				int responseCode = con.getResponseCode();
				// the logged url leaves out the password
				Log.d(TAG, "\nSending 'GET' request to URL : " + templateUrl.substring(0, templateUrl.indexOf("&password=")));
				Log.d(TAG, "Response Code : " + responseCode);
				BufferedReader in = new BufferedReader(
						new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();

				// Body lines are joined without separators before XML parsing.
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();
				responseString = response.toString();

			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "Catch :" + e.toString());
			}
			return responseString;
		}
		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so ShowTemplates can open the dialog directly.
			ShowTemplates(result);
		}
	}



}
