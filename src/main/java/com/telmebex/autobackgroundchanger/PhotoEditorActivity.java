/*
 * Lets the user cut out part of a photo held in a temporary JPEG and passes the framed result to
 * TransparentViewEditorActivity through the static Utils.bmp. onCreate sets up the interstitial
 * ad, the temp file location and the controls. The first time the window gains focus, loadImage
 * decodes the photo at screen size, corrects its orientation, scales it to the frame and adds a
 * DrawingCutView. Next disables touch and runs getFramedImage, which snapshots flEditor and then
 * calls callIntent. The shared isAuto flag decides whether undo and redo act on the auto or the
 * manual history, and onDestroy frees the bitmap and deletes the temp file.
 */
package com.telmebex.autobackgroundchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.telmebex.gesturedraw.DrawingCutView;
import com.telmebex.utils.BitmapCompression;
import com.telmebex.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class PhotoEditorActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
	ImageView iv;

	Spinner spn;
	Button btnUndo, btnRedo, btnNext, btnBack, btnauto, btnmanual;

	ArrayAdapter<String> adtspn;
	/**
	 * Read by loadImage and deleted in onDestroy; it sits on external storage when that is
	 * mounted, otherwise in the app's files directory.
	 */
	private File mFileTemp;
	Bitmap croppedImage;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	SeekBar seekbarStroke, seekbarDiff;

	Bitmap bitmap , mutableBitmap , mb, b;

	/**
	 * progressStroke is the stroke seekbar's progress plus 10, and viewHeight is flEditor's
	 * measured height, which stays 0 until the frame has been laid out.
	 */
	int progressStroke = 0, progressDiff = 0, viewHeight = 0, tmp = 0;
	boolean tmpflg;

	DrawingCutView drawView;

	LinearLayout llDraw;

	FrameLayout flEditor;
	/**
	 * Starts true to match the auto button being highlighted in findByID.
	 */
	Boolean isAuto = true;
	View.OnClickListener onclickbtnUndo = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Manual and auto edits keep separate histories in drawView, so undo must pick the one
			// for the current mode.
			if (!isAuto) {
				drawView.undoManual();
			} else {
				drawView.undoAuto();
			}

		}
	};

	View.OnClickListener onclickbtnRedo = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (!isAuto) {
				drawView.redoManual();
			} else {
				drawView.redoAuto();
			}
		}
	};

	boolean isNext = false;

	View.OnClickListener onclickbtnnext = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// isNext lets getFramedImage go on to callIntent, and touch is turned off first so no
			// stroke lands during the snapshot.
			isNext = true;
			drawView.setTouch(false);
			new getFramedImage().execute();

		}
	};

	View.OnClickListener onclickbtnback = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	View.OnClickListener onclickbtnauto = new View.OnClickListener() {

		public void onClick(View v) {
			drawView.setTouch(false);
			isAuto = true;
			drawView.automode(isAuto);
			// The selected mode is shown in #4CB6AC and the other mode in #AAAAAA.
			btnauto.setTextColor(Color.parseColor("#4CB6AC"));
			btnmanual.setTextColor(Color.parseColor("#AAAAAA"));
		}
	};
	View.OnClickListener onclickbtnmanual = new View.OnClickListener() {
		public void onClick(View v) {
			isAuto = false;
			drawView.automode(isAuto);
			btnauto.setTextColor(Color.parseColor("#AAAAAA"));
			btnmanual.setTextColor(Color.parseColor("#4CB6AC"));
		}
	};

	private InterstitialAd iad;
	@Override
	public void onBackPressed() {
		// A loaded ad is shown first, and the listener below finishes the activity when the ad
		// closes; without an ad, the activity finishes at once.
		if (iad.isLoaded()) {
			iad.show();
		} else {
			finish();
			if (tmpflg) {
				Intent newIntent = new Intent(PhotoEditorActivity.this,
						TransparentViewEditorActivity.class);
				newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(newIntent);
			}

		}
		// The listener is set again on each back press, replacing any earlier one.
		iad.setAdListener(new AdListener() {
			public void onAdOpened() {
				super.onAdOpened();
			}

			public void onAdClosed() {
				finish();
				if (tmpflg) {
					Intent newIntent = new Intent(PhotoEditorActivity.this,
							TransparentViewEditorActivity.class);
					newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(newIntent);
				}

			}
		});
		System.gc();
		super.onBackPressed();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen on while editing; the flag is cleared again in onStop and onDestroy.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.photochooser);

		iad = new InterstitialAd(this);
		iad.setAdUnitId(getString(R.string.advertisemententryadd));

		AdRequest adRequest = new AdRequest.Builder().build();
		iad.loadAd(adRequest);

		String[] spinner = { "Auto", "Mannual" };

		adtspn = new ArrayAdapter<String>(this, R.layout.spinner_item, spinner);

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE_NAME);
		else
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		findByID();

	}

	
	private void findByID() {
		flEditor = findViewById(R.id.flEditor);
		llDraw = findViewById(R.id.llDraw);

		seekbarStroke = findViewById(R.id.seekbarStroke);
		// The progress is set before the listener is attached, so no callback reaches drawView,
		// which is still null at this point.
		seekbarStroke.setProgress(20);
		seekbarStroke.setOnSeekBarChangeListener(this);

		seekbarDiff = findViewById(R.id.seekbarDiff);
		seekbarDiff.setProgress(100);
		seekbarDiff
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Sends the final value again when dragging ends, on top of the per-change
						// updates below.
						drawView.setDiff(progressDiff);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						progressDiff = progress;
						drawView.setDiff(progressDiff);
					}
				});
		btnUndo = findViewById(R.id.btnUndo);
		btnUndo.setOnClickListener(onclickbtnUndo);

		btnRedo = findViewById(R.id.btnRedo);
		btnRedo.setOnClickListener(onclickbtnRedo);

		btnNext = findViewById(R.id.btnNext);
		btnNext.setOnClickListener(onclickbtnnext);

		btnBack = findViewById(R.id.btnBack);
		btnBack.setOnClickListener(onclickbtnback);

		btnauto = findViewById(R.id.btn_auto);
		btnauto.setOnClickListener(onclickbtnauto);

		btnmanual = findViewById(R.id.btn_manual);
		btnmanual.setOnClickListener(onclickbtnmanual);

		btnauto.setTextColor(Color.parseColor("#4CB6AC"));
		btnmanual.setTextColor(Color.parseColor("#AAAAAA"));

	}



	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Read on each focus change; a value of 0 makes loadImage fall back to the screen height.
		viewHeight = flEditor.getHeight();
		try {
			// The null check makes the image load only on the first focus gain, not on later ones.
			if (hasFocus && drawView == null)
				new loadImage().execute();
		} catch (Exception e) {
			finish();
			onDestroy();
		}
		llDraw.setVisibility(View.VISIBLE);
	}

	/**
	 * Copies the drawing cache into a new bitmap, so the result still exists after the cache is
	 * destroyed.
	 */
	public Bitmap getFrameBitmap() {
		flEditor.postInvalidate();
		flEditor.setDrawingCacheEnabled(true);
		flEditor.buildDrawingCache();
		Bitmap bm = Bitmap.createBitmap(flEditor.getDrawingCache());

		flEditor.destroyDrawingCache();
		return bm;
	}

	class loadImage extends AsyncTask<Void, Void, Boolean> {
		int reqWidth = 0, reqHeight = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The launching intent's "imgUri" extra holds either a gallery Uri string or the
			// literal text "null" for a photo in mFileTemp.
			Utils.gallaryPath = getIntent().getStringExtra("imgUri");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			reqWidth = metrics.widthPixels;
			reqHeight = metrics.heightPixels;
			// Decodes at the screen's pixel size, for example 1080x1920, to bound memory use.
			croppedImage = BitmapCompression
					.decodeFile(mFileTemp, reqWidth, reqHeight);
			if (croppedImage == null) {
				return false;
			}

			return true;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			try {
				// A "null" path corrects orientation from the temp file itself, otherwise from the
				// gallery Uri; Utils.isGallary records which source was used.
				if (Utils.gallaryPath.equals("null")) {
					croppedImage = BitmapCompression.adjustImageOrientation(
							mFileTemp, croppedImage);
					Utils.isGallary = false;
				} else {
					croppedImage = BitmapCompression
							.adjustImageOrientationUri(PhotoEditorActivity.this,
									Uri.parse(Utils.gallaryPath), croppedImage);
					Utils.isGallary = true;
				}
				// Scaling ignores aspect ratio: on a 1080x1920 screen with a 1600-pixel frame, the
				// bitmap becomes 1080x1600, and if the frame height is still 0 it becomes
				// 1080x1920.
				if (viewHeight == 0) {
					drawView = new DrawingCutView(PhotoEditorActivity.this,
							Bitmap.createScaledBitmap(croppedImage, reqWidth,
									reqHeight, false), reqWidth, reqHeight);

				} else {
					drawView = new DrawingCutView(PhotoEditorActivity.this,
							Bitmap.createScaledBitmap(croppedImage, reqWidth,
									viewHeight, false), reqWidth, viewHeight);
				}
				llDraw.addView(drawView);
			} catch (Exception e) {
				finish();

				onDestroy();
			}
		}
	}

	private class getFramedImage extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// The snapshot is taken here on the UI thread, and doInBackground does nothing, so
			// this task only delays the hand-off until after this step.
			Utils.bmp = getFrameBitmap();
		}

		@Override
		protected String doInBackground(Void... params) {

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Hides the drawing area once the frame has been captured.
			llDraw.setVisibility(View.GONE);
			if (isNext)
				callIntent();
		}

	}

	/**
	 * Expects Utils.bmp to be set already by getFramedImage, starts the next screen, shows the ad
	 * if it is ready, and then runs onDestroy directly.
	 */
	public void callIntent() {

		Intent intent = new Intent(PhotoEditorActivity.this,
				TransparentViewEditorActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		if (iad.isLoaded()) {
			iad.show();
		}
		onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The +10 gives a minimum width: progress 20 gives a stroke of 30, and integer division
		// gives 15 for the second value.
		progressStroke = progress + 10;
		drawView.setStroke(progressStroke, progressStroke / 2);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		drawView.setStroke(progressStroke, progressStroke / 2);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	

	@Override
	protected void onStop() {

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
		// Exceptions from recycling are ignored so that the temp-file cleanup below still runs.
		try {
			if (croppedImage != null)
				croppedImage.recycle();
		} catch (Exception e) {
		}

		if (mFileTemp != null) {
			if (mFileTemp.exists())
				mFileTemp.delete();
			// After deletion, the path is scanned so the media store reflects that the file is
			// gone.
			MediaScannerConnection.scanFile(getApplicationContext(),
					new String[] { mFileTemp.getAbsolutePath() },
					new String[] { "image/jpeg" }, null);
		}
		if (llDraw != null)
			llDraw.destroyDrawingCache();
	}
}
