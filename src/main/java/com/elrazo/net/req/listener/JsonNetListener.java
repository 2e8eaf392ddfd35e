package com.elrazo.net.req.listener;

import com.alibaba.fastjson.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * 网络连接监听。响应JSONObject。
 */
public interface JsonNetListener extends BaseNetListener
{
	/**
	 * 连接成功
	 */
	void onConnectionSuccess(JSONObject data, Header[] headers);
}
