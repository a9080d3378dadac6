/*
 * On screen off, requires login again, clears the service's cache, and stops the service once the
 * trial has expired; on screen on, wakes the polling thread.
 */
package net.galletor.protectord_t;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenRecevier extends BroadcastReceiver {
	/**
	 * These broadcasts reach only receivers registered in code, as ProtectorService does.
	 */
	public static final String SCREEN_OFF_ACTION = "android.intent.action.SCREEN_OFF";
	public static final String SCREEN_ON_ACTION = "android.intent.action.SCREEN_ON";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("ap", intent.getAction());

		if (ScreenRecevier.SCREEN_OFF_ACTION.equals(intent.getAction())) {
			ProtectorPreferences.NEED_LOGIN = true;
			ProtectorService.screenOffClear();
			if (ProtectorPreferences.isExpired(context)) {
				Log.v("ap", "This trial version has expired, if you like it and want to continue using it, please buy it.");
				context.stopService(new Intent(context, ProtectorService.class));
			}
		}
		else if (ScreenRecevier.SCREEN_ON_ACTION.equals(intent.getAction())) {
			ProtectorService.screenOn();
		}
	}
}
