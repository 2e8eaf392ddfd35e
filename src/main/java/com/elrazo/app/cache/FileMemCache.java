/*
 * Process-wide singleton memory cache that wraps each value in a SoftReference inside a
 * synchronized WeakHashMap. An entry can disappear when the collector clears its soft value or
 * drops its key, so a get may return null for a key that was put.
 */
package com.elrazo.app.cache;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class FileMemCache extends BaseMemCache{
	
	private volatile static FileMemCache instance;

	private Map<String, Object> mImageCache = null;

	private FileMemCache(){
		mImageCache = Collections
				.synchronizedMap(new WeakHashMap<String, Object>());
	}
	
	/**
	 * Double-checked locking; the volatile field keeps other threads from seeing a partly built
	 * instance.
	 */
	public static FileMemCache getInstance() {
		if (instance == null) {
			synchronized (FileMemCache.class) {
				if (instance == null) {
					instance = new FileMemCache();
				}
			}
		}
		return instance;
	}

	public Object getCache(String cacheIndex) {
		SoftReference<Object> sr = (SoftReference<Object>) getCacheMap().get(cacheIndex);
		return (sr != null) ? sr.get() : null;
	}

	public boolean putCache(String key, Object obj) {
		getCacheMap().put(key, new SoftReference<Object>(obj));
		return true;
	}
	
	protected Map<String, Object> getCacheMap()
	{
		return mImageCache;
	}

	/**
	 * The count may include entries whose soft value was already cleared.
	 */
	public int getCount() {
		return getCacheMap().size();
	}

	public void clearCache() {
		getCacheMap().clear();
		System.gc();
	}
}
