/*
 * Turns every screen broadcast into a start of UpdateService that carries the new state, so the
 * service, not this receiver, decides what to do about it.
 */
package com.elraren.apnportugalpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by UpdateService for SCREEN_ON and SCREEN_OFF. Starts the service with
 * "screen_state" set to true when the screen went off.
 */
public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action, SCREEN_ON included, gives false.
		boolean screenOff = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
		Intent i = new Intent(context, UpdateService.class);
		i.putExtra("screen_state", screenOff);
		context.startService(i);
	}
}
