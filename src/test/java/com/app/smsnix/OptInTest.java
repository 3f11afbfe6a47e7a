/*
 * Exercises OptinMessage and OptInSummary. DashBoard's item 3 loads opt-in groups into a spinner,
 * and a group or ticked sub-group is chosen. The summary then sends the message to each member and
 * charges the transactional balance one per message. Further tests check what a stopped gateway
 * shows on both screens, and that an empty group or sub-group blocks Next.
 */
package com.app.smsnix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import gateway.GatewayStub;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptInTest {
	@Rule
	public GatewayRule gateway = new GatewayRule();

	/**
	 * Returns OptinMessage with its groups already loaded, since the rule runs tasks at once.
	 */
	static OptinMessage openOptIn() {
		GatewayRule.openDashBoardItem(3);
		return GatewayRule.next(OptinMessage.class);
	}

	@Test
	public void optInMessageGoesToTheGroupsMembers() throws Exception {
		GatewayRule.openDashBoardItem(3);
		GatewayRule.idle();
		gateway.hold();
		OptinMessage optIn = GatewayRule.next(OptinMessage.class);
		// The sender id comes from the intent, so it is set before the group fetch ends.
		assertEquals("TRANSX", ((Spinner) optIn.findViewById(R.id.spinnerSenderId)).getSelectedItem());
		Spinner groups = (Spinner) optIn.findViewById(R.id.spinnerGroup);
		// While the fetch is held the group spinner is empty; release() fills it with two groups.
		assertEquals(0, groups.getCount());
		gateway.release();
		assertEquals(2, groups.getCount());
		// Subscribers has 3 members, so sending adds 3 messages and lowers the balance from 50 to
		// 47.
		assertEquals("Subscribers[3]", groups.getSelectedItem().toString());
		((EditText) optIn.findViewById(R.id.edtgrpMessageText)).setText("News");
		optIn.findViewById(R.id.buttonOptInNext).performClick();

		OptInSummary summary = GatewayRule.next(OptInSummary.class);
		assertEquals("Subscribers", ((TextView) summary.findViewById(R.id.tvSelectedGroup)).getText().toString());
		int stored = gateway.stub.messages("demo").size();
		summary.findViewById(R.id.btnsendButton).performClick();
		GatewayRule.idle();
		List<GatewayStub.Message> sent = gateway.stub.messages("demo");
		assertEquals(stored + 3, sent.size());
		// The third new message goes to the last member and carries the typed text.
		assertEquals("919000000013", sent.get(stored + 2).number);
		assertEquals("News", sent.get(stored + 2).text);
		assertEquals(47, gateway.stub.balance("demo", 2));
	}

	@Test
	public void chosenSubGroupsIdReachesOptInSummary() {
		OptinMessage optIn = openOptIn();
		((CheckBox) optIn.findViewById(R.id.checkBoxIsSub)).setChecked(true);
		assertEquals(View.VISIBLE, optIn.findViewById(R.id.laySubGroup).getVisibility());
		Spinner subGroups = (Spinner) optIn.findViewById(R.id.spinnerSubGroup);
		assertEquals(2, subGroups.getCount());
		assertEquals("Gold[1]", subGroups.getSelectedItem().toString());
		optIn.findViewById(R.id.buttonOptInNext).performClick();

		OptInSummary summary = GatewayRule.next(OptInSummary.class);
		// The chosen sub-group's id travels as SelectedId; its single member gets the message, so
		// 50 falls to 49.
		assertEquals("11", summary.getIntent().getStringExtra("SelectedId"));
		summary.findViewById(R.id.btnsendButton).performClick();
		GatewayRule.idle();
		List<GatewayStub.Message> sent = gateway.stub.messages("demo");
		assertEquals("919000000011", sent.get(sent.size() - 1).number);
		assertEquals(49, gateway.stub.balance("demo", 2));
	}

	@Test
	public void gatewayOutOfReachIsToldOnBothScreens() {
		// With the gateway stopped both the fetch and the send fail; the intent carries the extras
		// that earlier screens would pass.
		gateway.stub.stop();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptinMessage.class)
				.putExtra("username", "demo").putExtra("password", "demo123").putExtra("SenderId", "TRANSX");
		Robolectric.buildActivity(OptinMessage.class, intent).setup();
		GatewayRule.idle();
		assertEquals("Something went wrong while fetching group.", ShadowToast.getTextOfLatestToast());

		// Adds the extras OptInSummary reads, so the summary can be built directly.
		intent.setClass(RuntimeEnvironment.getApplication(), OptInSummary.class).putExtra("SelectedId", "10")
				.putExtra("Message", "News");
		OptInSummary summary = Robolectric.buildActivity(OptInSummary.class, intent).setup().get();
		summary.findViewById(R.id.btnsendButton).performClick();
		GatewayRule.idle();
		assertEquals("Something happened Wrong.", GatewayRule.text(summary, R.id.tvOptResponseMessage));
		// The progress dialog must be closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void groupOrSubGroupWithNoContactsShowsEmptyGroupFound() {
		OptinMessage optIn = openOptIn();
		((CheckBox) optIn.findViewById(R.id.checkBoxIsSub)).setChecked(true);
		((Spinner) optIn.findViewById(R.id.spinnerSubGroup)).setSelection(1);
		optIn.findViewById(R.id.buttonOptInNext).performClick();
		assertEquals("Empty group found", ShadowToast.getTextOfLatestToast());

		((CheckBox) optIn.findViewById(R.id.checkBoxIsSub)).setChecked(false);
		((Spinner) optIn.findViewById(R.id.spinnerGroup)).setSelection(1);
		// Runs what the new group selection posted before Next is pressed.
		GatewayRule.idle();
		optIn.findViewById(R.id.buttonOptInNext).performClick();
		assertEquals("Empty group found", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
