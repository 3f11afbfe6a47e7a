/*
 * Shows a summary of the chosen contact groups, sender id and message passed in by the launching
 * Intent, and on Send collects every phone number in those groups from the device contacts and
 * posts them to the SMS server as one XML request. The click handler walks the group ids, calling
 * getContactCount and setGroupContact, which fill listNumber and rebuild distinctListNumber. It
 * then queues the replace flag and credentials in passing and starts SendMessage. SendMessage
 * builds and posts the XML on a background thread from distinctListNumber, then on the UI thread
 * reads ErrorCode from the reply and opens DashBoard when it is "000".
 */
package com.app.smsnix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;

@SuppressLint("NewApi")
public class GroupSummary extends Activity {
	private TextView tvSelectedGroups, tvmessagebody;
	/**
	 * When true, each recipient's text has %name% replaced by that contact's name before sending.
	 */
	private boolean isReplace;
	private ArrayList<String> GrpNameList;
	private ArrayList<Integer> GrpIdsList;
	private TextView tvTotalCouunt = null, tvSenderid, tvResponse;
	private Button btnSend = null;
	private String message, SenderId;
	private int TotalCount;
	private String contactcount, total;

	ConnectionDetector conn;

	/**
	 * Every normalized number that setGroupContact adds, across all selected groups, so the same
	 * number can appear more than once.
	 */
	ArrayList<GroupContacts> listNumber = new ArrayList<GroupContacts>();
	/**
	 * Deduplicated copy of listNumber, rebuilt after each group; this is the list SendMessage
	 * actually sends to.
	 */
	ArrayList<GroupContacts> distinctListNumber = new ArrayList<GroupContacts>();
	String cName = "";
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * SendMessage reads positions 0 to 3 as replace flag, user name, password and sender id, so
	 * the add order in onClick must match.
	 */
	ArrayList<String> passing = new ArrayList<String>();
	/**
	 * isTransactional switches the request's Gwid from "1" to "2".
	 */
	boolean isScheduled, isTransactional = false;
	public static String username, password;
	private static final String TAG = "GroupSummary";
	String responseString = "";
	private static String promoBalance, transBalance;

	/**
	 * Tag names looked up in the server's XML reply by onPostExecute.
	 */
	static final String KEY_Response = "Response";
	static final String KEY_ErrorCode = "ErrorCode";
	static final String KEY_ErrorMessage = "ErrorMessage";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_summary);
		Intent i = getIntent();
		username = i.getStringExtra("username");
		password = i.getStringExtra("password");
		GrpNameList = i.getStringArrayListExtra("GroupsName");
		GrpIdsList = i.getIntegerArrayListExtra("GroupIds");
		SenderId = i.getStringExtra("SenderId");
		message = i.getStringExtra("Message");
		isReplace = i.getBooleanExtra("IsReplace", false);
		isTransactional = i.getBooleanExtra("IsTransactional", false);
		transBalance = i.getStringExtra("TransactionalBalance");
		promoBalance = i.getStringExtra("PromotionalBalance");
		// The displayed total comes from the caller and falls back to 0 when the extra is missing;
		// it is not recounted here.
		TotalCount = i.getIntExtra("ContactCount", 0);

		Log.d("IsReplace", String.valueOf(isReplace));

		tvSenderid = (TextView) findViewById(R.id.tvSenderId);
		tvSelectedGroups = (TextView) findViewById(R.id.tvSelectedGroup);
		tvmessagebody = (TextView) findViewById(R.id.tvMessageBody);
		tvTotalCouunt = (TextView) findViewById(R.id.TotalMessage);
		btnSend = (Button) findViewById(R.id.btnsendButton);
		tvResponse = (TextView) findViewById(R.id.tvResponseMessage);

		tvSenderid.setText(SenderId);
		tvSelectedGroups.setText(TextUtils.join(", ", GrpNameList));
		tvmessagebody.setText(message);
		tvTotalCouunt.setText(String.valueOf(TotalCount));

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					// Both lists are cleared first so numbers gathered by an earlier tap are not
					// sent again.
					distinctListNumber.clear();
					listNumber.clear();
					int total = 0;
					for (Integer gid : GrpIdsList) {
						Log.d("GID:", String.valueOf(gid));
						total = total + getContactCount(gid);
						// Each call appends this group's numbers to listNumber and refreshes
						// distinctListNumber from the whole list so far.
						setGroupContact(gid);
					}

					// The flag is stored as the text "true" or "false", which doInBackground
					// compares as a string.
					passing.add(String.valueOf(isReplace));
					passing.add(username);
					passing.add(password);
					passing.add(SenderId);

					SendMessage sendMessage = new SendMessage();
					sendMessage.execute(passing);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),
							"Something went wrong whil sending operation.\n"
									+ e.toString(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.move_left_in_activity,
				R.anim.move_right_out_activity);
	}

	public int getContactCount(int groupId) {
		int count = 0;
		try {
			String[] cProjection = { ContactsContract.Data.DISPLAY_NAME,
					ContactsContract.Data.CONTACT_ID };
			// Matches Data rows that are group-membership entries for this group id, so the row
			// count is the number of member contacts.
			Cursor groupCursor = getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					cProjection,
					ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
							+ "= ?"
							+ " AND "
							+ ContactsContract.Data.MIMETYPE
							+ "='"
							+ ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
							+ "'", new String[] { String.valueOf(groupId) },
					null);

			// If the query returns null, getCount throws and the catch reports 0, so a failed
			// query reads as an empty group.
			count = groupCursor.getCount();
			groupCursor.close();
		} catch (Exception ex) {
			count = 0;
		}
		return count;
	}

	static ArrayList<GroupContacts> removeDuplicates(
			ArrayList<GroupContacts> firstArrayList) {
		// Numbers are compared ignoring case. TreeSet keeps the first entry it sees for a number,
		// so with "919876543210" listed under "A" and then "B", only "A" survives.
		Set<GroupContacts> set = new TreeSet<GroupContacts>(
				new Comparator<GroupContacts>() {
					@Override
					public int compare(GroupContacts o1, GroupContacts o2) {

						return o1.getNumber().compareToIgnoreCase(o2.getNumber());
					}
				});

		set.addAll(firstArrayList);
		// The returned list is ordered by number, not by original contact order.
		return new ArrayList<GroupContacts>(set);
	}

	public void setDummyGroupContacts() {
		listNumber.add(new GroupContacts("9000000001", "sample"));
		listNumber.add(new GroupContacts("9000000002", ""));
	}

	public void setGroupContact(int groupId) {
		final String[] cProjection = { ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.Data.CONTACT_ID };
		Cursor groupCursor = getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				cProjection,
				ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
						+ "= ?"
						+ " AND "
						+ ContactsContract.Data.MIMETYPE
						+ "='"
						+ ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
						+ "'", new String[] { String.valueOf(groupId) }, null);
		// A null or empty cursor adds nothing and leaves distinctListNumber as it was.
		if (groupCursor != null && groupCursor.moveToFirst()) {
			do {
				int nameCoumnIndex = groupCursor
						.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
				String name = groupCursor.getString(nameCoumnIndex);
				long contactId = groupCursor
						.getLong(groupCursor
								.getColumnIndex(ContactsContract.Data.CONTACT_ID));

				// A contact with several phone rows contributes one entry per number, each
				// normalized separately.
				Cursor numberCursor = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
								+ contactId, null, null);
				if (numberCursor.moveToFirst()) {
					int numberColumnIndex = numberCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					do {
						String phoneNumber = numberCursor
								.getString(numberColumnIndex);
						Log.d("your tag", "contact " + name + ":" + phoneNumber);
						// Example: "+91 98765 43210" becomes "919876543210" after dropping the
						// plus sign and whitespace, and GetManageNumber keeps it as is.
						String phNo = phoneNumber.replace("+", "");
						phNo = phNo.replaceAll("\\s+", "");
						phNo = GetManageNumber(phNo);
						Log.d("MNGNUMBER:", phNo);
						// Numbers that GetManageNumber rejects come back as "" and are skipped.
						if (phNo == null || phNo.trim().equals("")) {

						} else {
							total = total + "GroupId:" + groupId + "\n";
							total = total + "Name:";
							total = total
									+ (name == null || name == "" ? "" : name);
							total = total + "No:" + phNo + "\n";
							listNumber.add(new GroupContacts(phNo, name));
						}
					} while (numberCursor.moveToNext());
				}
				numberCursor.close();
			} while (groupCursor.moveToNext());
			// Rebuilt from the cumulative listNumber, so after the last group it covers all groups
			// processed so far.
			distinctListNumber = removeDuplicates(listNumber);
		}
		if (groupCursor != null)
			groupCursor.close();

	}

	// Returns the number as 12 digits with the "91" prefix, or "" if it is not
	// a 10-digit or 91-prefixed 12-digit number.
	private String GetManageNumber(String num) {
		String finalNum = "";
		String regex = "\\d+";
		// Strips whitespace, hyphens and parentheses, so "(987) 654-3210" becomes "9876543210".
		num = num.replaceAll("[\\s\\-()]", "");
		num = num.replace("+", "");
		// Any remaining non-digit, such as a letter or "*", makes the number fail the match and
		// return "".
		if (num.matches(regex)) {
			if (num.trim().length() == 10 || num.trim().length() == 12) {
				if (num.trim().length() == 12 && num.trim().startsWith("91")) {
					finalNum = finalNum + num.trim();
				} else if (num.trim().length() == 10) {
					// A 10-digit number gets "91" prepended. An 11-digit number such as
					// "09876543210", or a 12-digit one not starting with "91", matches neither
					// branch and returns "".
					finalNum = finalNum + "91" + num.trim();
				}
			}
		}
		return finalNum;
	}

	class SendMessage extends AsyncTask<ArrayList<String>, Void, String> {
		private ProgressDialog pDialog;
		String responseString = null;
		private String diaplayErrorMessage = "";

		protected void onPreExecute() {
			pDialog = new ProgressDialog(GroupSummary.this);
			pDialog.setMessage("Sending.....");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(ArrayList<String>... params) {
			try {
				String gwid = "1";
				if (isTransactional) {
					gwid = "2";
				}
				ArrayList<String> passed = params[0];
				String xmlMessage = "";
				String MessageBeforEncoding = "";

				// With the flag true, each message is personalised; otherwise the branch below
				// sends the same text to every number.
				if (passed.get(0).equals("true")) {
					String m = "";
					String name = "";
					Iterator<GroupContacts> itr = distinctListNumber.iterator();
					while (itr.hasNext()) {
						GroupContacts gc = itr.next();
						Log.d("Name", String.valueOf(gc.name));
						// A contact with no name gets an empty string, so "%name%" is replaced by
						// nothing rather than by "null".
						name = gc.name == null ? "" : gc.name;
						m = message.replace("%name%", name);

						// htmlEncode escapes characters such as & and < so the message text cannot
						// break the XML structure.
						MessageBeforEncoding = MessageBeforEncoding
								+ "<Message><Number>" + gc.number
								+ "</Number><Text>" + TextUtils.htmlEncode(m)
								+ "</Text></Message>";
					}
					// Credentials and sender id are also escaped before going into the Account and
					// MessageData elements.
					xmlMessage = "<SmsQueue><Account><User>"
							+ TextUtils.htmlEncode(String.valueOf(passed.get(1)))
							+ "</User><Password>"
							+ TextUtils.htmlEncode(String.valueOf(passed.get(2)))
							+ "</Password></Account><MessageData><SenderId>"
							+ TextUtils.htmlEncode(String.valueOf(passed.get(3)))
							+ "</SenderId><Gwid>" + gwid
							+ "</Gwid><DataCoding>0</DataCoding></MessageData><Messages>"
							+ MessageBeforEncoding + "</Messages></SmsQueue>";
				} else {
					// The unpersonalised branch uses the message exactly as passed in, without any
					// %name% substitution.
					Iterator<GroupContacts> itr = distinctListNumber.iterator();
					while (itr.hasNext()) {
						GroupContacts gc = itr.next();
						MessageBeforEncoding = MessageBeforEncoding
								+ "<Message><Number>" + gc.number
								+ "</Number><Text>"
								+ TextUtils.htmlEncode(String.valueOf(message))
								+ "</Text></Message>";
					}

					xmlMessage = "<SmsQueue><Account><User>"
							+ TextUtils.htmlEncode(String.valueOf(passed.get(1)))
							+ "</User><Password>"
							+ TextUtils.htmlEncode(String.valueOf(passed.get(2)))
							+ "</Password></Account><MessageData><SenderId>"
							+ TextUtils.htmlEncode(String.valueOf(passed.get(3)))
							+ "</SenderId><Gwid>" + gwid
							+ "</Gwid><DataCoding>0</DataCoding></MessageData><Messages>"
							+ MessageBeforEncoding + "</Messages></SmsQueue>";
				}
				// The endpoint base comes from the build configuration, so each build variant can
				// target its own server.
				String url = BuildConfig.SERVER + "Rest/Messaging.svc/mtsms";
				diaplayErrorMessage = xmlMessage;
				HttpURLConnection conn = (HttpURLConnection) new URL(url)
						.openConnection();
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "text/xml");
				// The length is computed from the same getBytes() call used for writing, so the
				// header matches the bytes actually sent.
				conn.setRequestProperty("Content-Length",
						Integer.toString(xmlMessage.getBytes().length));
				conn.setRequestProperty("Content-Language", "en-US");
				conn.setUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(true);

				// Send request
				DataOutputStream wr = new DataOutputStream(
						conn.getOutputStream());
				wr.write(xmlMessage.getBytes());
				wr.flush();
				wr.close();
				int sCode = conn.getResponseCode();
				// Only an HTTP 200 reply is read; any other status leaves responseString null, and
				// that null is what gets returned.
				if (sCode == 200) {
					InputStream is = conn.getInputStream();
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(is));
					String line;
					StringBuffer response = new StringBuffer();
					while ((line = rd.readLine()) != null) {
						response.append(line);
						// Lines are joined with '\r'; responseString is refreshed after each line,
						// so it always holds everything read so far.
						response.append('\r');

						responseString = response.toString();
					}

					rd.close();
				}

			} catch (Exception e) {
				// Any network or I/O failure is logged, and whatever responseString holds at that
				// point, possibly null, goes to onPostExecute.
				e.printStackTrace();
				Log.e(TAG, "Catch :" + e.toString());
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				XMLParser parser = new XMLParser();
				responseString = result;
				Document doc = parser.getDomElement(responseString);
				// Takes the text of the first ErrorCode element; a missing element or an
				// unparseable reply throws into the catch below.
				String errorCode = doc
						.getElementsByTagName(KEY_ErrorCode).item(0)
						.getFirstChild().getNodeValue();
				String errormessage = doc
						.getElementsByTagName(KEY_ErrorMessage).item(0)
						.getFirstChild().getNodeValue();

				// "000" is the success code; every other code is shown in red together with the
				// server's message.
				if (errorCode.equals("000")) {
					if (isScheduled) {
						tvResponse
								.setText(Html
										.fromHtml("<font color=#07A35F>Successfully Scheduled !!</font>"));
						Toast.makeText(getApplicationContext(),
								"Succesfully Done!!", Toast.LENGTH_LONG).show();

					} else {
						tvResponse
								.setText(Html
										.fromHtml("<font color=#07A35F>Successfully Sent !!</font>"));
						Toast.makeText(getApplicationContext(),
								"Succesfully Sent!!", Toast.LENGTH_LONG).show();

					}

					// On success the user is taken to DashBoard and this screen is finished, so
					// Back does not return to the summary.
					Intent i = new Intent(getApplicationContext(),
							DashBoard.class);
					startActivity(i);
					finish();
				} else {
					tvResponse
							.setText(Html.fromHtml("<font color=#CC0000>#"
									+ errorCode + " " + errormessage + "</font>"));
					Log.d(TAG, responseString);
				}

				// The progress dialog is dismissed on both the success and error paths, and again
				// in the catch, so it never stays open.
				pDialog.dismiss();

			} catch (Exception ex) {
				// A parse failure or a null reply ends up here and shows the exception text in
				// red.
				tvResponse.setText(Html.fromHtml("<font color=#CC0000>#"
						+ ex.toString() + "</font>"));
				pDialog.dismiss();
			}
		}
	}
}
