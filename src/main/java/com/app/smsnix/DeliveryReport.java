/*
 * Report date range screen: two image buttons open date pickers that write the chosen date into
 * the from or to field. The report button hands username, password and both field texts to
 * ReportDetail. Both fields start at today's date. The two dialogs share one listener, so cur, set
 * by each image button just before it opens its dialog, decides which field a picked date goes to.
 */
package com.app.smsnix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.Calendar;

public class DeliveryReport extends Activity{
		
	 /**
	  * Credentials come from the launching Intent and are only passed through to ReportDetail;
	  * they are null if the extras are missing.
	  */
	 private String username;
     private String password;
     private int year=0;
     private int month=0;
     private int day=0;
	 EditText tvfromDate,tvtoDate;
	 Button btnGetReport;	 
	 ImageButton ImgFromButton,ImgToButton;
	 String fromDate,toDate;
	 /**
	  * Ids for the two managed date dialogs; showDialog passes them to onCreateDialog.
	  */
	 static final int DATE_DIALOG_ID = 1;
	 static final int DATE_DIALOG_ID2 = 2;
	 /**
	  * 1 means the from field is being picked and 2 the to field. Any other value falls through to
	  * the to field in the listener.
	  */
	 int cur=0;
	
     @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_report);
        
        Intent intent = getIntent();
        username= intent.getStringExtra("username");
        password= intent.getStringExtra("password");
        
        tvfromDate=(EditText)findViewById(R.id.edtfromDate);
        tvtoDate=(EditText)findViewById(R.id.editToDate);
        btnGetReport=(Button)findViewById(R.id.btngetreport);
        
        
        btnGetReport.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View arg0) {
                                    	
                                        // The texts are sent exactly as shown, including the
                                        // trailing space added by the date formatting and anything
                                        // typed by hand.
                                        fromDate=tvfromDate.getText().toString();
                                        toDate=tvtoDate.getText().toString();
                                        
                                        Intent i=new Intent(getApplicationContext(), ReportDetail.class);
                						i.putExtra("username", username);
                						i.putExtra("password",password);
                						i.putExtra("fromdate",fromDate);
                						i.putExtra("todate",toDate);	
                						startActivity(i);						
                    					
                                    }                                    
                                });
        
		 // This must follow the findViewById calls above, since it writes into both fields and
		 // seeds year, month and day for the dialogs.
		 setCurrentDateOnView();
		 addListenerOnButton();		 
    }

     private void addListenerOnButton() {

 		ImgFromButton = (ImageButton) findViewById(R.id.imageButton1);
 		ImgToButton = (ImageButton) findViewById(R.id.imageButton2);

 		ImgFromButton.setOnClickListener(new View.OnClickListener() {

 			@Override
 			public void onClick(View v) {
 				cur=1;
 				showDialog(DATE_DIALOG_ID);
 				 

 			}
 		});
 		
 		ImgToButton.setOnClickListener(new View.OnClickListener() {

 			@Override
 			public void onClick(View v) {
 				cur=2;
 				showDialog(DATE_DIALOG_ID2);
 				 

 			}
 		});

 	} 
     /**
      * Both ids build the same kind of picker, seeded with the current year, month and day.
      * Managed dialogs are created once per id, so later opens reuse the first dialog and keep its
      * last shown date. Unknown ids return null.
      */
     @Override
		protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
			
			switch (id) {
			case DATE_DIALOG_ID:
				System.out.println("onCreateDialog  : "+id);
				
	               dialog= new DatePickerDialog(this, datePickerListener, year, month, day);
				break;
			case DATE_DIALOG_ID2:
				System.out.println("onCreateDialog2  : "+id);
				dialog= new DatePickerDialog(this, datePickerListener, year, month, day);
				break;
			default:
				
				break;
				

			}
			return dialog;
			
		}

		private DatePickerDialog.OnDateSetListener datePickerListener= new DatePickerDialog.OnDateSetListener() {

			// when dialog box is closed, below method will be called.
			public void onDateSet(DatePicker view, int selectedYear,
					int selectedMonth, int selectedDay) {
				// Storing the pick also changes the seed for a dialog not yet created, so the
				// other picker opens at this date on its first use.
				year = selectedYear;
				month = selectedMonth;
				day = selectedDay;

				// set selected date into textview
				if(cur==1){
				      // Calendar months are zero-based, hence month + 1, so month index 0 shows as
				      // 1. The text reads month/day/year followed by a space.
				      tvfromDate.setText(new StringBuilder().append(month + 1)
				      .append("/").append(day).append("/").append(year)
				      .append(" "));
				     }
                else{	
					tvtoDate.setText(new StringBuilder().append(month + 1)
						     .append("/").append(day).append("/").append(year)
						     .append(" ")); 
				     }

			}
		};
	 private void setCurrentDateOnView() {
	     

			// Sets both fields to today in the same month/day/year format that the picker uses.
			final Calendar c = Calendar.getInstance();			
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			tvfromDate.setText(new StringBuilder().append(month + 1)
				   .append("/").append(day).append("/").append(year)
				   .append(" ")); 
			tvtoDate.setText(tvfromDate.getText().toString());
	    }
	 
	 @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			
			return super.onOptionsItemSelected(item);
		}
}
