/*
 * Shows the preferences screen, and when the "turnoff3g" preference is clicked, reads its stored
 * value at that moment. If true, it starts UpdateService with the extra "start_service" set to
 * true; if false, it stops that service. The same Intent names the service for both starting and
 * stopping.
 */
package com.elraren.apnportugalpro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class APNPortugalSettings extends PreferenceActivity {
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		Preference customPref = findPreference("turnoff3g");
		customPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Context context = getApplicationContext();
						boolean turnoff3g = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("turnoff3g", false);
						final Intent myService = new Intent(APNPortugalSettings.this.getApplicationContext(), UpdateService.class);
						if (turnoff3g == true) {
							myService.putExtra("start_service", true);
							startService(myService);
						}else {
							stopService(myService);
						}
						return true;
					}
				});
		
	}
	
	
}
