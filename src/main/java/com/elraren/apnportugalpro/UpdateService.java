/*
 * Schedules the data cut while the screen is off and undoes it when the screen comes back on.
 * onCreate registers a ScreenReceiver for screen on and off broadcasts, and onStart acts on the
 * intent's screen_state and start_service extras. At screen-off it arms an AlarmReceiver "start"
 * alarm, or a zero-length DataOffTimer, that disables the APN. At screen-on it replaces that alarm
 * and may re-enable the APN. It shares state with AlarmReceiver through the preference keys
 * timerEnd, status and status_on.
 */
package com.elraren.apnportugalpro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;

/**
 * Service that listens for screen on/off events and turns the mobile data APN
 * off after the configured time with the screen off, and back on when the
 * screen is turned on.
 */
public class  UpdateService extends Service {
	
	boolean timerEnd = false;

	BroadcastReceiver mReceiver;
	
	@Override
	public void onCreate() {
		super.onCreate();
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			mReceiver = new ScreenReceiver();
			registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
			// A sticky restart by the system brings no intent; onCreate has registered the receiver again.
			if(intent == null){
				return;
			}
			//Get Screen Status to update when the screen is not on
			boolean screenOff = intent.getBooleanExtra("screen_state", false);
			// When start_service is true, the call does nothing beyond reading state.
			boolean startService = intent.getBooleanExtra("start_service", false);
			//Get Status from APN
			boolean status = getStatus();
			
			//Get last value from preferences
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// status_on holds the getStatus value saved at the last screen-off; true there means
			// the APN carried the marker.
			boolean statusOn = pref.getBoolean("status_on", true);
			
			boolean keepOff = pref.getBoolean("keepOff", false);
			
			if(!startService){
				if(!screenOff){
					Calendar cal = Calendar.getInstance();
					Intent intentAlarm = new Intent(getApplicationContext(), AlarmReceiver.class);
					
					intentAlarm.putExtra("alarm_message", "stop");
					// Uses the same request code and target as the "start" alarm. Extras don't
					// count in PendingIntent matching, so FLAG_UPDATE_CURRENT reuses that
					// PendingIntent, and set replaces any pending "start" alarm with a "stop"
					// alarm due now, which AlarmReceiver only logs.
					PendingIntent sender = PendingIntent.getBroadcast(this, 192837, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
					// Get the AlarmManager service
					AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

					am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);				
					

					
					// This local shadows the field and reads the flag that DataOffTimer or
					// AlarmReceiver sets.
					boolean timerEnd = pref.getBoolean("timerEnd", false);

					Log.i("APNPORTUGAL", "SCREEN ON");
						// Re-enables only if the timer has fired, the APN was unmarked at the last
						// screen-off, and keepOff is not set.
						if(statusOn == false && timerEnd == true && keepOff == false){
							changeStatus(true);
						}
				}else{
					if(status == false){
						Log.i("APNPORTUGAL", "SCREEN OFF");
						String time = pref.getString("time", "00:00");
						
						String[] dateComp = time.split(":");
					    int h = Integer.valueOf(dateComp[0]);
					    int m = Integer.valueOf(dateComp[1]);
					    // For example, "01:30" gives (60 + 30) * 60 * 1000 = 5,400,000 ms, and the
					    // default "00:00" gives 0.
					    long ms = (((long)(h*60)+m)*60)*1000;
					    
					    
					    if(ms==0){
					    	// A zero delay disables the APN through the timer right away, without
					    	// an alarm.
					    	counter = new DataOffTimer(ms, ms);
					    	counter.start();
					    }else{
						    Calendar cal = Calendar.getInstance();
						    cal.add(Calendar.HOUR, h);
						    cal.add(Calendar.MINUTE, m);
					           
						    Intent intentAlarm = new Intent(getApplicationContext(), AlarmReceiver.class);
						    intentAlarm.putExtra("alarm_message", "start");
						    PendingIntent sender = PendingIntent.getBroadcast(this, 192837, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
					           
							SharedPreferences.Editor ed = pref.edit();
							// Cleared so that a screen-on before the alarm fires does not
							// re-enable the APN.
							ed.putBoolean("timerEnd",false);
							ed.commit();
					           
						    // Get the AlarmManager service
						    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
						    am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
					    }
					    Log.i("APNPORTUGAL",">"+ms);
					    Log.i("APNPORTUGAL",">"+time);
					}
						SharedPreferences.Editor ed = pref.edit();
						// Saved on every screen-off, whether anything was scheduled or not, so the
						// next screen-on decides from it.
						ed.putBoolean("status_on", status);
						ed.commit();
				}
			}
    }
	
	/**
	 * False when no preferred APN exists; otherwise true if its row carries the marker.
	 */
	private boolean getStatus(){
		boolean status = false;

		APNPortugalWidgetStatusHelper statusHelper= new APNPortugalWidgetStatusHelper(getApplicationContext().getContentResolver());
		String id = statusHelper.getPreferredApnId();
		
		if(id != null) {
			status = statusHelper.getStatus(id);
		}
		return status;
	}
	
	private void changeStatus(boolean status){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		APNPortugalWidgetStatusHelper statusHelper= new APNPortugalWidgetStatusHelper(getApplicationContext().getContentResolver());

		String id = statusHelper.getPreferredApnId();

		if(id != null) {
			statusHelper.enableDisabelAPN(id, status);

			SharedPreferences.Editor ed = pref.edit();
			ed.putBoolean("status", status);
			ed.commit();
		}
		
		Intent statusIntent = new Intent("com.elraren.apnportugalpro.STATUS_CHANGED");
		getApplicationContext().sendBroadcast(statusIntent);
	}
	
    @Override
	public IBinder onBind(Intent intent) {
		return null;
	}
    
    
      
    /**
     * Used with zero length at screen-off: the constructor clears timerEnd, and onFinish disables
     * the APN and sets timerEnd, which allows re-enabling on the next screen-on.
     */
    public class DataOffTimer extends CountDownTimer{
    	public DataOffTimer(long millisInFuture, long countDownInterval) {
    		super(millisInFuture, countDownInterval);
    		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    		SharedPreferences.Editor ed = pref.edit();
    		ed.putBoolean("timerEnd",false);
    		ed.commit();
    	}

    	@Override
    	public void onFinish() {
    	        Log.i("APNPORTUGAL","TIMER");
    	        changeStatus(false);

        		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        		SharedPreferences.Editor ed = pref.edit();
        		ed.putBoolean("timerEnd",true);
        		ed.commit();
    		}

    	@Override
    	public void onTick(long millisUntilFinished) {
    	}
    }
    
    /**
     * Holds the most recently started DataOffTimer; each zero-delay screen-off replaces it.
     */
    DataOffTimer counter;
}
