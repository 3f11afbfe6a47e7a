/*
 * Covers Login and where it leads. The launcher resolves to Login, and a blank user name is
 * flagged. The right password reaches DashBoard with both balances, and reserved characters in a
 * password survive login, reports and opt-in. Held gateway calls leave DashBoard usable, a wrong
 * password shows the gateway's message, a remembered user skips the form, and the sign-up link
 * opens the server's address.
 */
package com.app.smsnix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public GatewayRule gateway = new GatewayRule();

	@Test
	public void launcherShowsLoginFormAndAsksForUserName() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.app.smsnix");
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		// Only the first launcher match is checked, and it must be Login.
		assertEquals(Login.class.getName(), launcher.activityInfo.name);

		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.btnLogin).performClick();
		// With nothing typed, validation puts its error on the user name field.
		assertEquals("User Name can't be blank", ((EditText) login.findViewById(R.id.edtUserName)).getError().toString());
	}

	@Test
	public void rightPasswordShowsTheAccountsBalancesOnDashBoard() {
		DashBoard dashBoard = GatewayRule.logIn();
		assertEquals("Promo Bal:100", ((TextView) dashBoard.findViewById(R.id.txtPromoBal)).getText().toString());
		assertEquals("Trans Bal :50", ((TextView) dashBoard.findViewById(R.id.txtTransBal)).getText().toString());
	}

	@Test
	public void passwordWithReservedCharactersReachesTheGatewayWhole() {
		// Unless the password is URL encoded, its &, # and = would split or cut the query and the
		// login would fail.
		GatewayRule.typeLogin("amp", "a&b#c=d").findViewById(R.id.btnLogin).performClick();
		DashBoard dashBoard = GatewayRule.next(DashBoard.class);
		assertEquals("Promo Bal:10", GatewayRule.text(dashBoard, R.id.txtPromoBal));
		ListView list = (ListView) dashBoard.findViewById(R.id.list);
		// Item 4 opens ReportDetail and item 3 opens OptinMessage; each must send the same encoded
		// password to get this account's single report row and its Fans group.
		list.performItemClick(null, 4, 4);
		ReportDetail report = GatewayRule.next(ReportDetail.class);
		assertEquals(1, ((ListView) report.findViewById(R.id.listReport)).getAdapter().getCount());
		list.performItemClick(null, 3, 3);
		OptinMessage optIn = GatewayRule.next(OptinMessage.class);
		assertEquals("Fans[1]", ((Spinner) optIn.findViewById(R.id.spinnerGroup)).getSelectedItem().toString());
	}

	@Test
	public void balanceAndSenderIdsArriveWhileTheScreenStaysFree() throws Exception {
		DashBoard dashBoard = GatewayRule.logIn();
		gateway.hold();
		// A DashBoard created while calls are held shows no balance yet, so its fetch does not
		// block setup.
		DashBoard again = Robolectric.buildActivity(DashBoard.class).setup().get();
		assertEquals("", GatewayRule.text(again, R.id.txtPromoBal));
		((ListView) dashBoard.findViewById(R.id.list)).performItemClick(null, 0, 0);
		// Item 0 followed by type 1 starts SendSingleSms only after the held sender id fetch
		// returns.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		gateway.release();
		assertEquals("Promo Bal:100", GatewayRule.text(again, R.id.txtPromoBal));
		// The sender ids arrive joined, with a trailing comma.
		assertEquals("TRANSX,ALERTS,", GatewayRule.next(SendSingleSms.class).getIntent().getStringExtra("SenderId"));
	}

	@Test
	public void wrongPasswordShowsTheGatewaysMessageAndStays() {
		Login login = GatewayRule.typeLogin("demo", "wrong");
		login.findViewById(R.id.btnLogin).performClick();
		// Runs the login task's posted result, which is what shows the message.
		GatewayRule.idle();
		TextView message = (TextView) login.findViewById(R.id.loginmessage);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals("Invalid user name or password", message.getText().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void rememberedUserGoesStraightToDashBoardOnNextStart() {
		Login login = GatewayRule.typeLogin("demo", "demo123");
		((CheckBox) login.findViewById(R.id.loginRemeberMe)).setChecked(true);
		login.findViewById(R.id.btnLogin).performClick();
		GatewayRule.next(DashBoard.class);

		// A new Login with saved credentials starts DashBoard by itself and passes on the saved
		// user name.
		Robolectric.buildActivity(Login.class).setup();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DashBoard.class.getName(), started.getComponent().getClassName());
		assertEquals("demo", started.getStringExtra("username"));
	}

	@Test
	public void signUpLinkOpensTheServersAddress() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.signupLink).performClick();
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(BuildConfig.SERVER, browser.getData().toString());
		// SERVER is the local gateway that GatewayRule starts, so the link leads there.
		assertTrue(BuildConfig.SERVER.startsWith("http://localhost:"));
	}
}
