/*
 * Lets the user write one SMS for the already chosen groups and passes it, with sender id,
 * balance, schedule and type, to the Summary screen. onCreate reads the caller's extras into
 * fields, shows the joined group names and total count, and wires the listeners; a text watcher
 * keeps a remaining-characters and SMS-parts readout. For transactional messages, GetTemplate
 * fetches a template list off the UI thread and ShowTemplates offers it in a chooser. The date and
 * time pickers write into year, month, day, hour and minute and into the two edit fields, which
 * the Next button reads when it builds the Summary intent.
 */
package com.app.smsnix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obtenor.utility.AlertDialogManager;
import com.obtenor.utility.ConnectionDetector;
import com.obtenor.utility.XMLParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ComposeGroupMessge extends Activity {

	/**
	 * Static, so each onCreate overwrites these for every instance; GetTemplate reads username and
	 * password at the moment the template button is pressed.
	 */
	public static String ContactCount, password, username,promoBalance,transBalance;
	ArrayList<String> GrpNameList;
	ArrayList<Integer> GrpIdsList;
	EditText edtGrpMessage,edtDate,edtTime;
	Button btnNext,btnSelectTemplate;
	TextView tvSenderId,tvGroups,tvTotalCount,tvCharCount;
	public static String SenderId,groupids;
	public static String groupnames;
	/**
	 * Upper limit on message length; the watcher splits at 160 for one part, and at 306 and 459,
	 * two and three times 153, for two and three parts.
	 */
	static int MaxCount=459;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	/**
	 * Holds the remaining character count shown in tvCharCount, recomputed from the current text
	 * on each change.
	 */
	static int Count;
	String Date,Time;
	boolean isScheduled,isTransactional;
	String scheduleTime;
	LinearLayout lvSchedule= null;
	RadioGroup rbgMessageType=null;
	private CharSequence[] templateItems=null;
	private List<String> listTemplates= new ArrayList<String>();
	private String xml="";
	static final String KEY_Template = "Template";
	static final String KEY_TemplateString="TemplateString";
	CheckBox isSchedule;
	ConnectionDetector conn;
	TranslateAnimation animate=null;
	AlertDialogManager alert = new AlertDialogManager();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compose_group_messge);
		setTitle("Group Message");
		Intent i=getIntent();
		username=i.getStringExtra("username");
		password=i.getStringExtra("password");
		
		GrpNameList=i.getStringArrayListExtra("GroupsName");
		GrpIdsList=i.getIntegerArrayListExtra("GroupIds");
		SenderId=i.getStringExtra("SenderId");
		transBalance=i.getStringExtra("TransactionalBalance");
		promoBalance=i.getStringExtra("PromotionalBalance");
		ContactCount=i.getStringExtra("ContactCount");
		edtGrpMessage=(EditText)findViewById(R.id.edtgrpMessageText);
		
		
		btnNext=(Button)findViewById(R.id.buttongrpNext);
		rbgMessageType=(RadioGroup)findViewById(R.id.radioMessagetype);
		btnSelectTemplate=(Button)findViewById(R.id.buttonSelectTemplate);
		
		tvSenderId=(TextView)findViewById(R.id.selectedSenderid);
		tvGroups=(TextView)findViewById(R.id.selctedgroup);
		tvTotalCount=(TextView)findViewById(R.id.TotalgrpText);
		
		tvCharCount=(TextView)findViewById(R.id.txtgrpCharCount);
		isSchedule=(CheckBox)findViewById(R.id.chkSchedule);
		
		isTransactional=i.getBooleanExtra("IsTransactional", false);
		
		groupnames=TextUtils.join(",", GrpNameList);
		groupids=TextUtils.join(",", GrpIdsList);

		tvGroups.setText(groupnames);
		tvSenderId.setText(SenderId);
		tvTotalCount.setText("Total Count: "+ ContactCount);
		
		edtDate=(EditText)findViewById(R.id.editDate);
		edtTime=(EditText)findViewById(R.id.editTime);

	    lvSchedule=(LinearLayout)findViewById(R.id.lvSchedule);
		
		lvSchedule.setVisibility(View.GONE);
		edtGrpMessage.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int MessageCount=0;
				// Example: 200 characters falls in the second branch, giving 2 SMS and 459-200 =
				// 259 shown as remaining, so the readout counts toward the 459 total, not toward
				// the end of the current part.
				Count=edtGrpMessage.getText().length();
				if(Count<=160)
				{
					MessageCount=1;
					Count=MaxCount-Count;		
				}
				else if(Count>160 && Count<=306)
				{
					MessageCount=2;
					Count=MaxCount-Count;
				}
				else  if(Count>306 && Count<=MaxCount)
				{
					MessageCount=3;	
					Count=MaxCount-Count;
				}
				else
				{
					// Over 459 the text is cut to its first 459 characters; setText fires this
					// watcher again with a length of exactly 459, so that nested pass also yields
					// 0 remaining and 3 SMS.
					edtGrpMessage.setText(edtGrpMessage.getText().toString().substring(0,MaxCount));
					Count=0;
					MessageCount=3;
				}
				tvCharCount.setText("Remaining :"+Count+" ["+MessageCount+" SMS]");
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		edtGrpMessage.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View arg0, MotionEvent arg1) {
			 // Touching the message selects the first ##Field## placeholder so typing replaces it;
			 // later placeholders are reached only once the earlier ones are gone.
			 String 	TempString="##Field##";
				if(edtGrpMessage.getText().toString().indexOf(TempString) != -1)
				{
					
					int start=edtGrpMessage.getText().toString().indexOf(TempString);
					int end=edtGrpMessage.getText().toString().indexOf(TempString)+TempString.length();
					Log.d("Start:", String.valueOf(start));
					Log.d("Start:", String.valueOf(end));
		            edtGrpMessage.setSelection(start,end);
		          
				}
				// Returning false leaves the touch to the EditText's own handling.
				return false;
			}
		});
		
		isSchedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				/*
				 * Toggle between simple sms or schedule sms to reveal or hide layout of scheduling
				 * 
				 */
				isScheduled=isChecked;
			
				if(isScheduled==true)
				{
					lvSchedule.setVisibility(View.VISIBLE);
				}
				else
				{
					lvSchedule.setVisibility(View.GONE);
				}
			}
		});
		
		// Templates are offered only for transactional messages; the flag comes from the
		// IsTransactional extra and defaults to false.
		if(isTransactional)
		{
		btnSelectTemplate.setEnabled(true);
		}
		else {
			btnSelectTemplate.setEnabled(false);
		}
		btnSelectTemplate.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				GetTemplatesFromUrl();
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				conn = new ConnectionDetector(getApplicationContext());
				
				String Balancetype; 
				
				try
				{
			// Nothing is sent from here: when online the inputs are packed into an intent for
			// Summary, otherwise an alert is shown and the screen stays.
			if (conn.isConnectedToInternet())
			{
				// The balance matching the message type is passed, in both cases under the
				// TransactionalBalance key.
				if(isTransactional)
				{
						Balancetype=transBalance;
				}
				else {
					Balancetype=promoBalance;
				}
				
				Date=edtDate.getText().toString().trim();
				Time=edtTime.getText().toString().trim();
				
				// Each field is trimmed, dropping the trailing space the pickers append, so hour 9
				// and minute 5 become "9:5", joined to the date by one space; Date and Time are
				// also sent separately.
				scheduleTime=edtDate.getText().toString().trim()+" "+edtTime.getText().toString().trim();
				Intent i=new Intent(getApplicationContext(),Summary.class);
				i.putExtra("username", username);
				i.putExtra("password", password);
				i.putExtra("singlemessage", "false");
				i.putExtra("senderid", SenderId);
				// The MobnileNumbers key carries the group names in this group flow.
				i.putExtra("MobnileNumbers", groupnames);
				i.putExtra("groupids", groupids);
				i.putExtra("TransactionalBalance",Balancetype );
				// parseInt throws on a null or non-numeric ContactCount; the catch below turns
				// that, like any other failure in this handler, into a short toast.
				i.putExtra("totalCount", Integer.parseInt(ContactCount));
				i.putExtra("message", edtGrpMessage.getText().toString());
				i.putExtra("isScheduled", isScheduled);
				i.putExtra("IsTransactional", isTransactional);
				i.putExtra("scheduleTime", scheduleTime);
				i.putExtra("Date", Date);
				i.putExtra("Time", Time);
				
				startActivity(i);
				overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);   
			}
				else
				{	
					alert.showAlertDialog(ComposeGroupMessge.this, "Connection not available!", "Connect to Internet...", false);
				}
			}
				catch(Exception ex)
				{
					Toast.makeText(getApplicationContext(), "Soething went wrong while proceed to next.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
		
		 
		setCurrentDateOnView();
		addListenerOnButton();
	
	}
	private void GetTemplatesFromUrl() {
		// Cleared before each fetch so repeated presses don't pile duplicate templates into the
		// chooser.
		listTemplates.clear();
		GetTemplate objGetTemplate= new GetTemplate();
		objGetTemplate.execute(username,password);
	}
	// GetTemplate's answer: the templates to choose from
	private void ShowTemplates(String result) {
		// Runs on the UI thread from onPostExecute; each Template element's TemplateString child
		// becomes one choice, in document order.
		XMLParser parser=new XMLParser();
		try 
		{
			xml = result;
			Log.d("Templates", xml);
			Document doc = parser.getDomElement(xml);

	        NodeList nl1 = doc.getElementsByTagName(KEY_Template);
	        Log.d("Lenght:", String.valueOf(nl1.getLength()));
	        for (int i = 0; i < nl1.getLength(); i++) {
	            
	            Element e = (Element) nl1.item(i);
	            String templates = parser.getValue(e, KEY_TemplateString);
	            listTemplates.add(templates);
	            
	        }
	      
		  Log.d("Templates:", listTemplates.toString());  
		} catch (Exception e) 
		{
			Log.d("Exception", e.toString());
			Toast.makeText(getApplicationContext(), "Something went wrong while fetching templates.", Toast.LENGTH_SHORT).show();
			// On a parse failure only the toast appears and no chooser opens.
			return;
		}
		// Copied to an array because the dialog's click listener indexes templateItems by the
		// chosen position.
		templateItems  = listTemplates.toArray(new CharSequence[listTemplates.size()]);
		for(int i=0;i<templateItems.length;i++){
        Log.d("Temp:", templateItems[i].toString()); }
         AlertDialog.Builder builder = new AlertDialog.Builder(ComposeGroupMessge.this);
        builder.setTitle("Choose Template");
        builder.setItems(templateItems, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int item) {
				// Choosing a template replaces the whole message and puts the cursor at its end;
				// the text watcher then updates the count.
				edtGrpMessage.setText("");
				edtGrpMessage.setText(templateItems[item]);
				edtGrpMessage.setSelection(edtGrpMessage.getText().toString().length());
			}
        });
        AlertDialog alert = builder.create();

        alert.show();
	}
	private void setCurrentDateOnView() {

		// Seeds the picker fields with the current date and time, so the dialogs first open there
		// and the edit fields already hold values when Next is pressed.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		
		// Minutes are not zero-padded: 9:05 shows as "9:5 ", with a trailing space.
		edtTime.setText(new StringBuilder()
		.append(hour).append(":")
		.append(minute)
		.append(" "));

		// set current date into textview
		edtDate.setText(new StringBuilder()
		// Month is 0 based, just add 1
		.append(year).append("/").append(month + 1).append("/")
		.append(day).append(" "));

		}
		/**
		 * The ids 1 and 2 passed to showDialog must match the cases in onCreateDialog.
		 */
		private void addListenerOnButton() {
			
			ImageButton btnDate=(ImageButton)findViewById(R.id.buttonDate);
			ImageButton btnTime=(ImageButton)findViewById(R.id.buttonTime);
			
		btnDate.setOnClickListener(new View.OnClickListener() {
		 
		@Override
		public void onClick(View v) {
			showDialog(1);
		}
	 
		});
	 
		btnTime.setOnClickListener(new View.OnClickListener() {
	 
			@Override
				public void onClick(View v) {
				showDialog(2);
		}
	 
		});
	 
		}
		/**
		 * Managed dialogs are created once per id and reused by later showDialog calls, so the
		 * seeded values apply only to the first opening. The time picker uses 24-hour mode; any
		 * other id yields null.
		 */
		@Override
		protected Dialog onCreateDialog(int id) {
			Dialog dialog=null;
				switch (id) {
				case 1:
					System.out.println("onCreateDialog  : " + id);
				// set date picker as current date
				dialog = new DatePickerDialog(this, datePickerListener,
				year, month,day);
				break;
				
				case 2:
					System.out.println("onCreateDialog2  : " + id);
				// set time picker as current time
					dialog = new TimePickerDialog(this, timePickerListener, 
							hour, minute,true);
					break;

			}
			return dialog;
		}
		/**
		 * Stores the picked 0-based month and shows it plus one, in the same year/month/day form
		 * as setCurrentDateOnView.
		 */
		private DatePickerDialog.OnDateSetListener datePickerListener 
	                = new DatePickerDialog.OnDateSetListener() {

		// when dialog box is closed, below method will be called.
			@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			// set selected date into textview
			edtDate.setText(new StringBuilder().append(year)
			.append("/").append(month + 1).append("/")
			.append(day).append(" "));
		 	}
		};
		/**
		 * Keeps hour and minute in the fields and rewrites the time text in the same H:M form used
		 * at startup.
		 */
		private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() 
		{

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) 
			{
				hour=hourOfDay;
				minute=minuteOfHour;
				edtTime.setText(new StringBuilder().append(hour).append(":").append(minuteOfHour).append(" "));
			}
		};
		@Override
		public void onBackPressed() 
		{
			super.onBackPressed();
			// Plays the mirror of the slide used when moving forward to Summary.
			overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
		}
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.compose_group_messge, menu);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The settings item returns to DashBoard; CLEAR_TOP removes activities above an existing
		// DashBoard, and finish closes this screen.
		case R.id.action_settings:
			Intent i=new Intent(getApplicationContext(),DashBoard.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			return true;
			default:
			return super.onOptionsItemSelected(item);
			
		}
	}
	/**
	 * Fetches the template XML off the UI thread; params are username then password, and the
	 * result goes to ShowTemplates.
	 */
	class GetTemplate extends AsyncTask<String, Void, String>
	{
		String responseString=null;
		private static final String TAG = "Balance";
		@Override
		public String doInBackground(String... params) 
		{
			// URLEncoder.encode without a charset uses the platform default encoding; loggedUrl
			// masks the password so the logged line never shows it.
			String Templateurl=BuildConfig.SERVER + "Rest/Messaging.svc/template?user=" + URLEncoder.encode(params[0]) + "&password=" + URLEncoder.encode(params[1]);
			// same request URL with the password masked, for logging
			String loggedUrl=BuildConfig.SERVER + "Rest/Messaging.svc/template?user=" + URLEncoder.encode(params[0]) + "&password=***";
			URL obj;
			try 
			{
				obj = new URL(Templateurl);
				HttpURLConnection con = (HttpURLConnection) obj.openConnection();
				 
				// optional default is GET
				con.setRequestMethod("GET");
		       int responseCode = con.getResponseCode();

		       Log.d(TAG,"\nSending 'GET' request to URL : " + loggedUrl);
		       Log.d(TAG,"Response Code : " + responseCode);
			 
				// getInputStream throws for error status codes, landing in the catch, which leaves
				// responseString null.
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();
			 
				// Lines are appended without separators, so line breaks in the body are dropped
				// before parsing.
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();
				responseString = response.toString();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e(TAG,"Catch :"+ e.toString());
			}
			// Null when the request failed; ShowTemplates then receives null.
			return responseString;
		}
		@Override
		protected void onPostExecute(String result)
		{
			ShowTemplates(result);
		}
	}
}
