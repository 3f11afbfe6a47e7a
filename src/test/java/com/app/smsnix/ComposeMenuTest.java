/*
 * Checks that ComposeMenu's two buttons open the single and group compose screens, passing on the
 * login and balance extras and splitting the comma-separated SenderId extra into each screen's
 * items in order.
 */
package com.app.smsnix;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComposeMenuTest {
	@Rule
	public GatewayRule gateway = new GatewayRule();

	@Test
	public void buttonsOpenSingleAndGroupMessageWithWhatItWasGiven() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComposeMenu.class)
				.putExtra("username", "demo").putExtra("password", "demo123")
				.putExtra("TransactionalBalance", "50").putExtra("SenderId", "TRANSX,ALERTS");
		ComposeMenu menu = Robolectric.buildActivity(ComposeMenu.class, intent).setup().get();

		// next checks the started activity's class and builds it with the intent the menu sent.
		menu.findViewById(R.id.composeSingle).performClick();
		SendSingleSms single = GatewayRule.next(SendSingleSms.class);
		assertEquals("demo", single.getIntent().getStringExtra("username"));
		assertEquals("50", single.getIntent().getStringExtra("TransactionalBalance"));
		// items comes from splitting "TRANSX,ALERTS", so index 1 is the second sender id.
		assertEquals("ALERTS", single.items.get(1));

		menu.findViewById(R.id.composeMultiple).performClick();
		SendGroupSms group = GatewayRule.next(SendGroupSms.class);
		assertEquals("demo123", group.getIntent().getStringExtra("password"));
		assertEquals("TRANSX", group.items.get(0));
	}
}
