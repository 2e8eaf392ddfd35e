/*
 * Turns a download request into calls on the ProgressNetListener methods that a subclass
 * implements. Every sendRequest overload passes the same BinaryHttpResponseHandler to the base
 * class, so all requests made through one instance report through that handler. The handler
 * forwards each library callback (start, progress, success, failure, user exception, retry,
 * cancel, finish) to the matching onConnection method and logs it. Start shows the progress
 * dialog, and cancel or finish dismisses it.
 */
package com.elrazo.net.req.impl;

import android.app.Dialog;
import android.util.Log;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.elrazo.net.req.BaseNetReqManager;
import com.elrazo.net.req.BaseReqEntity;
import com.elrazo.net.req.listener.ProgressNetListener;

import cz.msebera.android.httpclient.Header;

/**
 * 文件下载请求类，对下载请求的获取和回调处理<br>
 * 默认接受所有类型的响应内容
 * 
 */
public abstract class DownloadNetReqManager extends BaseNetReqManager implements ProgressNetListener {
	
	protected final static String TAG = "DownloadNetReqManager";

	/** 服务器请求后返回的结果处理对象 */
	private BinaryHttpResponseHandler mResponseHandler = new BinaryHttpResponseHandler() {
		
		@Override
		public String[] getAllowedContentTypes() {
                // Each entry is matched as a regular expression against the response Content-Type,
                // so ".*" lets a response of any type through to onSuccess.
                return new String[] { ".*" };
		}
		
		@Override
		public void onStart() {
			onConnectionStart();
			Log.d(TAG, "onStart");
		}

		@Override
		public void onProgress(long bytesWritten, long totalSize) {
			onConnectionProgress(bytesWritten, totalSize);
			Log.d(TAG, "onProgress:" + bytesWritten + "/" + totalSize);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			Log.d(TAG, "onSuccess");
			// The listener receives the raw body bytes first; only after that are the retry
			// settings of both shared clients reset.
			onConnectionSuccess(responseBody, headers);
			//完成后将异步和同步请求对象的重试次数置0并重设超时时间
			mAsyncClient.setMaxRetriesAndTimeout(0, RETRY_TIME_OUT);
			mSyncClient.setMaxRetriesAndTimeout(0, RETRY_TIME_OUT);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			Log.d(TAG, "onFailure:statusCode：" + statusCode);
			
			Log.e(TAG, "response:" + error);
			// getErrorMsg builds the message text from the status code and the error, and the
			// headers are passed on as received.
			onConnectionFailure(getErrorMsg(statusCode, error),headers);

		}

		@Override
		public void onUserException(Throwable error) {
			Log.e(TAG, "onUserException:" + error.toString());
			// The library calls this when one of the callbacks above throws; if getMessage() is
			// null, the text ends with "null".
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
