/*
 * Lets the user install, remove and switch off the internet APN of one of three operators by
 * editing the system telephony carriers table through the ContentResolver. onCreate splits the
 * SIM's network operator code into the mcc and mnc fields and shows the matching ViewPager page.
 * When no page matches, it e-mails the current APN rows and finishes. The page on screen, not the
 * SIM, decides which operator saveAPNs and deleteAPNs act on, while disableInternetAPN and
 * apnStatusIsDisabled use the SIM's mcc and mnc fields. An internet APN is switched off by the
 * marker "#apnportugal" in its apn (or type) column, and updateWidget stores a boolean "status"
 * preference and broadcasts STATUS_CHANGED for the home-screen widget.
 */
package com.elraren.apnportugalpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;

public class APNPortugal extends Activity {

	/**
	 * MCC/MNC pairs for the three pages; the three MCC values are equal, so only the MNC tells the
	 * operators apart in the checks below.
	 */
	private static final String TMN_MNC = "06";
	private static final String VODAFONE_MNC = "01";
	private static final String OPTIMUS_MNC = "03";
	private static final String TMN_MCC = "268";
	private static final String VODAFONE_MCC = "268";
	private static final String OPTIMUS_MCC = "268";
	/**
	 * Display names copied into the operator field for the toasts and the about dialog.
	 */
	private static final String VODAFONE = "Vodafone";
	private static final String TMN = "TMN";
	private static final String OPTIMUS = "Optimus";
	/**
	 * Pulse animation rebuilt by prepareAnimation each time a page is created, and started only on
	 * the page that matches the SIM.
	 */
	private ScaleAnimation animation = null;
	/**
	 * Filled once in onCreate from the network operator code; every selection string built from
	 * them relies on onCreate having set them first.
	 */
	private String mcc = null;
	private String mnc = null;
	public String operator = null;
	private int logo_thumb = 0;
	/**
	 * inflater and view are overwritten by each instantiateItem call, so they hold whichever page
	 * was created last.
	 */
	LayoutInflater inflater;
	View view;
	CirclePageIndicator pageIndicator;
	private static final int CONFIG = Menu.FIRST;
	private static final int DELETE = Menu.FIRST + 1;
	private static final int LIST = Menu.FIRST + 2;
	private static final int SETTINGS = Menu.FIRST + 3;
	private static final int FEEDBACK = Menu.FIRST + 4;
	private static final int ABOUT = Menu.FIRST + 5;
	/**
	 * Telephony provider row whose apn_id column selects the preferred APN; saveAPNs writes the
	 * new internet entry's _id here.
	 */
	private static final Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	private ViewPager viewPager;
	private ViewPagerAdapter viewPagerAdapter;
	/**
	 * Checked means the internet APN has no marker (on); unchecked means it carries the marker
	 * (off).
	 */
	Switch toogleButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		viewPagerAdapter = new ViewPagerAdapter();
		viewPager = findViewById(R.id.viewpager);
		viewPager.setAdapter(viewPagerAdapter);

		pageIndicator = findViewById(R.id.indicator);
		pageIndicator.setViewPager(viewPager);
		pageIndicator.setSnap(true);

		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The code is the MCC followed by the MNC, so "26801" splits into mcc "268" and mnc "01"
		// and selects page 1; an empty string goes to the no-SIM branch.
		String networkOperator = tel.getNetworkOperator();
		if (networkOperator.length() > 0) {
			mcc = networkOperator.substring(0, 3);
			mnc = networkOperator.substring(3);

		} else {
			Toast.makeText(getApplicationContext(),
					"N\u00e3o foi detectado nenhum cart\u00e3o SIM.",
					Toast.LENGTH_LONG).show();
			// The return is needed because every check below calls mcc.equals, which would throw
			// while mcc is still null.
			finish();
			return;
		}
		// The page indices 0, 1 and 2 must stay in the same order as in instantiateItem,
		// deleteAPNs, saveAPNs and openAboutDialog.
		if (mcc.equals(TMN_MCC) && mnc.equals(TMN_MNC)) {
			viewPager.setCurrentItem(0);
		} else if (mcc.equals(VODAFONE_MCC) && mnc.equals(VODAFONE_MNC)) {
			viewPager.setCurrentItem(1);
		} else if (mcc.equals(OPTIMUS_MCC) && mnc.equals(OPTIMUS_MNC)) {
			viewPager.setCurrentItem(2);
		} else {
			// Unknown operator: send the current APN data by e-mail so it can be added
			String apndata = "";
			Uri contentUri = Uri.parse("content://telephony/carriers");
			ContentResolver res = getContentResolver();
			// Rows are filtered by the SIM's own mcc and mnc, and the column order listed here
			// fixes the indices read in the loop.
			Cursor cursor = res.query(contentUri, new String[] { "_id", "name",
					"apn", "proxy", "port", "user", "password", "server",
					"mmsc", "mmsproxy", "mmsport", "mcc", "mnc", "numeric",
					"type" }, "mcc='" + mcc + "' and mnc='" + mnc + "'", null,
					null);
			if (cursor != null) {
				int count = 0;
				while (cursor.moveToNext()) {
					count += 1;
					String name = cursor.getString(1);
					String apn = cursor.getString(2);
					String proxy = cursor.getString(3);
					String port = cursor.getString(4);
					String user = cursor.getString(5);
					String pwd = cursor.getString(6);
					String server = cursor.getString(7);
					String mmsc = cursor.getString(8);
					String mmsproxy = cursor.getString(9);
					String mmsport = cursor.getString(10);
					// These locals shadow the fields, which is why the no-rows case below reads
					// this.mcc and this.mnc.
					String mcc = cursor.getString(11);
					String mnc = cursor.getString(12);
					String type = cursor.getString(14);
					apndata += "\n\nName = " + name + "\nAPN = " + apn
							+ "\nProxy = " + proxy + "\nPort = " + port
							+ "\nUsername = " + user + "\nPassword = " + pwd
							+ "\nServer = " + server + "\nMMSC = " + mmsc
							+ "\nMMS proxy = " + mmsproxy + "\nMMS port = "
							+ mmsport + "\nMCC = " + mcc + "\nMNC = " + mnc
							+ "\nAPN type = " + type;

				}
				cursor.close();
				// With rows, the report is a heading followed by one block per row; with none,
				// only the detected MCC and MNC are sent; if the query returned null, apndata
				// stays empty.
				if (count != 0) {
					apndata = "Configura\u00e7\u00f5es actuais:" + apndata;
				} else {
					apndata = "Operadora =\nMCC = " + this.mcc + "\nMNC = "
							+ this.mnc;
				}
			}
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("plain/text");
			i.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "developer@mail.example" });
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, "APN Portugal Pro"
					+ " v"
					+ APNPortugal.getVersionName(getApplicationContext(),
							this.getClass()));
			i.putExtra(
					android.content.Intent.EXTRA_TEXT,
					"N\u00e3o foi poss\u00edvel detectar automaticamente qual \u00e9 a sua operadora.\n"
							+ "\n" + apndata
							+ "\n\nIndique qual \u00e9 a sua operadora para que numa "
							+ "pr\u00f3xima vers\u00e3o esta seja adicionada. Obrigado.");
			startActivity(i);
			// finish() does not leave onCreate, so the toggle set-up below still runs in this
			// case.
			finish();
		}

		toogleButton = findViewById(R.id.toggleButton);

		// The starting state is set before the listener is attached, so this setChecked does not
		// trigger disableInternetAPN.
		if (apnStatusIsDisabled()) {
			toogleButton.setChecked(false);
		} else {
			toogleButton.setChecked(true);
		}

		toogleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked passes true, which removes the marker; unchecked passes false, which
				// adds it.
				if (isChecked) {
					disableInternetAPN(true);
				} else {
					disableInternetAPN(false);
				}
			}
		});
	}

	/**
	 * Turns the internet APN of the SIM's operator on (status true) or off (false) using the
	 * "#apnportugal" marker. Rows whose type is exactly "mms" are excluded, so MMS keeps working.
	 * For an Optimus SIM the type column is also switched between "default,supl" and the marker,
	 * because saveAPNs stores that operator's internet entry with the marker in its type rather
	 * than its apn.
	 */
	private void disableInternetAPN(boolean status) {
		Uri contentUri = Uri.parse("content://telephony/carriers");
		ContentValues contentvalues;
		String id;
		String apn;
		ContentResolver res = getContentResolver();
		Cursor cursor = res.query(contentUri,
				new String[] { "_id", "apn", "type" }, "mcc='" + this.mcc
						+ "' and mnc='" + this.mnc + "' and type <> 'mms'",
				null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				id = cursor.getString(0);
				apn = cursor.getString(1);
				// Each row is updated on its own, selected by its _id.
				final String where = BaseColumns._ID + " = " + id;
				contentvalues = new ContentValues();

				// For the page-2 operator both the type and the apn columns change in the same
				// update.
				if (mcc.equals(OPTIMUS_MCC) && mnc.equals(OPTIMUS_MNC)) {
					if (status) {
						contentvalues.put("type", "default,supl");
						toogleButton.setChecked(true);
					} else {
						contentvalues.put("type", "#apnportugal");
						toogleButton.setChecked(false);
					}
				}

				if (status) {
					// replace drops every occurrence, so "internet#apnportugal" becomes
					// "internet"; switching off appends instead, so "umts" becomes
					// "umts#apnportugal".
					contentvalues.put("apn", apn.replace("#apnportugal", ""));
					toogleButton.setChecked(true);
				} else {
					contentvalues.put("apn", apn + "#apnportugal");
					toogleButton.setChecked(false);
				}
				res.update(contentUri, contentvalues, where, null);
			}
			cursor.close();
			// Only reached when the query returned a cursor, and then it stores status for the
			// widget even if no row matched.
			updateWidget(status);
		}
	}

	/**
	 * Checks the SIM operator's non-MMS rows and returns true when the marker is in the apn or
	 * type column, syncing the toggle's checked state as it goes. Each row overwrites status and
	 * the checked state, so the last row decides: a marked row followed by an unmarked one gives
	 * false. With no rows or a null cursor the result is false and the toggle is disabled, since
	 * there is nothing to switch.
	 */
	private boolean apnStatusIsDisabled() {
		boolean status = false;
		Uri contentUri = Uri.parse("content://telephony/carriers");
		ContentResolver res = getContentResolver();
		Cursor cursor = res.query(contentUri,
				new String[] { "_id", "apn", "type" }, "mcc='" + this.mcc
						+ "' and mnc='" + this.mnc + "' and type <> 'mms'",
				null, null);

		int count = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				count += 1;
				String apn = cursor.getString(1);
				String type = cursor.getString(2);

				if (apn.contains("#apnportugal")) {
					toogleButton.setChecked(false);
					status = true;
				} else if (type.contains("#apnportugal")) {
					toogleButton.setChecked(false);
					status = true;
				} else {
					toogleButton.setChecked(true);
					status = false;
				}
			}
			cursor.close();
		}
		
		if (count == 0) {
			toogleButton.setEnabled(false);
		} else {
			toogleButton.setEnabled(true);
		}

		return status;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the toggle on each return to the screen, for example after the system APN list
		// opened from the menu.
		apnStatusIsDisabled();
	}

	/**
	 * Supplies three fixed pages, one per operator, each a freshly inflated layout with that
	 * operator's colour and logo; the page object is the view itself, which isViewFromObject
	 * relies on.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object instantiateItem(View collection, final int position) {

			inflater = (LayoutInflater) collection.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.viewpager, null);
			LinearLayout background = view.findViewById(R.id.background);
			ImageView logo = view.findViewById(R.id.logo);
			// A new animation is built per page, so each pulsing logo keeps its own instance even
			// after the field is replaced.
			prepareAnimation();

			// The logo pulses only when this page's MCC/MNC pair equals the SIM's.
			if (position == 0) {
				if (mcc.equals(TMN_MCC) && mnc.equals(TMN_MNC)) {
					logo.startAnimation(animation);
				}
				background.setBackgroundColor(Color.parseColor("#009FC2"));
				logo.setImageResource(R.drawable.tmn);
			} else if (position == 1) {
				if (mcc.equals(VODAFONE_MCC) && mnc.equals(VODAFONE_MNC)) {
					logo.startAnimation(animation);
				}
				background.setBackgroundColor(Color.parseColor("#ED1C24"));
				logo.setImageResource(R.drawable.vodafone);
			} else if (position == 2) {
				if (mcc.equals(OPTIMUS_MCC) && mnc.equals(OPTIMUS_MNC)) {
					logo.startAnimation(animation);
				}
				background.setBackgroundColor(Color.parseColor("#F06527"));
				logo.setImageResource(R.drawable.optimus);
			}

			((ViewPager) collection).addView(view, 0);
			return view;

		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View collection) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved because each page is rebuilt from its position alone.
			return null;
		}

		@Override
		public void startUpdate(View collection) {
		}

	}

	/**
	 * Shows the about dialog with the thumbnail and name of the operator on the current page and
	 * the app's version name; it also overwrites the operator field that the toasts read.
	 */
	private void openAboutDialog() {

		View view = LayoutInflater.from(APNPortugal.this).inflate(
				R.layout.about, null);

		if (viewPager.getCurrentItem() == 0) {
			this.logo_thumb = R.drawable.tmn_thumb;
			this.operator = TMN;
		} else if (viewPager.getCurrentItem() == 1) {
			this.logo_thumb = R.drawable.vodafone_thumb;
			this.operator = VODAFONE;
		}
		if (viewPager.getCurrentItem() == 2) {
			this.logo_thumb = R.drawable.optimus_thumb;
			this.operator = OPTIMUS;
		}

		ImageView logo_thumb = view.findViewById(R.id.versionName22);
		logo_thumb.setImageResource(this.logo_thumb);
		TextView versionName2 = view.findViewById(R.id.versionName2);
		versionName2.setText("O logotipo utilizado \u00e9 uma marca registrada da "
				+ this.operator + "\u00ae");

		TextView versionName = view.findViewById(R.id.versionName);
		versionName.setText(APNPortugal.getVersionName(
				getApplicationContext(), this.getClass()));
		new AlertDialog.Builder(APNPortugal.this)
				.setTitle(R.string.app_name).setIcon(R.drawable.icon)
				.setView(view).show();
	}

	/**
	 * Scales from 90% to 100% about the view's centre over 600 ms and then back, repeating without
	 * end, which makes the logo pulse.
	 */
	public void prepareAnimation() {
		animation = new ScaleAnimation(0.90f, 1.0f, 0.90f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(600);
		animation.setFillAfter(true);
		animation.setStartOffset(0);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);

	}

	/**
	 * Looks up the versionName of the package that owns cls; it returns null when the package is
	 * not found, and callers that concatenate it then show the text "null".
	 */
	public static String getVersionName(Context context, Class cls) {
		try {
			ComponentName comp = new ComponentName(context, cls);
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					comp.getPackageName(), 0);
			return pinfo.versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Deletes every carriers row, internet and MMS alike, whose mcc and mnc match the operator of
	 * the current page, which need not be the SIM's. Rows go one at a time by _id. Any exception
	 * silently ends the loop, and finally closes the cursor on every path.
	 */
	private void deleteAPNs() {
		Uri contentUri = Uri.parse("content://telephony/carriers");

		ContentResolver res = getContentResolver();

		Cursor cursor = null;

		String mcc;
		String mnc;
		int page = viewPager.getCurrentItem();

		if (page == 0) {
			mcc = TMN_MCC;
			mnc = TMN_MNC;
		} else if (page == 1) {
			mcc = VODAFONE_MCC;
			mnc = VODAFONE_MNC;
		} else if (page == 2) {
			mcc = OPTIMUS_MCC;
			mnc = OPTIMUS_MNC;
		} else {
			mcc = this.mcc;
			mnc = this.mnc;
		}
		try {
			cursor = res.query(contentUri, new String[] { "_id" }, "mcc='"
					+ mcc + "' and mnc='" + mnc + "'", null, null);

			if (cursor == null) {
				return;
			}
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				final String where = BaseColumns._ID + " = " + id;
				res.delete(contentUri, where, null);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Replaces the current page's APNs. deleteAPNs runs first so that a repeated save does not add
	 * duplicates, and then one internet row and one MMS row are inserted. The internet row already
	 * carries the marker (in apn, or in type for page 2), so it starts switched off, which is why
	 * the method ends with updateWidget(false). Only the internet insert's URI is kept, so that
	 * row becomes the preferred APN.
	 */
	void saveAPNs() {
		deleteAPNs();

		Uri contentUri = Uri.parse("content://telephony/carriers");
		ContentResolver res = getContentResolver();
		Uri apnUri = null;
		ContentValues content = new ContentValues();
		int page = viewPager.getCurrentItem();
		if (page == 0) {
			content.put("name", "TMN Internet");
			content.put("apn", "internet#apnportugal");
			content.put("mcc", TMN_MCC);
			content.put("mnc", TMN_MNC);
			content.put("numeric", "26806");
			content.put("type", "default");
			apnUri = res.insert(contentUri, content);

			ContentValues content2 = new ContentValues();
			content2.put("name", "mms tmn");
			content2.put("apn", "mmsc.tmn.pt");
			content2.put("user", "tmn");
			content2.put("password", "tmnnet");
			content2.put("mmsc", "http://mmsc/");
			content2.put("mmsproxy", "10.111.2.16");
			content2.put("mmsport", "8080");
			content2.put("mcc", TMN_MCC);
			content2.put("mnc", TMN_MNC);
			content2.put("numeric", "26806");
			content2.put("type", "mms");
			res.insert(contentUri, content2);

		} else if (page == 1) {
			content.put("name", "Vodafone PT Internet");
			content.put("apn", "net2.vodafone.pt#apnportugal");
			content.put("user", "vodafone");
			content.put("password", "vodafone");
			content.put("server", "*");
			content.put("mcc", VODAFONE_MCC);
			content.put("mnc", VODAFONE_MNC);
			content.put("numeric", "26801");
			content.put("type", "default,supl");
			apnUri = res.insert(contentUri, content);

			// The same ContentValues is reused, but every key set for the internet row is set
			// again here, so no internet value carries over into the MMS row.
			content.put("name", "Vodafone PT MMS");
			content.put("apn", "vas.vodafone.pt");
			content.put("user", "vas");
			content.put("password", "vas");
			content.put("server", "*");
			content.put("mmsc", "http://mms/servlets/mms");
			content.put("mmsproxy", "213.30.27.63");
			content.put("mmsport", "8799");
			content.put("mcc", VODAFONE_MCC);
			content.put("mnc", VODAFONE_MNC);
			content.put("numeric", "26801");
			content.put("type", "mms");
			res.insert(contentUri, content);

		} else if (page == 2) {
			content.put("name", "Optimus Internet");
			content.put("apn", "umts");
			content.put("mcc", OPTIMUS_MCC);
			content.put("mnc", OPTIMUS_MNC);
			content.put("numeric", "26803");
			content.put("type", "#apnportugal");
			apnUri = res.insert(contentUri, content);

			ContentValues content2 = new ContentValues();
			content2.put("name", "Optimus MMS");
			content2.put("apn", "mms");
			content2.put("mmsc", "http://mmsc:10021/mmsc");
			content2.put("mmsproxy", "62.169.66.5");
			content2.put("mmsport", "8799");
			content2.put("mcc", OPTIMUS_MCC);
			content2.put("mnc", OPTIMUS_MNC);
			content2.put("numeric", "26803");
			content2.put("type", "mms");
			res.insert(contentUri, content2);

		}

		// Make the newly inserted internet APN the preferred one
		if (apnUri != null) {
			// The URI returned by insert points at the new row; its _id is read back and written
			// as apn_id.
			Cursor c = res.query(apnUri, new String[] { "_id" }, null, null,
					null);
			c.moveToNext();
			String pref_apnId = c.getString(0);
			c.close();
			content = new ContentValues();
			content.put("apn_id", pref_apnId);
			res.update(APNPortugal.PREFERRED_APN_URI, content, null, null);
		}

		if (viewPager.getCurrentItem() == 0) {
			this.operator = TMN;
		} else if (viewPager.getCurrentItem() == 1) {
			this.operator = VODAFONE;
		}
		if (viewPager.getCurrentItem() == 2) {
			this.operator = OPTIMUS;
		}

		Toast.makeText(getApplicationContext(),
				"APN's para a " + this.operator + " configuradas com sucesso.",
				Toast.LENGTH_SHORT).show();

		updateWidget(false);
	}

	/**
	 * Stores status under "status" and broadcasts STATUS_CHANGED, which
	 * APNPortugalWidget.onReceive handles by redrawing its icon. commit writes synchronously, so
	 * the value is saved before the broadcast goes out.
	 */
	public void updateWidget(boolean status) {
		Context context = getApplicationContext();

		SharedPreferences mSharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = mSharedPref.edit();
		ed.putBoolean("status", status);
		ed.commit();

		Intent i = new Intent("com.elraren.apnportugalpro.STATUS_CHANGED");
		context.sendBroadcast(i);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// Refreshes the toggle after saving; the new internet row is marked, so the toggle ends
		// unchecked.
		case R.id.config:
			saveAPNs();
			apnStatusIsDisabled();
			return true;

		case R.id.delete_apn:

			if (viewPager.getCurrentItem() == 0) {
				operator = TMN;
			} else if (viewPager.getCurrentItem() == 1) {
				operator = VODAFONE;
			}
			if (viewPager.getCurrentItem() == 2) {
				operator = OPTIMUS;
			}

			// Afterwards no rows remain for that operator, so when it is the SIM's operator,
			// apnStatusIsDisabled disables the toggle.
			deleteAPNs();

			Toast.makeText(
					getApplicationContext(),
					"APN's para a " + this.operator
							+ " eliminadas com sucesso.",
					Toast.LENGTH_SHORT).show();

			updateWidget(false);
			apnStatusIsDisabled();
			return true;

		case R.id.list_apn:
			// Opens the system's own APN list, where the rows written here can be inspected.
			Intent apnIntent = new Intent(Settings.ACTION_APN_SETTINGS);
			startActivity(apnIntent);
			return true;

		case R.id.settings:
			Intent mSetttings = new Intent(APNPortugal.this,
					APNPortugalSettings.class);
			startActivity(mSetttings);
			return true;

		case R.id.feedback:
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("plain/text");
			i.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "developer@mail.example" });
			i.putExtra(android.content.Intent.EXTRA_SUBJECT, "APN Portugal Pro"
					+ "#"
					+ " v"
					+ APNPortugal.getVersionName(getApplicationContext(),
							this.getClass()) + " - Feedback");
			startActivity(i);
			return true;

		case R.id.about:
			openAboutDialog();
			return true;

		default:
			return super.onOptionsItemSelected(item);

		}
	}

}
