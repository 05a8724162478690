/*
 * Launch screen that first reports usage counts without a comment. On a worker thread it then
 * copies the bundled skin archive and its icon into the skin cache. On success it opens
 * MainActivity and closes itself; on a storage problem it shows an alert whose OK button closes
 * the app.
 */
package com.privaria.project.imeskin.install;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class SplashActivity extends Activity{
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(MyR.getResValue("layout.splash", getPackageName()));
		// Passing null selects the install and start endpoints, not the comment endpoint.
		HttpPostUtils.startCounts(this,null);
		installSkin();
	}
	
	public void installSkin() {
		new AsyncTask<Context, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(Context... params) {
				String skinZipName = getString(MyR.getResValue("string.skinZipName", getPackageName()));
				String skinIconName = getString(MyR.getResValue("string.skinIconName", getPackageName()));
				// A raw resource is named by the text before the file name's last dot, e.g.
				// "blue.zip" becomes "raw.blue". A name with no dot makes substring throw.
				int id = MyR.getResValue("raw."+skinZipName.substring(0,skinZipName.lastIndexOf(".")), mContext.getPackageName());
				int skinIconId = MyR.getResValue("raw."+skinIconName.substring(0,skinIconName.lastIndexOf(".")), mContext.getPackageName());
				// The icon is copied only after the archive succeeds, and its own result is
				// ignored.
				if (Utils.copyFamousApktoSD(mContext, Utils.SKINCACHE,skinZipName, handler, id,1)) {
					Utils.copyFamousApktoSD(mContext,Utils.SKINCACHE+"/icon/",skinIconName, handler, skinIconId,1);
					return true;
				} else {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On false nothing happens here; the storage alert from the handler finishes the
				// activity when confirmed.
				if (result) {
					Intent intent = new Intent(mContext,MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
			}
		}.execute(mContext);
	}
	
	/**
	 * Runs on the UI thread, so the worker thread's 101 and 102 messages can safely open a dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 102:
				alertDialog(getString(MyR.getResValue("string.sdcard_full", getPackageName())));
				break;
			case 101:
				alertDialog(getString(MyR.getResValue("string.sdcard_nomounted", getPackageName())));
				break;
			}
		}
	};
	
	public void alertDialog(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(getString(MyR.getResValue("string.dialog_title", getPackageName())));
		builder.setMessage(msg);
		
		builder.setPositiveButton(MyR.getResValue("string.ensure", getPackageName()),
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						SplashActivity.this.finish();
					}
				});
		builder.create().show();
	}

}
