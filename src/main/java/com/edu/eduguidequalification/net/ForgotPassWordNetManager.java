/*
 * Sends a request and routes the result to ForgotListener. A connection error calls onRequesError
 * with the error text. A reply with "flag" 1 calls onRequesSuccess, and any other flag calls
 * onRequesFailure with the reply's "msginfo". With no listener registered, replies are only logged
 * and errors are dropped.
 */
package com.edu.eduguidequalification.net;

import android.content.Context;
import android.util.Log;

import com.elrazo.app.entity.BaseStringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassWordNetManager extends BaseNetManager {
	private final static String TAG = "ForgotPassWordNetManager";
	private ForgotListener mForgotListener;

	public interface ForgotListener {
		void onRequesError(String err);

		void onRequesSuccess(JSONObject json);

		void onRequesFailure(String errInfo, JSONObject json);
	}

	/**
	 * Returns a new manager on each call, and its listener must be set separately.
	 */
	public ForgotPassWordNetManager newInstance() {
		return new ForgotPassWordNetManager();
	}

	@Override
	public void onConnectionRecieveData(JSONObject json, String url) {
		super.onConnectionRecieveData(json, url);
		handleJson(json);
	}

	@Override
	public void onConnectionError(int errCode, String errInfo, String url) {
		super.onConnectionError(errCode, errInfo, url);
		if (mForgotListener != null) {
			mForgotListener.onRequesError(errInfo);
		}

	}

	@Override
	public void onConnectionFinish(String url) {
		super.onConnectionFinish(url);
	}

	private void handleJson(JSONObject json) {
		Log.d(TAG, "json:" + json);
		if (mForgotListener != null) {
			try {
				// Any flag other than 1, including 0 or -1, counts as failure here. A missing
				// "flag" or "msginfo" throws JSONException, which is printed and fires no
				// callback.
				int flag = json.getInt("flag");
				if (flag == 1) {
					mForgotListener.onRequesSuccess(json);
				} else {
					String msg = json.getString("msginfo");
					mForgotListener.onRequesFailure(msg, json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Always uses the overload that forwards context, title and msg unchanged to
	 * AsyncNetCMD.excute.
	 */
	public void Send(BaseStringEntity info, Context context, String title,
			String msg) {
		sendRequest(info, context, title, msg);
	}

	public void setForgotListener(ForgotListener forgotListener) {
		this.mForgotListener = forgotListener;
	}

}
