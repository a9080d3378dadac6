/*
 * Stand-in for the secure-pay billing helper, which is not rebuilt here: the secure-pay component
 * is never found on the device, so the app stays unpaid.
 */
package net.galletor.protectord_t.alipay;

import android.content.Context;

public class MobileSecurePayHelper {
	public MobileSecurePayHelper(Context context) {
	}

	/** The secure-pay component is never installed with this stand-in. */
	public boolean detectMobile_sp() {
		return false;
	}
}
