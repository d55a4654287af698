/*
 * Target bitmap dimensions; a null ImageSize means 0 by 0 in AsyncImageLoader.
 */
package com.common.image;

public class ImageSize {
	public int Width;
	public int Height;
}
