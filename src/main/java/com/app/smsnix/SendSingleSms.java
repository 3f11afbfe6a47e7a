/*
 * Collects one text message, a comma-separated list of recipient numbers and a sender ID, with an
 * optional schedule date and time, and passes them to the Summary screen as intent extras. Account
 * data (credentials, both balances, the comma-separated sender IDs and the transactional flag)
 * comes from the launching intent and is kept in static fields. Listeners keep a recipient count
 * and a remaining-character and SMS-part count current while the user edits. In transactional mode
 * a template button starts a background HTTP fetch, and its XML reply becomes a pick list that
 * replaces the message text. Date and time pickers open through managed dialog ids 1 and 2 and
 * write their choice back into the schedule fields.
 */
package com.app.smsnix;

import android.annotation.SuppressLint;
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obtenor.utility.AlertDialogManager;
import com.obtenor.utility.ConnectionDetector;
import com.obtenor.utility.ValidateMobile;
import com.obtenor.utility.XMLParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SendSingleSms extends Activity {

	Spinner senderidSpinner;
	EditText edtToMobilleNumber;
	EditText edtMessage;
	Button btnSelectTemplate;
	TextView txtTotalCount;
	TextView txtCharCount;
	CheckBox isSchedule;
	EditText edtDate;
	EditText edtTime;
	RadioGroup rbgMessageType = null;
	LinearLayout lvSchedule = null;
	String Date;
	String Time;
	boolean isScheduled;
	List<String> items;
	/**
	 * Set by the spinner listener whenever an item is reported as selected, and read when Next is
	 * pressed.
	 */
	static String SelectedSenderID;
	/**
	 * Reset to 0 and recounted on every focus change of the numbers field and on every Next press.
	 */
	public static int ContactCount;
	public static String SenderId;
	public static String username;
	public static String password;
	static String transbalance;
	static String promoBalance;
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	Button btnNext;
	String scheduleTime;
	/**
	 * 459 is three times 153, just as the two-part limit of 306 used by the message watcher is two
	 * times 153; longer text is cut back to this length.
	 */
	public static int MaxCount = 459;
	static String txtmessage;
	static String MobileNumbers;
	boolean isTransactional = false;
	/**
	 * Holds the last template response passed to ShowTemplates.
	 */
	private String xml = "";
	static final String KEY_Template = "Template";
	static final String KEY_TemplateString = "TemplateString";
	/**
	 * Built from listTemplates just before the dialog opens; the dialog's click handler indexes
	 * into it.
	 */
	private CharSequence[] templateItems = null;
	/**
	 * Cleared before each fetch, because ShowTemplates only appends to it.
	 */
	private List<String> listTemplates = new ArrayList<String>();
	ConnectionDetector conn;
	AlertDialogManager alert = new AlertDialogManager();
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Single Message");
		setContentView(R.layout.activity_send_single_sms);
		Intent i = getIntent();
		// The balances, sender IDs and credentials read here stay in statics for the rest of the
		// screen and are forwarded to Summary.
		isTransactional = i.getBooleanExtra("IsTransactional", false);
		transbalance = i.getStringExtra("TransactionalBalance");
		promoBalance = i.getStringExtra("PromotionalBalance");
		SenderId = i.getStringExtra("SenderId");
		username = i.getStringExtra("username");
		password = i.getStringExtra("password");
		// Spinner element
		senderidSpinner = (Spinner) findViewById(R.id.spinner1);
		edtToMobilleNumber = (EditText) findViewById(R.id.edtSendSingle);
		edtMessage = (EditText) findViewById(R.id.edtMessageText);
		edtMessage.setSelection(0);
		btnNext = (Button) findViewById(R.id.buttonNext);
		btnSelectTemplate = (Button) findViewById(R.id.buttonSelectTemplate);
		txtTotalCount = (TextView) findViewById(R.id.TotalText);
		txtCharCount = (TextView) findViewById(R.id.txtCharCount);
		isSchedule = (CheckBox) findViewById(R.id.chkSchedule);
		edtDate = (EditText) findViewById(R.id.editDate);
		edtTime = (EditText) findViewById(R.id.editTime);
		rbgMessageType = (RadioGroup) findViewById(R.id.radioMessagetype);
		lvSchedule = (LinearLayout) findViewById(R.id.lvSchedule);

		// The schedule panel stays hidden until the schedule checkbox is ticked.
		lvSchedule.setVisibility(View.GONE);
		Log.d("SENDERIDSINGLE:", SenderId);
		// The "SenderId" extra must be present, because it is dereferenced here. The regex takes
		// in spaces around each comma, so "ABC , XYZ" becomes the two entries "ABC" and "XYZ".
		items = Arrays.asList(SenderId.split("\\s*,\\s*"));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);

		// attaching data adapter to spinner
		senderidSpinner.setAdapter(adapter);

		// The spinner reports its initial item once it is laid out, so SelectedSenderID starts as
		// the first sender ID even if the user never touches it.
		senderidSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// On selecting a spinner item
				SelectedSenderID = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		edtToMobilleNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The count is of raw non-empty entries and does no validation. For example "111,
				// 222,,333" splits into "111", "222", "" and "333", which gives 3.
				ContactCount = 0;

				MobileNumbers = edtToMobilleNumber.getText().toString();
				String[] strNumbers = MobileNumbers.split("\\s*,\\s*");

				for (String s : strNumbers) {
					if (!s.isEmpty()) {
						ContactCount++;
					}
				}
				txtTotalCount.setText("Total Count :" + ContactCount);

			}
		});

		edtMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Selects the first "##Field##" placeholder on each touch so that typing replaces it;
		// returning false lets the EditText still handle the touch itself.
		edtMessage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// select the first placeholder so it can be typed over
				String TempString = "##Field##";

				if (edtMessage.getText().toString().indexOf(TempString) != -1) {
					int start = edtMessage.getText().toString().indexOf(TempString);
					int end = edtMessage.getText().toString().indexOf(TempString) + TempString.length();
					Log.d("Start:", String.valueOf(start));
					Log.d("Start:", String.valueOf(end));
					edtMessage.setSelection(start, end);
				}

				return false;
			}
		});

		edtMessage.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Part count comes from length: up to 160 gives 1 SMS, 161 to 306 gives 2, and 307
				// to 459 gives 3. Remaining is always MaxCount minus the length, so 200 characters
				// show "Remaining :259 [2 SMS]".
				int MessageCount = 0;

				int Count = edtMessage.getText().length();
				if (Count <= 160) {
					MessageCount = 1;
					Count = MaxCount - Count;
				} else if (Count > 160 && Count <= 306) {
					MessageCount = 2;
					Count = MaxCount - Count;
				} else if (Count > 306 && Count <= MaxCount) {
					MessageCount = 3;
					Count = MaxCount - Count;
				} else {

					// Text over 459 characters is cut to 459. The setText call runs this watcher
					// again, and that second pass shows 0 remaining and 3 SMS.
					edtMessage.setText(edtMessage.getText().toString().substring(0, MaxCount));
					Count = 0;
					MessageCount = 3;

				}
				txtCharCount.setText(" Remaining :" + Count + " [" + MessageCount + " SMS]");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		isSchedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isScheduled is forwarded to Summary whether or not the date and time fields were
				// changed.
				isScheduled = isChecked;
				if (isScheduled) {
					lvSchedule.setVisibility(View.VISIBLE);
				} else {
					lvSchedule.setVisibility(View.GONE);
				}
			}
		});

		// Templates can be fetched only in transactional mode.
		if (isTransactional) {
			btnSelectTemplate.setEnabled(true);
		} else {
			btnSelectTemplate.setEnabled(false);
		}

		btnSelectTemplate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GetTemplatesFromUrl();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				conn = new ConnectionDetector(getApplicationContext());

				ContactCount = 0;

				txtmessage = edtMessage.getText().toString();
				MobileNumbers = edtToMobilleNumber.getText().toString();

				final ValidateMobile objValidateNum = new ValidateMobile();

				// The numbers are cleaned by ValidateMobile, then split. Non-empty entries are
				// rejoined with single commas and counted, so the entries "111", "" and "222"
				// become "111,222" with a count of 2.
				String[] strNumbers = objValidateNum.ValidateNumbers(MobileNumbers).split("\\s*,\\s*");
				String finalNumbers = "";

				for (String strNumber : strNumbers) {
					if (!strNumber.isEmpty()) {
						// The first kept entry gets no leading comma.
						if (finalNumbers == "") {
							finalNumbers = finalNumbers + strNumber;
						} else {
							finalNumbers = finalNumbers + "," + strNumber;
						}

						ContactCount++;
					}
				}
				txtTotalCount.setText("Total Count :" + ContactCount);

				// Summary opens only when at least one number is left and the device is connected;
				// otherwise an alert or toast is shown.
				if (ContactCount > 0) {
					if (conn.isConnectedToInternet()) {
						String balance;

						// The balance for the current mode goes under the "TransactionalBalance"
						// key in both cases.
						if (isTransactional) {
							balance = transbalance;
						} else {
							balance = promoBalance;
						}

						Date = edtDate.getText().toString().trim();
						Time = edtTime.getText().toString().trim();
						// The result has the form "year/month/day hour:minute". The fields'
						// trailing spaces are trimmed first, and minutes are not zero-padded, so
						// 9:05 gives "9:5".
						scheduleTime = edtDate.getText().toString().trim() + " "
								+ edtTime.getText().toString().trim();
						Log.d("STIME", scheduleTime);
						Intent i = new Intent(getApplicationContext(), Summary.class);
						i.putExtra("username", username);
						i.putExtra("password", password);
						i.putExtra("singlemessage", "true");
						i.putExtra("senderid", SelectedSenderID.toString());
						i.putExtra("MobnileNumbers", finalNumbers);
						i.putExtra("TransactionalBalance", balance);
						i.putExtra("totalCount", ContactCount);
						i.putExtra("message", txtmessage);
						i.putExtra("isScheduled", isScheduled);
						i.putExtra("IsTransactional", isTransactional);
						i.putExtra("scheduleTime", scheduleTime);
						i.putExtra("Date", Date);
						i.putExtra("Time", Time);
						startActivity(i);
					} else {
						alert.showAlertDialog(SendSingleSms.this, "Connection not available!", "Connect to Internet...",
								false);
					}
				} else {
					Toast.makeText(getApplicationContext(), "Please enter atleast one valid number",
							Toast.LENGTH_LONG).show();
				}

				// The slide transition runs on every click, including when validation fails and no
				// activity starts.
				SendSingleSms.this.overridePendingTransition(R.anim.move_right_in_activity,
						R.anim.move_left_out_activity);
			}
		});
		setCurrentDateOnView();
		addListenerOnButton();
	}

	/**
	 * Clearing the list first keeps templates from an earlier press from showing up twice.
	 */
	private void GetTemplatesFromUrl() {
		listTemplates.clear();
		GetTemplate objGetTemplate = new GetTemplate();
		objGetTemplate.execute(username, password);
	}

	// GetTemplate's answer: the templates to choose from
	private void ShowTemplates(String result) {
		// If the request failed, result is null. Any exception while parsing shows a toast and
		// returns before the dialog is built.
		XMLParser parser = new XMLParser();
		try {
			xml = result;
			Log.d("Templates", xml);

			Document doc = parser.getDomElement(xml); // getting DOM element
			// Each Template element adds one entry, which is the text of its TemplateString child.
			NodeList nl1 = doc.getElementsByTagName(KEY_Template);
			Log.d("Lenght:", String.valueOf(nl1.getLength()));
			// looping through all template nodes
			for (int i = 0; i < nl1.getLength(); i++) {
				Element e = (Element) nl1.item(i);
				String templates = parser.getValue(e, KEY_TemplateString);
				listTemplates.add(templates);
			}
			Log.d("Templates:", listTemplates.toString());
		} catch (Exception e) {
			Log.d("Exception", e.toString());
			Toast.makeText(getApplicationContext(), "Something went wrong while fetching templates.", Toast.LENGTH_SHORT).show();
			return;
		}
		// AlertDialog.Builder.setItems takes a CharSequence array, so the list is copied into
		// templateItems.
		templateItems = listTemplates.toArray(new CharSequence[listTemplates.size()]);
		for (int i = 0; i < templateItems.length; i++) {

			Log.d("Temp:", templateItems[i].toString());
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(SendSingleSms.this);
		builder.setTitle("Choose Template");
		builder.setItems(templateItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Choosing a template replaces the whole message and puts the cursor at the end.
				// The text watcher then recounts it and cuts templates longer than 459 characters.
				edtMessage.setText("");
				edtMessage.setText(templateItems[item]);
				edtMessage.setSelection(edtMessage.getText().toString().length());
			}
		});
		AlertDialog alert = builder.create();

		alert.show();
	}

	// display current date
	private void setCurrentDateOnView() {
		// These fields seed both pickers. Calendar.MONTH is zero-based, which is why the display
		// adds 1. The trailing space is removed again by trim when Next is pressed.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		// set current time into textview
		edtTime.setText(new StringBuilder().append("").append(hour).append(":").append(minute).append(" "));

		// set current date into textview
		edtDate.setText(new StringBuilder().append("").append(year).append("/").append(month + 1).append("/")
				.append(day).append(" "));

	}

	private void addListenerOnButton() {

		ImageButton btnDate = (ImageButton) findViewById(R.id.buttonDate);
		ImageButton btnTime = (ImageButton) findViewById(R.id.buttonTime);

		btnDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// showDialog(1) leads to onCreateDialog with id 1. The Activity builds a managed
				// dialog only on its first show and reuses it after that.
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

	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			// Stores the picked time. Because the dialog is reused, these fields only seed a
			// picker when the dialog is first created.
			hour = selectedHour;
			minute = selectedMinute;

			edtTime.setText(new StringBuilder().append(hour).append(":").append(selectedMinute).append(" "));
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			// set date picker as current date
			System.out.println("onCreateDialog  : " + id);
			return new DatePickerDialog(this, datePickerListener, year, month, day);
		case 2:
			System.out.println("onCreateDialog2  : " + id);
			// The time picker uses 24-hour mode, matching the HOUR_OF_DAY value used as its seed.
			return new TimePickerDialog(this, timePickerListener, hour, minute, true);
		}
		// Any other id gets no dialog.
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// set selected date into textview
			edtDate.setText(new StringBuilder().append(year).append("/").append(month + 1).append("/").append(day)
					.append(" "));

		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This transition is the reverse of the one used when moving forward.
		this.overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.send_single_sms, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// CLEAR_TOP removes screens above an existing DashBoard, and finish() also closes this
			// one.
			Intent i = new Intent(getApplicationContext(), DashBoard.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs the template GET off the UI thread. onPostExecute gets the body on the UI thread and
	 * passes it to ShowTemplates.
	 */
	class GetTemplate extends AsyncTask<String, Void, String> {
		/**
		 * Stays null if any step fails, and ShowTemplates then handles the null.
		 */
		String responseString = null;
		private static final String TAG = "Balance";

		@Override
		public String doInBackground(String... params) {
			// The user name and password are URL-encoded into the query string and appended to
			// BuildConfig.SERVER.
			String templateUrl = BuildConfig.SERVER + "Rest/Messaging.svc/template?user=" + URLEncoder.encode(params[0]) + "&password="
					+ URLEncoder.encode(params[1]);
			Log.i(TAG, "Parameters : " + params[0]);
			try {

				URL obj = new URL(templateUrl);
				HttpURLConnection con = (HttpURLConnection) obj.openConnection();

				con.setRequestMethod("GET");

				int responseCode = con.getResponseCode();
				Log.d(TAG, "\nSending 'GET' request for user : " + params[0]);
				Log.d(TAG, "Response Code : " + responseCode);

				// HttpURLConnection.getInputStream throws for error status codes, so such replies
				// reach the catch and leave responseString null.
				BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();

				// readLine strips line breaks, so the lines are joined with no separator. XML
				// parsing is not affected by this.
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
			ShowTemplates(result);
		}
	}

}
