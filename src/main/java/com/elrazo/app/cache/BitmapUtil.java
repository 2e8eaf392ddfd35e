package com.elrazo.app.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil 
{
	private static final String TAG = "BitmapUtil";
	
	public static Bitmap decodeBitmap(File file, BitmapInfo bmInfo)
	{
		Bitmap bitmap = null;
		if (file != null) {
			try {
				// Sizing needs a first pass over the file, so the file is opened twice, once for
				// bounds and once for pixels.
				BitmapFactory.Options opts=createBitmapOptions(file, bmInfo.getWidth(), bmInfo.getHeight(), bmInfo.getDensity());
				bitmap=decodeFile(file, opts);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			if (bitmap != null) {
				Log.d(TAG, "after scale:width:" + bitmap.getWidth()
						+ ",height:" + bitmap.getHeight());
			}
		}
		
		return bitmap;
	}
	
	
	public static BitmapFactory.Options createBitmapOptions(File file, int tWidth, int tHeight,
			int targetDensity) throws FileNotFoundException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass reads only the width and height; no pixels are allocated.
		options.inJustDecodeBounds = true;
		decodeFile(file, options);
		Log.d(TAG, "before scale:width:" + options.outWidth + ",height:"
				+ options.outHeight);

		options.inSampleSize = calculateInSampleSize(options, tWidth, tHeight);
		// Ratios of source to target size; a 1000x500 image into 200x200 gives 5.0 and 2.5.
		double xSScale = options.outWidth / (double) tWidth;
		double ySScale = options.outHeight / (double) tHeight;
		double scale = 1.0;
		// The larger ratio wins so the whole image fits inside the target box.
		if (xSScale > ySScale) {
			scale = xSScale;// 以宽算比例,宽适配
		} else {
			scale = ySScale;// 以高算比例,高适配
		}
		options.inScaled = true;
		// Declaring the source density as target times what is left of scale after sampling makes
		// the decoder shrink the sampled image by the rest; with density 160, scale 5.0 and sample
		// size 2, inDensity becomes 400 and the 500 wide sampled image comes out 200 wide.
		options.inDensity = (int) (targetDensity * scale / options.inSampleSize);
		options.inTargetDensity = targetDensity;

		// Must be reset, or the second decode would again return only bounds.
		options.inJustDecodeBounds = false;
		return options;
	}
	
	
	/**
	 * 按目标宽高及屏幕密度获取期望的图片，通过inSampleSize和inDensity缩放图片
	 * 
	 * @param is
	 *            图片输入流
	 * @param tWidth
	 *            目标宽
	 * @param tHeight
	 *            目标高
	 * @param targetDensity
	 *            屏幕密度
	 * @return 缩放后的图片，解码失败时为null
	 */
	public static Bitmap decodeBitmap(InputStream is, int tWidth, int tHeight,
			int targetDensity) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first decode consumes the stream, so it reads through a buffer marked at the start,
		// and the second decode below reads the stream again from there.
		is = new BufferedInputStream(is);
		is.mark(Integer.MAX_VALUE);
		BitmapFactory.decodeStream(is, null, options);
		Log.d(TAG, "before scale:width:" + options.outWidth + ",height:"
				+ options.outHeight);

		options.inSampleSize = calculateInSampleSize(options, tWidth, tHeight);
		double xSScale = options.outWidth / (double) tWidth;
		double ySScale = options.outHeight / (double) tHeight;
		double scale = 1.0;
		if (xSScale > ySScale) {
			scale = xSScale;// 以宽算比例,宽适配
		} else {
			scale = ySScale;// 以高算比例,高适配
		}
		options.inScaled = true;
		options.inDensity = (int) (targetDensity * scale / options.inSampleSize);
		options.inTargetDensity = targetDensity;

		options.inJustDecodeBounds = false;
		try {
			is.reset();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		if (bitmap != null) {
			Log.d(TAG, "after scale:width:" + bitmap.getWidth()
					+ ",height:" + bitmap.getHeight());
		}

		return bitmap;
	}
	
	/**
	 * 按目标宽高及屏幕密度获取期望的图片，通过inSampleSize和inDensity缩放图片
	 * 
	 * @param file
	 *            图片文件
	 * @param tWidth
	 *            目标宽
	 * @param tHeight
	 *            目标高
	 * @param targetDensity
	 *            屏幕密度
	 * @return 缩放后的图片，解码失败时为null
	 * @throws FileNotFoundException 文件不存在时抛出
	 */
	public static Bitmap decodeBitmap(File file, int tWidth, int tHeight,
			int targetDensity) throws FileNotFoundException {
		BitmapFactory.Options opts=createBitmapOptions(file, tWidth, tHeight, targetDensity);
		Bitmap bitmap=decodeFile(file, opts);

		if (bitmap != null) {
			Log.d(TAG, "after scale:width:" + bitmap.getWidth()
					+ ",height:" + bitmap.getHeight());
		}
		
		return bitmap;
	}

	/**
	 * Decodes the file with these options and closes it again.
	 */
	private static Bitmap decodeFile(File file, BitmapFactory.Options opts) throws FileNotFoundException {
		FileInputStream in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// The sample size stays 1 unless the image exceeds the target in at least one dimension.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

}
