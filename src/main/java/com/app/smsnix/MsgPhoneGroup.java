/*
 * Lets the user pick a sender ID and one or more contact groups, then hands that choice to the
 * PhoneGroup screen. onCreate reads the account details and a comma-separated sender list from the
 * launching intent, and fills a spinner with the split IDs. It then queries the contacts provider
 * for groups and adds a checkbox for each kept group, labelled with its member count from
 * contactCount. Each checkbox listener keeps lstGroupsName, lstGroupsId and Total in step with
 * what is ticked. The Next button copies that state, the replace flag and the balances into the
 * intent for PhoneGroup.
 */
package com.app.smsnix;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MsgPhoneGroup extends Activity {
    /**
     * These are static, so the values read from the latest launching intent are held at class
     * level and shared by every instance of this activity.
     */
    public static String username;
    public static String password;
   
    private String SenderId;
    public static String transBalance;
    public static String promoBalance;
    CheckBox chkBox;
    Spinner groupSpinner;
    /**
     * Read from the IsTransactional extra; when true the replace checkbox is hidden, and the flag
     * is forwarded as it is to PhoneGroup.
     */
    boolean isTransactional;
    TextView tvTotal;
    /**
     * Each entry is built as id,title[count], e.g. "5,Family[3]".
     */
    List<String> lstGroups = new ArrayList<String>();
    /**
     * Names and IDs of ticked groups; the checkbox listener adds to and removes from both lists
     * together.
     */
    ArrayList<String> lstGroupsName = new ArrayList<String>();
    ArrayList<Integer> lstGroupsId = new ArrayList<Integer>();
    String selectedGroup ="";
    TextView txtSelectedGroup = null;
    List<String> items=null;
    Spinner spnSenderid = null;
    Button buttonNext = null;
    CheckBox chkReplace = null;
    /**
     * Sum of the member counts of ticked groups; e.g. ticking Family[3] and Work[5] gives 8, and
     * unticking Work leaves 3.
     */
    int Total =0 ;
    /**
     * Set by the spinner listener and stays empty until the spinner reports a selection; this, not
     * the full list, is what goes out as SenderId.
     */
    private String SelectedSenderID = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msgphonegroup);
		 tvTotal = (TextView) findViewById(R.id.totalCount);
		 txtSelectedGroup = (TextView) findViewById(R.id.textGoupSelected);
		 buttonNext = (Button) findViewById(R.id.buttonNext);
		 chkReplace = (CheckBox) findViewById(R.id.checkReplace);
		 
		 Intent i = getIntent();
		 isTransactional = i.getBooleanExtra("IsTransactional", false);
		 SenderId = i.getStringExtra("SenderId");
		 username = i.getStringExtra("username");
		 password = i.getStringExtra("password");
		 transBalance = i.getStringExtra("TransactionalBalance");
		 promoBalance = i.getStringExtra("PromotionalBalance");
		 // Splits on commas and drops the whitespace around them, so "ABC , XYZ" gives [ABC, XYZ];
		 // a missing SenderId extra makes split throw on null.
		 items = Arrays.asList(SenderId.split("\\s*,\\s*"));
		 spnSenderid = (Spinner) findViewById(R.id.spinnerSenderId);
		 ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
	                android.R.layout.simple_spinner_item,items);
		 spnSenderid.setAdapter(adapter);
		 
		 spnSenderid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SelectedSenderID =parent.getItemAtPosition(position).toString();
				Log.d("Senderid:", SelectedSenderID);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// Transactional sends hide the replace option, but its checked state is still forwarded as
		// IsReplace.
		if(isTransactional){chkReplace.setVisibility(View.GONE);}
		
		 String[] GROUP_PROJECTION = new String[] { ContactsContract.Groups._ID, ContactsContract.Groups.TITLE };
		 // Asks for every contact group sorted by title; only the ID and title columns are read.
		 Cursor cursor = getContentResolver().query(ContactsContract.Groups.CONTENT_URI,
		            GROUP_PROJECTION, null,
		            null, ContactsContract.Groups.TITLE);
		 
		 try {
		 while (cursor.moveToNext()) {
             String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups._ID));
             String gTitle = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE));
             
             // Drops everything up to and including the six-character "Group:" marker and trims,
             // so "System Group: Friends" becomes "Friends".
             if(gTitle.contains("Group:"))
             {
	             gTitle = gTitle.substring(gTitle.indexOf("Group:")+6).trim();
             }
             	// Any title containing Favorite_ is shown simply as Favorites.
             	if(gTitle.contains("Favorite_")){gTitle="Favorites";}
             	
             	// Titles containing Starred in Android or My Contacts get no checkbox.
             	if(!(gTitle.contains("Starred in Android") || gTitle.contains("My Contacts")))
             	{
	             Log.d("GROUP", gTitle + " " + id);
	             // Makes one extra provider query per shown group to get its member count.
	             int contactsCount = contactCount(Long.parseLong(id));
	             lstGroups.add(id+","+gTitle+"["+contactsCount+"]");
	             LinearLayout layout =(LinearLayout) findViewById(R.id.layCheck);
	            
	             chkBox = new CheckBox(this);
	             chkBox.setText(gTitle+"["+contactsCount+"]");
	             // The group ID becomes the view ID so the listener can recover it through
	             // getId(); an ID outside int range throws here, ending the loop at the outer
	             // catch.
	             chkBox.setId(Integer.parseInt(id)); 
	             chkBox.setGravity(android.view.Gravity.RIGHT);
	             LinearLayout.LayoutParams prms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	             layout.setLayoutParams(prms);
	             chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				        @Override
				        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				        	
				        	// ID and label are read back from the view that changed, so the same
				        	// listener code serves every checkbox.
				        	int selectedId = buttonView.getId();
				        	String gName = (String) buttonView.getText();
				        	// the contact count is shown between the last brackets of the label
				        	int result = Integer.parseInt(gName.substring(gName.lastIndexOf("[") + 1, gName.lastIndexOf("]")));
				        	Log.d("SELCTED:", Integer.toString(selectedId));
				        	if(isChecked){
				        		lstGroupsName.add(gName);
				        		lstGroupsId.add(selectedId);
				        		Total = Total + result;
				        		 Log.d("Total", Integer.toString(Total));
				        		 tvTotal.setText("Total Count : " + Total);
				        	}
				        	else{
				        		// Both removals are by value; the cast to Integer makes remove
				        		// match the object rather than treat the ID as an index.
				        		lstGroupsName.remove(gName);
				        		lstGroupsId.remove((Integer) selectedId);
				        		Total -= result;
				        		Log.d("Total", Integer.toString(Total));
				        		tvTotal.setText("Total Count : " + Total);
				        	}
				        	// The selection is shown as labels joined with commas, e.g.
				        	// "Family[3], Work[5]".
				        	txtSelectedGroup.setText(TextUtils.join(", ",lstGroupsName));
				        }
				    });
	             layout.addView(chkBox);
	             
             	}
            
		 }
		 
		 cursor.close();
		 } 
		 catch (Exception e)
		 {
			 // Any exception while reading groups, including a null cursor, stops the loop and is
			 // reported in a short toast; the checkboxes already added stay.
			 Toast.makeText(getApplicationContext(), "something went wrong while fetching group\n" +e.toString(), Toast.LENGTH_SHORT).show();
		 }
	            
	            buttonNext.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					   try {
						    // ContactCount is Total, which counts a contact once for each ticked
						    // group it belongs to.
						    Intent i = new Intent(getApplicationContext(),PhoneGroup.class);
							i.putExtra("username", username);
							i.putExtra("password", password);
							i.putExtra("SenderId",SelectedSenderID);
							i.putStringArrayListExtra("GroupsName", lstGroupsName);
							i.putIntegerArrayListExtra("GroupIds", lstGroupsId);		
							i.putExtra("ContactCount", Total);
							i.putExtra("IsReplace",chkReplace.isChecked());
							i.putExtra("TransactionalBalance",transBalance);
							i.putExtra("PromotionalBalance",promoBalance);
							i.putExtra("IsTransactional",isTransactional);
							startActivity(i);
							overridePendingTransition(R.anim.move_right_in_activity, R.anim.move_left_out_activity);
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "Something went wrong while proceed to next.", Toast.LENGTH_SHORT).show();
						}
					 
					}
				});
	            
	            
	}
	
	
	
	@Override
	   public void onBackPressed() {
	     super.onBackPressed();
	     // Plays the reverse of the slide used when the Next button opens PhoneGroup.
	     overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
	   }
	


    /**
     * Counts group-membership rows in the Data table whose DATA1 equals the group ID, which gives
     * one row per contact linked to the group; the ID is passed as a bound argument.
     */
    public int contactCount(long groupId) {
        String[] cProjection = { ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.CONTACT_ID };
        Cursor groupCursor = getContentResolver()
                .query(ContactsContract.Data.CONTENT_URI,
                        cProjection,
                        ContactsContract.Data.DATA1 + "= ?" + " AND "
                                + ContactsContract.Data.MIMETYPE + "='"
                                + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'",
                        new String[] { String.valueOf(groupId) }, null);
        int contactsCount = groupCursor.getCount();
        groupCursor.close();

        return contactsCount;
    }
    
    /**
     * Walks the same membership rows as contactCount and, for each member, queries its phone
     * numbers, logging and toasting every name:number pair; a group with no rows gives a single
     * "contact not available" toast.
     */
    public void getGroupContact(long groupId) {
        String[] cProjection = { ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.CONTACT_ID };
        Cursor groupCursor = getContentResolver()
                .query(ContactsContract.Data.CONTENT_URI,
                        cProjection,
                        ContactsContract.Data.DATA1 + "= ?" + " AND "
                                + ContactsContract.Data.MIMETYPE + "='"
                                + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "'",
                        new String[] { String.valueOf(groupId) }, null);

        if (groupCursor != null && groupCursor.moveToFirst()) {
            do {
                int nameCoumnIndex = groupCursor
                        .getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                String name = groupCursor.getString(nameCoumnIndex);
               
                long contactId = groupCursor
                        .getLong(groupCursor
                                .getColumnIndex(ContactsContract.Data.CONTACT_ID));

                // The contact ID is concatenated into the selection; it is a long read from the
                // provider.
                Cursor numberCursor = getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + "=" + contactId, null, null);

                if (numberCursor.moveToFirst()) {
                    int numberColumnIndex = numberCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    do {
                        String phoneNumber = numberCursor
                                .getString(numberColumnIndex);
                        
                        Log.d("your tag", "contact " + name + ":"
                                + phoneNumber);
                        Toast.makeText(getApplicationContext(), "contact " + name + ":"
                                + phoneNumber, Toast.LENGTH_SHORT).show();
                         
                        
                    } while (numberCursor.moveToNext());
                }
                // Closed for each member so the inner cursor is released before the next member's
                // query.
                numberCursor.close();

            } while (groupCursor.moveToNext());
        } else
            Toast.makeText(getApplicationContext(), "contact not available", Toast.LENGTH_SHORT).show();
        if (groupCursor != null)
            groupCursor.close();

    }

}
