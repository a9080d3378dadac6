/*
 * Tests the lock screen that looks like an app crash dialog. open() saves the dismiss mode and
 * password, starts FakeErrorActivity for a package and keeps its dialog. Each test then sends
 * taps, key events, sensor events or a report. A right gesture finishes the activity, caches the
 * package and sets DISMISSING, which assertLetThrough checks together. The Close, back and send
 * paths start the home screen and leave the package uncached. Tap and proximity timing use
 * Robolectric's clock, moved by after(), while the orientation modes need real Thread.sleep
 * pauses.
 */
package net.galletor.protectord_t;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class FakeErrorActivityTest {
	private static final String SECRET = "com.example.secret";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
	private FakeErrorActivity lock;
	private AlertDialog dialog;

	@Before
	public void installSecret() {
		// Clears the cached packages so a let-through in an earlier test can't make isCached true
		// here.
		ProtectorPreferences.clearCacheApp();
		AppProtectorTest.install(SECRET, "Secret", "1.0");
		// Robolectric's SensorManager starts with no sensors, so these are added for
		// getDefaultSensor in sense() to return one.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
	}

	private void open(String mode, String pkg) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dismiss_mode", mode)
				.putString("protection_password", "secret").commit();
		Intent intent = new Intent(app, FakeErrorActivity.class).putExtra("packageName", pkg);
		lock = Robolectric.buildActivity(FakeErrorActivity.class, intent).setup().get();
		// The activity shows its dialog during setup, so the latest dialog is the lock screen's.
		dialog = ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void after(long ms) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
	}

	/** Turns the phone over and back; the orientation modes time their samples by the wall clock. */
	private void turnOverAndBack(float y, float z) throws InterruptedException {
		sense(Sensor.TYPE_ORIENTATION, 0, y, z);
		Thread.sleep(300);
		sense(Sensor.TYPE_ORIENTATION, 0, 0, 10);
	}

	private void tap(int times) {
		for (int i = 0; i < times; i++) {
			// Taps on the message text are what the click modes count.
			dialog.findViewById(R.id.message).performClick();
		}
	}

	private void sense(int type, float... values) {
		Sensor sensor = sensors.getDefaultSensor(type);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
	}

	private void assertLetThrough(boolean through) {
		assertEquals(through, lock.isFinishing());
		assertEquals(through, ProtectorPreferences.isCached(SECRET));
		assertEquals(through, FakeErrorActivity.DISMISSING);
	}

	private void assertWentHome() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent home = shadowOf(app).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(ProtectorPreferences.isCached(SECRET));
	}

	@Test
	public void errorNamesTheAppAndTwoQuickTapsLetItThrough() {
		open(ProtectorPrefModel.MODE_CLICK, SECRET);
		TextView message = dialog.findViewById(R.id.message);
		assertEquals("The application Secret (process " + SECRET + ") has stopped unexpectedly. Please try again.",
				message.getText().toString());
		// A second tap 1600 ms after the first does not let the app through, but a further tap
		// 1400 ms later does. Two taps must therefore fall within a window that lies between those
		// two gaps.
		tap(1);
		after(1600);
		tap(1);
		assertLetThrough(false);
		after(1400);
		tap(1);
		assertLetThrough(true);
	}

	@Test
	public void unknownPackageAndCloseGoHome() {
		open(ProtectorPrefModel.MODE_CLICK, "com.example.gone");
		// A package that is not installed is named Unknown.
		assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains("Unknown (process com.example.gone)"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertWentHome();
	}

	@Test
	public void backCancelsTheDialogAndGoesHome() {
		open(ProtectorPrefModel.MODE_CLICK, SECRET);
		// Back needs both the down and the up event before the dialog cancels.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertWentHome();
	}

	@Test
	public void fiveTapsWithinThreeSeconds() {
		open(ProtectorPrefModel.MODE_FIVE_CLICK, SECRET);
		// Four taps at time 0 and a fifth 2900 ms later still fall within three seconds.
		tap(4);
		assertLetThrough(false);
		after(2900);
		tap(1);
		assertLetThrough(true);
	}

	@Test
	public void rotateOnceLetsThrough() throws Exception {
		open(ProtectorPrefModel.MODE_ROTATE, SECRET);
		turnOverAndBack(0, 130);
		assertLetThrough(true);
	}

	@Test
	public void rotateTwiceNeedsTwoFlips() throws Exception {
		open(ProtectorPrefModel.MODE_DBL_ROTATE, SECRET);
		// One flip in double-rotate mode is not enough; a second flip 300 ms later, with other
		// angles, completes it.
		turnOverAndBack(0, 130);
		assertLetThrough(false);
		Thread.sleep(300);
		turnOverAndBack(120, 30);
		assertLetThrough(true);
	}

	@Test
	public void shakeLetsThrough() throws Exception {
		// Mode "0" is the shake mode: two orientation samples 150 ms apart, going from 0,0,0 to
		// 180,90,30.
		open("0", SECRET);
		sense(Sensor.TYPE_ORIENTATION, 0, 0, 0);
		Thread.sleep(150);
		sense(Sensor.TYPE_ORIENTATION, 180, 90, 30);
		assertLetThrough(true);
	}

	@Test
	public void proximityMustBeCoveredOverTwoSeconds() {
		open(ProtectorPrefModel.MODE_PROXIMITY, SECRET);
		// Proximity 0 means covered and 5 uncovered. Covering for 1000 ms is too short, while 2500
		// ms lets the app through.
		sense(Sensor.TYPE_PROXIMITY, 0);
		after(1000);
		sense(Sensor.TYPE_PROXIMITY, 5);
		assertLetThrough(false);
		sense(Sensor.TYPE_PROXIMITY, 0);
		after(2500);
		sense(Sensor.TYPE_PROXIMITY, 5);
		assertLetThrough(true);
	}

	private ReportActivity report() {
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button starts ReportActivity for a result, which Robolectric only records,
		// so report() builds that activity from the same intent.
		Intent intent = shadowOf(lock).getNextStartedActivityForResult().intent;
		assertEquals(ReportActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
	}

	private void returnResult(ReportActivity r) {
		// Hands ReportActivity's result code and data back to the lock screen as if it had
		// returned.
		shadowOf(lock).receiveResult(new Intent(lock, ReportActivity.class), shadowOf(r).getResultCode(),
				shadowOf(r).getResultIntent());
	}

	@Test
	public void reportWithProtectionPasswordLetsThrough() {
		open(ProtectorPrefModel.MODE_PASSWORD, SECRET);
		ReportActivity r = report();
		TextView title = r.getWindow().getDecorView().findViewById(R.id.secondary_title);
		assertEquals("Secret", title.getText().toString());
		assertNotNull(((ImageView) r.getWindow().getDecorView().findViewById(R.id.left_icon)).getDrawable());

		// The password field is checked as it changes: the full protection password finishes the
		// report with RESULT_OK, with no button pressed.
		EditText description = r.findViewById(R.id.password);
		description.setText("secre");
		assertFalse(r.isFinishing());
		description.setText("secret");
		assertTrue(r.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		returnResult(r);
		assertLetThrough(true);
	}

	@Test
	public void reportSendGoesHome() {
		open(ProtectorPrefModel.MODE_PASSWORD, SECRET);
		ReportActivity r = report();
		// Send finishes the report, and the result it returns sends the lock screen home.
		r.findViewById(R.id.sendButton).performClick();
		assertTrue(r.isFinishing());
		returnResult(r);
		assertWentHome();
	}
}
