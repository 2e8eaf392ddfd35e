package com.elrazo.net.req;

import android.content.Context;

import com.loopj.android.http.RequestParams;

/**
 * get/post/put请求个性化{@link RequestParams}类。在子类实现方法{@link #getReqParams()}
 * 
 * @see BaseReqHttpEntity
 * 
 */
public abstract class BaseReqParamsEntity extends BaseReqEntity {

	/**
	 * reqMethod uses the same codes 1 to 4. For DELETE, the params returned by getReqParams are
	 * never sent.
	 */
	public BaseReqParamsEntity(Context context, int reqMethod, String url) {
		super(context, reqMethod, url);
	}

	/**
	 * 获取请求数据集合
	 * 
	 * @see BaseNetReqManager#handleSendRequest(BaseReqEntity,
	 *      ResponseHandlerInterface, boolean)
	 * @return
	 */
	public abstract RequestParams getReqParams();
}
