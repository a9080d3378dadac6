/*
 * Reads and writes settings in the default SharedPreferences and keeps two process-wide caches:
 * PROTECTED_APPS mirrors the stored protected list, and CACHED_PACKAGES is a comma-separated list
 * of dismissed packages. getPref builds a fresh model on each call. savePref writes back only the
 * donated flag, install time and first-launch flag. isExpired and isFirst both start from getPref
 * and may persist changes through savePref.
 */
package net.galletor.protectord_t;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

public class ProtectorPreferences {
	public static final String PREF_FIRST_LAUNCH = "first_launch";
	public static final String PREF_PROTECTED_APPS = "protected_apps";
	public static final String PREF_VERSION = "version";
	public static final String PREF_DONATED = "donated";
	public static final String PREF_INSTALL_TIME = "install_time";
	public static final String PREF_DIAL_NUMBER = "dial_number";

	/**
	 * These statics live only as long as the process; PROTECTED_APPS is null until first loaded.
	 */
	public static volatile boolean NEED_LOGIN = true;
	public static volatile String PROTECTED_APPS = null;
	public static volatile String CACHED_PACKAGES = "";

	public static String getProtectedApps(Context context) {

		// Loads once per process; later calls return the cached string until loadProtectedApps or
		// savedProtectedApps replaces it.
		if (PROTECTED_APPS == null) {
			PROTECTED_APPS = loadProtectedApps(context);
		}

		return PROTECTED_APPS;
	}

	public static String loadProtectedApps(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String apps = settings.getString(PREF_PROTECTED_APPS, "");
		PROTECTED_APPS = apps;
		return apps;
	}

	public static void savedProtectedApps(Context context, String apps) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(PREF_PROTECTED_APPS, apps);
		// commit() writes synchronously before the in-memory copy is updated.
		editor.commit();
		PROTECTED_APPS = apps;
	}

	/**
	 * Reads the static cache without loading it, so the list must already be loaded. Example: list
	 * "a,b," becomes ",a,b," and contains ",b," but not ",ab,".
	 */
	public static boolean isProtected(String appName) {
		// The list holds package names that each end with a comma, and matching is by the whole
		// name between commas.
		return ("," + PROTECTED_APPS).indexOf("," + appName + ",") >= 0;
	}

	public static String getDialNumber(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString(PREF_DIAL_NUMBER, "#999");
	}

	public static ProtectorPrefModel getPref(Context context) {
		ProtectorPrefModel m = new ProtectorPrefModel();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Defaults: protector on, empty password, click dismiss mode, other flags off, install
		// time 0.
		m.protectorOn = prefs.getBoolean("protector_on", true);
		m.password = prefs.getString("protection_password", "");
		m.dismissMode = prefs.getString("dismiss_mode",
				ProtectorPrefModel.MODE_CLICK);
		m.donated = prefs.getBoolean(PREF_DONATED, false);
		m.sessionOn = prefs.getBoolean("session_on", false);
		m.unlockAllOn = prefs.getBoolean("unlock_all_on", false);
		m.installTime = prefs.getLong(PREF_INSTALL_TIME, 0l);
		m.isFirstLaunched = prefs.getBoolean(PREF_FIRST_LAUNCH, true);
		return m;
	}

	/**
	 * Changes to the model's other fields are not saved by this method.
	 */
	public static void savePref(Context context, ProtectorPrefModel model) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREF_DONATED, model.donated);
		editor.putLong(PREF_INSTALL_TIME, model.installTime);
		editor.putBoolean(PREF_FIRST_LAUNCH, model.isFirstLaunched);
		editor.commit();
	}

	public static void saveVersion(Context context, int ver) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREF_VERSION, ver);
		editor.commit();
	}

	/**
	 * Appends "name," once; null is ignored and duplicates are skipped via isCached.
	 */
	public static void cacheApp(String packageName) {
		if (packageName != null) {
			if (!isCached(packageName)) {
				CACHED_PACKAGES += packageName + ",";
			}
		}
	}

	public static void clearCacheApp() {
		CACHED_PACKAGES = "";
	}

	public static boolean isCached(String packageName) {
		packageName = packageName + ",";
		// The leading comma forces a whole-name match: cache "com.a," matches "com.a" but not "a".
		return (("," + CACHED_PACKAGES).indexOf("," + packageName) >= 0);
	}

	/**
	 * Any cached entry is at least two characters, so this is true once anything has been cached.
	 */
	public static boolean isCached() {
		if (CACHED_PACKAGES.length() > 1)
			return true;
		return false;
	}

	public static boolean isExpired(Context context) {

		ProtectorPrefModel prf = getPref(context);

		if (prf.donated) {
			return false;
		} else {
			long current = new Date().getTime();
			// With no stored install time, this call stamps the current time and saves it, so the
			// three days count from here.
			if (prf.installTime == 0) {
				prf.installTime = current;
				savePref(context, prf);
			} else {
				// Three-day trial period, in either direction of clock change
				if ((current - prf.installTime) > 3 * 24 * 60 * 60 * 1000l) {
					return true;
				} else if ((prf.installTime - current) > 3 * 24 * 60 * 60
						* 1000l) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the stored flag and then stores false, so it reports true at most once until that
	 * preference is reset.
	 */
	public static boolean isFirst(Context context) {
		ProtectorPrefModel model = getPref(context);
		boolean rs = model.isFirstLaunched;
		model.isFirstLaunched = false;
		savePref(context, model);
		return rs;
	}
}
