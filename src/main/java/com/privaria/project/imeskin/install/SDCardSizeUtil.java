package com.privaria.project.imeskin.install;

import android.os.Environment;
import android.os.StatFs;

public class SDCardSizeUtil {

	/**
	 * @param needSize size in MB
	 * @return true if the external storage has more than needSize MB free
	 */
	public static boolean isAvaiableSpace(int needSize) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long availableMB = stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024);
		return availableMB > needSize;
	}
}
