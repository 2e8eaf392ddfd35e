/*
 * Small file helpers: checking a directory for files, deleting recursively, and copying an input
 * stream to a file while reporting progress to a Handler.
 */
package com.edu.eduguidequalification.conmmon;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD卡文件操作：判断、写入、删除文件
 */
public class GoToSDCard {

	/**
	 * 目录下是否有文件
	 */
	public boolean hasFiles(String dir) {
		File[] files = new File(dir).listFiles();
		// listFiles returns null for a missing path or a non-directory, which counts here as
		// having no files.
		return files != null && files.length > 0;
	}

	/**
	 * 删除目录下的所有文件
	 */
	public void deleteFiles(String dir) {
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				deleteFile(files[i]);
			}
		}
	}

	/**
	 * 文件是否存在
	 */
	public boolean isFileExist(String fileName) {
		return new File(fileName).exists();
	}

	/**
	 * 把输入流写入dir/fileName，每写一段向handler发送what 1，arg1为已写字节数（从downLength起算）
	 */
	public void write2SDFromInput(String dir, String fileName, InputStream input,
			Handler handler, int downLength) throws IOException {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, fileName);
		// The file is created or overwritten from the start. downLength only offsets the reported
		// count and does not make the write append.
		OutputStream output = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
				downLength += len;
				// One message per read. When every read fills the 4096-byte buffer, a 10,000-byte
				// stream starting at 0 reports 4096, 8192, then 10000.
				Message msg = handler.obtainMessage(1);
				msg.arg1 = downLength;
				msg.sendToTarget();
			}
			output.flush();
		} finally {
			// Only the output is closed here; the input stream stays open for the caller to close.
			output.close();
		}
	}

	/**
	 * 删除文件
	 */
	public static void delFile(String fileName) {
		File file = new File(fileName);
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 递归删除文件或目录
	 */
	public static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
		}
		// Children are deleted first because File.delete fails on a directory that is not empty.
		file.delete();
	}
}
