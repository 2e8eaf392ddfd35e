/*
 * Asks a server whether a newer build of this app exists and reports the result to a caller's
 * Handler. checkNewVersion gets the app label, package name, version code and user id from
 * getApkInfo, posts them as JSON, and on a reply parses it into upInfo. It then stores the outcome
 * under the "check_version" preference and sends message 6 with the download info or message 7
 * without it. The constructor writes apkName and iconResId into UpgradeUtil's static fields, so
 * those values come from the first getSingleton call alone.
 */
package com.edu.eduguidequalification.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.edu.eduguidequalification.conmmon.PreferenceHelpers;
import com.edu.eduguidequalification.dialog.ApkDownloadDialog;
import com.edu.library.upgrade.ApkDownloadInfo;
import com.edu.library.upgrade.ApkVerisonInfo;
import com.edu.library.upgrade.UpgradeUtil;
import com.edu.library.usercenter.UserCenterHelper;
import com.edu.library.usercenter.UserData;
import com.edu.library.util.NetworkUtil;
import com.elrazo.net.req.impl.JsonNetReqManager;
import com.elrazo.net.req.impl.JsonReqEntity;

import cz.msebera.android.httpclient.Header;

public class ApkUpgradeManager {
	private static ApkUpgradeManager mInstance;
	private Context mContext;
	private ApkDownloadDialog dialog;
	public static final String TAG = "ApkUpgradeManager";
	ApkDownloadInfo upInfo = new ApkDownloadInfo();

	/**
	 * Only the first call creates the instance, so the context, apkName and iconResId passed on
	 * later calls have no effect.
	 */
	public static ApkUpgradeManager getSingleton(Context context,
			String apkName, int iconResId) {
		if (mInstance == null) {
			mInstance = new ApkUpgradeManager(context, apkName, iconResId);
		}
		return mInstance;
	}

	private ApkUpgradeManager(Context context, String apkName, int iconResId) {
		mContext = context;
		UpgradeUtil.APK_PATH = apkName;
		UpgradeUtil.ICON_RES_ID = iconResId;
	}

	/**
	 * Returns with no Handler message when the network is unavailable, so a caller waiting for
	 * message 6 or 7 gets neither. visibleView is not read here, only copied into arg1 of
	 * whichever message is sent.
	 */
	public void checkNewVersion(int defaultUserId, String Url,
			final Handler mHandler, final int visibleView) {
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			return;
		}
		final ApkVerisonInfo info = getApkInfo(defaultUserId);

		// request method code 2 as expected by JsonReqEntity
		JsonReqEntity reqEntity = new JsonReqEntity(mContext,
				2, Url, JSON.toJSONString(info));
		// Connection failure and connection error only log, so they neither send a Handler message
		// nor change the preference.
		new JsonNetReqManager() {
			@Override
			public void onConnectionFailure(String errorStr, Header[] headers) {
				Log.d("JsonNetReqManager", "onConnectionFailure..." + errorStr);

			}

			@Override
			public void onConnectionError(String errorStr) {
				Log.d("JsonNetReqManager", "onConnectionError..." + errorStr);

			}

			@Override
			public void onConnectionSuccess(JSONObject json, Header[] headers) {

				// Overwrites the field upInfo with each parsed reply, so the latest reply wins,
				// and that same object goes out as msg.obj.
				upInfo = JSONObject.parseObject(json.toJSONString(),
						ApkDownloadInfo.class);

				// Only a state exactly equal to "Success" counts as a new version. A null parse
				// result or any other state, such as "success", takes the else branch and sends
				// message 7.
				if (upInfo != null
						&& "Success".equals(upInfo.getState())) {

					Log.d("JsonNetReqManager", "new version found...");
					PreferenceHelpers.getInstance(mContext)
							.setBooleanValue("check_version", true);
					Message msg = new Message();
					msg.obj = upInfo;
					msg.what = 6;
					msg.arg1 = visibleView;
					mHandler.sendMessage(msg);
				} else {
					Log.d("JsonNetReqManager", "no new version...");
					PreferenceHelpers.getInstance(mContext)
							.setBooleanValue("check_version", false);
					Message msg = new Message();
					msg.arg1 = visibleView;
					msg.what = 7;
					mHandler.sendMessage(msg);
				}
			}

		}.sendRequest(reqEntity);

	}

	/**
	 * If the package lookup throws, the exception is printed and a partly filled ApkVerisonInfo is
	 * still returned. defaultUserId is used only when no user record is found.
	 */
	private ApkVerisonInfo getApkInfo(int defaultUserId) {
		PackageManager packageManager = mContext.getPackageManager();
		ApkVerisonInfo apkInfo = new ApkVerisonInfo();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);
			apkInfo.setApkName(packageInfo.applicationInfo.loadLabel(
					packageManager).toString());
			apkInfo.setPackageName(packageInfo.packageName);
			apkInfo.setApkVersionCode(packageInfo.versionCode);
			UserData userData = UserCenterHelper.getUserInfo(mContext);
			if (userData == null) {
				apkInfo.setUserId(defaultUserId);
			} else {
				apkInfo.setUserId(userData.getUserId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.i(TAG, "getApkInfo:" + apkInfo);
		return apkInfo;

	}
}
