/*
 * Drives a transactional group message from DashBoard's item 1 through ticking groups, composing
 * and the summary, until the gateway stores one message per member and charges the transactional
 * balance. It also checks that Next with no group ticked only shows a toast. openGroupMessage
 * returns a screen whose groups are loaded, because the rule runs tasks at once and next idles
 * first.
 */
package com.app.smsnix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import gateway.GatewayStub;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupMessageTest {
	@Rule
	public GatewayRule gateway = new GatewayRule();

	/** DashBoard's "Send Group Message", then the message type: 0 Promotional, 1 Transactional. */
	static SendGroupSms openGroupMessage(int type) {
		// Item 1 opens a message type dialog, and clicking an entry starts SendGroupSms with that
		// type.
		GatewayRule.openDashBoardItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		return GatewayRule.next(SendGroupSms.class);
	}

	@Test
	public void groupMessageGoesToEveryMemberOfTheTickedGroups() throws Exception {
		GatewayRule.openDashBoardItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Settles the main looper before hold(), so only tasks started after it wait for
		// release().
		GatewayRule.idle();
		gateway.hold();
		SendGroupSms groups = GatewayRule.next(SendGroupSms.class);
		LinearLayout boxes = (LinearLayout) groups.findViewById(R.id.linearLayout3);
		// While the group fetch is held no check boxes exist; release() runs it and builds one box
		// per group.
		assertEquals(0, boxes.getChildCount());
		gateway.release();
		assertEquals(3, boxes.getChildCount());
		assertEquals("Friends[2]", ((CheckBox) boxes.getChildAt(0)).getText().toString());
		((CheckBox) boxes.getChildAt(0)).setChecked(true);
		((CheckBox) boxes.getChildAt(1)).setChecked(true);
		// Friends has 2 members, so ticking Family as well giving 5 means Family has 3.
		assertEquals("Total Count:5", GatewayRule.text(groups, R.id.totalCount));
		assertEquals("Friends, Family", GatewayRule.text(groups, R.id.selectedGroup));

		groups.findViewById(R.id.buttonNext).performClick();
		ComposeGroupMessge compose = GatewayRule.next(ComposeGroupMessge.class);
		assertEquals("TRANSX", GatewayRule.text(compose, R.id.selectedSenderid));
		// The compose screen joins names without a space, unlike the group screen's label.
		assertEquals("Friends,Family", GatewayRule.text(compose, R.id.selctedgroup));
		assertEquals("Total Count: 5", GatewayRule.text(compose, R.id.TotalgrpText));
		compose.findViewById(R.id.buttonDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The month is zero based here, so 0 appears as 1 in the field, followed by a space.
		date.updateDate(2027, 0, 20);
		date.onClick(date, DialogInterface.BUTTON_POSITIVE);
		assertEquals("2027/1/20 ", GatewayRule.text(compose, R.id.editDate));
		gateway.hold();
		compose.findViewById(R.id.buttonSelectTemplate).performClick();
		// While the template fetch is held no new dialog opens, so the latest one is still the
		// date picker.
		assertSame(date, ShadowAlertDialog.getLatestAlertDialog());
		gateway.release();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		EditText message = (EditText) compose.findViewById(R.id.edtgrpMessageText);
		assertEquals("Dear ##Field##, your order is ready.", message.getText().toString());
		assertEquals("Remaining :423 [1 SMS]", GatewayRule.text(compose, R.id.txtgrpCharCount));

		compose.findViewById(R.id.buttongrpNext).performClick();
		Summary summary = GatewayRule.next(Summary.class);
		assertEquals("Friends,Family", GatewayRule.text(summary, R.id.selectednumbers));
		// Counting first means only messages added by this send are checked.
		int stored = gateway.stub.messages("demo").size();
		summary.findViewById(R.id.sendButton).performClick();
		GatewayRule.idle();
		List<GatewayStub.Message> sent = gateway.stub.messages("demo");
		assertEquals(stored + 5, sent.size());
		assertEquals("919000000001", sent.get(stored).number);
		assertEquals("919000000005", sent.get(stored + 4).number);
		// Type 2 is the transactional balance, 50 before sending, less one per each of the 5
		// messages.
		assertEquals(45, gateway.stub.balance("demo", 2));
		assertEquals("Successfully Sent !!", GatewayRule.text(summary, R.id.tvResponseMessage));
	}

	@Test
	public void noTickedGroupShowsNoGroupFound() {
		SendGroupSms groups = openGroupMessage(0);
		groups.findViewById(R.id.buttonNext).performClick();
		assertEquals("No group found", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
