/*
 * Builds the app's cache folder paths as strings under the base class's SDCARD_PATH, all inside a
 * "GuideQualification" folder, and hands the file and icon folders to the base class through its
 * init hooks. Per-word folders sit under GuideWordsCache and are named from the word id. The
 * generate methods append numbered file names to these folders or to Temp; for example, word 3
 * with number 2 gives .../GuideWordsCache/GuideWords3/record2.mp3.
 */
package com.edu.eduguidequalification;

import android.util.Log;

import com.elrazo.app.cache.CacheManager;

import java.io.File;

public class GuideCacheManager extends CacheManager {
	private static final String TAG = "GuideCacheManager";

	/**
	 * Ends with the separator, so each getter can append a subfolder name directly.
	 */
	public static String FILE_CACHE_PATH = "GuideQualification"
			+ File.separator;

	@Override
	protected void initFileCacheDir() {
		// Uses the same builder the static callers use, so the base class field and those callers
		// agree on the path.
		FILE_CACHE_DIR = getFileCacheDir();
		Log.d(TAG, "FILE_CACHE_DIR:" + FILE_CACHE_DIR);
	}

	@Override
	protected void initIconCacheDir() {
		ICON_CACHE_DIR = getIconCacheDir();
		Log.d(TAG, "ICON_CACHE_DIR:" + ICON_CACHE_DIR);
	}

	/** 用来保存Icon的路径 */
	public static String getIconCacheDir() {
		Log.d(TAG, "SDCARD_PATH:" + SDCARD_PATH);
		return SDCARD_PATH + FILE_CACHE_PATH + "IconCache" + File.separator;
	}

	/** 用来保存程序中解压出来的文件的路径 */
	public static String getFileCacheDir() {
		Log.d(TAG, "SDCARD_PATH:" + SDCARD_PATH);
		return SDCARD_PATH + FILE_CACHE_PATH + "FileCache" + File.separator;
	}

	/** 用来保存向导词语录音和图片的路径 */
	public static String getGuideWordsCacheDir(int word_id) {
		Log.d(TAG, "SDCARD_PATH:" + SDCARD_PATH);
		return SDCARD_PATH + FILE_CACHE_PATH + "GuideWordsCache"
				+ File.separator + "GuideWords" + word_id + File.separator;
	}

	/** 用来临时保存录音和图片的路径 */
	public static String getTempFileCacheDir() {
		Log.d(TAG, "SDCARD_PATH:" + SDCARD_PATH);
		return SDCARD_PATH + FILE_CACHE_PATH + "Temp" + File.separator;
	}

	public static String generateTempFile(int snO) {
		return getTempFileCacheDir() + "tmp" + snO + ".mp3";
	}

	public static String generateTempBm(int snO) {
		return getTempFileCacheDir() + "bm" + snO + ".png";
	}

	/**
	 * 录音的文件名
	 * 
	 * @param word_id 向导词语编号
	 * @param snO 序号
	 * @return 录音文件路径
	 */
	public static String generateRecordFile(int word_id, int snO) {
		return getGuideWordsCacheDir(word_id) + "record" + snO + ".mp3";
	}

	/**
	 * 图片的文件名
	 * 
	 * @param word_id 向导词语编号
	 * @param snO 序号
	 * @return 图片文件路径
	 */
	public static String generateBmFile(int word_id, int snO) {
		// The bitmap name has no file extension; word 3 with number 2 gives
		// .../GuideWords3/bitmap2.
		return getGuideWordsCacheDir(word_id) + "bitmap" + snO;
	}

}
