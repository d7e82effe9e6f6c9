/*
 * Handles the alarms scheduled by UpdateService. A "start" alarm records in preferences that the
 * screen-off timer has ended and disables the preferred APN, while any other message is only
 * logged. Any exception, such as a missing "alarm_message" extra, is caught and reported with a
 * toast.
 */
package com.elraren.apnportugalpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			if(intent.getExtras().getString("alarm_message").equals("start")){
				
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor ed = pref.edit();
				// Setting timerEnd to true is what later lets UpdateService re-enable the APN when
				// the screen comes back on.
				ed.putBoolean("timerEnd",true);
				ed.commit();
				
				changeStatus(context, false);
			}
			Log.i("APNPORTUGAL", "ALARMRECEIVER");
		}catch(Exception e){
			Toast.makeText(context, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			Log.i("APNPORTUGAL", "ALARMRECEIVER_ERROR");
		}
	}
	
	private void changeStatus(Context context, boolean status){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		APNPortugalWidgetStatusHelper statusHelper= new APNPortugalWidgetStatusHelper(context.getContentResolver());

		String id = statusHelper.getPreferredApnId();

		if(id != null) {
			statusHelper.enableDisabelAPN(id, status);

			SharedPreferences.Editor ed = pref.edit();
			ed.putBoolean("status", status);
			ed.commit();
		}
		
		// Sent even when no preferred APN exists, so listeners refresh either way.
		Intent statusIntent = new Intent("com.elraren.apnportugalpro.STATUS_CHANGED");
		context.sendBroadcast(statusIntent);
	}

}
