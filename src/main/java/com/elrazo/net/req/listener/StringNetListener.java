package com.elrazo.net.req.listener;

import cz.msebera.android.httpclient.Header;

/**
 * 网络连接监听。
 */
public interface StringNetListener extends BaseNetListener
{
	/**
	 * 连接成功
	 */
	void onConnectionSuccess(String message, Header[] headers);
}
