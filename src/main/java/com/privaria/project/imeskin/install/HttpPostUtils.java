/*
 * Sends usage statistics from a background thread as a UTF-8 form POST. The fields are a
 * per-device random identifier, a fixed game id, the app's version name, and the device model and
 * manufacturer. A non-blank comment is posted only to the comment endpoint. Otherwise the first
 * run posts to the install endpoint and then the start endpoint, and later runs post only to the
 * start endpoint. The identifier and the install-counted flag live in a private preferences file,
 * which startCounts loads into a shared static field that the helper methods read, so startCounts
 * must run before them.
 */
package com.privaria.project.imeskin.install;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpPostUtils {
	/**
	 * Name of the private preferences file that holds the "uuid" string and the "isFirstRunime"
	 * install-counted flag.
	 */
	private static final String ALLSYSTEMSETTING_PREFERENCES = "systemsetting";
	/**
	 * Set on the first startCounts call; isInstallCounted, setInstalled and setUUID dereference it
	 * without a null check.
	 */
	private static SharedPreferences settings;

	/**
	 * When true, the sent fields and each HTTP status code are written to the log.
	 */
	private static boolean ISDEBUG = true;
	private static final String TAG = HttpPostUtils.class.getSimpleName();
	/**
	 * Written by the background thread in startCounts with the outcome of its last POST, or false
	 * after an exception.
	 */
	private static boolean isSuccess = false;
	private static boolean isHaveComment = false;

	// 安装次数
	private static final String URL_INSTALL = "http://stats.example/userstatnew/installcount.php";
	// 启动次数
	private static final String URL_START = "http://stats.example/userstatnew/startcount.php";
	// 评论
	private static final String URL_COMMENT = "http://stats.example/userstatnew/comments.php";

	private static final String GAMEID = "130009";
	private static String uuid;
	private static String vesion;
	private static String phoneModel;
	private static String vendor;
	private static String comment;

	public static boolean startCounts(final Context context,final String _comment) {
		// A whitespace-only comment counts as none: "  " trims to "" and sets isHaveComment false,
		// so no comments field is sent.
		if( _comment != null && !"".equals(_comment.trim())){
			isHaveComment = true;
			comment = _comment;
		}else{
			isHaveComment = false;
		}
		
		// Preferences are fetched only once, so later calls reuse the instance from the first
		// context.
		if (settings == null)
			settings = context.getSharedPreferences(
					ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);

		phoneModel = Build.MODEL;
		vesion = getVerName(context.getApplicationContext());
		// The identifier is created once and stored, so every later launch sends the same value.
		uuid = settings.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			setUUID(uuid);
		}
		vendor = Build.MANUFACTURER;
		// Network I/O runs on a new thread because Android rejects network calls on the main
		// thread.
		new Thread(){
			@Override
			public void run() {
				ArrayList<BasicNameValuePair> mVales = new ArrayList<BasicNameValuePair>();
				mVales.add(new BasicNameValuePair("uuid", uuid));
				mVales.add(new BasicNameValuePair("gameid", GAMEID));
				mVales.add(new BasicNameValuePair("clientversion", vesion));
				mVales.add(new BasicNameValuePair("mobilemodel", phoneModel));
				mVales.add(new BasicNameValuePair("vendor", vendor));
				if(isHaveComment){
					mVales.add(new BasicNameValuePair("comments", comment));
				}
				if (ISDEBUG)
					Log.i(TAG, uuid + "||||" + GAMEID + "||" + vesion + "||"
							+ phoneModel + "||||" + vendor);
				try {
					// With a comment, only the comment endpoint is posted and the method returns,
					// so neither install nor start is counted on that call.
					if(isHaveComment){
						isSuccess = myHttpPost(URL_COMMENT, mVales);
						return;
					}
					if(isInstallCounted()){
						Log.i(TAG, "start count send");
						isSuccess = myHttpPost(URL_START, mVales);
					}else{
						// On a first run both endpoints are posted. The flag is stored only if the
						// install post got a 200, so a failed install post is tried again on the
						// next launch, while the start post goes out each time.
						boolean installCounted = myHttpPost(URL_INSTALL, mVales);
						isSuccess = myHttpPost(URL_START, mVales);
						if(installCounted){
							setInstalled();
						}
						if(ISDEBUG) Log.i(TAG, "install count send");
					}

				} catch (Exception e) {
					e.printStackTrace();
					isSuccess = false;
				}
			}
			
		}.start();
		return isSuccess;
	}

	
	/**
	 * check whether the install has already been counted
	 * @return   true if the install has been counted ,otherwise,false.
	 */
	private static boolean isInstallCounted() {
		// A missing key reads as false, so a fresh install counts as not yet reported; true means
		// the install post succeeded.
		return settings.getBoolean("isFirstRunime", false);
	}

	/**
	 * mark the install as counted
	 */
	private static void setInstalled() {
		SharedPreferences.Editor msEditor;
		msEditor = settings.edit();
		msEditor.putBoolean("isFirstRunime", true);
		msEditor.commit();
	}

	/**
	 * set the uuid to files
	 * @param uuid
	 */
	private static void setUUID(String uuid) {
		SharedPreferences.Editor msEditor;
		msEditor = settings.edit();
		msEditor.putString("uuid", uuid);
		msEditor.commit();
	}

	/**
	 * Returns true only for HTTP status 200. Any other status, or a caught encoding, protocol or
	 * I/O exception, gives false. The fields go in the request body, not in the URL.
	 */
	private static boolean myHttpPost(String Url,
			ArrayList<BasicNameValuePair> mValues) {
		boolean flag = false;
		try {
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(mValues,
					"UTF-8");
			// URL使用基本URL即可，其中不需要加参数
			HttpPost httpPost = new HttpPost(Url);
			// 将请求体内容加入请求中
			httpPost.setEntity(requestHttpEntity);
			// 需要客户端对象来发送请求
			HttpClient httpClient = new DefaultHttpClient();
			// 发送请求
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// 显示响应
			if (ISDEBUG)
				Log.i(TAG, "response Code:"
						+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == 200)
				flag = true;
			// Releases the client's connections after the status has been read.
			httpClient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Returns "" when the package lookup fails, so clientversion is then sent empty.
	 */
	private static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}

}
