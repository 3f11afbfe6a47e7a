/*
 * Drives the phone-group flow under Robolectric against an in-memory address book and the gateway
 * behind GatewayRule. Before each test, ContactsStub is registered for the contacts authority and
 * READ_CONTACTS is granted. The helpers group, data and contact then fill the address book through
 * the ContentResolver, and its database is closed after each test. The first test goes from the
 * dashboard through group choice, compose and summary to the send, and compares the messages the
 * gateway stub stored; the others check template loading, the character counter and duplicate
 * removal.
 */
package com.app.smsnix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import contacts.ContactsStub;
import gateway.GatewayStub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneGroupTest {
	@Rule
	public GatewayRule gateway = new GatewayRule();

	private ContentResolver resolver;
	private ContactsStub contacts;

	@Before
	public void addressBook() {
		contacts = Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Granted so that any READ_CONTACTS check in the app finds the permission held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
	}

	@After
	public void closeAddressBook() {
		contacts.shutdown();
	}

	/**
	 * Returns the new group's id, parsed from the end of the URI that ContactsStub.insert returns;
	 * only the title is stored.
	 */
	private long group(String title) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Groups.TITLE, title);
		return ContentUris.parseId(resolver.insert(ContactsContract.Groups.CONTENT_URI, values));
	}

	/**
	 * One data row of a raw contact; DATA1 holds the name, the phone number or the group id as
	 * text, depending on the mime type.
	 */
	private void data(long contact, String mimeType, String value) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, contact);
		values.put(ContactsContract.Data.MIMETYPE, mimeType);
		values.put(ContactsContract.Data.DATA1, value);
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);
	}

	private void contact(String name, List<String> numbers, long... groups) {
		// The raw contact row is empty; it only supplies the id that ties the name, number and
		// membership rows together.
		long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		data(id, StructuredName.CONTENT_ITEM_TYPE, name);
		for (String number : numbers) {
			data(id, Phone.CONTENT_ITEM_TYPE, number);
		}
		for (long group : groups) {
			data(id, GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(group));
		}
	}

	@Test
	public void phoneGroupMessageGoesToEachDistinctMemberByName() {
		long all = group("System Group: My Contacts");
		group("Starred in Android");
		long work = group("System Group:Work");
		long family = group("Family [Home]");
		contact("Asha", Arrays.asList("+91 90000-00001"), all, work, family);
		contact("Ravi", Arrays.asList("(900) 000-0002", "12345"), work);
		contact("Meera", Arrays.asList("9000000003"), family);

		GatewayRule.openDashBoardItem(2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		MsgPhoneGroup groups = GatewayRule.next(MsgPhoneGroup.class);
		LinearLayout boxes = (LinearLayout) groups.findViewById(R.id.layCheck);
		// Only two of the four groups get a box, and the bracketed count is the number of members:
		// Family has Asha and Meera, Work has Asha and Ravi.
		assertEquals(2, boxes.getChildCount());
		assertEquals("Family [Home][2]", ((CheckBox) boxes.getChildAt(0)).getText().toString());
		assertEquals("Work[2]", ((CheckBox) boxes.getChildAt(1)).getText().toString());
		((CheckBox) boxes.getChildAt(0)).setChecked(true);
		((CheckBox) boxes.getChildAt(1)).setChecked(true);
		// 2 + 2 = 4: Asha is counted once in each checked group, although in the end she gets only
		// one message.
		assertEquals("Total Count : 4", GatewayRule.text(groups, R.id.totalCount));
		((CheckBox) groups.findViewById(R.id.checkReplace)).setChecked(true);
		groups.findViewById(R.id.buttonNext).performClick();

		PhoneGroup compose = GatewayRule.next(PhoneGroup.class);
		assertEquals("PROMOS", GatewayRule.text(compose, R.id.txtFrom));
		assertEquals("Family [Home][2], Work[2]", GatewayRule.text(compose, R.id.txtTo));
		assertEquals("Total: 4", GatewayRule.text(compose, R.id.texttotalCount));
		((EditText) compose.findViewById(R.id.edtMessageText)).setText("Gr\u00fc\u00dfe");
		compose.findViewById(R.id.buttonInsertTemplate).performClick();
		// The template button appends a space and %name% to the typed text; each sent copy below
		// has the member's name in its place.
		assertEquals("Gr\u00fc\u00dfe %name%", GatewayRule.text(compose, R.id.edtMessageText));
		compose.findViewById(R.id.buttonNext).performClick();

		GroupSummary summary = GatewayRule.next(GroupSummary.class);
		// The demo account already holds messages, so only those stored after this count belong to
		// this send.
		int stored = gateway.stub.messages("demo").size();
		summary.findViewById(R.id.btnsendButton).performClick();
		GatewayRule.idle();
		List<String> sent = new ArrayList<>();
		for (GatewayStub.Message m : gateway.stub.messages("demo").subList(stored, gateway.stub.messages("demo").size())) {
			sent.add(m.number + " " + m.text);
		}
		// Numbers are reduced to digits with 91 in front: +91 90000-00001 gives 919000000001 and
		// (900) 000-0002 gives 919000000002. Ravi's 12345 is dropped, and Asha, who is in both
		// groups, gets a single message.
		assertEquals(Arrays.asList("919000000001 Gr\u00fc\u00dfe Asha", "919000000002 Gr\u00fc\u00dfe Ravi", "919000000003 Gr\u00fc\u00dfe Meera"), sent);
		// Three messages leave 97 on the promotional balance, type 1 of GatewayStub.balance.
		assertEquals(97, gateway.stub.balance("demo", 1));
	}

	@Test
	public void templatesArriveWhileTheScreenStaysFreeAndTheCounterStopsAtTheLimit() throws Exception {
		// Opens the compose screen directly with login, type and chosen-group extras instead of
		// going through the dashboard.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneGroup.class)
				.putExtra("username", "demo").putExtra("password", "demo123").putExtra("IsTransactional", true)
				.putStringArrayListExtra("GroupsName", new ArrayList<>(Arrays.asList("Work[2]")));
		PhoneGroup compose = Robolectric.buildActivity(PhoneGroup.class, intent).setup().get();
		gateway.hold();
		compose.findViewById(R.id.buttonTemplate).performClick();
		// While the gateway is held, the click returns and no dialog has opened yet, so the
		// template list is fetched without blocking the screen.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		gateway.release();
		// Item 1 is the account's second template; choosing it fills the message text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Your OTP is ##Field##.", GatewayRule.text(compose, R.id.edtMessageText));
		((EditText) compose.findViewById(R.id.edtMessageText)).setText("x".repeat(470));
		// 470 characters are cut to 459, three parts of 153, so nothing remains.
		assertEquals("Remaining :0 [3 SMS]", GatewayRule.text(compose, R.id.textRemainingChar));
	}

	@Test
	public void repeatedNumbersAreRemoved() {
		ArrayList<GroupContacts> list = new ArrayList<>();
		for (String number : new String[] {"919000000001", "919000000002", "919000000003", "919000000001"}) {
			list.add(new GroupContacts(number, ""));
		}
		// 919000000001 appears twice among the four entries, so three remain.
		assertEquals(3, GroupSummary.removeDuplicates(list).size());
	}
}
