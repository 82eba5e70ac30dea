// Small replacement for the blur effect library's Blur: a repeated box blur.
package com.npi.blureffect;

import android.content.Context;
import android.graphics.Bitmap;

public class Blur {

	/** Returns a blurred copy of the bitmap; the original is left as it is. */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// three passes of a box blur come close to a gaussian one
		for (int i = 0; i < 3; i++) {
			boxRows(pix, tmp, w, h, radius);
			boxRows(tmp, pix, h, w, radius);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Blurs each row of src (w x h) and writes it transposed into dst (h x w). */
	private static void boxRows(int[] src, int[] dst, int w, int h, int r) {
		int div = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int p = src[row + Math.min(Math.max(i, 0), w - 1)];
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				dst[x * h + y] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | (b / div);
				int in = src[row + Math.min(x + r + 1, w - 1)];
				int out = src[row + Math.max(x - r, 0)];
				a += (in >>> 24) - (out >>> 24);
				red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}
}
