/*
 * Loads bitmaps and files by path, checking the shared in-memory FileMemCache first and falling
 * back to disk copies located through SDFileCache from the path and a cache type. Subclasses
 * supply the icon and file cache directories through two hooks that the constructor runs before
 * any lookup. Saving methods pass straight through to SDFileCache, with icon as the default type.
 */
package com.elrazo.app.cache;

import android.graphics.Bitmap;
import android.util.Log;

import com.edu.library.util.SdcardPathUtil;

import java.io.File;
import java.io.InputStream;

/**
 * 带缓存的文件加载
 *
 */
public abstract class CacheManager 
{
	/**
	 * Computed once at class load from the external storage root plus a separator.
	 */
	public static final String SDCARD_PATH = SdcardPathUtil.getExternalSdCardPath()+File.separator;
	
	public static String ICON_CACHE_DIR;// 图标缓存目录
	
	public static String FILE_CACHE_DIR;
	
	public static int CACHE_TYPE_ICON = 1;//图标
	public static int CACHE_TYPE_FILE = 2;//文件
	
	
	/**
	 * The abstract hooks run from the superclass constructor, so subclass field initializers have
	 * not yet run when they execute.
	 */
	public CacheManager()
	{
		initIconCacheDir();
		initFileCacheDir();
	}
	
	public Bitmap getBitmap(String path, BitmapInfo bmInfo)
	{
		Bitmap bitmap=null;
		if (path == null) {
			return bitmap;
		}
		
		try {
			// A memory hit is returned as is; a miss decodes the icon-type disk copy at the size
			// bmInfo gives and caches it under the original path, not the disk path.
			bitmap = (Bitmap) FileMemCache.getInstance().getCache(path);
			if (bitmap == null) {
				String img_path=SDFileCache.createFilePath(path, CACHE_TYPE_ICON);
				bitmap = BitmapUtil.decodeBitmap(new File(img_path), bmInfo);
					
				if (bitmap != null) {
					FileMemCache.getInstance().putCache(path, bitmap);
				} else {
					Log.i("image_cache", "discard: " + path);
				}
				
			} else {
				Log.i("image_cache", "hit: " + path);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// A bitmap with a zero or negative side still gets returned, but its icon disk copy for
		// this path is deleted.
		if(bitmap != null && ((bitmap.getWidth() <= 0) || (bitmap.getHeight() <= 0))){
			long time1=System.currentTimeMillis();
			SDFileCache.deleteFile(path, CACHE_TYPE_ICON);
			long time2=System.currentTimeMillis();
			Log.i("CacheManager_imageError", ""+(time2-time1));
		}
		
		return bitmap;
	}
	
	public File getFile(String path)
	{
		File file = null;
		if (path == null) {
			return file;
		}
		
		try {
			file = (File) FileMemCache.getInstance().getCache(path);
			if (file == null) {
				String filePath=SDFileCache.createFilePath(path, CACHE_TYPE_FILE);
				// A miss builds a File for the file-type disk location without checking that it
				// exists, and caches that File.
				file=new File(filePath);
				if(file != null){
					FileMemCache.getInstance().putCache(path, file);
				}
			} else {
				Log.i("file_cache", "hit: " + path);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return file;
	}
	
	public void putCache(String key, Object obj){
		FileMemCache.getInstance().putCache(key, obj);
	}
	
	
	protected abstract void initIconCacheDir();
	
	protected abstract void initFileCacheDir();

	public String saveCacheFile(String path,InputStream in, long length, int id) {
		return SDFileCache.saveCacheFile(path,in, length, id);
	}
	
	public String saveCacheFile(String path,byte[] datas, int id) {
		return SDFileCache.saveCacheFile(path, datas, id);
	}

	/**
	 * Without an explicit type the data is stored as an icon.
	 */
	public String saveCacheFile(String path, byte[] datas) {
		return SDFileCache.saveCacheFile(path, datas, CACHE_TYPE_ICON);
	}
	
	public String saveBitmapCacheFile(String path, Bitmap bm) {
		return SDFileCache.saveCacheFile(path, bm, CACHE_TYPE_ICON);
	}


}
