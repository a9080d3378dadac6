/*
 * Watches which app is in the foreground and launches FakeErrorActivity when a protected app comes
 * forward. onCreate loads the protected list and the session flags, registers ScreenRecevier for
 * screen on and off, and starts LockThread. The receiver calls screenOffClear and screenOn, which
 * toggle the static sleep flag that the thread polls. The static volatile fields are shared by the
 * main thread, the receiver and the polling thread.
 */
package net.galletor.protectord_t;

import java.util.List;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

public class ProtectorService extends Service {
	public static volatile boolean STAY_SIGNED_IN = true;
	public static volatile boolean STAY_UNLOCK_ALL = true;
	/**
	 * Set only by onDestroy, and read at the top of each loop pass to end LockThread.
	 */
	private static volatile boolean stop = false;
	public static volatile boolean sleep = false;
	public static volatile String lastPackageName = "";
	private ScreenRecevier receiver;
	
	/**
	 * Forgets every unlocked app and the last seen package, so the first protected app after wake
	 * is checked afresh.
	 */
	public static void screenOffClear() {
		Log.v("ap", "screenOffClear");
		ProtectorPreferences.clearCacheApp();
		lastPackageName = "";
		sleep = true;
	}
	
	public static void screenOn() {
		sleep = false;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.d("ap", "ProtectorService started");
		FakeErrorActivity.DISMISSING = false;
		ProtectorPreferences.clearCacheApp();
		ProtectorPreferences.getProtectedApps(this);
		ProtectorService.STAY_SIGNED_IN = ProtectorPreferences.getPref(this).sessionOn;
		ProtectorService.STAY_UNLOCK_ALL = ProtectorPreferences.getPref(this).unlockAllOn;
		ProtectorService.lastPackageName = "";
		stop = false;
		receiver = new ScreenRecevier();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ScreenRecevier.SCREEN_OFF_ACTION);
		intentFilter.addAction(ScreenRecevier.SCREEN_ON_ACTION);
		registerReceiver(receiver, intentFilter);
		new LockThread().start();
	}

	@Override
	public void onDestroy() {
		stop = true;
		unregisterReceiver(receiver);
		// Blocks for one second after raising stop; the thread sees the flag only between its
		// sleeps.
		SystemClock.sleep(1000);
		Log.v("ap", "ProtectorService stopped.");
	}
	
	private class LockThread extends Thread {
		ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		@Override
		public void run() {
			Intent myIntent = new Intent();
			myIntent.setClass(ProtectorService.this, FakeErrorActivity.class);
			// NEW_TASK is needed to start an activity from a service context. The same Intent is
			// reused, and its packageName extra is overwritten each time.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    List<ActivityManager.RunningTaskInfo> taskList;
			while(!stop) {
				// While the screen is off, the top task is not read; the flag is only rechecked
				// every 1.5 seconds.
				if (sleep) {
					Thread.interrupted();
					Thread.yield();
					SystemClock.sleep(1500);
					continue;
				}
				try {
					taskList = activityManager.getRunningTasks(1);
					String packageName = taskList.get(0).topActivity.getPackageName();
					// Ignore our own activities so the lock screen doesn't trigger itself
					if (!lastPackageName.equals(packageName) && !packageName.startsWith("net.galletor.protectord_t")) {
						lastPackageName = packageName;
						// Locks only when the foreground package changes. Example: with
						// STAY_SIGNED_IN true and this package cached, the second clause is false
						// and no lock shows; with it false, that clause is always true, so every
						// switch to a protected app locks.
						if (ProtectorPreferences.isProtected(lastPackageName) && 
								(!STAY_SIGNED_IN || !ProtectorPreferences.isCached(lastPackageName))
								&& (!STAY_UNLOCK_ALL || !ProtectorPreferences.isCached())) {
							Log.v("ap", "Start protector");
				            myIntent.putExtra("packageName", lastPackageName);
				            startActivity(myIntent);
						}
					}
				}
				catch (Exception e) {
				}
				taskList = null;
				Thread.interrupted();
				Thread.yield();
				SystemClock.sleep(50);
			}
			Log.v("ap", "ProtectorService thread stopped.");
		}
	}
}
