package com.common.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlurImageTest {

	@Test
	public void blursIntoANewBitmap() {
		Bitmap source = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 40; y++) {
				source.setPixel(x, y, x < 20 ? Color.BLACK : Color.WHITE);
			}
		}
		Bitmap blurred = BlurImage.fastBlur(source, 5, false);
		assertNotSame(source, blurred);
		assertEquals(Color.BLACK, source.getPixel(19, 10));
		int edge = Color.red(blurred.getPixel(19, 10));
		assertTrue(edge > 60 && edge < 200);
		assertEquals(Color.BLACK, blurred.getPixel(0, 10));
		assertEquals(Color.WHITE, blurred.getPixel(39, 10));
	}
}
