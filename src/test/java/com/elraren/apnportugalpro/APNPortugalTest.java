package com.elraren.apnportugalpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Switch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class APNPortugalTest {

	static final Uri CARRIERS = Uri.parse("content://telephony/carriers");

	static Uri insertApn(String name, String apn, String mcc, String mnc, String type) {
		ContentValues row = new ContentValues();
		row.put("name", name);
		row.put("apn", apn);
		row.put("mcc", mcc);
		row.put("mnc", mnc);
		row.put("numeric", mcc + mnc);
		row.put("type", type);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(CARRIERS, row);
	}

	@Test
	public void opensOnTheSimPageAndPulsesOnlyItsLogo() {
		PhoneLauncher.insertSim("26801");
		insertApn("Vodafone PT Internet", "net2.vodafone.pt#apnportugal", "268", "01", "default,supl");
		APNPortugal activity = PhoneLauncher.launch().get();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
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
}
