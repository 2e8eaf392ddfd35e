package com.elrazo.net.req;

import android.content.Context;

import cz.msebera.android.httpclient.HttpEntity;

/**
 * 
 * 请求个性化{@link HttpEntity}实体文件类。<br>
 * 在子类实现方法{@link #getHttpEntity()}，把要提交的数据放到{@link HttpEntity}实体就行了。<br>
 * 
 * @see BaseReqParamsEntity
 * 
 */
public abstract class BaseReqHttpEntity extends BaseReqEntity {

	/**
	 * reqMethod uses the codes 1 to 4 handled in BaseNetReqManager.handleSendRequest.
	 */
	public BaseReqHttpEntity(Context context, int reqMethod, String url) {
		super(context, reqMethod, url);
	}

	/**
	 * 获取请求数据实体文件
	 * 
	 * @see BaseNetReqManager#handleSendRequest(BaseReqEntity,
	 *      ResponseHandlerInterface, boolean)
	 * @return
	 */
	public abstract HttpEntity getHttpEntity();
}
