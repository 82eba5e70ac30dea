// Small replacement for the blur effect library's ImageUtils.
package com.npi.blureffect;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	/** Writes the bitmap as a PNG; false if the file can't be written. */
	public static boolean storeImage(Bitmap image, File file) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			return image.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		}
	}
}
