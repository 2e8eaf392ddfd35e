package com.elrazo.app.cache;

/**
 * Target size and screen density of a scaled bitmap decode.
 */
public class BitmapInfo {
	/**
	 * All three fields are set only in the constructor and have no setters.
	 */
	private int width;
	private int height;
	private int density;

	public BitmapInfo(int width, int height, int density) {
		this.width = width;
		this.height = height;
		this.density = density;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getDensity() {
		return density;
	}
}
