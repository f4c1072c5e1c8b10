/*
 * Loads image files at a reduced size and turns bitmaps upright by their EXIF orientation tag.
 * decodeFile reads only the image bounds first, then decodes again with a power-of-two sample
 * size. Both orientation methods read EXIF, from a file path or from a content Uri, and pass it to
 * rotate. If that EXIF read throws an IOException, they return the bitmap unturned.
 */
package com.telmebex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapCompression {

	/**
	 * Decodes the file sampled down by the largest power of two that keeps both sides at least
	 * reqWidth by reqHeight. Null when the file is missing or not an image.
	 */
	public static Bitmap decodeFile(File f, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getAbsolutePath(), options);
		// A failed bounds-only decode leaves no positive size, so an empty or non-image file gives
		// null here.
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		int sample = 1;
		// For a 40 by 20 image and a request of 10 by 5: 20≥10 and 10≥5 gives 2, then 10≥10 and
		// 5≥5 gives 4, then 5<10 stops, so the result is 10 wide.
		while (options.outWidth / (sample * 2) >= reqWidth
				&& options.outHeight / (sample * 2) >= reqHeight)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(f.getAbsolutePath(), options);
	}

	public static Bitmap adjustImageOrientation(File f, Bitmap bitmap) {
		try {
			return rotate(bitmap, new ExifInterface(f.getAbsolutePath()));
		} catch (IOException e) {
			return bitmap;
		}
	}

	public static Bitmap adjustImageOrientationUri(Context context, Uri uri,
			Bitmap bitmap) {
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return rotate(bitmap, new ExifInterface(in));
		} catch (IOException e) {
			return bitmap;
		}
	}

	/** Turns the bitmap by its EXIF orientation: 90, 180 or 270 degrees. */
	private static Bitmap rotate(Bitmap bitmap, ExifInterface exif) {
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		// EXIF values 6, 3 and 8 give 90, 180 and 270; every other value, mirrored ones included,
		// gives 0.
		int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
				: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
				: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		if (degrees == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// For 90 and 270 the new bitmap has width and height swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}
}
