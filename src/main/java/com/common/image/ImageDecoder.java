/*
 * Decodes image files and byte arrays in two passes. A bounds-only pass reads the size,
 * calculateInZoomRate picks a sample size from it, and a second pass decodes the downsampled
 * bitmap in RGB_565.
 */
package com.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class ImageDecoder {

	/**
	 * 解析图片文件的高宽
	 * 
	 * @param imagePath
	 * @return
	 */
	public static BitmapFactory.Options decodeImageInfor(String imagePath) {
		if (!new File(imagePath).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the decoder fills outWidth and outHeight without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		return options;
	}

	/**
	 * 从位图字节数组中解析出图片的高宽
	 * 
	 * @param data
	 * @return
	 */
	public static BitmapFactory.Options decodeImageFromByteArray(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		return options;
	}

	/**
	 * 计算位图的缩放比
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int calculateInZoomRate(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Takes the larger rounded ratio so the result comes close to the request on both sides.
		// Example: 2000x1000 against 500x500 gives widthRatio 4 and heightRatio 2, so 4. Rounding
		// can leave a side a little larger: 1200 against 500 rounds to 2 and yields 600. An image
		// already within bounds keeps 1.
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

	/**
	 * 将图片的字节数组转化为位图，并且按缩放比进行缩放
	 * 
	 * @param data
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap decodeImageBitmapFromByteArray(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = decodeImageFromByteArray(data);
		if (options == null) {
			return null;
		}
		options.inSampleSize = calculateInZoomRate(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;

		// RGB_565 uses two bytes per pixel and no alpha channel, half the memory of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * 将图片解析成位图，并且按缩放比例进行压缩
	 * 
	 * @param imagePath
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap decodeImageBitmapFromResource(String imagePath, int reqWidth, int reqHeight) {
		// Returns null when the file does not exist, before any decoding.
		BitmapFactory.Options options = decodeImageInfor(imagePath);
		if (options == null) {
			return null;
		}
		options.inSampleSize = calculateInZoomRate(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(imagePath, options);
	}
}
