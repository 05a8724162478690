/*
 * Sets up the phone-side state the other tests rely on and, as its own test, runs one start of the
 * app and reports what it shows. phone and installIme set storage, free space, the IME package and
 * the default input method through Robolectric shadows, and awaitStats joins the statistics
 * threads. start restores saved preferences and launches the splash screen, following it to the
 * main screen when one is started. It prints the buttons, the dialog and the cached files, draws
 * the screen to a PNG and saves the preferences back, so repeated runs act like repeated starts of
 * one phone.
 */
package com.privaria.project.imeskin.install;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the app as a phone does, with Robolectric as the host: mvn -B test -Dtest=StartApp [-Dime=VERSIONCODE [-Dime.default=true]]
 * The phone's part only: external storage mounted with free space, the IME app absent or installed at the given
 * version code (default input method or not), and the app's preferences kept in target/phone/ between starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * The IME package, also used as the package half of its default input method component.
	 */
	private static final String IME = "com.privaria.project.ime";

	/** The phone's part: external storage mounted with freeMb MB free; background work run as it is handed on. */
	static void phone(int freeMb) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric's StatFs shadow reports 4096-byte blocks, so 256 blocks make one MB: freeMb
		// 11 gives 2816 blocks, or 11534336 bytes; the total is 1 << 20 blocks.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, freeMb * 256, freeMb * 256);
		// AsyncTask work then runs on the calling thread at once, so idling the main looper
		// finishes it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The phone's part: the IME app installed at versionCode, as the default input method or not. */
	static void installIme(int versionCode, boolean isDefault) {
		PackageInfo info = new PackageInfo();
		info.packageName = IME;
		info.versionCode = versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		// The setting holds a package/class component, so pointing it at another IME makes this
		// one installed but not the default.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				isDefault ? IME + "/.FoxIME" : "com.android.inputmethod.latin/.LatinIME");
	}

	/** Waits for the threads that HttpPostUtils.startCounts starts to post. */
	static void awaitStats() throws InterruptedException {
		// Only threads alive now are listed; a name prefix match catches HttpPostUtils's own
		// thread classes, such as nested ones, and each join waits at most 10 seconds.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith(HttpPostUtils.class.getName()))
				t.join(10000);
	}

	@Test
	public void start() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		phone(1024);
		// With no ime property the IME package stays absent; ime.default is read as a boolean
		// system property and is false when unset.
		String ime = System.getProperty("ime", "");
		if (!ime.isEmpty())
			installIme(Integer.parseInt(ime), Boolean.getBoolean("ime.default"));
		File saved = new File("target/phone/systemsetting.xml");
		File prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/systemsetting.xml");
		// Copying the kept preferences in before launch lets values such as the uuid carry over
		// from the last run.
		if (saved.exists()) {
			prefs.getParentFile().mkdirs();
			Files.copy(saved.toPath(), prefs.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("splash finished: " + splash.isFinishing() + ", started: " + (next == null ? "nothing" : next.getComponent().getShortClassName()));
		// When the splash started nothing, for instance on a storage error, the splash itself is
		// the screen reported and drawn.
		Activity shown = next == null ? splash : Robolectric.buildActivity(MainActivity.class, next).setup().get();
		for (String id : new String[] { "enableIME", "toSkinMananer", "setSkin2wall" }) {
			// IDs are looked up by name, so a button missing from the shown layout gives null and
			// is skipped.
			Button b = (Button) shown.findViewById(MyR.getResValue("id." + id, shown.getPackageName()));
			if (b != null)
				System.out.println("button " + id + " \"" + b.getText() + "\": " + (b.getVisibility() == View.VISIBLE ? "shown" : "hidden")
						+ ", " + (b.isEnabled() ? "enabled" : "disabled"));
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog that was dismissed is left out of both the report and the drawing.
		if (dialog != null && !dialog.isShowing())
			dialog = null;
		if (dialog != null)
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		// Each path is printed relative to the external storage directory by cutting off its
		// prefix.
		if (new File(Utils.SKINCACHE).exists())
			Files.walk(new File(Utils.SKINCACHE).toPath()).filter(Files::isRegularFile).forEach(f -> System.out.println(
					"file " + f.toString().substring(sd.getPath().length()) + " (" + f.toFile().length() + " bytes)"));

		View decor = shown.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		// NATIVE graphics mode makes this draw real pixels into the bitmap.
		decor.draw(canvas);
		if (dialog != null) {
			View window = dialog.getWindow().getDecorView();
			// The dialog window is centered on the screen: a 320-wide screen and a 280-wide dialog
			// give a 20-pixel shift.
			canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved as target/screen.png");

		// The statistics posts may change the preferences, so they are finished before the file is
		// saved back.
		awaitStats();
		if (prefs.exists()) {
			saved.getParentFile().mkdirs();
			Files.copy(prefs.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
