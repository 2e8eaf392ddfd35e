package com.elrazo.net.req.listener;

import cz.msebera.android.httpclient.Header;

/**
 * 网络连接监听。支持进度更新。
 */
public interface ProgressNetListener extends BaseNetListener
{
	/**
	 * 连接成功
	 */
	void onConnectionSuccess(byte[] data, Header[] headers);
	
	/**
	 * 更新进度
	 */
	void onConnectionProgress(long current, long total);
}
