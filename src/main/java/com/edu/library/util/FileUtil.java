/*
 * Creates an empty file, first making any missing parent directories and removing an existing
 * file.
 */
package com.edu.library.util;

import java.io.File;
import java.io.IOException;

/**
 * File helper.
 */
public class FileUtil {

	/** 创建文件(含上级目录)，已存在的文件先删除再重建 */
	public static void createFile(File file) throws IOException {
		File parent = file.getParentFile();
		// A bare file name has no parent, so parent can be null and then no directory is made.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
	}
}
