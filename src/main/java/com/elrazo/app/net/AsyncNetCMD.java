package com.elrazo.app.net;

import android.content.Context;

import com.elrazo.app.entity.BaseEntity;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncNetCMD {

	private NetListener mListener;
	private BaseEntity mEntity;
	/**
	 * Shared by all commands and created lazily; cleared on shutdown so the next call builds a new
	 * pool.
	 */
	private static ThreadPoolExecutor mThreadPool;

	public AsyncNetCMD(BaseEntity entity, NetListener netListener) {

		this.mEntity = entity;
		this.mListener = netListener;
	}

	public static synchronized ThreadPoolExecutor getThreadPool() {

		if (mThreadPool == null) {
			// Two core threads, up to six, idle ones end after 30 seconds; with ten queued tasks
			// and six busy threads further submissions are rejected and reported as failed.
			mThreadPool = new ThreadPoolExecutor(2, 6, 30, TimeUnit.SECONDS,
					new ArrayBlockingQueue<Runnable>(10));
		}
		return mThreadPool;
	}

	public static synchronized void shutdownThreadPool() {
		if (mThreadPool != null) {
			mThreadPool.shutdown();
		}
		mThreadPool = null;
	}

	public void excute() {
		try {
			AsyncNetTask netTask = new AsyncNetTask(mEntity);
			netTask.setListener(mListener);

			netTask.executeOnExecutor(getThreadPool(), mEntity.getUrl());

		} catch (Exception e) {
			e.printStackTrace();
			mListener.onConnectionError(-1, "网络出问题啦", mEntity.getUrl());
		}

	}
	/**
	 * Same as excute() but shows a progress dialog, using default texts when mTitle or mMsg is
	 * null.
	 */
	public void excute(Context mContext, String mTitle, String mMsg) {
		AsyncNetTask netTask = new AsyncNetTask(mEntity,mContext,mTitle,mMsg);
		try {
			netTask.setListener(mListener);

			netTask.executeOnExecutor(getThreadPool(), mEntity.getUrl());

		} catch (Exception e) {
			e.printStackTrace();
			// rejected after its dialog was shown
			netTask.dissmissDialog();
			mListener.onConnectionError(-1, "网络出问题啦", mEntity.getUrl());
		}

	}
}
