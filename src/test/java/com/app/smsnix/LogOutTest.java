/*
 * Checks both log out paths and the Setting screen's contact section. Each path clears the
 * username saved in the "Login" preferences. DashBoard's path finishes and shows the login form,
 * while Setting's path starts Login with EXIT, which finishes Login during setup even when
 * credentials are saved.
 */
package com.app.smsnix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogOutTest {
	@Rule
	public GatewayRule gateway = new GatewayRule();

	/**
	 * The empty default means a cleared user and a missing user read the same.
	 */
	private static String savedUser() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE)
				.getString("username", "");
	}

	/**
	 * Writes demo's credentials directly, so each test starts with a remembered user for log out
	 * to clear.
	 */
	private static void remember() {
		RuntimeEnvironment.getApplication().getSharedPreferences("Login", Context.MODE_PRIVATE).edit()
				.putString("username", "demo").putString("password", "demo123").commit();
	}

	@Test
	public void dashBoardLogOutClearsTheUserAndShowsTheLoginForm() {
		DashBoard dashBoard = GatewayRule.logIn();
		remember();
		ListView list = (ListView) dashBoard.findViewById(R.id.list);
		// Item 7 of DashBoard's list is log out.
		list.performItemClick(null, 7, 7);
		assertEquals("", savedUser());
		assertTrue(dashBoard.isFinishing());
		Login login = GatewayRule.next(Login.class);
		assertEquals(View.VISIBLE, login.findViewById(R.id.edtUserName).getVisibility());
	}

	@Test
	public void settingLogOutClearsTheUserAndClosesTheApp() {
		remember();
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.tvLogout).performClick();
		assertEquals("", savedUser());
		assertTrue(setting.isFinishing());
		Login login = GatewayRule.next(Login.class);
		// Login receives EXIT true and finishes during setup instead of showing the form.
		assertTrue(login.getIntent().getBooleanExtra("EXIT", false));
		assertTrue(login.isFinishing());
	}

	@Test
	public void exitFlagClosesLoginEvenWithSavedCredentials() {
		remember();
		Intent exit = new Intent(RuntimeEnvironment.getApplication(), Login.class).putExtra("EXIT", true);
		assertTrue(Robolectric.buildActivity(Login.class, exit).setup().get().isFinishing());
		// Saved credentials would otherwise send Login straight to DashBoard, but EXIT wins and
		// nothing starts.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void contactUsOpensAndClosesWithItsIcon() {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		View section = setting.findViewById(R.id.lvContactus);
		ImageView icon = (ImageView) setting.findViewById(R.id.imgContactUs);
		assertEquals(View.GONE, section.getVisibility());
		setting.findViewById(R.id.txtContactus).performClick();
		assertEquals(View.VISIBLE, section.getVisibility());
		// The icon is identified by the drawable resource it was created from: collapse while
		// open, expand while closed.
		assertEquals(R.drawable.ic_action_collapse, shadowOf(icon.getDrawable()).getCreatedFromResId());
		setting.findViewById(R.id.txtContactus).performClick();
		assertEquals(View.GONE, section.getVisibility());
		assertEquals(R.drawable.ic_action_expand, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
