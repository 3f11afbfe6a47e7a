package com.app.smsnix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void launcherShowsLoginFormAndAsksForUserName() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.app.smsnix");
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		assertEquals(Login.class.getName(), launcher.activityInfo.name);

		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("User Name can't be blank", ((EditText) login.findViewById(R.id.edtUserName)).getError().toString());
	}
}
