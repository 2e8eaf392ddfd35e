/*
 * Request entity whose body is a JSON string, sent as UTF-8 text.
 */
package com.elrazo.net.req.impl;

import android.content.Context;

import com.elrazo.net.req.BaseReqHttpEntity;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * json类型的http请求实体，使用StringEntity,编码格式UTF-8
 * 
 */
public class JsonReqEntity extends BaseReqHttpEntity {

	/** 作为请求体发送的json字符串 */
	private String jsonString;
	/**
	 * 设置请求参数需要的json字符串数据
	 * 
	 * */
	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

	public JsonReqEntity(Context context, int reqMethod, String url,String jsonString) {
		super(context, reqMethod, url);
		this.jsonString=jsonString;
	}
	/**
	 * This constructor leaves jsonString null, so setJsonString must be called before the body is
	 * built, because StringEntity rejects a null string.
	 */
	public JsonReqEntity(Context context, int reqMethod, String url) {
		super(context, reqMethod, url);
		
	}
	@Override
	public HttpEntity getHttpEntity() {
		// A new entity is built on each call from the current jsonString.
		return new StringEntity(jsonString, "UTF-8");
	}

}
