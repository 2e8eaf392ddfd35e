/*
 * Runs one POST request for a BaseEntity on a background thread and reports the JSON result, or an
 * error text, to a NetListener on the UI thread. The four-argument constructor turns on a progress
 * dialog that onPreExecute shows and onPostExecute dismisses. doInBackground picks the request
 * form by entity type and maps each exception type to the message later passed to
 * onConnectionError. setListener must be called before execution, since the listener is used
 * without a null check.
 */
package com.elrazo.app.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.elrazo.app.entity.BaseEntity;
import com.elrazo.app.entity.BaseStringEntity;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncNetTask extends AsyncTask<String, Integer, JSONObject> {

	private BaseEntity mEntity;

	private NetListener mNetListener;

	private String erroMsg;
	private ProgressDialog progressDialog;
	private Context mContext;
	private String mDialogTitle = "加载中";
	private String mDialogMsg = "请稍等...";
	private boolean showDialog;

	@Override
	protected void onPreExecute() {
		showDialog();
	}

	public AsyncNetTask(BaseEntity mEntity) {
		super();
		this.mEntity = mEntity;
	}

	public AsyncNetTask(BaseEntity mEntity, Context mContext,
			String mDialogTitle, String mDialogMsg) {
		super();
		showDialog = true;
		this.mEntity = mEntity;
		this.mContext = mContext;
		// Null arguments keep the default title and message.
		if (mDialogTitle != null)
			this.mDialogTitle = mDialogTitle;
		if (mDialogMsg != null)
			this.mDialogMsg = mDialogMsg;
	}

	public void setListener(NetListener listener) {
		this.mNetListener = listener;
	}

	@Override
	protected JSONObject doInBackground(String... url) {
		JSONObject jsonObject = null;

		try {
			// Runs on the worker thread, so the listener must not touch views here.
			mNetListener.onConnectionOpen(url[0]);
			if (mEntity instanceof BaseStringEntity) {
				jsonObject = Http.sendRequest(mEntity.getUrl(),
						((BaseStringEntity) mEntity).getStringBody(), "POST");
			} else if (mEntity.getBitmaps() == null
					&& mEntity.getFiles() == null) {
				jsonObject = Http.sendRequest(mEntity.getUrl(), mEntity.createReqParams(), "POST");
			} else {
				jsonObject = Http.sendRequest(mEntity.getUrl(), mEntity.createReqParams(), mEntity.getBitmaps(), mEntity.getFiles(),
						"POST");
			}
		} catch (IllegalStateException e) {
			erroMsg = "服务器出错";
			e.printStackTrace();
		} catch (JSONException e) {
			erroMsg = "服务器出错";
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			erroMsg = "连接超时";
		} catch (HttpResponseException e) {
			e.printStackTrace();
			erroMsg = "服务器出错";
		} catch (IOException e) {
			erroMsg = "服务器出错";
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			erroMsg = "网络出问题啦";
		}finally{
			// A null result without an exception, when sendRequest returns null, still gets a
			// message, so onConnectionError never receives a null text.
			if(jsonObject==null&&erroMsg==null){
				erroMsg = "服务器地址可能不存在";
			}
		}
		return jsonObject;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		dissmissDialog();
		if (result != null) {
			mNetListener.onConnectionRecieveData(result, mEntity.getUrl());
		} else {
			mNetListener.onConnectionError(-1, erroMsg, mEntity.getUrl());
		}

	}

	private void showDialog() {
		if (showDialog) {

			try {
				progressDialog = ProgressDialog.show(mContext, mDialogTitle,
						mDialogMsg, true, false);
				// Back closes only the dialog; the task keeps running and still reports to the
				// listener.
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	void dissmissDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
