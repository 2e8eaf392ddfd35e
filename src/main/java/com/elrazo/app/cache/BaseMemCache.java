/*
 * Abstract key-to-object cache contract: lookup, entry count and insert.
 */
package com.elrazo.app.cache;

public abstract class BaseMemCache {

	
	public abstract Object getCache(String cacheIndex);
	
	public abstract int getCount();

	public abstract boolean putCache(String key, Object cache);
	
}
