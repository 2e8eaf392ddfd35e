/*
 * Sends an order request and reports through OrderListener. A connection error calls onOrderError.
 * A reply with "flag" 1 calls onOrderSuccess, and any other flag calls onOrderFailure with
 * "msginfo". Set the listener before the reply arrives, otherwise the reply is only logged.
 */
package com.edu.eduguidequalification.net;

import android.content.Context;
import android.util.Log;

import com.elrazo.app.entity.BaseStringEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderLineNetManager extends BaseNetManager {
	private final static String TAG = "OrderLineNetManager";
	private OrderListener mOrderListener;

	public interface OrderListener {
		void onOrderError(String err);

		void onOrderSuccess(JSONObject json);

		void onOrderFailure(String errInfo, JSONObject json);
	}

	/**
	 * Creates an unrelated manager instance that does not share this one's listener.
	 */
	public OrderLineNetManager newInstance() {
		return new OrderLineNetManager();
	}

	@Override
	public void onConnectionRecieveData(JSONObject json, String url) {
		super.onConnectionRecieveData(json, url);
		handleJson(json);
	}

	@Override
	public void onConnectionError(int errCode, String errInfo, String url) {
		super.onConnectionError(errCode, errInfo, url);
		if (mOrderListener != null) {
			mOrderListener.onOrderError(errInfo);
		}

	}

	@Override
	public void onConnectionFinish(String url) {
		super.onConnectionFinish(url);
	}

	private void handleJson(JSONObject json) {
		Log.d(TAG, "json:" + json);
		if (mOrderListener != null) {
			try {
				// For example, {"flag":2,"msginfo":"x"} calls onOrderFailure("x", json). A reply
				// missing either key throws JSONException, which is printed and fires no callback.
				int flag = json.getInt("flag");
				if (flag == 1) {
					mOrderListener.onOrderSuccess(json);
				} else {
					String msg = json.getString("msginfo");
					mOrderListener.onOrderFailure(msg, json);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forwards all four arguments to the sendRequest overload that passes context, title and msg
	 * on to excute.
	 */
	public void Send(BaseStringEntity info, Context context, String title,
			String msg) {
		sendRequest(info, context, title, msg);
	}

	public void setOrderListener(OrderListener orderListener) {
		this.mOrderListener = orderListener;
	}

}
