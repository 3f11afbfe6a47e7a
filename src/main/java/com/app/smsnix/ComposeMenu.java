/*
 * Menu screen that forwards the signed-in user's name, password, transactional balance and sender
 * id to either the single-SMS or the group-SMS screen. onCreate copies the four extras into static
 * fields, which both button listeners read when tapped and put under the same keys into the new
 * intent.
 */
package com.app.smsnix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

public class ComposeMenu extends Activity {

	Button composeSingle,ComposeMultiple;
	/**
	 * Static, so a later instance of this screen overwrites them for every listener.
	 */
	public static String username,password,transbalance,SenderId;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compose_menu);
	
			Intent i=getIntent();
			 username=i.getStringExtra("username");
			 password=i.getStringExtra("password");
			 transbalance=i.getStringExtra("TransactionalBalance");
			 SenderId=i.getStringExtra("SenderId");
	
			 composeSingle=(Button)findViewById(R.id.composeSingle);
			 ComposeMultiple=(Button)findViewById(R.id.composeMultiple);
			 composeSingle.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						Intent i=new Intent(getApplicationContext(),SendSingleSms.class);
						i.putExtra("username", username);
						i.putExtra("password", password);
						i.putExtra("TransactionalBalance", transbalance);
						i.putExtra("SenderId", SenderId);
						startActivity(i);
					}
				});
			ComposeMultiple.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					
					// Same four extras as the single-message path, so both compose screens start
					// from identical inputs.
					Intent i=new Intent(getApplicationContext(),SendGroupSms.class);
					i.putExtra("username", username);
					i.putExtra("password", password);
					i.putExtra("TransactionalBalance", transbalance);
					i.putExtra("SenderId", SenderId);
					startActivity(i);
					
				}
			});
	
		}

	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.compose_menu, menu);
		return true;
	}

}
