/*
 * Keeps downloaded data as files in CacheManager's icon or file cache directory, naming each
 * network url's file by its hash code. Every save and delete first goes through createFilePath, so
 * a url and directory id always map to the same path; any id but CACHE_TYPE_FILE selects the icon
 * directory. Each save overload creates missing directories and the file, overwrites it, and
 * deletes it when a caught exception ends the write.
 */
package com.elrazo.app.cache;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * SD卡文件缓存器
 */
public class SDFileCache {
	/**
	 * Read chunk size for the stream overload, read once per call when its buffer is allocated.
	 */
	public static int FILE_BUFFER_SIZE = 1024 * 10;

	private static final String TAG = "SDFileCache";

	/**
	 * A url that createFilePath maps to null makes new File throw; that exception is printed and
	 * swallowed like any other.
	 */
	public static void deleteFile(String url, int mDirId) {
		String filePath = createFilePath(url, mDirId);
		try {
			File f = new File(filePath);
			if (f.exists()) {
				f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every entry in the chosen cache directory whose name is not the hash code of some
	 * url in mList, so an empty list deletes every entry it can.
	 */
	public static void deleteFileCache(List<String> mList, int mDirId) {

		try {
			String fileDir = mDirId == CacheManager.CACHE_TYPE_FILE ? CacheManager.FILE_CACHE_DIR
					: CacheManager.ICON_CACHE_DIR;
			HashMap<String, Integer> mHashMap = new HashMap<String, Integer>();
			int i = 0;
			File cacheDir = new File(fileDir);
			int mSize = mList.size();
			for (i = 0; i < mSize; i++) {
				// Keys are the url hash codes as text, the same names createFilePath gives the files.
				mHashMap.put(String.valueOf(mList.get(i).hashCode()), i);
			}
			if (cacheDir.exists()) {
				File[] mFiles = cacheDir.listFiles();
				int mFileSize = mFiles.length;
				for (i = 0; i < mFileSize; i++) {
					String fileName = mFiles[i].getName();
					// Example: if mList holds one url whose hashCode is -1234, a file named
					// "-1234" stays and every other name is deleted.
					if (!mHashMap.containsKey(fileName)) {
						if (mFiles[i].exists()) {
							mFiles[i].delete();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Network urls map to the cache directory plus the url's hash code; file urls give the path
	 * they name; anything else, including "", gives null.
	 */
	public static String createFilePath(String url, int mDirId) {
		String path = null;
		String cacheDir = CacheManager.ICON_CACHE_DIR;
		if (mDirId == CacheManager.CACHE_TYPE_FILE) {
			cacheDir = CacheManager.FILE_CACHE_DIR;
		}

		// cacheDir is joined to the hash without a separator, so the directory constants need a
		// trailing one; urls with equal hash codes share one file.
		if (URLUtil.isNetworkUrl(url))
			path = cacheDir + url.hashCode();
		else if (URLUtil.isFileUrl(url))
			path = Uri.parse(url).getPath();
		return path;
	}

	/**
	 * Returns the written path, or null after any caught exception, in which case the stream is
	 * closed and the partial file deleted.
	 */
	public static String saveCacheFile(String url, byte[] data, int mDirId) {
		String filePath = createFilePath(url, mDirId);

		FileOutputStream fos = null;
		boolean errFlag = false;
		try {
			File f = new File(filePath);
			if (!f.exists()) {
				if (!f.getParentFile().exists()) {
					// If mkdirs fails nothing is created, and the FileOutputStream below throws,
					// so the call returns null.
					if (f.getParentFile().mkdirs()) {
						f.createNewFile();
					}
				} else {
					f.createNewFile();
				}
			}
			fos = new FileOutputStream(f);
			fos.write(data);
			fos.flush();
		} catch (Exception e) {
			errFlag = true;
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			if (errFlag) {
				File f = new File(filePath);
				if (f.exists()) {
					f.delete();
				}
			}
			return null;
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			if (errFlag) {
				File f = new File(filePath);
				if (f.exists()) {
					f.delete();
				}
			}
		}
		return filePath;
	}

	/**
	 * Copies the stream to the cache file in chunks of FILE_BUFFER_SIZE; returns null on
	 * exceptions, after a slow-download abort and for an empty stream, whose file is deleted.
	 */
	public static String saveCacheFile(String url, InputStream is, long length,
			int mDirId) {
		String filePath = createFilePath(url, mDirId);
		byte[] buffer = new byte[FILE_BUFFER_SIZE];
		FileOutputStream fos = null;
		int offset;
		boolean errFlag = false;

		File cacheFile = null;

		try {
			File f = new File(filePath);
			cacheFile = f;
			if (!f.exists()) {
				if (!f.getParentFile().exists()) {
					if (f.getParentFile().mkdirs()) {
						f.createNewFile();
					}
				} else {
					f.createNewFile();
				}
			}
			fos = new FileOutputStream(f);
			long starTime = System.currentTimeMillis();
			long len = 0;
			int chunks = 0;
			offset = is.read(buffer);
			while (offset != -1) {
				fos.write(buffer, 0, offset);
				len += offset;
				long now = System.currentTimeMillis();
				long spaceTime = (now - starTime) / 1000 + 1;
				// length must be positive: zero throws ArithmeticException, which the catch turns
				// into null with the file deleted.
				long percent = (len * 100) / length;
				// give up when the download is too slow
				if (chunks > 3 && spaceTime > 20 && percent < spaceTime * 2) {
					Log.i("SDFileCachebuild ",
							spaceTime + " " + percent);
					errFlag = true;
					break;
				}
				chunks++;
				offset = is.read(buffer);
			}
			fos.flush();

		} catch (Exception e) {
			Log.i(TAG, "file save failed:" + filePath, e);
			errFlag = true;
			return null;
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					Log.i(TAG, "fos close failed!" + filePath, e);
					e.printStackTrace();
				}

			// Also removes the file left empty when the stream had no bytes.
			if (errFlag || (cacheFile != null && cacheFile.length() <= 0)) {
				if (cacheFile.exists())
					cacheFile.delete();
			}
		}

		return cacheFile.exists() ? filePath : null;
	}

	/**
	 * Writes bm as PNG, where the quality 100 is ignored; only IOException is caught, so any other
	 * exception reaches the caller after the finally block closes the stream.
	 */
	public static String saveCacheFile(String url, Bitmap bm, int mDirId) {
		String filePath = createFilePath(url, mDirId);

		FileOutputStream fos = null;
		boolean errFlag = false;
		try {
			File f = new File(filePath);
			if (!f.exists()) {
				if (!f.getParentFile().exists()) {
					if (f.getParentFile().mkdirs()) {
						f.createNewFile();
					}
				} else {
					f.createNewFile();
				}
			}
			fos = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();

		} catch (IOException e) {
			errFlag = true;
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			if (errFlag) {
				File f = new File(filePath);
				if (f.exists()) {
					f.delete();
				}
			}
		}

		return filePath;
	}

}
