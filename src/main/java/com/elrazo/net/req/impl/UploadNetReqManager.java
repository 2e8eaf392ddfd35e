/*
 * Sends upload requests and reports their progress and result to the ProgressNetListener methods
 * of a subclass. Every sendRequest overload passes one shared AsyncHttpResponseHandler to the base
 * class, which forwards each library callback to the matching onConnection method and logs it. The
 * response body reaches onConnectionSuccess as raw bytes. Start shows the progress dialog, and
 * cancel or finish dismisses it.
 */
package com.elrazo.net.req.impl;

import android.app.Dialog;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.elrazo.net.req.BaseNetReqManager;
import com.elrazo.net.req.BaseReqEntity;
import com.elrazo.net.req.listener.ProgressNetListener;

import cz.msebera.android.httpclient.Header;

/**
 * 文件上传请求类，对上传请求的获取和回调处理<br>
 * 
 */
public abstract class UploadNetReqManager extends BaseNetReqManager implements ProgressNetListener {

	protected final static String TAG = "ProgressNetReqManager";

	/** 服务器请求后返回的结果处理对象 */
	private AsyncHttpResponseHandler mResponseHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onStart() {
			onConnectionStart();
			Log.d(TAG, "onStart");
		}

		@Override
		public void onProgress(long bytesWritten, long totalSize) {
			// A listener that computes a percentage, such as 512/2048 = 25%, should check that
			// totalSize is positive before dividing.
			onConnectionProgress(bytesWritten, totalSize);
			Log.d(TAG, "onProgress:" + bytesWritten + "/" + totalSize);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			Log.d(TAG, "onSuccess");
			// Unlike the download manager, success here leaves the clients' retry and timeout
			// settings unchanged.
			onConnectionSuccess(responseBody, headers);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Log.d(TAG, "onFailure:statusCode："+statusCode);
			Log.e(TAG, "response:" + error);
			onConnectionFailure(getErrorMsg(statusCode, error), headers);
		}

		@Override
		public void onUserException(Throwable error) {
			Log.e(TAG, "onUserException:" + error.toString());
			// Any callback that throws ends up here; a null message gives text ending in "null".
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
