/*
 * Sends a request and maps the outcome onto one of three listener callbacks. A connection error
 * goes to onLoadError. A received reply goes to onLoadSuccess when its "flag" is 1, and otherwise
 * to onLoadFailure with its "msginfo". Call setLoadListener before Send, because without a
 * listener a reply is only logged.
 */
package com.edu.eduguidequalification.net;

import android.content.Context;
import android.util.Log;

import com.elrazo.app.entity.BaseStringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadQuesNetManager extends BaseNetManager {
	private final static String TAG = "DownLoadQuesNetManager";
	private DownLoadListener mDownLoadListener;

	public interface DownLoadListener {
		void onLoadError(String err);

		void onLoadSuccess(JSONObject json);

		void onLoadFailure(String errInfo, JSONObject json);
	}

	/**
	 * Instance method that returns a new, separate manager with no listener set.
	 */
	public DownLoadQuesNetManager newInstance() {
		return new DownLoadQuesNetManager();
	}

	@Override
	public void onConnectionRecieveData(JSONObject json, String url) {
		super.onConnectionRecieveData(json, url);
		handleJson(json);
	}

	@Override
	public void onConnectionError(int errCode, String errInfo, String url) {
		super.onConnectionError(errCode, errInfo, url);
		if (mDownLoadListener != null) {
			mDownLoadListener.onLoadError(errInfo);
		}

	}

	@Override
	public void onConnectionFinish(String url) {
		super.onConnectionFinish(url);
	}

	private void handleJson(JSONObject json) {
		Log.d(TAG, "json:" + json);
		if (mDownLoadListener != null) {
			try {
				// getInt throws when "flag" is missing or not numeric, and getString throws when a
				// non-1 reply lacks "msginfo". Either exception is only printed and no callback
				// fires, so {"flag":0} with no message produces no call at all.
				int flag = json.getInt("flag");
				if (flag == 1) {
					mDownLoadListener.onLoadSuccess(json);
				} else {
					String msg = json.getString("msginfo");
					mDownLoadListener.onLoadFailure(msg, json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void Send(BaseStringEntity info, Context context, String title,
			String msg) {
		sendRequest(info, context, title, msg);
	}

	public void setLoadListener(DownLoadListener loadListener) {
		this.mDownLoadListener = loadListener;
	}

}
