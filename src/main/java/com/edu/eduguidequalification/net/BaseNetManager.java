/*
 * Base sender that hands each entity to AsyncNetCMD with itself as the NetListener, so subclasses
 * receive connection callbacks by overriding the empty handlers here. The overloads taking
 * context, title and msg call excute with those three values, and the others call it with none.
 */
package com.edu.eduguidequalification.net;

import android.content.Context;

import com.elrazo.app.entity.BaseEntity;
import com.elrazo.app.entity.BaseStringEntity;
import com.elrazo.app.net.AsyncNetCMD;
import com.elrazo.app.net.NetListener;

import org.json.JSONObject;

public class BaseNetManager implements NetListener {

	public void sendRequest(BaseEntity info) {
		AsyncNetCMD acmd = new AsyncNetCMD(info, this);
		acmd.excute();
	}

	public void sendRequest(BaseStringEntity info) {
		AsyncNetCMD acmd = new AsyncNetCMD(info, this);
		acmd.excute();
	}
	
	/**
	 * Builds a fresh AsyncNetCMD per call, so one manager can start several requests, and all of
	 * them report back through the same listener methods.
	 */
	public void sendRequest(BaseEntity info, Context context, String title, String msg) {
		AsyncNetCMD acmd = new AsyncNetCMD(info, this);
		acmd.excute(context, title, msg);
	}

	public void sendRequest(BaseStringEntity info, Context context, String title, String msg) {
		AsyncNetCMD acmd = new AsyncNetCMD(info, this);
		acmd.excute(context, title, msg);
	}

	/**
	 * All five callbacks are empty here. Subclasses call super first and then add their own
	 * handling.
	 */
	@Override
	public void onConnectionOpen(String url) {

	}

	@Override
	public void onConnectionClose(String url) {

	}

	@Override
	public void onConnectionError(int errCode, String errInfo, String url) {

	}

	@Override
	public void onConnectionFinish(String url) {

	}

	@Override
	public void onConnectionRecieveData(JSONObject json, String url) {

	}

}
