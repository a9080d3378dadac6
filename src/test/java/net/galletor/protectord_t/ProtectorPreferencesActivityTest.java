/*
 * Drives ProtectorPreferencesActivity by tapping its list rows by position. Row 0 turns protection
 * on or off, 1 sets the password, 2 the dismiss mode, 3 session, 4 unlock all and 5 the dial
 * number. Checks read the saved values back through ProtectorPreferences.getPref and the static
 * flags on ProtectorService.
 */
package net.galletor.protectord_t;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProtectorPreferencesActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test, so each test gets a freshly set up activity.
	 */
	private final ListView list = Robolectric.buildActivity(ProtectorPreferencesActivity.class).setup().get().getListView();

	/** Taps the preference at that row, as the user does. */
	private AlertDialog tap(int position) {
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void setPasswords(AlertDialog d, String password, String confirm) {
		((EditText) d.findViewById(R.id.password)).setText(password);
		((EditText) d.findViewById(R.id.cofirm)).setText(confirm);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void protectorOnStartsAndStopsService() {
		// Protection starts on, so the first tap stops ProtectorService and the second starts it
		// again.
		tap(0);
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(ProtectorService.class.getName(), stopped.getComponent().getClassName());
		assertFalse(ProtectorPreferences.getPref(app).protectorOn);
		tap(0);
		assertEquals(ProtectorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void passwordIsSavedOnlyWhenConfirmed() {
		// The check is case-sensitive: secret and secreT differ, so a toast shows, the dialog
		// stays open and the password stays empty.
		setPasswords(tap(1), "secret", "secreT");
		assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again.isShowing());
		assertEquals("", ProtectorPreferences.getPref(app).password);

		setPasswords(again, "secret", "secret");
		assertEquals("secret", ProtectorPreferences.getPref(app).password);
	}

	@Test
	public void dismissModeSessionUnlockAllAndDialNumber() {
		AlertDialog modes = tap(2);
		// Seven modes are offered; item 4 saves "0", the shake mode that FakeErrorActivityTest
		// opens.
		assertEquals(7, modes.getListView().getCount());
		shadowOf(modes).clickOnItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", ProtectorPreferences.getPref(app).dismissMode);

		// Both flags are cleared first so the assertions prove the taps set them.
		ProtectorService.STAY_SIGNED_IN = ProtectorService.STAY_UNLOCK_ALL = false;
		tap(3);
		assertTrue(ProtectorService.STAY_SIGNED_IN && ProtectorPreferences.getPref(app).sessionOn);
		tap(4);
		assertTrue(ProtectorService.STAY_UNLOCK_ALL && ProtectorPreferences.getPref(app).unlockAllOn);

		AlertDialog dial = tap(5);
		EditText number = dial.findViewById(android.R.id.edit);
		// #999 is the default dial number, the one ReceiversTest dials to bring the launcher back.
		assertEquals("#999", number.getText().toString());
		number.setText("*123");
		dial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("*123", ProtectorPreferences.getDialNumber(app));
	}
}
