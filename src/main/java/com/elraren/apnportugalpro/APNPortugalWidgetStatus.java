/*
 * Toggles the preferred APN between enabled and disabled when the CHANGE_STATUS action arrives,
 * then saves the new state under "status" and shows a toast. It reads and changes the state
 * through APNPortugalWidgetStatusHelper. Every received action, whatever it is, ends with a
 * STATUS_CHANGED broadcast.
 */
package com.elraren.apnportugalpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class APNPortugalWidgetStatus extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("com.elraren.apnportugalpro.CHANGE_STATUS")){
			changeStatus(context);
		}

		Intent statusIntent = new Intent("com.elraren.apnportugalpro.STATUS_CHANGED");
		context.sendBroadcast(statusIntent);

	}

	private void changeStatus(Context context){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		APNPortugalWidgetStatusHelper statusHelper= new APNPortugalWidgetStatusHelper(context.getContentResolver());

		// Null when the preferred-APN table has no row, which leads to the else branch and its
		// long toast.
		String id = statusHelper.getPreferredApnId();

		if(id != null) {
			// True means the APN carries the marker; passing this same value to enableDisabelAPN
			// removes the marker, and false adds it, so the call flips the state.
			boolean status = statusHelper.getStatus(id);

			statusHelper.enableDisabelAPN(id, status);

			SharedPreferences.Editor ed = pref.edit();
			ed.putBoolean("status", status);
			ed.commit();

			if(status){
				Toast.makeText(context, context.getString(R.string.enabled_internet), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, context.getString(R.string.disabled_internet), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(context, "Execute primeiro o APN Portugal para configurar a APN de acesso à internet.", Toast.LENGTH_LONG).show();
		}

		Intent statusIntent = new Intent("com.elraren.apnportugalpro.STATUS_CHANGED");
		context.sendBroadcast(statusIntent);
	}
	
}
