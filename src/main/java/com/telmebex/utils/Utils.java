package com.telmebex.utils;

import android.graphics.Bitmap;

/**
 * State that PhotoEditorActivity carries on to the next screen.
 */
public class Utils {
	public static String gallaryPath;
	public static boolean isGallary;
	public static Bitmap bmp;
}
