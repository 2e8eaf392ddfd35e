/*
 * Sends a request through the inherited sendRequest and maps the base class's connection callbacks
 * onto one registered listener. A reply whose flag is 1 is a success, any other reply is a failure
 * carrying its msginfo text, and a broken connection is an error. Register the listener with
 * setListener before Send, because replies that arrive while it is null are only logged.
 */
package com.edu.eduguidequalification.net;

import android.content.Context;
import android.util.Log;

import com.elrazo.app.entity.BaseStringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurityNetManager extends BaseNetManager {
	private static final String TAG = "SecurityNetManager";
	private SecurityListener securityListener;

	/**
	 * An instance method that returns a fresh manager with no listener set, so the caller has to
	 * register one again.
	 */
	public SecurityNetManager newInstance() {
		return new SecurityNetManager();
	}

	public interface SecurityListener {

		public void onSetFailure(String msg, JSONObject json);

		public void onSetSuccess(JSONObject json);

		public void onSetError(String errInfo);
	}

	@Override
	public void onConnectionRecieveData(JSONObject json, String url) {
		super.onConnectionRecieveData(json, url);
		handleJson(json);
	}

	@Override
	public void onConnectionError(int errCode, String errInfo, String url) {
		super.onConnectionError(errCode, errInfo, url);
		if (securityListener != null) {
			securityListener.onSetError(errInfo);
		}
	}

	@Override
	public void onConnectionFinish(String url) {
	}

	private void handleJson(JSONObject json) {
		Log.d(TAG, "json:" + json);
		if (securityListener != null) {
			try {
				// A missing or non-integer flag, or a missing msginfo on the failure path, throws
				// JSONException. That exception is only printed, so the listener gets no callback
				// for that reply.
				if (json.getInt("flag") == 1) {
					securityListener.onSetSuccess(json);
				} else {
					final String msg = json.getString("msginfo");
					securityListener.onSetFailure(msg, json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void Send(BaseStringEntity info, Context context, String title, String msg) {
		sendRequest(info, context, title, msg);

	}

	public void setListener(SecurityListener listener) {
		this.securityListener = listener;

	}

}
