/*
 * Tests the app's broadcast receivers. Pausing the launcher disables its component, and an
 * outgoing call to the dial number enables and starts it again. Boot starts ProtectorService only
 * while protector_on is true.
 */
package net.galletor.protectord_t;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ComponentName launcher = new ComponentName(app, AppProtector.class);

	private String dial(String number) {
		final String[] result = {"not delivered"};
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		// An ordered broadcast whose final receiver records the result data after the app's
		// receivers have run. The data starts as the number, and "not delivered" stays if the
		// final receiver never runs.
		app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	@Test
	public void pausedLauncherHidesAndDialNumberBringsItBack() {
		Robolectric.buildActivity(AppProtector.class).setup().pause();
		PackageManager pm = app.getPackageManager();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));

		// Any other number goes through unchanged and leaves the launcher hidden.
		assertEquals("5551234", dial("5551234"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
		assertNull(shadowOf(app).getNextStartedActivity());

		// The call to the dial number is dropped by nulling its result data, and the launcher is
		// enabled and started.
		assertNull(dial("#999"));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(launcher));
		assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void bootStartsServiceOnlyWhenProtectorOn() {
		// protector_on is unset here, which counts as on.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ProtectorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("protector_on", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
