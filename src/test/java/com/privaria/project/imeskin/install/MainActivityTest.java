/*
 * Drives MainActivity under Robolectric, with StartApp.phone and StartApp.installIme setting up
 * storage and the IME package before each launch. The tests read the launch result from three
 * places: the latest alert dialog, the two IME buttons' visibility and enabled state, and the next
 * started intent. They cover the dialog for a missing or too-old IME, installing the IME APK from
 * a raw resource, the free-space check that guards that copy, the buttons that open the IME's
 * screens and set the wallpaper, and the status bar height.
 */
package com.privaria.project.imeskin.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Display;
import android.view.View;

import com.privaria.project.imeskin.skin070402.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity launch() {
		// The shadow keeps the last dialog across launches, so it is reset here; otherwise
		// dialogMessage could return a dialog from an earlier launch.
		ShadowAlertDialog.reset();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void assertButton(MainActivity main, int id, int visibility, boolean enabled) {
		View button = main.findViewById(id);
		assertEquals(visibility, button.getVisibility());
		assertEquals(enabled, button.isEnabled());
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	private static Intent click(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// Idling the main looper runs the work the click posted before the started intent is read;
		// the result is null when the click started nothing.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void resumeShowsTheStateOfTheImeAndCancelClosesTheScreen() {
		MainActivity main = launch();
		// With no IME package installed, the no-IME dialog shows, and both buttons are visible but
		// disabled.
		assertEquals(main.getString(R.string.noimeMsg), dialogMessage());
		assertButton(main, R.id.enableIME, View.VISIBLE, false);
		assertButton(main, R.id.toSkinMananer, View.VISIBLE, false);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());

		// Version code 13 gets the too-low message while 14 below passes, so 14 is the lowest
		// version accepted.
		StartApp.installIme(13, true);
		launch();
		assertEquals(main.getString(R.string.version2lowMsg), dialogMessage());

		StartApp.installIme(14, true);
		main = launch();
		assertNull(dialogMessage());
		// When the IME is already the default input method, the enable button is hidden and the
		// skin manager button is usable.
		assertButton(main, R.id.enableIME, View.GONE, true);
		assertButton(main, R.id.toSkinMananer, View.VISIBLE, true);

		StartApp.installIme(14, false);
		main = launch();
		assertNull(dialogMessage());
		// Installed but not default: enabling is offered and the skin manager stays disabled.
		assertButton(main, R.id.enableIME, View.VISIBLE, true);
		assertButton(main, R.id.toSkinMananer, View.VISIBLE, false);
	}

	@Test
	public void okOnTheDialogInstallsTheIme() throws Exception {
		// 12 MB free is enough for the copy; no IME is installed, so the positive button here is
		// the one on the no-IME dialog.
		StartApp.phone(12);
		MainActivity main = launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File apk = new File(Utils.SKINCACHE + Utils.IME_NAME);
		assertArrayEquals(main.getResources().openRawResource(R.raw.foxime).readAllBytes(), Files.readAllBytes(apk.toPath()));
		// The cache directory must be world-readable and the APK file readable by others, as the
		// package installer reads the file from outside the app.
		assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.getParentFile().toPath())));
		assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.toPath())));
		Intent installer = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(apk.getPath(), installer.getData().getPath());
		assertEquals("application/vnd.android.package-archive", installer.getType());
	}

	@Test
	public void installNeedsElevenMegabytes() throws Exception {
		// With 11 MB free the copy is refused, while 12 MB in the test above passes.
		StartApp.phone(11);
		MainActivity main = launch();
		// Removing any earlier copy means the exists check below can only fail if this click wrote
		// the file.
		new File(Utils.SKINCACHE + Utils.IME_NAME).delete();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.sdcard_full), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Utils.SKINCACHE + Utils.IME_NAME).exists());
	}

	@Test
	public void buttonsOpenTheImeAndSetTheWallpaper() {
		StartApp.installIme(14, false);
		MainActivity main = launch();
		Intent guide = click(main, R.id.enableIME);
		assertEquals("com.privaria.project.ime.ui.activity.GuideActivity", guide.getComponent().getClassName());

		Intent skins = click(main, R.id.toSkinMananer);
		assertEquals("com.privaria.project.ime.skin.SkinActivity", skins.getComponent().getClassName());
		assertEquals(main.getString(R.string.skinManagerMsg) + main.getString(R.string.skinName), ShadowToast.getTextOfLatestToast());

		click(main, R.id.setSkin2wall);
		Bitmap wall = shadowOf(WallpaperManager.getInstance(main)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		Display display = main.getWindowManager().getDefaultDisplay();
		// The wallpaper is twice the display's width and exactly its height.
		assertEquals(display.getWidth() * 2, wall.getWidth());
		assertEquals(display.getHeight(), wall.getHeight());
		assertEquals("壁纸设置成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void statusBarHeightIsFound() {
		// getBarH must find a positive status bar height in the launched activity.
		assertTrue(launch().getBarH() > 0);
	}
}
