/*
 * Holds the settings filled by ProtectorPreferences.getPref, plus the string codes for dismiss
 * modes and two static flags.
 */
package net.galletor.protectord_t;

public class ProtectorPrefModel {
	/**
	 * Compared as strings with the dismiss_mode preference; the numeric codes are not in
	 * declaration order.
	 */
	public static final String MODE_CLICK = "1";
	public static final String MODE_ROTATE = "2";
	public static final String MODE_DBL_ROTATE = "3";
	public static final String MODE_FIVE_CLICK = "5";
	public static final String MODE_PASSWORD = "4";
	public static final String MODE_PROXIMITY = "6";
	
	public static boolean forAmazon = false;
	public static boolean forAlipay = false;
	
	public boolean protectorOn = false;
	public String dismissMode = ProtectorPrefModel.MODE_CLICK;
	public String password = "";
	public boolean donated = false;
	public boolean sessionOn = false;
	public boolean unlockAllOn = false;
	
	public long installTime = 0l;
	public boolean isFirstLaunched = true;
}
