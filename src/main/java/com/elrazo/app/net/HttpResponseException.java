/*
 * Carries the status code of a response that was not 200, defaulting to 200.
 */
package com.elrazo.app.net;

import org.apache.http.HttpStatus;

/**
 * http请求响应代码异常
 * 
 */
public class HttpResponseException extends Exception {
	private int stateCode = HttpStatus.SC_OK;

	public HttpResponseException(int code) {
		this.stateCode = code;
	}

	public int getStateCode() {
		return stateCode;
	}

}
