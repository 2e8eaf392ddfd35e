/*
 * Sends requests whose response body should be JSON text, and hands the parsed object to the
 * JsonNetListener methods of a subclass. Every sendRequest overload passes the same
 * TextHttpResponseHandler to the base class, which forwards each library callback to the matching
 * onConnection method and logs it. A body that fastjson cannot parse is reported through
 * onConnectionError instead of onConnectionSuccess. Start shows the progress dialog, and cancel or
 * finish dismisses it.
 */
package com.elrazo.net.req.impl;

import android.app.Dialog;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elrazo.net.req.BaseNetReqManager;
import com.elrazo.net.req.BaseReqEntity;
import com.elrazo.net.req.listener.JsonNetListener;

import cz.msebera.android.httpclient.Header;

/**
 * json类型的http请求类，只对请求后返回的是json字符串数据进行处理
 * 
 */
public abstract class JsonNetReqManager extends BaseNetReqManager implements JsonNetListener {

	protected final static String TAG = "JsonNetReqManager";

	/** 服务器请求后返回的结果处理对象 */
	private TextHttpResponseHandler mResponseHandler = new TextHttpResponseHandler() {
		
		@Override
		public void onStart() {
			onConnectionStart();
			Log.d(TAG, "onStart");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString,
				Throwable throwable) {
			Log.d(TAG, "onFailure:statusCode："+statusCode);
			
			Log.e(TAG, "response:" + throwable);
			onConnectionFailure(getErrorMsg(statusCode, throwable), headers);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			Log.d(TAG, "onSuccess");
			JSONObject result;
			// Parsing happens on the success path, so a successful reply with malformed text never
			// reaches onConnectionSuccess, because the return below skips that call.
			try {
				result = JSONObject.parseObject(responseString);
			} catch (Exception e) {
				
				e.printStackTrace();
				onConnectionError("服务器返回数据不是合法的json格式");
				return;
			}
			onConnectionSuccess(result, headers);
		}

		@Override
		public void onUserException(Throwable error) {
			Log.e(TAG, "onUserException:" + error.toString());
			// This is reached when a callback above throws, including a subclass's
			// onConnectionSuccess; a null message gives text ending in "null".
			onConnectionError("程序出现错误：" + error.getMessage());
		}
		
		@Override
		public void onRetry(int retryNo) {
			Log.d(TAG, "retryNo:" + retryNo);
			onConnectionRetry(retryNo);
		}

		@Override
		public void onCancel() {
			onConnectionCancel();
			Log.d(TAG, "onCancel");
		}

		@Override
		public void onFinish() {
			onConnectionFinish();
			Log.d(TAG, "onFinish");
		}
	};

	public void sendRequest(BaseReqEntity entity) {
		super.sendRequest(entity, mResponseHandler);
	}

	public void sendRequest(BaseReqEntity entity, String title) {
		super.sendRequest(entity, title, mResponseHandler);
	}

	/**
	 * This is the only overload here that also tells the base class whether the dialog can be
	 * cancelled; what that flag does is decided there.
	 */
	public void sendRequest(BaseReqEntity entity, String title, boolean cancelable) {
		super.sendRequest(entity, title, mResponseHandler, cancelable);
	}

	public void sendRequest(BaseReqEntity entity, Dialog dialog) {
		super.sendRequest(entity, dialog, mResponseHandler);
	}

	@Override
	public void onConnectionStart() {
		// 请求发送前显示加载进度框
		showDialog();
	}
	
	@Override
	public void onConnectionRetry(int retryNo) {
		
	}

	@Override
	public void onConnectionCancel() {
		dissmissDialog();
	}

	@Override
	public void onConnectionFinish() {
		// 请求结束关闭进度框
		dissmissDialog();
	}


}
