package com.elraren.apnportugalpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class APNPortugalTest {

	static final Uri CARRIERS = Uri.parse("content://telephony/carriers");

	/**
	 * Selects only the carriers row whose _id the provider's one-row preferapn table holds, so it
	 * yields no row until a preferred APN is set.
	 */
	static final Uri PREFERAPN = Uri.parse("content://telephony/carriers/preferapn");

	/** Each row of that operator as "name|apn|type", in insertion order. */
	static List<String> rows(String mcc, String mnc) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// mcc and mnc are compared as text, so mnc "06" must keep its leading zero; sorting on the
		// AUTOINCREMENT _id gives insertion order.
		Cursor c = resolver.query(CARRIERS, new String[] { "name", "apn", "type" },
				"mcc = ? and mnc = ?", new String[] { mcc, mnc }, "_id");
		List<String> rows = new ArrayList<>();
		while (c.moveToNext()) {
			// A NULL column prints as "null", e.g. a row with no type gives "name|apn|null".
			rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
		}
		c.close();
		return rows;
	}

	static String preferredName() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(PREFERAPN, new String[] { "name" }, null, null, null);
		String name = c.moveToNext() ? c.getString(0) : null;
		c.close();
		return name;
	}

	static boolean savedStatus() {
		// The default is true, so assertFalse(savedStatus()) passes only after the app has written
		// false.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("status", true);
	}

	/** Chooses a menu item as the user does, from the menu that the activity inflates. */
	static void choose(APNPortugal activity, int itemId) {
		// The popup is never shown; it only supplies an empty Menu for the activity to inflate its
		// items into.
		PopupMenu popup = new PopupMenu(activity, activity.findViewById(R.id.toggleButton));
		activity.onCreateOptionsMenu(popup.getMenu());
		// An item the activity does not handle returns false and fails the test here.
		assertTrue(activity.onOptionsItemSelected(popup.getMenu().findItem(itemId)));
	}

	static APNPortugal start(String sim) {
		PhoneLauncher.insertSim(sim);
		return PhoneLauncher.launch().get();
	}

	static Uri insertApn(String name, String apn, String mcc, String mnc, String type) {
		ContentValues row = new ContentValues();
		row.put("name", name);
		row.put("apn", apn);
		row.put("mcc", mcc);
		row.put("mnc", mnc);
		// numeric joins the two codes, e.g. "268" and "01" give "26801", the same form as the code
		// passed to insertSim.
		row.put("numeric", mcc + mnc);
		row.put("type", type);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(CARRIERS, row);
	}

	@Test
	public void opensOnTheSimPageAndPulsesOnlyItsLogo() {
		PhoneLauncher.insertSim("26801");
		// The apn already carries the marker, so the switch is expected to be off.
		insertApn("Vodafone PT Internet", "net2.vodafone.pt#apnportugal", "268", "01", "default,supl");
		APNPortugal activity = PhoneLauncher.launch().get();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// Page 1 is Vodafone's, the operator of SIM 26801; the pages run TMN, Vodafone, Optimus.
		assertEquals(1, pager.getCurrentItem());
		int pulsing = 0;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.findViewById(R.id.logo).getAnimation() != null) {
				pulsing++;
				assertEquals(0xFFED1C24, ((ColorDrawable) page.getBackground()).getColor());
			}
		}
		assertEquals(1, pulsing);
		Switch internet = (Switch) activity.findViewById(R.id.toggleButton);
		assertTrue(internet.isEnabled());
		assertFalse(internet.isChecked());
	}

	@Test
	public void withoutSimToastsAndCloses() {
		PhoneLauncher.insertSim("");
		APNPortugal activity = PhoneLauncher.launch().get();

		assertEquals("N\u00e3o foi detectado nenhum cart\u00e3o SIM.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unknownOperatorMailsItsStoredApnsAndCloses() {
		// MNC 99 matches none of the three pages, so the app mails the operator's stored rows
		// instead of showing them.
		PhoneLauncher.insertSim("26899");
		insertApn("Other Internet", "internet.other", "268", "99", "default");
		insertApn("Other MMS", "mms.other", "268", "99", "mms");
		APNPortugal activity = PhoneLauncher.launch().get();

		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Name = Other Internet\nAPN = internet.other"));
		assertTrue(text, text.contains("Name = Other MMS\nAPN = mms.other"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unknownOperatorWithoutApnsMailsItsCodes() {
		// With no rows for 26899, the mail falls back to the codes, split as "268" and "99".
		APNPortugal activity = start("26899");

		String text = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("MCC = 268\nMNC = 99"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void configReplacesEachPageOperatorsApns() {
		APNPortugal activity = start("26806");
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// The page chooses the operator, not the SIM, which stays 26806; Optimus is expected to
		// take the marker in its type rather than in its apn.
		String[][] pages = { { "06", "TMN", "TMN Internet|internet#apnportugal|default" },
				{ "01", "Vodafone", "Vodafone PT Internet|net2.vodafone.pt#apnportugal|default,supl" },
				{ "03", "Optimus", "Optimus Internet|umts|#apnportugal" } };
		for (int page = 0; page < 3; page++) {
			// Finding exactly two rows afterwards shows that config removed this old row and that
			// choosing it twice adds no duplicates.
			insertApn("Old", "old", "268", pages[page][0], "default");
			pager.setCurrentItem(page);
			choose(activity, R.id.config);
			choose(activity, R.id.config);

			List<String> rows = rows("268", pages[page][0]);
			assertEquals(2, rows.size());
			assertEquals(pages[page][2], rows.get(0));
			assertTrue(rows.get(1).endsWith("|mms"));
			// The text before the first "|" is the internet row's name, e.g. "TMN Internet".
			assertEquals(pages[page][2].split("\\|")[0], preferredName());
			assertEquals("APN's para a " + pages[page][1] + " configuradas com sucesso.",
					ShadowToast.getTextOfLatestToast());
			// Config leaves data off, with the marker in place.
			assertFalse(savedStatus());
		}
		Switch internet = (Switch) activity.findViewById(R.id.toggleButton);
		assertTrue(internet.isEnabled());
		assertFalse(internet.isChecked());
	}

	@Test
	public void deleteRemovesOnlyThePageOperatorsApns() {
		// Page 1 stays on screen, so delete targets Vodafone's rows, including rows added after
		// launch.
		APNPortugal activity = start("26801");
		insertApn("Vodafone PT Internet", "net2.vodafone.pt", "268", "01", "default,supl");
		insertApn("TMN Internet", "internet", "268", "06", "default");
		choose(activity, R.id.delete_apn);

		assertTrue(rows("268", "01").isEmpty());
		assertEquals(1, rows("268", "06").size());
		assertEquals("APN's para a Vodafone eliminadas com sucesso.", ShadowToast.getTextOfLatestToast());
		assertFalse(savedStatus());
		assertFalse(activity.findViewById(R.id.toggleButton).isEnabled());
	}

	@Test
	public void switchMovesTheMarkerOnTheInternetRowOnly() {
		// The last column is the page the user swipes to before switching.
		String[][] sims = { { "26806", "06", "TMN Internet|internet|default", "TMN Internet|internet#apnportugal|default", "2" },
				{ "26803", "03", "Optimus Internet|umts|default,supl", "Optimus Internet|umts#apnportugal|#apnportugal", "0" } };
		for (String[] sim : sims) {
			APNPortugal activity = start(sim[0]);
			// Config writes the rows with the marker, so the switch starts off. The swipe that
			// follows leaves the SIM's page, so the rows checked show that the switch acts on the
			// SIM's operator.
			choose(activity, R.id.config);
			((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(Integer.parseInt(sim[4]));
			// The MMS row is kept to show that the switch never alters it.
			String mms = rows("268", sim[1]).get(1);
			Switch internet = (Switch) activity.findViewById(R.id.toggleButton);
			// Cleared so that get(0) below is the broadcast the click sent.
			shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

			// The first click removes the marker; for Optimus the type goes from "#apnportugal"
			// back to "default,supl".
			internet.performClick();
			assertTrue(internet.isChecked());
			assertEquals(sim[2], rows("268", sim[1]).get(0));
			assertEquals(mms, rows("268", sim[1]).get(1));
			assertTrue(savedStatus());
			assertEquals("com.elraren.apnportugalpro.STATUS_CHANGED",
					shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

			internet.performClick();
			assertEquals(sim[3], rows("268", sim[1]).get(0));
			assertEquals(mms, rows("268", sim[1]).get(1));
			assertFalse(savedStatus());
		}
	}

	@Test
	public void menuOpensApnListSettingsAndFeedback() {
		APNPortugal activity = start("26806");
		choose(activity, R.id.list_apn);
		assertEquals(Settings.ACTION_APN_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		choose(activity, R.id.feedback);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(" v1.0"));

		choose(activity, R.id.settings);
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(APNPortugalSettings.class.getName(), settings.getComponent().getClassName());
		APNPortugalSettings screen = Robolectric
				.buildActivity(APNPortugalSettings.class, settings).setup().get();
		for (String key : new String[] { "turnoff3g", "time", "keepOff" }) {
			assertNotNull(key, screen.findPreference(key));
		}
	}

	@Test
	public void aboutShowsThePageOperatorAndVersion() {
		APNPortugal activity = start("26806");
		((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
		// Page 2 (Optimus) is on screen although the SIM is TMN's, so the dialog must name the
		// page's operator.
		choose(activity, R.id.about);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(R.id.versionName2)).getText().toString().contains("Optimus"));
		assertEquals("1.0", ((TextView) dialog.findViewById(R.id.versionName)).getText().toString());
	}
}
