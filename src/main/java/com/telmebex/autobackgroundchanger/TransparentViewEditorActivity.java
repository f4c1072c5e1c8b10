/*
 * Shows the bitmap that the previous screen left in the shared Utils.bmp, full-screen in a plain
 * ImageView with no layout file.
 */
package com.telmebex.autobackgroundchanger;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.telmebex.utils.Utils;

/**
 * The screen after PhotoEditorActivity: shows the captured frame, Utils.bmp.
 */
public class TransparentViewEditorActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView iv = new ImageView(this);
		// The shared bitmap object itself is shown, which the editor test checks with assertSame.
		iv.setImageBitmap(Utils.bmp);
		setContentView(iv);
	}
}
