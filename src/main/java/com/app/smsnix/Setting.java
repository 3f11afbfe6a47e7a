/*
 * Provides a settings screen with a collapsible contact section and a log-out action. Logging out
 * blanks the username and password saved in the "Login" preferences, then opens Login with
 * clear-top and an EXIT extra and finishes this screen.
 */
package com.app.smsnix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Setting extends Activity {

	TextView tvContact;
	TextView tvLogOut = null;
	LinearLayout lvContact = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		tvContact = (TextView) findViewById(R.id.txtContactus);
		tvLogOut = (TextView) findViewById(R.id.tvLogout);
		lvContact = (LinearLayout) findViewById(R.id.lvContactus);

		// The contact section starts collapsed. Each tap toggles its visibility and switches the
		// arrow icon to match.
		lvContact.setVisibility(View.GONE);
		tvContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ImageView img = (ImageView) findViewById(R.id.imgContactUs);

				if (lvContact.getVisibility() == View.GONE) {
					img.setImageResource(R.drawable.ic_action_collapse);
					lvContact.setVisibility(View.VISIBLE);
				} else {
					img.setImageResource(R.drawable.ic_action_expand);
					lvContact.setVisibility(View.GONE);
				}

			}
		});

		tvLogOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				SharedPreferences prefs = getSharedPreferences("Login", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				// The keys are overwritten with empty strings, not removed. commit() writes them
				// before Login starts.
				editor.putString("username", "");
				editor.putString("password", "");
				editor.commit();

				Intent i = new Intent(getApplicationContext(), Login.class);
				// CLEAR_TOP removes every activity above an existing Login instance in the task.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("EXIT", true);
				startActivity(i);
				Log.e("LogOut", "Loged Out : Cleared");
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The back transition is the reverse of the forward slide.
		this.overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings menu item is consumed here and does nothing else.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
