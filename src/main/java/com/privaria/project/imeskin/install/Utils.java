/*
 * Helpers to copy a raw resource into external storage, check that storage is mounted, set file
 * modes through a chmod process, and test whether a package is installed. SKINCACHE is a hidden
 * folder at the external storage root that both screens copy into.
 */
package com.privaria.project.imeskin.install;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Utils {
	public static final String IME_NAME = "foxime.apk";
	public static final String SKINCACHE = Environment.getExternalStorageDirectory()
			+ "/.imeSkin/";

	/**
	 * Returns true only after a full copy. Unmounted storage sends 101, too little space per
	 * SDCardSizeUtil sends 102, and both return false, as does any caught IOException. fileName is
	 * appended straight to dir, so dir must end with a separator.
	 */
	public static boolean copyFamousApktoSD(Context context, String dir,
			String fileName, Handler handler, int id, int needSize) {
		try {
			InputStream is = context.getResources().openRawResource(id);
			if (checkSdcardAvailable()) {
				if (SDCardSizeUtil.isAvaiableSpace(needSize)) {
					File dirFile = new File(dir);
					if (!dirFile.exists()) {
						dirFile.mkdirs();
						// Modes 755 for the folder and 644 for the file let other apps' processes
						// read it.
						chmod("755", dir);
					} else {
						Log.d("imeskin", SKINCACHE + " has created");
					}
					File apkFile = new File(dir + fileName);
					// An existing file is deleted first so the copy fully replaces its contents.
					if (apkFile.exists()) {
						apkFile.delete();
					}
					apkFile.createNewFile();
					chmod("644", dir + fileName);
					FileOutputStream fos = new FileOutputStream(apkFile);
					try {
						byte[] temp = new byte[1024];
						int count;
						// Copies in 1024-byte chunks until read returns end of stream.
						while ((count = is.read(temp)) > 0) {
							fos.write(temp, 0, count);
						}
					} finally {
						fos.close();
						is.close();
					}
					return true;
				} else {
					is.close();
					handler.sendEmptyMessage(102);
				}
			} else {
				is.close();
				handler.sendEmptyMessage(101);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean checkSdcardAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static void chmod(String permission, String path) {

		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			// exec runs the command without a shell; waitFor blocks until chmod exits.
			Process process = runtime.exec(command);
			process.waitFor();
			process.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A linear scan of all installed packages with a case-insensitive name match.
	 */
	public static boolean isGameAppExist(Context context, String appPackage) {
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> packageInfos = packageManager
				.getInstalledPackages(0);
		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo pi = packageInfos.get(i);
			if (pi.packageName.equalsIgnoreCase(appPackage))
				return true;
		}
		return false;
	}

}
