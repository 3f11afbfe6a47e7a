/*
 * Lets the user pick a sender ID and one or more contact groups, then opens ComposeGroupMessge
 * with that selection. onCreate reads the credentials, balances and comma-separated sender IDs
 * from the intent, creates the selection lists and starts GetGroups. When GetGroups finishes,
 * ShowGroups parses each Group element into a GroupDetail and adds a check box whose ID is the
 * group ID. Checking or unchecking a box changes the static count and the grpIDlist and
 * grpNameList selections, which the Next button passes on.
 */
package com.app.smsnix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obtenor.utility.AlertDialogManager;
import com.obtenor.utility.ConnectionDetector;
import com.obtenor.utility.XMLParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SendGroupSms extends Activity {

	List<String> items;
	boolean isTransactional;
	/**
	 * Static, so every instance shares these values and they outlive the activity; onCreate
	 * overwrites them from the intent.
	 */
	public static String username, password, SelectedSenderID, SenderId,
			transBalance, promoBalance;
	private static final String TAG = "CHECK";
	/**
	 * Total contacts in the checked groups; reset in onCreate and adjusted on each check box
	 * change.
	 */
	public static int count;
	Spinner fromSpinner;
	Button btnSendGroupMessage;
	CheckBox chkBox;
	/**
	 * grpIDlist and grpNameList hold only the checked groups, in the order they were checked.
	 */
	ArrayList<Integer> grpIDlist;
	ArrayList<String> grpNameList;
	ConnectionDetector conn;
	/**
	 * Every group returned by the server; searched by ID whenever a check box changes.
	 */
	List<GroupDetail> grpDetailList;

	TextView txtTotalCount, txtSelectedGroup, selctedgrpMessage;

	// XML node keys
	static final String KEY_GROUPID = "GroupId";
	static final String KEY_GROUPNAME = "GroupName";
	static final String KEY_CONTACTS = "ContactsCount";
	static final String KEY_GROUP = "Group";

	ArrayList<String> groupContacts;
	ArrayList<String> groupName;
	ArrayList<String> groupId;
	String xml = null;
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Group Message");
		setContentView(R.layout.activity_send_group_sms);
		// Reset because count is static and would otherwise carry over from an earlier visit.
		count = 0;

		Intent i = getIntent();
		isTransactional = i.getBooleanExtra("IsTransactional", false);
		SenderId = i.getStringExtra("SenderId");
		username = i.getStringExtra("username");
		password = i.getStringExtra("password");
		transBalance = i.getStringExtra("TransactionalBalance");
		promoBalance = i.getStringExtra("PromotionalBalance");

		// Creates the lists that the Next button and the check boxes read, and starts the group
		// request.
		initializeGroup();

		// SenderId must be present; it is split on commas with surrounding whitespace removed, so
		// "A , B" gives A and B.
		items = Arrays.asList(SenderId.split("\\s*,\\s*"));

		fromSpinner = (Spinner) findViewById(R.id.fromSpinner);
		btnSendGroupMessage = (Button) findViewById(R.id.buttonNext);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);

		fromSpinner.setAdapter(adapter);

		fromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The Next button passes this value on; until the spinner reports a selection it
				// keeps its earlier static value, possibly null.
				SelectedSenderID = parent.getItemAtPosition(position)
						.toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		btnSendGroupMessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				conn = new ConnectionDetector(getApplicationContext());
				try {
					// grpNameList holds only checked groups, so Next needs at least one selection
					// before connectivity is checked.
					if (grpNameList.size() > 0) {
						if (conn.isConnectedToInternet()) {
							Intent i = new Intent(getApplicationContext(),
									ComposeGroupMessge.class);
							Log.d(TAG, grpNameList.toString());
							i.putExtra("username", username);
							i.putExtra("password", password);
							i.putExtra("SenderId", SelectedSenderID);
							i.putStringArrayListExtra("GroupsName", grpNameList);
							i.putIntegerArrayListExtra("GroupIds", grpIDlist);
							i.putExtra("TransactionalBalance", transBalance);
							i.putExtra("PromotionalBalance", promoBalance);
							i.putExtra("IsTransactional", isTransactional);
							// The contact total is sent as a string.
							i.putExtra("ContactCount", Integer.toString(count));
							startActivity(i);
							SendGroupSms.this.overridePendingTransition(
									R.anim.move_right_in_activity,
									R.anim.move_left_out_activity);
						} else
							// Internet Connection is not present
							alert.showAlertDialog(SendGroupSms.this,
									"Connection not available!",
									"Connect to Internet...", false);

					} else
						Toast.makeText(getApplicationContext(),
								"No group found", Toast.LENGTH_SHORT).show();
				} catch (Exception ex) {
					// Any exception while building or starting the intent is reported as a toast.
					Toast.makeText(getApplicationContext(),
							"Something went wrong while proceed to next.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SendGroupSms.this.overridePendingTransition(
				R.anim.move_left_in_activity, R.anim.move_right_out_activity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.send_group_sms, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The settings item returns to DashBoard, clearing activities above it and closing this
		// one.
		if (item.getItemId() == R.id.action_settings) {
			Intent i = new Intent(getApplicationContext(), DashBoard.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(i);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initializeGroup() {
		groupName = new ArrayList<String>();
		groupContacts = new ArrayList<String>();
		groupId = new ArrayList<String>();

		grpDetailList = new ArrayList<GroupDetail>();
		grpNameList = new ArrayList<String>();
		grpIDlist = new ArrayList<Integer>();

		// The lists above must already exist when this request's result reaches ShowGroups.
		new GetGroups().execute(username, password);
	}

	/**
	 * XMLParser subclass whose onPostExecute passes the result string, and the parser itself, to
	 * ShowGroups.
	 */
	class GetGroups extends XMLParser {
		@Override
		protected void onPostExecute(String result) {
			ShowGroups(this, result);
		}
	}

	// GetGroups' answer: a check box for each group
	private void ShowGroups(XMLParser parser, String result) {
		try {
			xml = result;
			Log.d("GroupXML:", xml);
			// The parser that made the request also parses its answer.
			Document doc = parser.getDomElement(xml);

			NodeList nl = doc.getElementsByTagName(KEY_GROUP);

			for (int i = 0; i < nl.getLength(); i++) {

				Element e = (Element) nl.item(i);

				GroupDetail objGrp = new GroupDetail(Integer.parseInt(parser
						.getValue(e, KEY_GROUPID)), parser.getValue(e,
						KEY_GROUPNAME), parser.getValue(e,
						KEY_CONTACTS));

				grpDetailList.add(objGrp);

				LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout3);

				chkBox = new CheckBox(this);
				chkBox.setText(parser.getValue(e, KEY_GROUPNAME)
						+ "[" + parser.getValue(e, KEY_CONTACTS)
						+ "]");
				// The box ID is the group ID; the listener below uses it to find the matching
				// GroupDetail.
				chkBox.setId(Integer.parseInt(parser.getValue(e, KEY_GROUPID)));
				chkBox.setGravity(Gravity.RIGHT);
				layout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

				chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						try {
							int selectedId = buttonView.getId();

							txtTotalCount = (TextView) findViewById(R.id.totalCount);
							txtSelectedGroup = (TextView) findViewById(R.id.selectedGroup);
							selctedgrpMessage = (TextView) findViewById(R.id.selectedgrpmessage);

							Iterator<GroupDetail> itr = grpDetailList
									.iterator();

							// Scans all groups for the one whose ID matches the changed box.
							while (itr.hasNext()) {
								GroupDetail gDetail = itr.next();
								if (gDetail.GroupId == selectedId) {
									if (buttonView.isChecked()) {
										// Example: checking groups with 10 and 5 contacts gives
										// 15; unchecking the first then leaves 5.
										count += Integer
												.parseInt(gDetail.ContactCount);
										grpIDlist.add(gDetail.GroupId);
										grpNameList.add(gDetail.GroupName);
									} else {
										Log.d(TAG, grpIDlist.toString() + " "
												+ grpNameList.toString());
										count -= Integer
												.parseInt(gDetail.ContactCount);
										// The Integer cast selects remove(Object), so the ID is
										// removed by value rather than used as an index.
										grpIDlist.remove((Integer) gDetail.GroupId);
										// Removes only the first equal name, so two groups sharing
										// a name lose one entry per uncheck.
										grpNameList.remove(gDetail.GroupName);
									}
									Toast.makeText(
											getApplicationContext(),
											buttonView.getText() + "Total :"
													+ count,
											Toast.LENGTH_SHORT).show();

									txtTotalCount
											.setText("Total Count:" + count);

									// The summary joins the checked names with commas, or shows
									// the empty-selection text.
									if (grpNameList.size() > 0) {
										txtSelectedGroup.setText(TextUtils.join(
												", ", grpNameList));

										selctedgrpMessage.setText("you have selected "
												+ grpNameList.size()
												+ " Group(s).");
									} else {
										txtSelectedGroup.setText("No Group Selected");
										selctedgrpMessage.setText(" ");
									}
								}
							}
						} catch (Exception ex) {
							// A non-numeric ContactCount or any other failure is reported as a
							// toast; changes already made stay in place.
							Toast.makeText(getApplicationContext(),
									"Something went wrong while selecting group.",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				layout.addView(chkBox);
			}
		} catch (Exception ex) {
			// A failure ends the loop; groups and boxes added before it remain.
			Toast.makeText(
					getApplicationContext(),
					"Something went wrong while fetching group.\n"
							+ "Exception" + ex.toString(), Toast.LENGTH_SHORT)
					.show();
		}
	}

}
