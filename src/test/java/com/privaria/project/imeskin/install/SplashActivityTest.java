/*
 * Launches SplashActivity under Robolectric to check what it does at start-up. When storage is
 * fine, it copies the skin archive and icon from raw resources into Utils.SKINCACHE, then starts
 * MainActivity and finishes. When the free space is too small or the card is not mounted, it shows
 * a dialog instead and stays open until OK is pressed.
 */
package com.privaria.project.imeskin.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.privaria.project.imeskin.skin070402.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Activity launch() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// StartApp.phone runs background tasks inline, so idling the looper here leaves the copies
		// and the next intent done before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		return splash;
	}

	private static byte[] raw(Activity activity, int id) throws Exception {
		return activity.getResources().openRawResource(id).readAllBytes();
	}

	@Test
	public void launchCopiesSkinAndIconThenOpensMainScreen() throws Exception {
		// 2 MB free is enough for the copies, while 1 MB in the next test is not.
		StartApp.phone(2);
		Activity splash = launch();
		assertArrayEquals(raw(splash, R.raw.foximeskin_skin070402),
				Files.readAllBytes(new File(Utils.SKINCACHE, "foximeskin_skin070402.zip").toPath()));
		assertArrayEquals(raw(splash, R.raw.skin070402),
				Files.readAllBytes(new File(Utils.SKINCACHE + "/icon/", "skin070402.png").toPath()));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void storageErrorsShowDialogAndOkClosesSplash() {
		StartApp.phone(1);
		assertStorageDialog(R.string.sdcard_full);
		// Storage is now removed while 1 MB is still registered, and the not-mounted message is
		// expected, so the mount state decides the message first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertStorageDialog(R.string.sdcard_nomounted);
	}

	private void assertStorageDialog(int message) {
		Activity splash = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(message), shadowOf(dialog).getMessage().toString());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		// Until the button is pressed, nothing is started and the splash stays open.
		assertFalse(splash.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}
}
