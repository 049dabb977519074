/*
 * Keeps the previous touch's centroid, finger spacing and pointer count between events. A move
 * that has the same pointer count adds the centroid's shift to the matrix and scales it by the
 * ratio of the spacings, then asks for a redraw. onDraw always draws the bitmap through that one
 * matrix.
 */
package com.galrabex.goodnightframes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a bitmap through a Matrix that the user sets by touch: one finger drags it, two fingers
 * pinch to scale it about their midpoint.
 */
public class SandboxView extends View {

	private final Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	/**
	 * These hold the previous event; lastDistance is 0 whenever fewer than two fingers were down.
	 */
	private float lastX, lastY, lastDistance;
	private int lastCount;

	public SandboxView(Context context, Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, matrix, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = event.getPointerCount();
		float x = 0, y = 0;
		for (int i = 0; i < count; i++) {
			// Each coordinate is divided by the count, so the sum is the mean: fingers at (100,
			// 200) and (300, 200) give (200, 200).
			x += event.getX(i) / count;
			y += event.getY(i) / count;
		}
		float distance = count > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1),
				event.getY(0) - event.getY(1)) : 0;

		// A finger put down or lifted only sets a new starting point.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastCount) {
			matrix.postTranslate(x - lastX, y - lastY);
			// The lastDistance check prevents a division by zero when two fingers started at the
			// same point.
			if (count > 1 && lastDistance > 0) {
				// A spacing that grows from 100 to 200 gives a factor of 2 about the centroid.
				matrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
			}
			invalidate();
		}
		lastX = x;
		lastY = y;
		lastDistance = distance;
		lastCount = count;
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
