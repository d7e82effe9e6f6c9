/*
 * Checks APNPortugalWidget through Robolectric's AppWidgetManager shadow. Placed widgets show
 * icon_on or icon_off from the "status" preference, all of them redraw when STATUS_CHANGED is
 * broadcast, and a tap on the button toggles data. Taps are checked against the carriers rows,
 * toasts and saved status, using the APNPortugalTest helpers. Each broadcast or click is followed
 * by idling the main looper, so queued receivers run before the assertions.
 */
package com.elraren.apnportugalpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class APNPortugalWidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

	private int[] place(int count) {
		// Binds count new ids to APNPortugalWidget and inflates widget_layout for each of them.
		return shadowOf(manager).createWidgets(APNPortugalWidget.class, R.layout.widget_layout, count);
	}

	private ImageView button(int widgetId) {
		return (ImageView) shadowOf(manager).getViewFor(widgetId).findViewById(R.id.button);
	}

	private int shownIcon(int widgetId) {
		// The drawable resource last set on the button, compared with icon_on and icon_off.
		return shadowOf(button(widgetId).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void placedWidgetsShowTheSavedStatusAndRedrawOnStatusChanged() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("status", false).commit();
		int[] ids = place(2);
		assertEquals(R.drawable.icon_off, shownIcon(ids[0]));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("status", true).commit();
		app.sendBroadcast(new Intent("com.elraren.apnportugalpro.STATUS_CHANGED"));
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first widget was checked before, but every placed widget must redraw.
		for (int id : ids) {
			assertEquals(R.drawable.icon_on, shownIcon(id));
		}
	}

	@Test
	public void tapTogglesThePreferredApnOfEachOperator() {
		// Through the widget, Optimus keeps "default,supl" in the type when off; only the apn
		// takes the marker.
		String[][] sims = {
				{ "26806", "06", "TMN Internet|internet|default", "TMN Internet|internet#apnportugal|default" },
				{ "26803", "03", "Optimus Internet|umts|default,supl", "Optimus Internet|umts#apnportugal|default,supl" } };
		for (String[] sim : sims) {
			// Config stores the rows, sets the preferred APN and leaves data off, so the first tap
			// turns data on.
			APNPortugalTest.choose(APNPortugalTest.start(sim[0]), R.id.config);
			int id = place(1)[0];

			// Two rounds show that each state can be left and reached again.
			for (int tap = 0; tap < 2; tap++) {
				button(id).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(sim[2], APNPortugalTest.rows("268", sim[1]).get(0));
				assertEquals(app.getString(R.string.enabled_internet), ShadowToast.getTextOfLatestToast());
				assertTrue(APNPortugalTest.savedStatus());
				assertEquals(R.drawable.icon_on, shownIcon(id));

				button(id).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(sim[3], APNPortugalTest.rows("268", sim[1]).get(0));
				assertEquals(app.getString(R.string.disabled_internet), ShadowToast.getTextOfLatestToast());
				assertFalse(APNPortugalTest.savedStatus());
				assertEquals(R.drawable.icon_off, shownIcon(id));
			}
		}
	}

	@Test
	public void withoutPreferredApnTheTapAsksToRunTheAppFirst() {
		PhoneLauncher.insertSim("26806");
		// The row goes in directly, so there is no preferred APN; CHANGE_STATUS is sent without a
		// placed widget and must leave the marker in place.
		APNPortugalTest.insertApn("TMN Internet", "internet#apnportugal", "268", "06", "default");
		app.sendBroadcast(new Intent("com.elraren.apnportugalpro.CHANGE_STATUS"));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Execute primeiro "));
		assertEquals("TMN Internet|internet#apnportugal|default", APNPortugalTest.rows("268", "06").get(0));
	}
}
