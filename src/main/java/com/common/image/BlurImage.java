/*
 * Blurs a bitmap with a box filter. Its pixels are copied into an array and blurred along each row
 * into a second array, written transposed. The same row pass is then run on that array, whose rows
 * are the original columns, transposing the result back.
 */
package com.common.image;

import android.graphics.Bitmap;

/**
 * 图片模糊处理
 */
public class BlurImage {

	/**
	 * 方框模糊:先横向再纵向,各取半径radius内像素的平均值
	 * 
	 * @param canReuseInBitmap 为true时直接在原图(须可修改)上处理,否则返回新的图片
	 */
	public static Bitmap fastBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		// A radius of 0 or less returns the bitmap, or its copy, unchanged.
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		blurRows(pixels, temp, w, h, radius);
		// Width and height swap here because temp holds the image transposed.
		blurRows(temp, pixels, h, w, radius);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 模糊src(宽w高h)的每一行,结果转置写入dst(宽h),两次调用即完成横纵两个方向
	 */
	private static void blurRows(int[] src, int[] dst, int w, int h, int radius) {
		// The window spans 2r+1 pixels, so radius 2 averages 5.
		int div = radius * 2 + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -radius; i <= radius; i++) {
				// Edge pixels repeat where the window runs past the row ends. At x=0 with radius
				// 2, the first pixel counts three times.
				int p = src[row + Math.min(Math.max(i, 0), w - 1)];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				// Each channel sum is divided on its own. The sums then slide one pixel by adding
				// the entering pixel and removing the leaving one.
				dst[x * h + y] = (a / div) << 24 | (r / div) << 16 | (g / div) << 8 | b / div;
				int in = src[row + Math.min(x + radius + 1, w - 1)];
				int out = src[row + Math.max(x - radius, 0)];
				a += (in >>> 24) - (out >>> 24);
				r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}
}
