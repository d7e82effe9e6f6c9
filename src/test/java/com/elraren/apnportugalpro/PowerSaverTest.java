/*
 * Drives the power saver end to end. Ticking turnoff3g in APNPortugalSettings starts
 * UpdateService, and screen broadcasts reach ScreenReceiver, which asks for another start. Each
 * start runs on the same ServiceController, so one service instance sees them all in order. With
 * data on, screen off schedules an alarm "time" later whose intent carries "alarm_message"; firing
 * it writes the marker into the TMN internet row, sets "timerEnd" and broadcasts STATUS_CHANGED.
 * Screen on restores data unless keepOff is set, and before the alarm it replaces the pending
 * alarm with a "stop" one.
 */
package com.elraren.apnportugalpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PowerSaverTest {

	private static final String DATA_ON = "TMN Internet|internet|default";
	private static final String DATA_OFF = "TMN Internet|internet#apnportugal|default";

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private ServiceController<UpdateService> service;
	/**
	 * Raised before every startCommand, so each start gets a fresh id, as the host gives.
	 */
	private int startId;

	/** Clicks the turnoff3g checkbox in APNPortugalSettings, as the user does. */
	private void clickTurnOff3g() {
		ListView list = Robolectric.buildActivity(APNPortugalSettings.class).setup().get().getListView();
		// Position 1 of the preference list is the turnoff3g row; each click flips the checkbox.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
	}

	/** Stores the TMN APNs with "config", switches data on or off, and ticks the power saver. */
	private void powerSaverOn(boolean dataOn, String time, boolean keepOff) {
		APNPortugal main = APNPortugalTest.start("26806");
		APNPortugalTest.choose(main, R.id.config);
		// Config leaves data off, so one click of the switch turns it on (DATA_ON).
		if (dataOn) {
			main.findViewById(R.id.toggleButton).performClick();
		}
		// Written before the tick, so they are in place when the service starts.
		prefs.edit().putString("time", time).putBoolean("keepOff", keepOff).commit();
		clickTurnOff3g();
		// Runs the service start that the tick requested.
		service = Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, ++startId);
	}

	/** The screen goes off or on; the host runs the start that ScreenReceiver asks for. */
	private void screen(String action) {
		app.sendBroadcast(new Intent(action));
		// The broadcast reaches ScreenReceiver only when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		// Same controller, hence the same service instance that saw the earlier starts.
		service.withIntent(start).startCommand(0, ++startId);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String internetRow() {
		return APNPortugalTest.rows("268", "06").get(0);
	}

	private String alarmMessage(ShadowAlarmManager.ScheduledAlarm alarm) {
		// The extra is read from the intent wrapped in the alarm's PendingIntent.
		return shadowOf(alarm.operation).getSavedIntent().getStringExtra("alarm_message");
	}

	@Test
	public void tickingTurnOff3gStartsTheServiceAndUntickingStopsIt() {
		// Fresh preferences, so this click ticks the box.
		clickTurnOff3g();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
		assertTrue(prefs.getBoolean("turnoff3g", false));
		// The system kills the sticky service and restarts it without an intent.
		Robolectric.buildService(UpdateService.class).create().get().onStartCommand(null, 0, 1);

		// The second click unticks it, and the service is stopped.
		clickTurnOff3g();
		assertEquals(UpdateService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void alarmTurnsDataOffAndScreenOnRestoresItUnlessKeepOff() {
		for (boolean keepOff : new boolean[] { false, true }) {
			powerSaverOn(true, "0:30", keepOff);
			screen(Intent.ACTION_SCREEN_OFF);

			ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
			assertEquals("start", alarmMessage(alarm));
			// "0:30" means 30 minutes: 30 × 60 × 1000 = 1,800,000 ms after now, within one minute.
			assertEquals(30 * 60 * 1000, alarm.triggerAtTime - System.currentTimeMillis(), 60 * 1000);
			assertFalse(prefs.getBoolean("timerEnd", true));
			// Cleared so that only broadcasts caused by firing the alarm are searched.
			shadowOf(app).clearBroadcastIntents();

			alarms.fireAlarm(alarm);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(DATA_OFF, internetRow());
			assertTrue(prefs.getBoolean("timerEnd", false));
			assertTrue(shadowOf(app).getBroadcastIntents().stream()
					.anyMatch(i -> "com.elraren.apnportugalpro.STATUS_CHANGED".equals(i.getAction())));

			screen(Intent.ACTION_SCREEN_ON);
			// With keepOff, the row keeps the marker after screen on.
			assertEquals(keepOff ? DATA_OFF : DATA_ON, internetRow());
			service.destroy();
		}
	}

	@Test
	public void zeroTimeTurnsDataOffAtOnce() {
		// A zero time turns data off during screen off itself and schedules nothing.
		powerSaverOn(true, "00:00", false);
		screen(Intent.ACTION_SCREEN_OFF);

		assertEquals(DATA_OFF, internetRow());
		assertTrue(prefs.getBoolean("timerEnd", false));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void screenOnBeforeTheAlarmReplacesItAndDataStaysOn() {
		powerSaverOn(true, "0:30", false);
		screen(Intent.ACTION_SCREEN_OFF);
		screen(Intent.ACTION_SCREEN_ON);

		// The pending "start" alarm is gone: the only alarm left is the "stop" one.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals("stop", alarmMessage(alarm));
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DATA_ON, internetRow());
	}

	@Test
	public void screenOffWithDataAlreadyOffSetsNoAlarm() {
		// Data stays off from config, so the row already holds the marker.
		powerSaverOn(false, "0:30", false);
		String dataOff = internetRow();
		screen(Intent.ACTION_SCREEN_OFF);

		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(dataOff, internetRow());
	}

	@Test
	public void alarmWithoutStartChangesNothing() {
		powerSaverOn(true, "0:30", false);
		// A "stop" alarm with no earlier "start" leaves data on.
		app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("alarm_message", "stop"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DATA_ON, internetRow());

		// With no extra at all, only the toast appears and data is unchanged.
		app.sendBroadcast(new Intent(app, AlarmReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("There was an error somewhere, but we still received an alarm",
				ShadowToast.getTextOfLatestToast());
		assertEquals(DATA_ON, internetRow());
	}
}
