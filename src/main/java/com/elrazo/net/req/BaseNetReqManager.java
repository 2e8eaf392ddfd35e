/*
 * Base for request managers: one async and one sync client are created the first time any instance
 * is built, then shared by all instances. The sendRequest overloads set up an optional progress
 * dialog and call handleSendRequest. That method checks the network, picks a client by thread and
 * dispatches on the method code and the entity subclass. showDialog and dissmissDialog are not
 * called here, and getErrorMsg turns a failure into a "code,reason" string.
 */
package com.elrazo.net.req;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.elrazo.net.util.NetworkUtil;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * 网络请求管理抽象基类,需要对数据解析的时候可以调用{@link #sendRequest(BaseReqEntity, ResponseHandlerInterface)
 * }<br>
 * 此类作两件事情：1.初始化HttpClient,2.发送请求 <b>不要用一个网络请求对象同时连接多个网络请求</b>
 * 
 */
public abstract class BaseNetReqManager {
	/**
	 * These statics are read only when a client is first created, so changing them later leaves
	 * the existing clients unchanged.
	 */
	public static int CONN_TIME_OUT = 15000;// 连接超时时间
	public static int RESP_TIME_OUT = 15000;// 响应超时时间
	public static int RETRY_TIME_OUT = 2000;// 重试时间
	protected static AsyncHttpClient mAsyncClient;
	protected static SyncHttpClient mSyncClient;
	protected Dialog mProgressDialog;
	protected Context mContext;
	private String mDialogTitle = "加载中,请稍等...";
	/**
	 * Decides whether showDialog may show mProgressDialog; each sendRequest overload resets it.
	 */
	private boolean mShowDialog;

	protected BaseNetReqManager() {
		initAsyncClient();
		initSyncClient();
	}

	/**
	 * 创建网络请求client异步客户端。
	 * 
	 * @return
	 */
	protected AsyncHttpClient initAsyncClient() {
		if (mAsyncClient == null) {
			mAsyncClient = new AsyncHttpClient();
			mAsyncClient.setResponseTimeout(RESP_TIME_OUT);
			mAsyncClient.setConnectTimeout(CONN_TIME_OUT);
			mAsyncClient.setEnableRedirects(true, true);
			// With zero retries, a failed request is not resent.
			mAsyncClient.setMaxRetriesAndTimeout(0, RETRY_TIME_OUT);
		}
		return mAsyncClient;
	}

	/**
	 * 创建网络请求client同步客户端。
	 * 
	 * @return
	 */
	protected SyncHttpClient initSyncClient() {
		if (mSyncClient == null) {
			mSyncClient = new SyncHttpClient();
			mSyncClient.setResponseTimeout(RESP_TIME_OUT);
			mSyncClient.setConnectTimeout(CONN_TIME_OUT);
			mSyncClient.setEnableRedirects(true, true);
			mSyncClient.setMaxRetriesAndTimeout(0, RETRY_TIME_OUT);
		}
		return mSyncClient;
	}

	/**
	 * 不弹出加载条发送请求,默认{@link #handleSendRequest(BaseReqEntity, ResponseHandlerInterface, boolean)
	 * cancelable=true}
	 * 
	 * @param entity
	 * @param responseHandler
	 */
	protected void sendRequest(BaseReqEntity entity, ResponseHandlerInterface responseHandler) {
		// The dialog from an earlier call stays in the field, but showDialog will not show it.
		mShowDialog = false;
		handleSendRequest(entity, responseHandler, true);
	}

	/**
	 * 弹出默认加载条(点击外部不能取消)发送请求，自定义提示内容
	 * {@link #handleSendRequest(BaseReqEntity, ResponseHandlerInterface, boolean)
	 * cancelable=true}
	 * 
	 * @param title
	 * @param entity
	 * @param responseHandler
	 */
	protected void sendRequest(BaseReqEntity entity, String title, ResponseHandlerInterface responseHandler) {
		mShowDialog = true;
		// A null or blank title keeps the previous one, so the last custom title carries over to
		// later calls on this manager.
		if (title != null && !title.trim().equals("")) {
			this.mDialogTitle = title;
		}
		mProgressDialog = new ProgressDialog(entity.getContext());
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setTitle(mDialogTitle);
		handleSendRequest(entity, responseHandler, true);
	}

	/**
	 * 弹出默认加载条发送请求，自定义提示内容
	 * {@link #handleSendRequest(BaseReqEntity, ResponseHandlerInterface, boolean)
	 * responseHandler,cancelable}
	 * 
	 * @param title
	 * @param entity
	 * @param responseHandler
	 */
	protected void sendRequest(BaseReqEntity entity, String title, ResponseHandlerInterface responseHandler, boolean cancelable) {
		mShowDialog = true;
		if (title != null && !title.trim().equals("")) {
			this.mDialogTitle = title;
		}
		mProgressDialog = new ProgressDialog(entity.getContext());
		mProgressDialog.setCanceledOnTouchOutside(false);
		// The same flag decides whether the back key can close the dialog and is passed on to the
		// network check.
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.setTitle(mDialogTitle);
		handleSendRequest(entity, responseHandler, cancelable);
	}

	/**
	 * 传入自定义加载对话框发送请求。
	 * {@link #handleSendRequest(BaseReqEntity, ResponseHandlerInterface, boolean)
	 * responseHandler,cancelable=true}
	 * 
	 * @param entity
	 * @param dialog
	 * @param responseHandler
	 */
	protected void sendRequest(BaseReqEntity entity, Dialog dialog, ResponseHandlerInterface responseHandler) {
		mShowDialog = true;
		// The caller's dialog is used as given, with no title or cancel settings applied.
		mProgressDialog = dialog;
		handleSendRequest(entity, responseHandler, true);
	}

	/**
	 * 真正发送请求（主线程用异步客户端，其他线程用同步客户端），extend Override
	 * 
	 * @param entity
	 *            请求实体
	 * @param responseHandler
	 *            回调
	 * @param cancelable
	 *            是否可取消，传给网络检查
	 */
	protected void handleSendRequest(BaseReqEntity entity, ResponseHandlerInterface responseHandler, boolean cancelable) {
		mContext = entity.getContext();
		// On a failed check nothing is sent and responseHandler is never handed to a client.
		if (!NetworkUtil.checkNetwork(entity.getContext(), cancelable)) {
			return;
		}
		// SyncHttpClient is a subclass of AsyncHttpClient, so both fit this variable. The main
		// thread gets the async client, and any other thread gets the sync one, which runs the
		// request on that thread.
		AsyncHttpClient httpClient;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			httpClient = initAsyncClient();
		} else {
			httpClient = initSyncClient();
		}
		int reqMethod = entity.getReqMethod();

		// Codes 1 to 4 map to GET, POST, PUT and DELETE, and any other code sends nothing. For the
		// first three, an entity that is neither a params nor an HttpEntity subclass also sends
		// nothing.
		switch (reqMethod) {
		case 1: // GET
			if (entity instanceof BaseReqParamsEntity) {
				httpClient.get(entity.getContext(), entity.getUrl(), ((BaseReqParamsEntity) entity).getReqParams(), responseHandler);
			} else if (entity instanceof BaseReqHttpEntity) {
				httpClient.get(entity.getContext(), entity.getUrl(), ((BaseReqHttpEntity) entity).getHttpEntity(), "application/json", responseHandler);
			}
			break;
		case 2: // POST
			if (entity instanceof BaseReqParamsEntity) {
				httpClient.post(entity.getContext(), entity.getUrl(), ((BaseReqParamsEntity) entity).getReqParams(), responseHandler);
			} else if (entity instanceof BaseReqHttpEntity) {
				httpClient.post(entity.getContext(), entity.getUrl(), ((BaseReqHttpEntity) entity).getHttpEntity(), "application/json", responseHandler);
			}
			break;
		case 3: // PUT
			if (entity instanceof BaseReqParamsEntity) {
				httpClient.put(entity.getContext(), entity.getUrl(), ((BaseReqParamsEntity) entity).getReqParams(), responseHandler);
			} else if (entity instanceof BaseReqHttpEntity) {
				httpClient.put(entity.getContext(), entity.getUrl(), ((BaseReqHttpEntity) entity).getHttpEntity(), "application/json", responseHandler);
			}
			break;
		case 4: // DELETE
			// DELETE sends only the URL; any params or body on the entity are ignored.
			httpClient.delete(entity.getContext(), entity.getUrl(), responseHandler);
			break;
		default:
			break;
		}
	}

	/**
	 * 取消所有网络请求
	 */
	public void cancelRequest() {
		// The clients are static, so this cancels every manager's requests, without interrupting
		// ones already running.
		if (mAsyncClient != null)
			mAsyncClient.cancelAllRequests(false);
		if (mSyncClient != null)
			mSyncClient.cancelAllRequests(false);
	}

	protected void showDialog() {
		try {
			// Shows the dialog only after a dialog overload set it, and only if it is not already
			// showing; any exception from show is printed and swallowed.
			if (mShowDialog && mProgressDialog != null && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void dissmissDialog() {
		try {
			// Dismisses regardless of mShowDialog, so a dialog passed in by the caller is closed
			// too.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求失败信息，格式为"状态码,原因"
	 * 
	 * @param statusCode
	 * @param throwable
	 * @return
	 */
	protected String getErrorMsg(int statusCode, Throwable throwable) {
		String errorMsg = "访问出错,原因未知";
		// Code 0 means no HTTP status was received, so the reason comes from the exception type;
		// for example, 0 with SocketTimeoutException gives "0,访问超时".
		if (statusCode == 0) {
			if (throwable instanceof Exception) {
				Exception ex = (Exception) throwable;
				if (ex instanceof MalformedURLException) {
					errorMsg = "URL格式出错";
				} else if (ex instanceof SocketTimeoutException) {
					errorMsg = "访问超时";
				} else if (ex instanceof ConnectTimeoutException) {
					errorMsg = "访问超时";
				}
			}
		} else if (statusCode == 403) {
			errorMsg = "服务器拒绝请求";
		} else if (statusCode == 404) {
			errorMsg = "访问地址不存在";
		} else if (statusCode == 405) {
			errorMsg = "请求方法禁用";
		} else if (statusCode == 500) {
			errorMsg = "服务器内部错误";
		}
		// The code is always prefixed, so 502 gives "502,访问出错,原因未知".
		errorMsg = statusCode + "," + errorMsg;
		return errorMsg;
	}
}
