/*
 * Builds the opt-in messaging screen. It fills a sender id spinner from the comma-separated
 * SenderId extra, then fetches the account's opt-in groups as JSON in the background. When the
 * JSON arrives, ShowGroups fills the group spinner and only then wires the checkbox, text counter
 * and next button, so those controls do nothing until the fetch completes. Choosing a group
 * rebuilds the subgroup spinner from that group's nested entries, and the checkbox decides whether
 * the group or a subgroup is sent. The next button checks sender, selection and contact count,
 * then hands everything to OptInSummary.
 */
package com.app.smsnix;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obtenor.utility.AllOptInGroups;
import com.obtenor.utility.OptinGroup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * OPT-IN MESSAGING
 * 
 * This controller initialise to Senderid Spinner, Group Spinner and Sub-group Spinner holds all 
 * Groups and sub Groups so user can choose group and subgroup for optin messaging.
 * 
 */
public class OptinMessage extends Activity implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener  {
	Spinner spinnerGroup,spinnerSenderId;
	Spinner spinnerSubGroup = null;
	private CheckBox chkIsOptIn;
	private EditText edtMessage;
	private TextView txtgrpCharCount;
	private Button btnOptIn;
	/**
	 * Upper bound for message length: the text watcher measures the remaining characters against
	 * it and cuts anything longer.
	 */
	public static int MaxCount = 459;
	public static int ContactCount = 0;
	/**
	 * These four are set from the launching intent in onCreate; username, password and
	 * transactionalBalance are passed on to OptInSummary unchanged.
	 */
	public static String SenderId;
	public static String username;
	public static String password;
	public static String transactionalBalance;
	List<String> items;
	String response = "";
	String jsonResponse = "";
	List<SubGroup> listSubGroup = new ArrayList<SubGroup>();
	/**
	 * One Group per OptinGroup in the response, in response order; this list backs the group
	 * spinner.
	 */
	List<Group> listGroup = new ArrayList<Group>();
	private LinearLayout subLayOut;
	List<OptinGroup> listgrp = new ArrayList<OptinGroup>();
	List<OptinGroup> listSubGrp = new ArrayList<OptinGroup>();
	/**
	 * Backing list of the subgroup spinner, reused: onItemSelected clears and refills it for each
	 * group selection.
	 */
	List<SubGroup> adapterSub = new ArrayList<SubGroup>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optin_message);
		//Receiving value from previous Activity
		Intent intent = getIntent();
		SenderId = intent.getStringExtra("SenderId");
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("password");
		transactionalBalance =  intent.getStringExtra("TransactionalBalance");
		//Initialize all Controller of activity_optin_message
		spinnerSenderId = (Spinner) findViewById(R.id.spinnerSenderId);
		spinnerGroup = (Spinner) findViewById(R.id.spinnerGroup);
		spinnerSubGroup = (Spinner) findViewById(R.id.spinnerSubGroup);
		edtMessage = (EditText) findViewById(R.id.edtgrpMessageText);
		chkIsOptIn = (CheckBox) findViewById(R.id.checkBoxIsSub);
		txtgrpCharCount = (TextView) findViewById(R.id.txtgrpCharCount);
		btnOptIn = (Button) findViewById(R.id.buttonOptInNext);
		subLayOut =  (LinearLayout)findViewById(R.id.laySubGroup);
		
		// Splits on commas and absorbs surrounding spaces, so "A , B" gives the items "A" and "B";
		// an empty string gives one empty item, which the next button rejects.
		items = Arrays.asList(SenderId.split("\\s*,\\s*"));
		//Populate Senderid From Previous Screen
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, items);
		spinnerSenderId.setAdapter(adapter);
		//Generate Optin Group Url With username and password
		GetGroupsWithSubGroup groupsWithSubGroup = new GetGroupsWithSubGroup();
		// onPostExecute hands the response to ShowGroups on the UI thread.
		groupsWithSubGroup.execute(username,password);
	}
	// GetGroupsWithSubGroup's answer: fills the groups and sets the screen's listeners
	private void ShowGroups(String result) {
		// A failed fetch delivers null, which Gson turns into a null AllOptInGroups; the call on
		// it then throws and ends in the catch below, before any listener is set.
		try 
		{
			jsonResponse =  result;
			//Parse json String through Gson
			Log.d("Templates", jsonResponse);
			Gson gson = new GsonBuilder().create();
			AllOptInGroups allGroups = gson.fromJson(jsonResponse, AllOptInGroups.class);
			listgrp = allGroups.getOptinGroups();
			for(OptinGroup elementGroup : listgrp)
			{
				//Initilise Each Group values to Group
				int groupId = elementGroup.getGroupId();
				String groupName = elementGroup.getGroupName();
				int contactCount = elementGroup.getContactsCount();
				//Initilise Sub Group for each group
				listSubGrp = elementGroup.getOptinSubGroups();
				// The group's own subgroup list travels inside the Group and is read back as
				// objSubGroup when the group is selected.
				Group group = new Group(groupId, groupName, contactCount, listSubGrp);
				//add & populate value to the listGroup
				listGroup.add(group);
			}
			//Generate Adapter to fill values from listgroup to Spinner
			ArrayAdapter<Group> groupAdapter = new ArrayAdapter<Group>(this,
					android.R.layout.simple_spinner_item, listGroup);
			spinnerGroup.setAdapter(groupAdapter);
			// The listener is attached after the adapter; the spinner's initial selection still
			// reaches onItemSelected, so the subgroup spinner gets filled for the first group.
			spinnerGroup.setOnItemSelectedListener(this);
			chkIsOptIn.setOnCheckedChangeListener(this);
			// Subgroup choices need no immediate reaction; the next button reads the current
			// selection when clicked.
			spinnerSubGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			    @Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			    }

			    @Override
			    public void onNothingSelected(AdapterView<?> parent) {

			    }
			});	
			edtMessage.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Length decides the SMS count: up to 160 is 1, up to 306 is 2, up to 459 is
					// 3. For example, 200 characters show "Remaining :259 [2 SMS]".
					int Count = edtMessage.getText().length();
					int MessageCount = 0;
					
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
						
						
						// After reaching end of credits. Cutting Extra String
						edtMessage.setText(edtMessage.getText().toString().substring(0, MaxCount));
						
						Count = 0;
						MessageCount = 3;

					}
					// Showing Remaining Characters in TextView with Message
					// Count
					
					txtgrpCharCount.setText( " Remaining :" + Count + " [" + MessageCount + " SMS]");
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		btnOptIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String Message = edtMessage.getText().toString().trim();
				String selectedSenderId = (String) spinnerSenderId.getSelectedItem();
				// An empty or missing sender stops here with a toast, before group or subgroup is
				// looked at.
				if(selectedSenderId!=null && !selectedSenderId.equals(""))
				{
					//Redirecting to OptinSummary Activity while subgroup is not chosen (for direct group message)
					if(!chkIsOptIn.isChecked())
					{
						Group grp = (Group) spinnerGroup.getSelectedItem();
						if(grp!=null)
						{
							String selected = grp.toString();
						
							// Takes the text between the last "[" and the last "]" of the item's
							// string form; a label ending in "[12]" gives "12".
							String NumOfContacts = selected.substring(selected.lastIndexOf("[") + 1,selected.lastIndexOf("]"));
							
							// A count of 0 blocks the send with "Empty group found".
							if (Integer.parseInt(NumOfContacts) > 0) {
							
									Intent i = new Intent(getApplicationContext(),
											OptInSummary.class);
									i.putExtra("username", username);
									i.putExtra("password", password);
									i.putExtra("SenderId", selectedSenderId);
									i.putExtra("TotalCount", NumOfContacts);
									
									i.putExtra("TransactionalBalance", transactionalBalance);
									// Both branches use the same keys, so OptInSummary receives
									// either a group or a subgroup under "SelectredGroup" and
									// "SelectedId".
									i.putExtra("SelectredGroup",grp.GroupName);
									i.putExtra("SelectedId",String.valueOf(grp.GroupId));
									i.putExtra("Message", Message);
									startActivity(i);

								} else {
									Toast.makeText(getApplicationContext(), "Empty group found",
											Toast.LENGTH_SHORT).show();

								}
						}
						else
						{
							Toast.makeText(getApplicationContext(), "Group not found",
									Toast.LENGTH_SHORT).show();
						}
					}
					else //for subgroup available
					{
						// Same checks as the group branch, applied to the selected subgroup; no
						// selection means the group has no subgroups.
						SubGroup subgrp= (SubGroup) spinnerSubGroup.getSelectedItem();
						if(subgrp != null)
						{
							String selected = subgrp.toString();
						
							String NumOfContacts = selected.substring(selected.lastIndexOf("[") + 1,selected.lastIndexOf("]"));
							if (Integer.parseInt(NumOfContacts) > 0) {
								// Shows the chosen subgroup's id before opening the summary.
								Toast.makeText(getApplicationContext(), String.valueOf(subgrp.SubGroupId), Toast.LENGTH_SHORT).show();
									Intent i = new Intent(getApplicationContext(),
											OptInSummary.class);
									i.putExtra("username", username);
									i.putExtra("password", password);
									i.putExtra("SenderId", selectedSenderId);
									i.putExtra("TotalCount", NumOfContacts);
									
									i.putExtra("TransactionalBalance", transactionalBalance);
									i.putExtra("SelectredGroup",subgrp.SubGroupName);
									i.putExtra("SelectedId",String.valueOf(subgrp.SubGroupId));
									i.putExtra("Message", Message);
									startActivity(i);

								} else {
									Toast.makeText(getApplicationContext(), "Empty group found",
											Toast.LENGTH_SHORT).show();

								}
						}
						else
						{
							Toast.makeText(getApplicationContext(), "Subgroup not available!",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Senderid must be required.",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

			
		
		}
		catch(Exception ex)
		{
			// The failure is logged and reported by toast; the screen stays without groups or
			// working listeners.
			Log.d("Exception", ex.toString());
			Toast.makeText(getApplicationContext(), "Something went wrong while fetching group.", Toast.LENGTH_SHORT).show();
		}
		

	}
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View v, int position,
			long id) {

		// Reads the selection from spinnerGroup itself; this listener is attached only to that
		// spinner.
		Group grp = (Group) spinnerGroup.getSelectedItem();
		adapterSub.clear();
		// Each subgroup entry becomes a SubGroup, and every one of them is given the parent's full
		// subgroup list as its last argument.
		for (OptinGroup optgrp : grp.objSubGroup) {      
			SubGroup subGroup = new SubGroup(optgrp.getGroupId(), optgrp.getGroupName(),
					optgrp.getContactsCount(),grp.objSubGroup);
			adapterSub.add(subGroup);
		}	
		ArrayAdapter<SubGroup> subGroupAdapter = new ArrayAdapter<SubGroup>(this,
				android.R.layout.simple_spinner_item, adapterSub);
		spinnerSubGroup.setAdapter(subGroupAdapter);
		// A new group selection keeps the subgroup area in step with the checkbox.
		if(chkIsOptIn.isChecked() == true)
		{
			subLayOut.setVisibility(View.VISIBLE);
		}
		else
		{
			subLayOut.setVisibility(View.GONE);
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		// Only shows or hides the subgroup area; the checkbox's state is read again when the next
		// button is clicked.
		if(isChecked)
		{
			
			subLayOut.setVisibility(View.VISIBLE);
		}
		else
		{
			
			subLayOut.setVisibility(View.GONE);
		}
	}
	/**
	 * 
	 * AsyncTask takes username,and password to call opting group url and return json String through a GET request
	 *
	 */
	class GetGroupsWithSubGroup extends AsyncTask<String, Void, String> {
		private static final String TAG = "OptIn";
		String responseString = null;
		@Override
		public String doInBackground(String... params) {
			// User and password go URL-encoded in the query string of a GET request.
			String OptUrl = BuildConfig.SERVER + "Rest/Messaging.svc/optingroups?user=" + URLEncoder.encode(params[0])
					+ "&password=" + URLEncoder.encode(params[1]);
			Log.i(TAG, "Parameters : " + params[0]);
			
			try {
				// the logged url leaves out the password
				Log.d(TAG, "OptIn String : " + OptUrl.substring(0, OptUrl.indexOf("&password=")));
				URL obj = new URL(OptUrl);
				HttpURLConnection con = (HttpURLConnection) obj.openConnection();
				con.setRequestMethod("GET");
				int responseCode = con.getResponseCode();
				Log.d(TAG, "\nSending 'GET' request to URL : " + OptUrl.substring(0, OptUrl.indexOf("&password=")));
				Log.d(TAG, "Response Code : " + responseCode);
				BufferedReader in = new BufferedReader(
						new InputStreamReader(con.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();

				// Lines are appended without separators, so line breaks in the body are dropped.
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();
				responseString = response.toString();

			} catch (Exception e) {
				e.printStackTrace();
				
				Log.e(TAG, "Catch :" + e.toString());
			}
			System.out.println(responseString);
			return responseString;
		}
		@Override
		protected void onPostExecute(String result) {
			ShowGroups(result);
		}
	}

}
