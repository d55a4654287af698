/*
 * Keeps a static list of views waiting on image URLs and fills them when a URL's bitmap arrives.
 */
package com.common.image;

import android.graphics.Bitmap;

import java.util.LinkedList;
import java.util.List;

public class DownloadingImageList {

	private static List<LoadingImageEntity> downloadingImagelist = new LinkedList<LoadingImageEntity>();

	public static void addEntity(LoadingImageEntity entity) {
		downloadingImagelist.add(entity);
	}

	public static void removeEntity(int pos) {
		if (downloadingImagelist.size() > pos)
			downloadingImagelist.remove(pos);
	}

	public static void showImage(String url, Bitmap bitmap, int width, int height) {
		LoadingImageEntity imageEntity;
		for (int i = 0; i < downloadingImagelist.size(); i++) {
			imageEntity = downloadingImagelist.get(i);
			if (imageEntity.getUrl().equals(url)) {
				// Entries with the URL but another width are dropped without the bitmap, and so is
				// every match when bitmap is null. The i-- rechecks the shifted slot.
				if (imageEntity.getWidth() == width && bitmap != null) {
					imageEntity.getImg().setImageBitmap(bitmap);
				}
				downloadingImagelist.remove(i);
				i--;
			}
		}

	}

}
