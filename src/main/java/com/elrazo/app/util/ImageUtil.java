/*
 * Encodes a bitmap as lossless PNG, either into a byte array or into a file under a directory that
 * saveBitmap creates when needed. An IOException while opening or closing the file is logged
 * rather than thrown.
 */
package com.elrazo.app.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers: PNG bytes and saving to a file.
 */
public class ImageUtil {
	private static final String TAG = "ImageUtil";

	public static byte[] bitmapToBytePNG(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect here and matters only for
		// lossy formats.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** 以PNG保存到dir/name，目录不存在时创建 */
	public static void saveBitmap(String dir, String name, Bitmap bitmap) {
		File folder = new File(dir);
		folder.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, name));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.e(TAG, "saveBitmap " + name + " failed", e);
		} finally {
			// out stays null when opening the file failed, so there is nothing to close.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
