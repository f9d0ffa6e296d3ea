/*
 * Acts as the splash screen: 2000 ms after creation it logs the app's signing-key hashes and runs
 * VersionChecker. When no update is needed, a worker thread applies or saves the user's language,
 * asks the server for a uuid when the stored uid is "new", runs count setup through InitUtil, then
 * opens MainActivity and finishes. When an update is needed, a non-cancellable dialog with one
 * button opens the store listing and finishes. Two helpers report the active network type and the
 * result of a connectivity probe.
 */
package com.brilanex.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.brilanex.app.R;
import com.brilanex.app.etc.DBHelper;
import com.brilanex.app.etc.VersionChecker;
import com.brilanex.app.util.CheckConnect;
import com.brilanex.app.util.InitUtil;
import com.brilanex.app.util.UrlUtil;
import com.brilanex.app.vo.UserInit;
import com.iamport.sdk.domain.core.Iamport;

import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 인트로 화면
 */
public class IntroActivity extends AppCompatActivity {
	
	public final String TAG = "IntroActivity";
	
	private final int SPLASH_DISPLAY_LENGTH = 2000; // 스플래시 화면 후 다음 화면(애니메이션)까지 소요 시간
	/**
	 * Address probed by isOnline through CheckConnect.
	 */
	public static final String CONNECTION_CONFIRM_CLIENT_URL = "http://clients3.google.com/generate_204";
	/**
	 * These three strings are the only values getWhatKindOfNetwork returns.
	 */
	public static final String WIFI_STATE = "WIFE";
	public static final String MOBILE_STATE = "MOBILE";
	public static final String NONE_STATE = "NONE";
	/**
	 * Lets the anonymous classes below refer to the activity, since inside them this means the
	 * inner object.
	 */
	final IntroActivity intro = this;
	
	/**
	 * 생성
	 *
	 * @param savedInstanceState 인스턴스
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets up the Iamport SDK with the application object each time this screen is created.
		Iamport.INSTANCE.create(this.getApplication());
		setContentView(R.layout.activity_intro);
		// Final so the dialog's click listener can build the store URL from it.
		final String packageName = getPackageName();
		
		
		// The version check starts after the 2000 ms splash.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Only logs the hashes; nothing below depends on it.
					getAppKeyHash();
					// The check's result arrives in onPostExecute, so the main thread does not wait for
					// the store; false continues startup and true shows the update dialog.
					new VersionChecker() {
						@Override
						protected void onPostExecute(Boolean need_update) {
							if (!need_update) {
								// Runs on its own thread, so the server replies it waits for do not hold the
								// main thread.
								new Thread(new Runnable() {
									@Override
									public void run() {
										DBHelper db = DBHelper.getInstance(getApplicationContext());
										UserInit curr_user = db.getCurrentUser();
										String uuid = curr_user.getUid();
										String lang = curr_user.getDefault_lang();
								
										// A missing or empty language stores the device language,
										// for example "en", for later launches without changing
										// this run's resources; a saved one is applied to the
										// resources before MainActivity starts.
										if (lang == null || "".equals(lang)) {
											String default_lang = Locale.getDefault().getLanguage();
											db.updateLang(default_lang);
										} else {
											Locale locale = new Locale(lang);
											Configuration configuration = new Configuration();
											configuration.setLocale(locale);
											getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
										}
										// The uid "new" marks a user that has no server id yet;
										// any other uid skips the request.
										if (uuid.equals("new")) {
											try {
												UrlUtil url_util = new UrlUtil();
												// get() waits for the request's result on this
												// worker thread, not the main thread; the query
												// always names the android platform.
												JSONObject uuid_obj = url_util.execute(getString(R.string.base_url) + getString(R.string.get_uuid) + "?platform=android").get();
												Log.d(TAG, "uuid_obj:" + uuid_obj);
												if (uuid_obj != null) {
													// A reply without a uuid field throws here, so the
													// catch skips the update and startup still goes on.
													String _uuid = (String)uuid_obj.get("uuid");
													db.updateUid(_uuid);
													Log.d(TAG, "uuid::" + _uuid);
													// Member info goes to the server only after the new
													// uid has been stored.
													InitUtil.sendServerMemberInfo(intro);
											
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
								
										// Runs on every launch that passes the version check, new
										// user or not.
										InitUtil.set_count_init(intro);
								
								
										Log.e(TAG, "main call");
								
								
										// MainActivity opens only after the steps above end, and
										// finish keeps back navigation from returning to the
										// splash.
										Intent i = new Intent(IntroActivity.this, MainActivity.class);
								
										startActivity(i);
								
										Log.e(TAG, "main call end");
								
										finish();
								
									}
								}).start();
						
						
							} else {
						
								// Because the dialog cannot be cancelled, the store button is the
								// only way off this screen on the update path.
								AlertDialog.Builder alert_confirm = new AlertDialog.Builder(intro);
								alert_confirm.setMessage(R.string.update_comment).setCancelable(false).setPositiveButton(R.string.update_direct_str,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
												marketLaunch.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
												startActivity(marketLaunch);
												finish();
											}
										});
								AlertDialog alert = alert_confirm.create();
								alert.setTitle(R.string.notice);
								alert.show();
							}
						}
					}.execute(intro);
				} catch (Exception e) {
					// A failure while starting the check is only printed, and the splash stays
					// shown.
					e.printStackTrace();
				}
			}
		}, SPLASH_DISPLAY_LENGTH);
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	// Accessing Hashkey programmatically
	private void getAppKeyHash() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Each signing certificate gets its own log line: a SHA digest of its bytes,
			// Base64-encoded.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("Hash key", new String(Base64.encode(md.digest(), Base64.DEFAULT)));
			}
		} catch (Exception e) {
			// Any failure, including a missing package or algorithm, is only logged.
			Log.e("name not found", e.toString());
		}
	}
	
	public String getWhatKindOfNetwork(final Context context) {
		final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Types other than Wi-Fi and mobile also fall through to NONE_STATE.
		final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		
		// 접속 안되어 있을 경우 null
		if (activeNetwork != null) {
			// connected to Wi-Fi
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				return WIFI_STATE;
			}
			// connected to mobile
			else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				return MOBILE_STATE;
			}
		}
		return NONE_STATE;
	}
	
	/**
	 * Blocks the caller until the probe thread ends, so it suits a background thread.
	 */
	public boolean isOnline() {
		CheckConnect connect = new CheckConnect(CONNECTION_CONFIRM_CLIENT_URL);
		connect.start();
		try {
			// 확인이 끝날 때까지 다음 위치로 넘어가지 않음
			connect.join();
			// 성공 여부 결과값
			return connect.isSuccess();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when waiting for the probe throws.
		return false;
	}
	
	
}
