/*
 * Sends requests whose response is plain text, and passes that text unchanged to the
 * StringNetListener methods of a subclass. Each sendRequest overload gives the base class the same
 * TextHttpResponseHandler, which forwards every library callback to the matching onConnection
 * method and logs it. No parsing is done, so any successful body reaches onConnectionSuccess, even
 * an empty one. Start shows the progress dialog, and cancel or finish dismisses it.
 */
package com.elrazo.net.req.impl;

import android.app.Dialog;
import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;
import com.elrazo.net.req.BaseNetReqManager;
import com.elrazo.net.req.BaseReqEntity;
import com.elrazo.net.req.listener.StringNetListener;

import cz.msebera.android.httpclient.Header;

/**
 * 服务器响应返回的是字符串的请求处理类，只对请求后返回的是其它字符串数据进行处理
 * 
 * 
 */
public abstract class StringNetReqManager extends BaseNetReqManager implements StringNetListener {

	protected final static String TAG = "StringNetReqManager";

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
			// The failure body text is dropped; only the message from getErrorMsg and the headers
			// reach the listener.
			onConnectionFailure(getErrorMsg(statusCode, throwable), headers);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			Log.d(TAG, "onSuccess");
			onConnectionSuccess(responseString, headers);
		}

		@Override
		public void onUserException(Throwable error) {
			Log.e(TAG, "onUserException:" + error.toString());
			// This is reached when a callback above throws, for example a subclass's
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

	/**
	 * 发送字符串请求
	 * 
	 * @param entity
	 *            字符串请求实体
	 */
	public void sendRequest(BaseReqEntity entity) {
		super.sendRequest(entity, mResponseHandler);
	}

	/**
	 * 发送字符串请求
	 * 
	 * @param entity
	 *            字符串请求实体
	 * 
	 * @param title
	 *            请求中在界面上显示的消息内容
	 */
	public void sendRequest(BaseReqEntity entity, String title) {
		super.sendRequest(entity, title, mResponseHandler);
	}

	/**
	 * 发送字符串请求
	 * 
	 * @param entity
	 *            字符串请求实体
	 * 
	 * @param dialog
	 *            请求时界面上显示的dialog
	 */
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
