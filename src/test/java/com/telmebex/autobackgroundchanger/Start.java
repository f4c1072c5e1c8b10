package com.telmebex.autobackgroundchanger;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start, Android's part: mvn -q test -Dtest=Start -Dphoto=FILE [-DimgUri=URI] opens FILE on
 * PhotoEditorActivity and writes the window as drawn to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		PhotoEditorActivity activity = open(new File(System.getProperty("photo")),
				System.getProperty("imgUri", "null")).get();
		if (activity.isFinishing()) {
			System.out.println("The screen closed.");
			return;
		}
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			draw(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/screen.png");
	}

	/** The temp path that PhotoEditorActivity reads: external storage is not mounted here. */
	static File tempPhoto() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(),
				PhotoEditorActivity.TEMP_PHOTO_FILE_NAME);
	}

	static ActivityController<PhotoEditorActivity> open(File photo, String imgUri)
			throws Exception {
		if (photo.exists())
			Files.copy(photo.toPath(), tempPhoto().toPath(), StandardCopyOption.REPLACE_EXISTING);
		ActivityController<PhotoEditorActivity> controller = Robolectric.buildActivity(
				PhotoEditorActivity.class, new Intent().putExtra("imgUri", imgUri)).setup();
		settle();
		controller.windowFocusChanged(true);
		settle();
		return controller;
	}

	/** Waits for the AsyncTasks started so far, then runs what they posted to the main thread. */
	static void settle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
