package com.elrazo.net.req.listener;

import cz.msebera.android.httpclient.Header;

/**
 * 网络连接监听。
 */
public interface BaseNetListener
{
	/**
	 * 请求开始
	 */
	void onConnectionStart();
	
	/**
	 * 请求结束
	 */
	void onConnectionFinish();
	
	/**
	 * 请求重试
	 */
	void onConnectionRetry(int retry);
	
	/**
	 * 请求异常
	 */
	void onConnectionError(String message);
	
	/**
	 * 请求失败
	 */
	void onConnectionFailure(String message, Header[] headers);
	
	/**
	 * 请求取消
	 */
	void onConnectionCancel();
}
