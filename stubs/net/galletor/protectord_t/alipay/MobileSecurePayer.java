/*
 * Stand-in for the secure-pay billing client, which is not rebuilt here: no payment is ever made.
 */
package net.galletor.protectord_t.alipay;

import android.app.Activity;

public class MobileSecurePayer {
	/** Nothing is paid; the order is not sent anywhere. */
	public boolean pay(String orderInfo, int what, Activity context) {
		return false;
	}
}
