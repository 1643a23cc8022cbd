/*
 * Tests dialling out of a live call, either by a number typed into a dialog or by contacts chosen
 * in ContactReadActivity for a page's callback. Each test opens the board, takes Robolectric's
 * notification manager and fills the contacts provider with three rows, one of them without a
 * number. A dial that goes through shows the voice call notification under NOTIFY_ME_ID, and a
 * refused one shows an alert. The picker tests build ContactReadActivity directly and wait for its
 * list adapter, which is set only after the contacts are read.
 */
package com.sydalia.liveboard;

import static com.sydalia.liveboard.LiveBoardSteps.dialogMessage;
import static com.sydalia.liveboard.LiveBoardSteps.dialogTitle;
import static com.sydalia.liveboard.LiveBoardSteps.goLive;
import static com.sydalia.liveboard.LiveBoardSteps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.sydalia.readcontacts.ContactReadActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import host.LiveBoardTestRunner;

/** Job 11: dialling out of a call by a typed number, or by contacts picked for the page (ContactReadActivity). */
@RunWith(LiveBoardTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class DialOutTest {

	private LiveBoard board;
	private ShadowNotificationManager notifications;

	@Before
	public void openBoard() throws Exception {
		board = LiveBoardSteps.open();
		notifications = shadowOf((NotificationManager) board.getSystemService(Context.NOTIFICATION_SERVICE));
		// Rows of display name and number; the third row has no number, and the picker leaves it
		// out.
		LiveBoardSteps.content(ContactsContract.AUTHORITY, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER },
				new Object[] { "Ann Fox", "+15551230001" }, new Object[] { "Bob Lee", "5551230002" },
				new Object[] { "Cy Moe", null });
	}

	/** Also the rule of the number check: digits only, not blank. */
	@Test
	public void typedNumberIsDialledOutWithANotificationOrWarnedAbout() throws Exception {
		goLive(board);
		// Letters, a dash, and a blank number are all refused, each with the same warning.
		for (String bad : new String[] { "555-12ab", "  " }) {
			dial(bad);
			assertEquals(bad, "Please Enter the correct number to make call", dialogMessage());
		}
		// Refused numbers do not dial, so no notification exists yet.
		assertNull(notifications.getNotification(LiveBoard.NOTIFY_ME_ID));
		dial("5551230002");
		// The latest dialog is still the number dialog, so no warning followed this number.
		assertEquals("Telephone Number:", dialogTitle()); // no warning after it
		assertEquals("Voice Call ....", String.valueOf(notifications.getNotification(LiveBoard.NOTIFY_ME_ID).tickerText));
	}

	@Test
	public void contactsPickedForThePageGoToItsCallbackWithANotification() throws Exception {
		goLive(board);
		// The page asks for the address book through an ovxwrtc URL, and callback names the
		// javascript function that receives the numbers.
		shadowOf(board.mWebView).getWebViewClient().shouldOverrideUrlLoading(board.mWebView,
				"ovxwrtc://ovx.me?action=addressbook&callback=addMember");
		// The board starts the picker for a result; the same intent is used to build the picker
		// and to deliver its result.
		IntentForResult request = shadowOf(board).getNextStartedActivityForResult();
		ContactReadActivity picker = picker(request.intent);
		ListView list = picker.getListView();
		assertEquals("Ann Fox", ((CheckBox) list.getChildAt(0)).getText());
		// Selects the second row; its number is the one the callback receives.
		list.getChildAt(1).performClick();
		picker.findViewById(R.id.startVoiceCall).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Hands the picker's result back to the board as Android would.
		shadowOf(board).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		// The number is passed quoted into a self-calling function that calls the callback named
		// in the URL.
		assertEquals("javascript:(function(){addMember(\"5551230002\");})()", shadowOf(board.mWebView).getLastLoadedUrl());
		assertEquals("Voice Call ....", String.valueOf(notifications.getNotification(LiveBoard.NOTIFY_ME_ID).tickerText));
	}

	@Test
	public void pickerWarnsWithoutAContactAndCancelReturnsNothing() throws Exception {
		ContactReadActivity picker = picker(new Intent());
		assertEquals(2, picker.getListView().getCount()); // the contact without a number is left out
		picker.findViewById(R.id.startVoiceCall).performClick();
		// Calling with nothing selected warns and keeps the picker open.
		assertEquals("Please select atleast one contact to make call", dialogMessage());
		assertFalse(picker.isFinishing());
		picker.findViewById(R.id.cancel).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		// contacts that cannot be read: the picker still opens, with none
		LiveBoardSteps.content(ContactsContract.AUTHORITY, new String[] { Phone.DISPLAY_NAME }, new Object[] { "Ann Fox" });
		assertEquals(0, picker(new Intent()).getListView().getCount());
	}

	/** Rule: a reused row shows and changes the selection of the contact it now holds. */
	@Test
	public void pickerSelectionsFollowTheirContactWhenRowsAreReused() throws Exception {
		ContactReadActivity picker = picker(new Intent());
		ListView list = picker.getListView();
		// Rows are built straight from the adapter so a row view can be passed back as
		// convertView, as ListView does when it recycles rows.
		CheckBox row = (CheckBox) list.getAdapter().getView(0, null, list);
		row.performClick();
		// The same CheckBox reused for the second contact shows that contact's name and its own
		// unchecked state, not the first contact's check.
		row = (CheckBox) list.getAdapter().getView(1, row, list);
		assertEquals("Bob Lee", row.getText());
		assertFalse(row.isChecked());
		row.performClick();
		// Two clicks leave the second contact unchecked again.
		row.performClick();
		// Reusing the view for the first contact shows its check again.
		assertTrue(((CheckBox) list.getAdapter().getView(0, row, list)).isChecked());
		picker.findViewById(R.id.startVoiceCall).performClick();
		String[] picked = shadowOf(picker).getResultIntent().getStringArrayExtra("msisdns");
		// Only the first contact is selected; its number comes back without the plus sign, the
		// second slot is null, and only these two slots are compared.
		assertArrayEquals(new String[] { "15551230001", null }, Arrays.copyOf(picked, 2));
	}

	/** The picker as the intent starts it, once it has read the phone's contacts. */
	private static ContactReadActivity picker(Intent intent) throws Exception {
		final ContactReadActivity picker = Robolectric.buildActivity(ContactReadActivity.class, intent).setup().get();
		// The adapter is set only after the contacts have been read.
		waitFor(() -> picker.getListAdapter() != null);
		return picker;
	}

	/** The dial-out icon opens the number dialog; the number is typed and Dial-Out pressed. */
	private void dial(String number) {
		board.findViewById(R.id.wapp).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Telephone Number:", dialogTitle());
		((EditText) dialog.findViewById(R.id.edt)).setText(number);
		// The positive button is Dial-Out.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LiveBoardSteps.idle();
	}
}
