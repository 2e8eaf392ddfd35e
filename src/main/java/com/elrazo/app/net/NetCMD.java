/*
 * Wraps a request entity and its listener in a NetTask and hands it to one lazily created pool
 * shared by every command. A submission that fails is turned into an error callback instead of
 * reaching the caller.
 */
package com.elrazo.app.net;

import com.elrazo.app.entity.BaseEntity;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求命令类，把请求实体交给线程池执行
 * 
 */
public class NetCMD {
	private static final String TAG = "NetCMD";
	private BaseEntity mEntity;
	private NetListener mListener;
	private static ThreadPoolExecutor mThreadPool;

	public NetCMD(BaseEntity entity, NetListener listener) {
		mEntity = entity;
		mListener = listener;
	}

	public static synchronized ThreadPoolExecutor getThreadPool() {
		if (mThreadPool == null) {
			// Two core threads grow to six only once the ten-slot queue is full; with six running
			// and ten queued, the seventeenth task is rejected.
			mThreadPool = new ThreadPoolExecutor(2, 6, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10));
		}
		return mThreadPool;
	}

	public static synchronized void shutdownThreadPool() {
		if (mThreadPool != null) {
			mThreadPool.shutdown();
		}
		// Cleared even after shutdown, so the next getThreadPool call builds a fresh pool.
		mThreadPool = null;
	}

	public void excute() {
		// A task the full pool rejects is reported to the listener as a failed request.
		try {
			NetTask task = new NetTask(mEntity);
			task.setListener(mListener);
			getThreadPool().execute(task);
		} catch (Exception e) {
			e.printStackTrace();
			mListener.onConnectionError(-1, "网络出问题啦", mEntity.getUrl());
		}
	}

}
