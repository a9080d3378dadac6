/*
 * Shows an error-style dialog for a launched package and keeps the user out until the configured
 * dismiss action is performed. onResume reads the packageName extra, fills in the message and
 * picks the dialog by dismissMode. Depending on that mode it may also register a proximity or
 * orientation listener. Taps, sensor callbacks or a ReportActivity result lead to dismiss(), which
 * records the package with ProtectorPreferences.cacheApp and finishes. Cancelling or closing the
 * dialog instead starts the home screen, and onPause finishes the activity unless the report
 * screen is open.
 */
package net.galletor.protectord_t;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

public class FakeErrorActivity extends Activity implements SensorEventListener {
	/**
	 * Latest and previous orientation readings; detectShake compares their sums between samples.
	 */
	private float x, y, z;
	private float last_x, last_y, last_z;

	/**
	 * Compared with the scaled speed in detectShake: the change in summed readings, divided by the
	 * elapsed ms, times 10000.
	 */
	private static final int SHAKE_THRESHOLD = 6000;
	private static final int GET_RESULT = 0;
	private SensorManager sensorMgr;
	/**
	 * Time of the last processed sensor sample in System.currentTimeMillis; -1 lets the first
	 * sample pass the 100 ms gate.
	 */
	private long lastUpdate = -1;
	/**
	 * DISMISSING is set by dismiss() for packages other than this app's own, reset in onResume and
	 * read in onPause.
	 */
	public static volatile boolean DISMISSING = false;
	public static volatile boolean started = false;

	/**
	 * Start of the current near reading in elapsedRealtime ms, or 0 when none is in progress; it
	 * is static, so onResume resets it.
	 */
	private static long beginProximity = 0l;

	private Dialog dialog;
	private String packageName;

	ProtectorPrefModel pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fake_error);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset for each showing so that a previous report round-trip or dismiss does not carry
		// over.
		goReport = false;
		DISMISSING = false;

		beginProximity = 0l;

		Bundle bundle = getIntent().getExtras();
		// Without a packageName extra, no dialog is shown and no sensor is registered.
		packageName = bundle.getString("packageName");
		if (packageName != null) {
			String s = getText(R.string.dialog_content_error).toString();
			AppModel m = getAppInfo(this, packageName);
			// If the package is not among the installed applications, the app's own icon and the
			// label "Unknown" are used.
			if (m == null) {
				m = new AppModel();
				m.icon = this.getResources().getDrawable(R.drawable.icon);
				m.name = "Unknown";
			}
			// The dialog_content_error text uses {1} for the app label and {2} for the package
			// name.
			s = s.replace("{1}", m.name);
			s = s.replace("{2}", packageName);

			pref = ProtectorPreferences.getPref(this);
			// pref must be loaded before showDialog, which reads pref.dismissMode. Password mode
			// gets the dialog with a report button. The click modes rely only on the tap listener.
			// Other modes also register a sensor at game rate.
			if (pref.dismissMode.equals(ProtectorPrefModel.MODE_PASSWORD)) {
				showReportDialog(getText(R.string.dialog_title_error), s);
			} else if (pref.dismissMode.equals(ProtectorPrefModel.MODE_PROXIMITY)) {
				showDialog(getText(R.string.dialog_title_error), s);
				sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
				Sensor sensor = sensorMgr
						.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				sensorMgr.registerListener(this, sensor,
						SensorManager.SENSOR_DELAY_GAME);
				// mode is copied only when a sensor is registered; onSensorChanged routes events
				// by it.
				mode = ProtectorPreferences.getPref(this).dismissMode;
			} else {
				showDialog(getText(R.string.dialog_title_error), s);
				if (!pref.dismissMode.equals(ProtectorPrefModel.MODE_CLICK) && !pref.dismissMode.equals(ProtectorPrefModel.MODE_FIVE_CLICK)) {
					sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
					Sensor sensor = sensorMgr
							.getDefaultSensor(Sensor.TYPE_ORIENTATION);
					sensorMgr.registerListener(this, sensor,
							SensorManager.SENSOR_DELAY_GAME);
					mode = ProtectorPreferences.getPref(this).dismissMode;
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("ap", "Protector screen onPause");

		// Pairs with the registration in onResume; any exception while unregistering is ignored.
		try {
			if (sensorMgr != null) {
				sensorMgr.unregisterListener(this);
			}
		} catch (Exception e) {
		}

		// While the report screen is in front, the activity stays alive to receive its result.
		// Otherwise any pause finishes it. A pause not caused by dismiss() also writes a marker
		// into ProtectorService.lastPackageName.
		if (!goReport) {
			if (!DISMISSING) {
				ProtectorService.lastPackageName = "lastpackage_unlock";
			}
			if (!isFinishing()) {
				try {
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Consumes every key, including Back, so the activity itself cannot be left by key; the dialog
	 * handles its own keys.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Swallows all key events.
		return true;
	}

	private void showDialog(CharSequence title, CharSequence msg) {
		View view = View.inflate(this, R.layout.dialog_alert, null);
		final TextView textView = (TextView) view.findViewById(R.id.message);
		// Taps are counted on the message text. In click mode a second tap within 1500 ms of the
		// first dismisses. For example, taps at 0 and 800 ms dismiss, while taps at 0 and 2000 ms
		// restart the count from the second tap. Five-click mode needs the fifth tap within 3000
		// ms of the first.
		if (pref.dismissMode.equals(ProtectorPrefModel.MODE_CLICK) || pref.dismissMode.equals(ProtectorPrefModel.MODE_FIVE_CLICK)) {
			textView.setOnClickListener(new View.OnClickListener() {
				private int clickCount = 0;
				private long clickTime = 0l;

				@Override
				public void onClick(View clickView) {
					clickCount++;
					if (clickCount == 1) {
						clickTime = SystemClock.elapsedRealtime();
					}
					if (pref.dismissMode.equals(ProtectorPrefModel.MODE_CLICK)) {
						if (clickCount >= 2) {
							if (SystemClock.elapsedRealtime() - clickTime < 1500l) {
								dismiss();
							} else {
								clickCount = 1;
								clickTime = SystemClock.elapsedRealtime();
							}
						}
					} else if (pref.dismissMode.equals(ProtectorPrefModel.MODE_FIVE_CLICK)) {
						if (clickCount >= 5) {
							if (SystemClock.elapsedRealtime() - clickTime < 3000l) {
								dismiss();
							} else {
								clickCount = 1;
								clickTime = SystemClock.elapsedRealtime();
							}
						}
					}
				}
			});
		}
		
		textView.setText(msg);
		// Cancelling the dialog and pressing its close button both start the home screen rather
		// than revealing the package.
		dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setView(view)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						goHome();
					}
				})
				.setPositiveButton(R.string.dialog_close_button,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								Intent intent = new Intent();
								intent.setAction("android.intent.action.MAIN");
								intent.addCategory("android.intent.category.HOME");
								startActivity(intent);
							}
						})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialogInterface, int keyCode,
							KeyEvent event) {
						// Swallows only the search key; other keys get the dialog's default
						// handling.
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						}
						return false;
					}
				})
				.show();
	}

	/**
	 * Uses the same layout as showDialog but without tap counting; its negative button opens
	 * ReportActivity, the only path to dismiss() in this mode.
	 */
	private void showReportDialog(CharSequence title, CharSequence msg) {
		View view = View.inflate(this, R.layout.dialog_alert, null);
		final TextView textView = (TextView) view.findViewById(R.id.message);

		textView.setText(msg);
		dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setView(view)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						goHome();
					}
				})
				.setPositiveButton(R.string.dialog_close_button,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								goHome();
							}
						})
				.setNegativeButton(R.string.dialog_report_button,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								goReportScreen();
							}
						})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialogInterface, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						}
						return false;
					}
				})
				.show();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private String mode = ProtectorPrefModel.MODE_CLICK;

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Non-orientation events are used only when they come from the proximity sensor in
		// proximity mode; all others are dropped.
		if (event.sensor.getType() != Sensor.TYPE_ORIENTATION) {
			// Proximity mode
			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY
					&& mode.equals(ProtectorPrefModel.MODE_PROXIMITY)) {
				detectProximity(event);
			}
			return;
		}
		
		// Double-rotate needs two flips and rotate needs one; any other mode that registered the
		// orientation sensor is handled as a shake.
		if (mode.equals(ProtectorPrefModel.MODE_DBL_ROTATE)) {
			detectRotation(event, 2);
		} else if (mode.equals(ProtectorPrefModel.MODE_ROTATE)){
			detectRotation(event, 1);
		} else {
			detectShake(event);
		}
	}
	
	private void detectProximity(SensorEvent event) {
		// The reading is truncated to int and only 0 counts as near; any other value ends a near
		// period.
		int proximity = (int)event.values[0];
		
		Log.v("ap", "proximity: "+ proximity);
		
		// Dismisses when a near period longer than 2000 ms ends. For example, near at 0 and far at
		// 2500 ms dismisses, while far at 1500 ms only resets.
		if (proximity == 0) {
			if (beginProximity == 0l) {
				beginProximity = SystemClock.elapsedRealtime();
			}
		} else {
			Log.v("ap", "time: "+ (SystemClock.elapsedRealtime()-beginProximity));
			if (beginProximity > 0l && SystemClock.elapsedRealtime() - beginProximity > 2000) {
				dismiss();
			}
			beginProximity = 0l;
		}
		
	}
	
	private void detectShake(SensorEvent event) {
		synchronized (this) {
			float[] values = event.values;
			long curTime = System.currentTimeMillis();
			// Samples less than 100 ms after the last processed one are skipped. Example: sums of
			// 10 then 80 over 110 ms give 70/110*10000 ≈ 6364, above 6000, so the dialog is
			// dismissed.
			if ((curTime - lastUpdate) > 100) {
				long diffTime = (curTime - lastUpdate);
				lastUpdate = curTime;
				x = values[SensorManager.DATA_X];
				y = values[SensorManager.DATA_Y];
				z = values[SensorManager.DATA_Z];
				
				float speed = (Math.abs(x + y + z - last_x - last_y - last_z)) / diffTime * 10000;
				Log.d("ap", "diff: " + diffTime + " - speed: " + speed);
				if (speed > SHAKE_THRESHOLD) {
					dismiss();

				}
				last_x = x;
				last_y = y;
				last_z = z;
			}

		}
	}
	
	/**
	 * Flip state for detectRotation: face-down moves counted, time of the first in the sequence,
	 * and whether the device is currently past 125 degrees.
	 */
	public int rotateCount = 0;
	public long lastRotateTime = 0;
	boolean downForwarded = false;
	
	private void detectRotation(SensorEvent event, int flipCount) {
		synchronized (this) {
			float[] values = event.values;
			long curTime = System.currentTimeMillis();
			
			// Once a flip sequence has started, every sample is processed, not only those 100 ms
			// apart.
			if ((curTime - lastUpdate) > 100 || rotateCount>0) {
				
				lastUpdate = curTime;
				y = values[SensorManager.DATA_Y];
				z = values[SensorManager.DATA_Z];
				
				// degree is the absolute z reading, mirrored to 180-degree when |y| exceeds 90. A
				// value of 125 or more counts as turned over, and 45 or less counts as back.
				int degree = (int)Math.abs(z);
				if (Math.abs(y)>90) {
					degree = 180-degree;
				}
				
				// Each crossing past 125 counts once until the device returns to 45 or below; the
				// first crossing stamps lastRotateTime.
				if (degree>=125 && downForwarded==false) {
					downForwarded = true;
					if (rotateCount<=0) {
						lastRotateTime = curTime;
					}
					rotateCount ++;
				}
				
				long gap = (curTime - lastRotateTime);
				if (degree<=45 && downForwarded) {
					downForwarded = false;
					// Coming back within 1500 ms of the first flip, with enough flips, dismisses.
					// A gap under 200 ms only resets the state. Example with flipCount 2: flips at
					// 0 and 900 ms, back at 1300 ms, dismisses.
					if (gap <= 1500 && rotateCount >= flipCount) {
						this.clear();
						
						if (gap < 200) return;
						
						dismiss();
					}
				}
				
				// A sequence 1500 ms or older is discarded so later flips start afresh.
				if (rotateCount > 0 && gap >= 1500) {
					clear();
				}
			}
		}
	}
	
	private void clear() {
		downForwarded = false;
		rotateCount = 0;
		lastRotateTime = 0;
	}

	/**
	 * Scans the installed applications linearly for the package and returns null if it is absent
	 * or getPackageInfo throws; size and updateDate get a fixed 200 and the current time.
	 */
	public static AppModel getAppInfo(Context context, String packageName) {
		AppModel m = null;
		PackageManager pm = context.getPackageManager();

		List<ApplicationInfo> list = pm.getInstalledApplications(0);
		int k = 0;
		ApplicationInfo applicationInfo = null;
		while (k < list.size()) {
			ApplicationInfo info = list.get(k);
			if (info.packageName.equals(packageName)) {
				applicationInfo = info;
				break;
			}
			k++;
		}

		PackageInfo packageInfo = null;

		if (applicationInfo != null) {
			try {
				packageInfo = pm.getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return m;
			}

			m = new AppModel();
			m.pname = packageInfo.packageName;
			m.name = applicationInfo.loadLabel(pm).toString();
			m.version = packageInfo.versionName;
			m.icon = pm.getApplicationIcon(applicationInfo);
			m.size = 200;
			m.updateDate = new Date();
		}
		return m;
	}

	private void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
		
		// Adds the package to the comma-separated cache read by ProtectorPreferences.isCached.
		ProtectorPreferences.cacheApp(packageName);
		
		// For this app's own package DISMISSING stays false, so onPause still writes the
		// lastPackageName marker.
		if (!AppProtector.class.getPackage().getName().equals(packageName)) {
			DISMISSING = true;
		}

		finish();
	}
	
	private void goHome() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.HOME");
		startActivity(intent);
	}
	
	private boolean goReport = false;
	/**
	 * goReport keeps onPause from finishing this activity while ReportActivity is shown.
	 */
	private void goReportScreen() {
		goReport = true;
		Intent intent = new Intent(this, ReportActivity.class);
		intent.putExtra("packageName", packageName);
		startActivityForResult(intent, GET_RESULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled report sends the user home. Otherwise only a result action of "1" dismisses,
		// and any other value leaves the dialog up.
		if (requestCode == GET_RESULT) {
			if (resultCode == RESULT_CANCELED) {
				goHome();
				Log.v("ap", "Result canceled");
			} else {
				String rs = data.getAction();
				Log.v("ap", "Result passed");
				if (rs.equals("1")) {
					dismiss();
				}
			}

		}
	}
}
