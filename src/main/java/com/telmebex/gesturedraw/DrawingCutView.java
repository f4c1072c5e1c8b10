package com.telmebex.gesturedraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;

/**
 * Shows the picture and cuts it where touched: a tap clears the area of like colour (auto mode),
 * a drag clears a stroke (manual mode). Cut pixels are transparent.
 */
public class DrawingCutView extends View {
	private Bitmap picture;
	private Canvas canvas;
	private final int width, height;
	private final Paint erase = new Paint();
	private boolean auto = true, touch = true;
	private int radius, diff = 100;
	private float lastX, lastY;
	// Each mode keeps its own history of the picture.
	private final ArrayDeque<Bitmap> autoUndo = new ArrayDeque<>(),
			autoRedo = new ArrayDeque<>(), manualUndo = new ArrayDeque<>(),
			manualRedo = new ArrayDeque<>();

	public DrawingCutView(Context context, Bitmap picture, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
		setPicture(picture.copy(Bitmap.Config.ARGB_8888, true));
		erase.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		erase.setStrokeCap(Paint.Cap.ROUND);
		setStroke(30, 15);
	}

	private void setPicture(Bitmap bitmap) {
		picture = bitmap;
		canvas = new Canvas(picture);
		invalidate();
	}

	public void setStroke(int stroke, int radius) {
		erase.setStrokeWidth(stroke);
		this.radius = radius;
	}

	public void setDiff(int diff) {
		this.diff = diff;
	}

	public void automode(boolean auto) {
		this.auto = auto;
		touch = true;
	}

	public void setTouch(boolean touch) {
		this.touch = touch;
	}

	public void undoAuto() {
		move(autoUndo, autoRedo);
	}

	public void redoAuto() {
		move(autoRedo, autoUndo);
	}

	public void undoManual() {
		move(manualUndo, manualRedo);
	}

	public void redoManual() {
		move(manualRedo, manualUndo);
	}

	/** Brings back the picture last kept in from, keeping the present one in to. */
	private void move(ArrayDeque<Bitmap> from, ArrayDeque<Bitmap> to) {
		if (from.isEmpty())
			return;
		to.push(picture);
		setPicture(from.pop());
	}

	/** Keeps the picture before a cut; a new cut empties that mode's redo. */
	private void keep(ArrayDeque<Bitmap> undo, ArrayDeque<Bitmap> redo) {
		undo.push(picture.copy(Bitmap.Config.ARGB_8888, true));
		redo.clear();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(picture, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touch)
			return false;
		float x = event.getX(), y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (auto) {
				keep(autoUndo, autoRedo);
				floodFill((int) x, (int) y);
			} else {
				keep(manualUndo, manualRedo);
				canvas.drawCircle(x, y, radius, erase);
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && !auto) {
			canvas.drawLine(lastX, lastY, x, y, erase);
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	/** Clears the pixels joined to (x, y) by four neighbours with each ARGB channel within diff. */
	private void floodFill(int x, int y) {
		int w = picture.getWidth(), h = picture.getHeight();
		if (x < 0 || y < 0 || x >= w || y >= h)
			return;
		int[] pixels = new int[w * h], stack = new int[w * h];
		boolean[] seen = new boolean[w * h];
		picture.getPixels(pixels, 0, w, 0, 0, w, h);
		int target = pixels[y * w + x], top = 0;
		int[] next = new int[4];
		stack[top++] = y * w + x;
		seen[y * w + x] = true;
		while (top > 0) {
			int p = stack[--top];
			if (!near(pixels[p], target))
				continue;
			pixels[p] = Color.TRANSPARENT;
			int px = p % w;
			next[0] = px > 0 ? p - 1 : -1;
			next[1] = px < w - 1 ? p + 1 : -1;
			next[2] = p - w;
			next[3] = p + w;
			for (int q : next) {
				if (q >= 0 && q < pixels.length && !seen[q]) {
					seen[q] = true;
					stack[top++] = q;
				}
			}
		}
		picture.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	private boolean near(int a, int b) {
		for (int shift = 0; shift < 32; shift += 8)
			if (Math.abs((a >>> shift & 0xff) - (b >>> shift & 0xff)) > diff)
				return false;
		return true;
	}
}
