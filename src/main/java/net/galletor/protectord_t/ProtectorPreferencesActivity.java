/*
 * Settings screen, built from protector_prefs, that turns the lock service on and off and copies
 * two checkbox values straight into ProtectorService's static flags. Each listener reads the value
 * back from shared preferences, where the checkbox has already stored its toggled state, so a
 * running service picks up a change without restarting.
 */
package net.galletor.protectord_t;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class ProtectorPreferencesActivity extends PreferenceActivity {
	/**
	 * Shared-preference keys; findPreference looks the checkboxes up by these, so they must match
	 * the keys used in protector_prefs.
	 */
	public static final String PROTECTOR_ON = "protector_on";
	public static final String PROTECTION_PASSWORD = "protection_password";
	public static final String DISMISS_MODE = "dismiss_mode";
	public static final String SESSION_ON = "session_on";
	public static final String UNLOCK_ALL_ON = "unlock_all_on";
	
	private Preference pProtectorOn, pSessionOn, pUnlockAllOn;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Clears the dismiss flag so the onResume check below does not close a freshly opened
		// settings screen.
		FakeErrorActivity.DISMISSING = false;
		addPreferencesFromResource(R.xml.protector_prefs);
		
		pProtectorOn = (CheckBoxPreference) findPreference(PROTECTOR_ON);
		pProtectorOn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference pref) {
				boolean protectorOn = pref.getPreferenceManager().getSharedPreferences()
						.getBoolean(PROTECTOR_ON, false);
				// Checked starts the service, whose onCreate begins polling; unchecked stops it,
				// which ends the polling loop.
				if (protectorOn) {
					startService(new Intent(ProtectorPreferencesActivity.this, ProtectorService.class));
				}
				else {
					stopService(new Intent(ProtectorPreferencesActivity.this, ProtectorService.class));
				}
				return true;
			}
			
		});
		
		pSessionOn = (CheckBoxPreference) findPreference(SESSION_ON);
		pSessionOn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference pref) {
				// The default of true matches the service's initial value, so a missing key keeps
				// sessions on.
				ProtectorService.STAY_SIGNED_IN = pref.getPreferenceManager().getSharedPreferences()
						.getBoolean(SESSION_ON, true);
				return true;
			}
			
		});
		
		pUnlockAllOn = (CheckBoxPreference) findPreference(UNLOCK_ALL_ON);
		pUnlockAllOn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){

			@Override
			public boolean onPreferenceClick(Preference pref) {
				ProtectorService.STAY_UNLOCK_ALL = pref.getPreferenceManager().getSharedPreferences()
						.getBoolean(UNLOCK_ALL_ON, true);
				return true;
			}
			
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Another screen may raise this flag while settings is hidden; the screen then closes
		// instead of reappearing.
		if (FakeErrorActivity.DISMISSING) {
			finish();
		}
	}
}
