/*
 * Runs one request entity through Http on the current thread and reports the parsed JSON or a
 * failure to the listener. It is handed to the pool as a Runnable, so its Thread side is not
 * started here.
 */
package com.elrazo.app.net;

import com.elrazo.app.entity.BaseEntity;
import com.elrazo.app.entity.BaseStringEntity;

import org.json.JSONObject;

/**
 * 网络请求task
 * 
 */
public class NetTask extends Thread {
	private BaseEntity mEntity;
	NetListener mNetListener;

	public NetTask(BaseEntity entity) {
		mEntity = entity;
	}

	@Override
	public void run() {
		JSONObject resObject = null;
		// setListener must be called before run, or the first callback fails outside the try
		// block.
		try {
			mNetListener.onConnectionOpen(mEntity.getUrl());
			// String entities take precedence; bitmaps or files switch to the multipart path, as in
			// AsyncNetTask.
			if (mEntity instanceof BaseStringEntity) {
				resObject = Http.sendRequest(mEntity.getUrl(), ((BaseStringEntity) mEntity).getStringBody(), Http.POST);
			} else if (mEntity.getBitmaps() != null || mEntity.getFiles() != null) {
				resObject = Http.sendRequest(mEntity.getUrl(), mEntity.createReqParams(), mEntity.getBitmaps(), mEntity.getFiles(), Http.POST);
			} else {
				resObject = Http.sendRequest(mEntity.getUrl(), mEntity.createReqParams(), Http.POST);
			}
			mNetListener.onConnectionRecieveData(resObject, mEntity.getUrl());
		} catch (HttpResponseException e) {
			e.printStackTrace();
			mNetListener.onConnectionError(-1, "服务器出错", mEntity.getUrl());
		} catch (Exception e) {
			e.printStackTrace();
			mNetListener.onConnectionError(-1, "网络出问题啦", mEntity.getUrl());
		}
	}

	public void setListener(NetListener listener) {
		mNetListener = listener;
	}

}
