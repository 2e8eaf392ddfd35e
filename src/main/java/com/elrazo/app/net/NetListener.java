package com.elrazo.app.net;

import org.json.JSONObject;

/**
 * Callbacks arrive on the pool thread, not the UI thread, but the error for a request the full
 * pool rejects arrives on the caller's. NetTask only calls open, receive-data and error.
 */
public interface NetListener {
	public void onConnectionOpen(String url);

	public void onConnectionRecieveData(JSONObject jsonObj, String url);

	/**
	 * NetTask always passes -1 as errorType.
	 */
	public void onConnectionError(int errorType, String errorMsg, String url);
	
	public void onConnectionClose(String url);
	
	public void onConnectionFinish(String url);
}
