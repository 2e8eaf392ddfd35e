/*
 * Sends a request and splits the reply three ways on "flag". A flag of 1 calls onRegisterSuccess,
 * -1 calls onRegisterFailure with "msginfo", and any other value calls onRegisterError with
 * "msginfo". That last case uses the same callback as a connection error. Send passes context,
 * title and msg through to excute, while SendNo drops them.
 */
package com.edu.eduguidequalification.net;

import android.content.Context;
import android.util.Log;

import com.elrazo.app.entity.BaseStringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNetManager extends BaseNetManager {
	private final static String TAG = "RegisterNetManager";
	private RegisterListener mRegisterListener;

	public interface RegisterListener {
		void onRegisterError(String err);

		void onRegisterSuccess(JSONObject json);

		void onRegisterFailure(String errInfo, JSONObject json);
	}

	public RegisterNetManager newInstance() {
		return new RegisterNetManager();
	}

	@Override
	public void onConnectionRecieveData(JSONObject json, String url) {
		super.onConnectionRecieveData(json, url);
		handleJson(json);
	}

	@Override
	public void onConnectionError(int errCode, String errInfo, String url) {
		super.onConnectionError(errCode, errInfo, url);
		if (mRegisterListener != null) {
			mRegisterListener.onRegisterError(errInfo);
		}
	}

	@Override
	public void onConnectionFinish(String url) {
		super.onConnectionFinish(url);
	}

	private void handleJson(JSONObject json) {
		Log.d(TAG, "json:" + json);
		if (mRegisterListener != null) {
			try {
				// For example, {"flag":0,"msginfo":"x"} calls onRegisterError("x"), while
				// {"flag":-1,"msginfo":"x"} calls onRegisterFailure("x", json). A missing key
				// throws JSONException, which is printed and fires no callback.
				int flag = json.getInt("flag");
				if (flag == 1) {
					mRegisterListener.onRegisterSuccess(json);
				} else if (flag == -1) {
					String msg = json.getString("msginfo");
					mRegisterListener.onRegisterFailure(msg, json);
				} else {
					String msg = json.getString("msginfo");
					mRegisterListener.onRegisterError(msg);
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

	/**
	 * Accepts context, title and msg but ignores them and uses the plain sendRequest overload, so
	 * excute runs without those values.
	 */
	public void SendNo(BaseStringEntity info, Context context, String title,
			String msg) {
		sendRequest(info);
	}

	/**
	 * Must be set before the reply arrives, because replies handled while it is null are only
	 * logged.
	 */
	public void setRegisterListener(RegisterListener registerListener) {
		this.mRegisterListener = registerListener;
	}

}
