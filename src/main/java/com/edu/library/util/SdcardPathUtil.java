/*
 * Returns the absolute path of the primary external storage directory as Environment reports it.
 */
package com.edu.library.util;

import android.os.Environment;

/**
 * External storage path helper.
 */
public class SdcardPathUtil {

	/** 外部存储根目录，结尾不带分隔符 */
	public static String getExternalSdCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
