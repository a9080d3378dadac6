/*
 * Stand-in for the secure-pay billing helper, which is not rebuilt here. It holds only the members
 * AppProtector.pay() calls; no partner is configured, so nothing can be signed or paid.
 */
package net.galletor.protectord_t.alipay;

import android.app.Activity;
import android.app.AlertDialog;

public class BaseHelper {
	/** No partner or seller is configured in this stand-in. */
	public static boolean checkInfo() {
		return false;
	}

	public static void showDialog(Activity context, String title, String message, int icon) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/** There is no signing key here, so every order is refused. */
	public static String sign(String signType, String content) {
		throw new UnsupportedOperationException("no signing key in the billing stand-in");
	}

	public static String getOutTradeNo() {
		return Long.toString(System.currentTimeMillis());
	}
}
