/*
 * On a broadcast, starts ProtectorService only when the stored protector_on preference, which
 * defaults to true, is set.
 */
package net.galletor.protectord_t;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("ap", "Invisbible Protector boot");
		if (ProtectorPreferences.getPref(context).protectorOn) {
			Intent i = new Intent(context, ProtectorService.class);
			context.startService(i);
		}
	}
}
