package com.elrazo.net.req;

import android.content.Context;

/**
 * Request descriptor of BaseNetReqManager: context, method (1 GET, 2 POST, 3 PUT, 4 DELETE) and url.
 */
public abstract class BaseReqEntity {
	/**
	 * These are fixed at construction, and subclasses read them only through the getters.
	 */
	private Context context;
	private int reqMethod;
	private String url;

	public BaseReqEntity(Context context, int reqMethod, String url) {
		this.context = context;
		this.reqMethod = reqMethod;
		this.url = url;
	}

	public Context getContext() {
		return context;
	}

	public int getReqMethod() {
		return reqMethod;
	}

	public String getUrl() {
		return url;
	}
}
