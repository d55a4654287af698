/*
 * Storage flags; AsyncImageLoader reads Cache2Memory, defaulting to true when options are null.
 */
package com.common.image;

public class ImageStoreOptions {
	public boolean Cache2Memory;
	public boolean Cache2File;
}
