/*
 * Exercises the quick-message screens under Robolectric. openQuickMessage opens the first
 * dashboard item and picks a message type, and next fills numbers and text and moves on to
 * Summary; the tests then send and read what the gateway stub stored. They cover sender ids per
 * type, number filtering, templates fetched while the gateway is held, scheduling, the character
 * counter and a refusal from the gateway.
 */
package com.app.smsnix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import gateway.GatewayStub;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuickMessageTest {
	@Rule
	public GatewayRule gateway = new GatewayRule();

	/** DashBoard's first item, then the message type: 0 Promotional, 1 Transactional. */
	static SendSingleSms openQuickMessage(int type) {
		GatewayRule.openDashBoardItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		return GatewayRule.next(SendSingleSms.class);
	}

	/**
	 * Returns the Summary that pressing Next starts, so callers can check its fields and send.
	 */
	static Summary next(SendSingleSms sms, String numbers, String message) {
		((EditText) sms.findViewById(R.id.edtSendSingle)).setText(numbers);
		((EditText) sms.findViewById(R.id.edtMessageText)).setText(message);
		sms.findViewById(R.id.buttonNext).performClick();
		return GatewayRule.next(Summary.class);
	}

	@Test
	public void promotionalMessageGoesToTheValidNumbers() {
		SendSingleSms sms = openQuickMessage(0);
		Spinner senderIds = (Spinner) sms.findViewById(R.id.spinner1);
		assertEquals(2, senderIds.getCount());
		assertEquals("PROMOS", senderIds.getItemAtPosition(0));
		assertEquals("OFFERS", senderIds.getItemAtPosition(1));

		// 12345 is dropped and the ten-digit number gets 91 in front, leaving two recipients.
		Summary summary = next(sms, "9876543210,919812345678,12345", "Gr\u00fc\u00dfe");
		assertEquals("919876543210,919812345678", GatewayRule.text(summary, R.id.selectednumbers));
		assertEquals("2", GatewayRule.text(summary, R.id.totalmessages));
		int stored = gateway.stub.messages("demo").size();
		summary.findViewById(R.id.sendButton).performClick();
		GatewayRule.idle();

		// Only the messages added by this send; the next line checks that there are exactly two,
		// the first for the prefixed ten-digit number.
		List<GatewayStub.Message> sent = gateway.stub.messages("demo").subList(stored, stored + 2);
		assertEquals(stored + 2, gateway.stub.messages("demo").size());
		assertEquals("919876543210", sent.get(0).number);
		assertEquals("Gr\u00fc\u00dfe", sent.get(1).text);
		assertEquals("PROMOS", sent.get(1).senderId);
		// Two messages leave 98 on the promotional balance, type 1.
		assertEquals(98, gateway.stub.balance("demo", 1));
		assertEquals("Successfully Sent !!", GatewayRule.text(summary, R.id.tvResponseMessage));
		// After a successful send, Summary finishes and DashBoard is the next activity started.
		assertTrue(summary.isFinishing());
		GatewayRule.next(DashBoard.class);
	}

	@Test
	public void transactionalTemplateFillsTheMessage() throws Exception {
		SendSingleSms sms = openQuickMessage(1);
		assertEquals("TRANSX", ((Spinner) sms.findViewById(R.id.spinner1)).getItemAtPosition(0));
		// The type dialog is kept so that the check below can show the click opens nothing while
		// the gateway is held.
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		gateway.hold();
		sms.findViewById(R.id.buttonSelectTemplate).performClick();
		assertSame(types, ShadowAlertDialog.getLatestAlertDialog());
		gateway.release();
		ShadowAlertDialog templates = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// After release, two templates arrive; item 1 fills the message.
		assertEquals(2, templates.getItems().length);
		templates.clickOnItem(1);
		assertEquals("Your OTP is ##Field##.", GatewayRule.text(sms, R.id.edtMessageText));
	}

	@Test
	public void scheduledMessageIsStoredUnderItsTime() {
		SendSingleSms sms = openQuickMessage(1);
		((CheckBox) sms.findViewById(R.id.chkSchedule)).setChecked(true);
		((EditText) sms.findViewById(R.id.editDate)).setText("2027/1/20 ");
		((EditText) sms.findViewById(R.id.editTime)).setText("9:05 ");
		Summary summary = next(sms, "9876543210", "Later");
		summary.findViewById(R.id.sendButton).performClick();
		GatewayRule.idle();
		List<GatewayStub.Message> all = gateway.stub.messages("demo");
		// The gateway stub reads the first five numbers of SchedTime as year, month, day, hour and
		// minute, so the typed date and time must reach it in that order to be stored as
		// 2027-01-20 09:05.
		assertEquals(LocalDateTime.of(2027, 1, 20, 9, 5), all.get(all.size() - 1).time);
		// The scheduled message still takes one unit, here from the transactional balance, type 2.
		assertEquals(49, gateway.stub.balance("demo", 2));
		assertEquals("Successfully Scheduled !!", GatewayRule.text(summary, R.id.tvResponseMessage));
	}

	@Test
	public void noValidNumberSendsNothing() {
		SendSingleSms sms = openQuickMessage(0);
		((EditText) sms.findViewById(R.id.edtSendSingle)).setText("12345,98765");
		sms.findViewById(R.id.buttonNext).performClick();
		// With no valid number, Next only shows a toast and starts no activity.
		assertEquals("Please enter atleast one valid number", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void remainingCharactersAndSmsCount() {
		SendSingleSms sms = openQuickMessage(0);
		EditText message = (EditText) sms.findViewById(R.id.edtMessageText);
		// Remaining is 459 minus the length. One SMS holds 160 characters, and longer text is
		// counted in parts of 153: 161 and 306 characters make two SMS, and 307 makes three.
		String[] expected = {" Remaining :299 [1 SMS]", " Remaining :298 [2 SMS]", " Remaining :153 [2 SMS]",
				" Remaining :152 [3 SMS]", " Remaining :0 [3 SMS]"};
		int[] lengths = {160, 161, 306, 307, 459};
		for (int i = 0; i < lengths.length; i++) {
			message.setText("x".repeat(lengths[i]));
			assertEquals(expected[i], GatewayRule.text(sms, R.id.txtCharCount));
		}
		// 459 is the limit, so 470 typed characters are cut to it.
		message.setText("x".repeat(470));
		assertEquals(459, message.getText().length());
	}

	@Test
	public void gatewayRefusalIsShownWithItsCode() {
		// Summary is built directly for the poor account with two numbers, so the send asks for
		// two messages.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Summary.class)
				.putExtra("username", "poor").putExtra("password", "poor123").putExtra("singlemessage", "true")
				.putExtra("senderid", "PROMOS").putExtra("MobnileNumbers", "919876543210,919812345678")
				.putExtra("TransactionalBalance", "1").putExtra("totalCount", 2).putExtra("message", "Hi");
		Summary summary = Robolectric.buildActivity(Summary.class, intent).setup().get();
		summary.findViewById(R.id.sendButton).performClick();
		GatewayRule.idle();
		// The gateway stub checks the balance against the number of recipients before storing
		// anything. Since 1 is less than 2, it answers code 003, shown here with a hash, and the
		// balance stays at 1.
		assertEquals("#003 Insufficient balance", GatewayRule.text(summary, R.id.tvResponseMessage));
		assertEquals(1, gateway.stub.balance("poor", 1));
	}
}
