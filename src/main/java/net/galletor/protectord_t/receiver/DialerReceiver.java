/*
 * Watches dialed numbers, and when one equals the number stored in ProtectorPreferences, cancels
 * that call, enables the AppProtector component and opens it; any other number is left to dial
 * normally.
 */
package net.galletor.protectord_t.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import net.galletor.protectord_t.AppProtector;
import net.galletor.protectord_t.ProtectorPreferences;

public class DialerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("ap", "DialerReceiver");
		// 号码
		String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

		// 预设号码
		String dialNum = ProtectorPreferences.getDialNumber(context);

		// 比较
		if (dialNum.equals(number)) {
			this.setResultData(null); // 取消去电

			PackageManager pm = context.getApplicationContext()
					.getPackageManager();
			// The component is enabled first because a disabled component cannot be started by the
			// startActivity call below.
			pm.setComponentEnabledSetting(new ComponentName(context,
					AppProtector.class),
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP); // 激活

			Intent myIntent = new Intent();
			myIntent.setClass(context, AppProtector.class);
			// NEW_TASK is required because a receiver's context has no task of its own to start
			// the activity in.
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(myIntent);
		}

		Log.v("ap", "number1: " + number);
	}
}
