/*
 * Entry screen. On first launch it shows a four-page GuidanceView that holds the handler, and the
 * handler's MSG_GOTO_WELCOME_VIEW leads to the welcome layout; later launches go there directly.
 * goWelcomeView starts a background task that checks the bundled database, stores a token as an
 * MD5 hash of the IMEI (or the MAC address when there is no IMEI), and prepares the data folder.
 * It then opens LoginActivity after three seconds and finishes.
 */
package com.edu.eduguidequalification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.edu.eduguidequalification.conmmon.GoToSDCard;
import com.edu.eduguidequalification.conmmon.Md5EncryptionUtil;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.constant.Constants;
import com.edu.eduguidequalification.view.GuidanceView;
import com.edu.library.EduBaseActivity;
import com.edu.library.EduConstant;
import com.edu.library.common.PreferenceHelper;
import com.edu.library.util.DBCopyUtil;

import java.io.File;

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends EduBaseActivity {

	private Md5EncryptionUtil util;

	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case EduConstant.MSG_GOTO_WELCOME_VIEW:
					goWelcomeView();
					break;
			}
		}
	};
	private Runnable runnable=new Runnable() {
		@Override
		public void run() {
			jumpActivity(LoginActivity.class,true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceHelper preference = PreferenceHelper
				.getInstance(mContext);
		util = new Md5EncryptionUtil(mContext);
		if (preference.isFirstTime("isFirst")) {
			int[] picResIds=new int[]{R.drawable.img_guide1,R.drawable.img_guide2,R.drawable.img_guide3,R.drawable.img_guide4};
			GuidanceView guidanceView=new GuidanceView(mContext,1,picResIds,handler);
			setContentView(guidanceView);
		} else {
			goWelcomeView();
		}
	}
	private void goWelcomeView(){
		setContentView(R.layout.layout_welcome);
		new AsyncSetApprove().execute();
		// The field is replaced before posting, so the removeCallbacks in onDestroy targets the
		// same Handler that holds the runnable.
		handler=new Handler();
		handler.postDelayed(runnable,3000);
		// The first-launch flag is cleared only once the welcome view is reached, not when the
		// guide is built.
		PreferenceHelper.getInstance(mContext).setFirstTimeFalse("isFirst");
	}
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {

	}

	class AsyncSetApprove extends AsyncTask<String, Integer, String> {

		public AsyncSetApprove() {
		}

		@Override
		protected String doInBackground(String... params) {
			copy();
			String filPath = Constants.FILE_PATH;

			File file = new File(filPath);
			
			// When logged in, the existing folder is kept and only created if absent. Otherwise an
			// existing directory is deleted and recreated empty.
			if (PreferenceHelpers.getInstance(mContext).getBooleanValue(
					"login_flag")) {
				if (!file.exists()) {
					file.mkdirs();
				}
			} else {
				if (file.exists()&&file.isDirectory()) {
					GoToSDCard.deleteFile(file);
					file.mkdirs();
				}else{
					file.mkdirs();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}

	}

	/**
	 * Runs on the AsyncTask's background thread through doInBackground.
	 */
	private void copy() {
		DBCopyUtil dbCopyUtil = new DBCopyUtil(mContext);
		dbCopyUtil.checkDBVersion("GuideTest.db");
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		// 没有IMEI时用mac地址生成ustoken
		if (imei == null) {
			PreferenceHelper.getInstance(mContext).setStringValue("ustoken",
					util.getMD5Str(getLocalMacAddress()));
		} else {
			PreferenceHelper.getInstance(mContext).setStringValue("ustoken",
					util.getMD5Str(imei));
		}
	}

	// 取mac地址
	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 跳转到目标Acticity
	 *
	 * @param cls
	 */
	public void jumpActivity(Class<?> cls, boolean colseFlag) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		if (colseFlag) {
			finish();
		}
	}

}
