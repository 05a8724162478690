/*
 * Main screen of a skin installer for a separate input-method package. On every resume it checks
 * that the package is installed, its version code, and whether it is the default input method,
 * then sets which buttons are shown or enabled. The buttons open that package's skin manager or
 * setup guide, or set a bundled image as the wallpaper. When the package is missing or older than
 * required, a dialog offers to copy a bundled APK to external storage and hand it to the package
 * installer. Every layout, view, string and drawable id is looked up by name through MyR.
 */
package com.privaria.project.imeskin.install;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

public class MainActivity extends Activity implements View.OnClickListener {

	private Button toSkinMananer;
	private Button enableIME;
	private Button setSkin2wall;
	private Context mContext;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resource ids come from MyR's reflective lookup on this package's R classes instead of
		// compiled constants.
		setContentView(MyR.getResValue("layout.skin_main", getPackageName()));
		mContext = this;
		toSkinMananer = findViewById(MyR.getResValue("id.toSkinMananer", getPackageName()));
		enableIME = findViewById(MyR.getResValue("id.enableIME", getPackageName()));
		setSkin2wall = findViewById(MyR.getResValue("id.setSkin2wall", getPackageName()));
		toSkinMananer.setOnClickListener(this);
		enableIME.setOnClickListener(this);
		setSkin2wall.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Utils.isGameAppExist(mContext, "com.privaria.project.ime")) {
			// Version code 14 is the lowest accepted. An older version gets the alert, whose OK
			// button runs installIME, and the buttons keep their current state.
			if (getVersionCode("com.privaria.project.ime") >= 14) {
				// Only when this package is the default input method is the skin manager usable.
				// Otherwise the enable button is shown so the user can switch input methods first.
				if (isDefault17VeeIME()) {
					enableIME.setVisibility(View.GONE);
					toSkinMananer.setEnabled(true);
				} else {
					enableIME.setEnabled(true);
					enableIME.setVisibility(View.VISIBLE);
					toSkinMananer.setEnabled(false);
				}
			} else {
				alertDialog(getString(MyR.getResValue("string.version2lowMsg", getPackageName())));
			}
		} else {
			// With the package absent, both buttons are disabled and the dialog's OK starts the
			// bundled APK install.
			alertDialog(getString(MyR.getResValue("string.noimeMsg", getPackageName())));
			enableIME.setEnabled(false);
			toSkinMananer.setEnabled(false);
		}
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == MyR.getResValue("id.toSkinMananer", getPackageName())) {
			toSkinManager();
		}
		if (id == MyR.getResValue("id.enableIME", getPackageName())) {
			// Opens the input-method package's guide screen by explicit component, in a new task.
			String activityname = "com.privaria.project.ime.ui.activity.GuideActivity";
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setComponent(new ComponentName("com.privaria.project.ime",
					activityname));
			startActivity(intent);
		}
		if (id == MyR.getResValue("id.setSkin2wall", getPackageName())) {
			// 第一步，先获得系统的壁纸服务
			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(this);
			try {

				// 第二步，获得你得图片
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						MyR.getResValue("drawable.wall", getPackageName()));
				// The wallpaper is scaled to twice the display width by the display height, e.g. a
				// 720x1280 display gives a 1440x1280 bitmap.
				int scrW = getWindowManager().getDefaultDisplay().getWidth();
				int scrH = getWindowManager().getDefaultDisplay().getHeight();
				wallpaperManager.setBitmap(scaleBitmap(bitmap, scrW * 2, scrH));
				Toast.makeText(this, "壁纸设置成功", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the bundled raw APK to SKINCACHE + IME_NAME on a worker thread behind a progress
	 * dialog, passing 11 as the space requirement, then opens the file with the package installer.
	 */
	public void installIME() {
		new AsyncTask<Context, Integer, Boolean>() {
			ProgressDialog pd;

			@Override
			protected void onPreExecute() {
				// pd belongs to this one task object, so it is null here on every call and a new
				// progress dialog is shown.
				if (pd == null) {
					pd = ProgressDialog
							.show(mContext,
									getString(MyR.getResValue("string.dialog_title", getPackageName())),
									getString(MyR.getResValue("string.dialog_msg", getPackageName())));

				} else if (!pd.isShowing()) {
					pd.show();
				}
			}

			@Override
			protected Boolean doInBackground(Context... params) {
				return Utils.copyFamousApktoSD(mContext, Utils.SKINCACHE,
						Utils.IME_NAME, handler, MyR.getResValue("raw.foxime", mContext.getPackageName()), 11);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// On failure the handler has already been sent 101 or 102, or an IOException was
				// logged, so nothing more is done.
				if (!result) {
					return;
				}
				// This path must match the dir + fileName that copyFamousApktoSD wrote in
				// doInBackground.
				Uri uri = Uri.fromFile(new File(Utils.SKINCACHE
						+ Utils.IME_NAME));
				Intent mIntent = new Intent(Intent.ACTION_VIEW);
				mIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mIntent);
			}
		}.execute(mContext);
	}

	/**
	 * Created on the main thread with the activity, so messages sent from the copy's worker thread
	 * are handled on the UI thread, where a Toast can be shown. 102 means too little space and 101
	 * means storage is not mounted, matching Utils.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 102:
				Toast.makeText(MainActivity.this, MyR.getResValue("string.sdcard_full", getPackageName()), Toast.LENGTH_LONG)
						.show();
				break;
			case 101:
				Toast.makeText(MainActivity.this, MyR.getResValue("string.sdcard_nomounted", getPackageName()), Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};

	public void toSkinManager() {
		String activityname = "com.privaria.project.ime.skin.SkinActivity";
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.setComponent(new ComponentName("com.privaria.project.ime",
				activityname));
		startActivity(intent);
		Toast.makeText(
				mContext,
				getString(MyR.getResValue("string.skinManagerMsg", getPackageName())) + getString(MyR.getResValue("string.skinName", getPackageName())),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * The setting holds the default input method's component id, so a substring match accepts any
	 * id that contains the package name.
	 */
	private boolean isDefault17VeeIME() {
		String defaultInputMethodApp = Settings.Secure.getString(
				getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		return defaultInputMethodApp != null && defaultInputMethodApp.contains("com.privaria.project.ime");
	}

	/**
	 * Returns 0 when the package is not installed.
	 */
	private int getVersionCode(String pkgName) {
		int versionCode = 0;
		try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(pkgName,
					0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * Keeps the last dialog so that repeated onResume calls do not stack a second alert while one
	 * is showing.
	 */
	private AlertDialog dialog;

	public void alertDialog(String msg) {
		if (dialog == null || !dialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(getString(MyR.getResValue("string.dialog_title", getPackageName())));
			builder.setMessage(msg);

			// 设置确定按钮及事件
			builder.setPositiveButton(MyR.getResValue("string.ensure", getPackageName()),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog,
								final int which) {
							installIME();
						}
					});

			// Cancelling the dialog, e.g. with the back key, closes this screen.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					MainActivity.this.finish();
				}
			});

			dialog = builder.create();
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	/**
	 * Each axis is scaled separately, so the aspect ratio can change: 480x800 scaled to 1440x1280
	 * uses scaleW 3.0 and scaleH 1.6. The true flag asks for filtered scaling.
	 */
	public static Bitmap scaleBitmap(Bitmap b, int w, int h) {
		// 使用Matrix
		int w1 = b.getWidth();
		int h1 = b.getHeight();
		float scaleW = (float) w / w1; // 宽度缩放比率
		float scaleH = (float) h / h1; // 高度缩放比率
		Matrix mx = new Matrix();
		mx.postScale(scaleW, scaleH); // 缩放Matrix中定义

		// 使用缩放后的Matrix产生新的缩放位图
		Bitmap nBitmap = Bitmap.createBitmap(b, 0, 0, w1, h1, mx, true);

		return nBitmap;
	}

	/**
	 * Reads the platform's internal status_bar_height dimension id through reflection and converts
	 * it to pixels. Returns 0 if any step throws.
	 */
	public int getBarH() {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, sbar = 0;
		try {
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			sbar = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			System.err.println("get status bar height fail");
			e1.printStackTrace();
		}
		return sbar;
	}
}
