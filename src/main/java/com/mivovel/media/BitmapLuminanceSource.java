/*
 * Adapts an Android Bitmap for ZXing decoding: pixels are copied once into a row-major byte array
 * that getMatrix returns and getRow slices.
 */
package com.mivovel.media;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public class BitmapLuminanceSource extends LuminanceSource {
	private byte bitmapPixels[];

	protected BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int width = getWidth(), height = getHeight();
		int[] pix = new int[width * height];
		bitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pix, 0, width, 0, 0, width, height);
		for (int i = 0; i < pix.length; i++) {
			// The cast keeps the low eight bits of each ARGB int, which is its blue channel.
			bitmapPixels[i] = (byte) pix[i];
		}
	}

	@Override
	public byte[] getMatrix() {
		return bitmapPixels;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		System.arraycopy(bitmapPixels, y * getWidth(), row, 0, getWidth());
		return row;
	}

}
