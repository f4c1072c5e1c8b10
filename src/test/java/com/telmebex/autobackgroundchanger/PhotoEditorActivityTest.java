/*
 * Drives PhotoEditorActivity under Robolectric, from a generated photo through to the hand-off
 * screen, and also checks BitmapCompression directly. Each case writes a PNG with an EXIF
 * orientation tag and opens it with Start.open, which copies it to the temp photo path and
 * settles. The case then sends touches to drawView and clicks buttons. cleared measures a cut by
 * rendering drawView and counting transparent pixels in one column. The view is 320 pixels wide,
 * so each of the 40 photo columns spans 8 screen pixels.
 */
package com.telmebex.autobackgroundchanger;

import static android.graphics.Color.*;
import static android.view.MotionEvent.*;
import static com.telmebex.autobackgroundchanger.Start.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telmebex.utils.BitmapCompression;
import com.telmebex.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The screen under test; open sets it.
	 */
	PhotoEditorActivity activity;

	/** A PNG of the pixels, 40 wide, with the EXIF orientation. */
	File photo(int[] pixels, String orientation) throws Exception {
		File file = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The height is pixels.length / 40, so every array passed in must be a multiple of 40
			// long.
			Bitmap.createBitmap(pixels, 40, pixels.length / 40, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
		exif.saveAttributes();
		return file;
	}

	/** 40 by 20: red on the left half, blue on the right. */
	static int[] halves() {
		int[] pixels = new int[40 * 20];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = i % 40 < 20 ? RED : BLUE;
		return pixels;
	}

	void open(int[] pixels) throws Exception {
		// Orientation "1" is upright, and the string "null" for imgUri makes the screen read the
		// temp photo, not a gallery Uri.
		activity = Start.open(photo(pixels, "1"), "null").get();
	}

	void touch(float x, float y, int... actions) {
		for (int action : actions)
			activity.drawView.dispatchTouchEvent(obtain(0, 0, action, x, y, 0));
	}

	/** Transparent pixels in column x of what drawView shows. */
	int cleared(int x) {
		// Renders the view rather than reading its bitmap, so counts are in screen pixels.
		Bitmap shown = draw(activity.drawView);
		int n = 0;
		for (int y = 0; y < shown.getHeight(); y++)
			n += alpha(shown.getPixel(x, y)) == 0 ? 1 : 0;
		return n;
	}

	@Test
	public void photoFromTheCameraOrTheGalleryIsShownUprightAcrossTheScreen() throws Exception {
		// Focus is lost and gained once more on the opened screen, and settle then waits for any
		// work this starts.
		activity = Start.open(photo(halves(), "6"), "null").windowFocusChanged(false)
				.windowFocusChanged(true).get();
		settle();
		assertFalse(Utils.isGallary);
		assertSame(activity.drawView, activity.llDraw.getChildAt(0));
		assertEquals(320, activity.drawView.getWidth());
		assertEquals(activity.flEditor.getHeight(), activity.drawView.getHeight());
		// Turned 90 degrees clockwise: the red left half is now on top.
		assertEquals(RED, draw(activity.drawView).getPixel(319, 0));

		// From the gallery, the orientation is read from the Uri.
		String uri = Uri.fromFile(photo(halves(), "6")).toString();
		// The file itself is upright; only the Uri's copy carries orientation 6.
		activity = Start.open(photo(halves(), "1"), uri).get();
		assertTrue(Utils.isGallary);
		assertEquals(RED, draw(activity.drawView).getPixel(319, 0));
	}

	@Test
	public void noPhotoClosesTheScreen() throws Exception {
		assertTrue(Start.open(new File("none"), "null").get().isFinishing());
	}

	@Test
	public void nextCapturesTheCutFrameForTheNextScreenAndStopsTouches() throws Exception {
		open(halves());
		// In the default auto mode, a tap at (10, 10) clears the whole red half.
		touch(10, 10, ACTION_DOWN, ACTION_UP);
		activity.btnNext.performClick();
		settle();
		// Touches after Next are ignored, so column 300 stays whole.
		touch(300, 10, ACTION_DOWN);
		assertEquals(0, cleared(300));
		assertEquals(activity.flEditor.getHeight(), Utils.bmp.getHeight());
		assertEquals(TRANSPARENT, Utils.bmp.getPixel(10, 10));
		assertEquals(BLUE, Utils.bmp.getPixel(300, 10));
		assertEquals(View.GONE, activity.llDraw.getVisibility());
		assertFalse(tempPhoto().exists());
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
		// Starts the next screen from the intent Next sent, to check that it shows the very bitmap
		// that was captured.
		ViewGroup content = Robolectric.buildActivity(TransparentViewEditorActivity.class, next)
				.setup().get().findViewById(android.R.id.content);
		assertSame(Utils.bmp, ((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getBitmap());
	}

	@Test
	public void backClosesTheScreenAndDeletesTheTempPhoto() throws Exception {
		ActivityController<PhotoEditorActivity> controller = Start.open(photo(halves(), "1"), "null");
		controller.get().btnBack.performClick();
		assertTrue(controller.get().isFinishing());
		// The temp photo is gone once the screen has been destroyed.
		controller.pause().stop().destroy();
		assertFalse(tempPhoto().exists());
	}

	@Test
	public void autoCutClearsTheTouchedColourUpToThePicturesEdgesWithinTheTolerance() throws Exception {
		// Red at both ends, between them green rising by 6 a pixel, 8 screen pixels each.
		int[] row = new int[40];
		for (int i = 0; i < 40; i++)
			row[i] = i == 0 || i == 39 ? RED : rgb(0, i * 6, 0);
		open(row);
		int height = activity.drawView.getHeight();
		touch(0, 100, ACTION_DOWN);
		// The one-row photo fills the view's height, so a cleared column counts as the full
		// height.
		assertEquals(height, cleared(0));
		assertEquals(0, cleared(160) + cleared(319));
		// Each undo brings back the uncut picture before the next probe.
		activity.btnUndo.performClick();
		touch(319, 100, ACTION_DOWN);
		assertEquals(0, cleared(0));
		activity.btnUndo.performClick();
		// Screen x 160 is photo pixel 20, green 120; screen x 100 is pixel 12, green 72, which is
		// 48 away and still within the starting tolerance.
		touch(160, 100, ACTION_DOWN);
		assertEquals(height, cleared(100));
		activity.btnUndo.performClick();
		activity.seekbarDiff.setProgress(10);
		// Each pixel is compared with the touched colour, not with its neighbour. With progress 10
		// the cut stops near pixel 20, even though each step of 6 is small.
		touch(160, 100, ACTION_DOWN);
		assertEquals(0, cleared(100));
		assertEquals(height, cleared(160));
	}

	@Test
	public void manualAndAutoSwitchTheModeAndManualClearsStrokesAndDotsOfTheStrokeWidth() throws Exception {
		open(halves());
		activity.btnmanual.performClick();
		assertEquals(parseColor("#4CB6AC"), activity.btnmanual.getCurrentTextColor());
		assertEquals(parseColor("#AAAAAA"), activity.btnauto.getCurrentTextColor());
		activity.seekbarStroke.setProgress(10);
		touch(50, 100, ACTION_DOWN);
		// MOVE draws a line from (50, 100) to (250, 100), so column 150 crosses the stroke once.
		touch(250, 100, ACTION_MOVE, ACTION_UP);
		assertEquals(20, cleared(150), 1);
		touch(100, 200, ACTION_DOWN, ACTION_UP);
		// The dot at (100, 200) clears about twice as many pixels in its column as the stroke did.
		assertEquals(40, cleared(100), 2);
		activity.btnauto.performClick();
		assertEquals(parseColor("#4CB6AC"), activity.btnauto.getCurrentTextColor());
		// After switching back to auto, a tap on the blue half clears the whole column.
		touch(300, 10, ACTION_DOWN);
		assertEquals(activity.drawView.getHeight(), cleared(300));
	}

	@Test
	public void undoAndRedoTakeBackEachModesLastCut() throws Exception {
		open(halves());
		int height = activity.drawView.getHeight();
		// With no history, undo does nothing.
		activity.btnUndo.performClick();
		touch(10, 10, ACTION_DOWN);
		activity.btnmanual.performClick();
		touch(300, 100, ACTION_DOWN);
		// Undo in manual mode takes back only the manual dot; the auto cut in column 10 stays.
		activity.btnUndo.performClick();
		assertEquals(0, cleared(300));
		activity.btnRedo.performClick();
		assertEquals(30, cleared(300), 2);
		assertEquals(height, cleared(10));
		activity.btnauto.performClick();
		// Back in auto mode, undo and redo act on the auto history only.
		activity.btnUndo.performClick();
		assertEquals(0, cleared(10));
		activity.btnRedo.performClick();
		assertEquals(height, cleared(10));
	}

	@Test
	public void decodeFileSamplesDownByPowersOfTwoAndOrientationsThreeAndEightTurnTheBitmap() throws Exception {
		File file = photo(halves(), "3");
		// With a request of 11 by 5, sampling stops at 2 because 40/4 is below 11, so the width is
		// 20; with 1 by 11, 20/2 is below 11, so the sample stays 1 and the width is 40.
		assertEquals(10, BitmapCompression.decodeFile(file, 10, 5).getWidth());
		assertEquals(20, BitmapCompression.decodeFile(file, 11, 5).getWidth());
		assertEquals(40, BitmapCompression.decodeFile(file, 1, 11).getWidth());
		// An empty file has no image bounds, so decodeFile gives null.
		assertNull(BitmapCompression.decodeFile(folder.newFile(), 1, 1));

		Bitmap bitmap = Bitmap.createBitmap(halves(), 40, 20, Bitmap.Config.ARGB_8888);
		// Orientation 3 turns the bitmap 180 degrees, moving the red left half to the right.
		assertEquals(RED, BitmapCompression.adjustImageOrientation(file, bitmap).getPixel(39, 19));
		// Orientation 8 turns it 270 degrees, so the 20 by 40 result has the red half at the
		// bottom.
		assertEquals(RED, BitmapCompression.adjustImageOrientation(photo(halves(), "8"), bitmap).getPixel(19, 39));
	}
}
