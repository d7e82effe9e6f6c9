/*
 * The phone's part of a start by hand: Robolectric stands in for the Android host. Registers the
 * telephony provider stand-in, puts the SIM operator from -Dsim in TelephonyManager (none given
 * means no SIM), starts APNPortugal as the launcher does, prints what the screen shows and writes
 * a PNG of the window to target/screen.png. Run: mvn -q test -Dtest=PhoneLauncher -Dsim=26806
 */
package com.elraren.apnportugalpro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Switch;
import com.android.providers.telephony.TelephonyProvider;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneLauncher {

	/** Registers the provider stand-in and puts sim ("" for none) in TelephonyManager. */
	static void insertSim(String sim) {
		Robolectric.setupContentProvider(TelephonyProvider.class, "telephony");
		TelephonyManager tel = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tel).setNetworkOperator(sim);
	}

	/**
	 * Starts APNPortugal as the phone does: an activity that finishes in onCreate is neither
	 * started nor resumed, which Robolectric's setup() would still do.
	 */
	static ActivityController<APNPortugal> launch() {
		// Built with a plain component intent, without the ACTION_MAIN and CATEGORY_LAUNCHER that
		// a real launcher sends.
		ActivityController<APNPortugal> controller = Robolectric.buildActivity(APNPortugal.class)
				.create();
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void start() throws Exception {
		insertSim(System.getProperty("sim", ""));
		APNPortugal activity = launch().get();

		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		if (activity.isFinishing()) {
			System.out.println("the screen closed");
			return;
		}
		String[] operators = { "TMN", "Vodafone", "Optimus" };
		int page = ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem();
		Switch internet = (Switch) activity.findViewById(R.id.toggleButton);
		System.out.println("page: " + page + " (" + operators[page] + ")");
		System.out.println("internet switch: " + (internet.isChecked() ? "on" : "off")
				+ (internet.isEnabled() ? "" : ", disabled"));

		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
	}
}
