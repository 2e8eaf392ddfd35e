/*
 * Wraps a payload as a request. The URL is the fixed server base with the method name appended
 * directly after its trailing slash, and the body is the payload serialized to JSON by fastjson.
 */
package com.edu.eduguidequalification.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;

public class SubmitEntity extends GuideNetBaseEntity {
	private BaseSubmitEntity mEntity;

	public SubmitEntity(Context context, BaseSubmitEntity entity, String method) {
		mEntity = entity;

		url = getServerUrl() + method;

	}

	public static String getServerUrl() {
		// 正式服务器
		return "https://server.example/";
	}

	@Override
	public String getStringBody() {
		return JSON.toJSONString(mEntity);
	}

}
