/*
 * Runs SelectedFrame from the intent FrameChooserActivity produces. It checks the drawing, saving,
 * sharing, handing over to AddText, going back, the text_status intent, and photo drags and
 * pinches. Its static helpers are reused by the other tests: png writes a one-colour image,
 * pickPhoto plays the gallery, saved finds the single output file, assertShared checks the share
 * chooser, and touch builds multi-pointer events. Pixels are read through each view's drawing
 * cache.
 */
package com.galrabex.goodnightframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** SelectedFrame as FrameChooserActivity starts it, with the SD card mounted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectedFrameTest {

	/**
	 * PHOTO is the picked photo's colour; FRAME2 and FRAME5 are the pixels that frames 2 and 5
	 * show near their top-left corner.
	 */
	static final int PHOTO = Color.GREEN, FRAME2 = 0xFFAD1457, FRAME5 = 0xFF0277BD;

	@Before
	public void mountSdCard() {
		// Saving goes under external storage, so the card is mounted before each test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** A PNG of one colour that the test makes. */
	static File png(int width, int height, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// createTempFile gives a fresh name on each call, so images never overwrite one another.
		File file = File.createTempFile("picture", ".png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so decoding gives back exactly this colour.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Taps frame frameNo in FrameChooserActivity, plays the gallery's pick of a green photo. */
	static Intent pickPhoto(int frameNo) throws IOException {
		FrameChooserActivity chooser = Robolectric.setupActivity(FrameChooserActivity.class);
		// The child index is frameNo - 1, matching the chooser's request code of index plus one.
		chooser.grid_frames.getChildAt(frameNo - 1).performClick();
		Intent pick = shadowOf(chooser).getNextStartedActivity();
		shadowOf(chooser).receiveResult(pick, FrameChooserActivity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png(160, 120, PHOTO))));
		// This is the intent started after the copy, the one aimed at SelectedFrame.
		return shadowOf(chooser).getNextStartedActivity();
	}

	static SelectedFrame start(Intent intent) {
		return Robolectric.buildActivity(SelectedFrame.class, intent).setup().get();
	}

	static int pixel(View view, int x, int y) {
		// The drawing cache renders the view as it is currently laid out.
		view.buildDrawingCache();
		return view.getDrawingCache().getPixel(x, y);
	}

	/** The one file in folder whose name matches regex, decoded. */
	static Bitmap saved(String folder, String regex) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		File[] files = dir.listFiles((d, name) -> name.matches(regex));
		// Exactly one match is required, so any extra file with a matching name fails the test.
		assertEquals(1, files.length);
		return BitmapFactory.decodeFile(files[0].getPath());
	}

	static void assertShared(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		File temp = new File(Environment.getExternalStorageDirectory(), "GoodNight/temp.png");
		// EXTRA_STREAM must be the file URI of GoodNight/temp.png, and that file must exist.
		assertEquals(Uri.fromFile(temp), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(temp.isFile());
	}

	@Test
	public void framesThePhotoAndThumbnailSwitchesFrame() throws IOException {
		SelectedFrame activity = start(pickPhoto(2));
		assertEquals(FRAME2, pixel(activity.rlCaputreFrame, 2, 2));
		// The photo is fitted to the screen's width, so it fills the frame's middle.
		assertEquals(PHOTO, pixel(activity.rlCaputreFrame, 250, 250));

		activity.iv_frame5.performClick();
		assertEquals(FRAME5, pixel(activity.rlCaputreFrame, 2, 2));
	}

	@Test
	public void undecodablePhotoLeavesTheFrame() throws IOException {
		// An empty file cannot be decoded, and the frame is still drawn.
		Intent intent = new Intent().putExtra("image_path", File.createTempFile("photo", ".png").getPath())
				.putExtra("frame_no", 2);
		assertEquals(FRAME2, pixel(start(intent).rlCaputreFrame, 2, 2));
	}

	@Test
	public void saveWritesTheCapture() throws IOException {
		SelectedFrame activity = start(pickPhoto(2));
		activity.btn_save.performClick();
		Bitmap saved = saved("GoodNight", "Good_Night_\\d{8}_\\d{6}\\.png");
		assertEquals(FRAME2, saved.getPixel(2, 2));
		// Point (160, 160) lies inside the photo area of the capture.
		assertEquals(PHOTO, saved.getPixel(160, 160));
		assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareWritesTempAndOpensChooser() throws IOException {
		SelectedFrame activity = start(pickPhoto(2));
		activity.btn_share.performClick();
		assertShared(shadowOf(activity).getNextStartedActivity());
		saved("GoodNight", "Good_Night_.*");
	}

	@Test
	public void textButtonHandsTheCaptureToAddText() throws IOException {
		SelectedFrame activity = start(pickPhoto(2));
		activity.btn_text.performClick();
		Intent in = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddText.class.getName(), in.getComponent().getClassName());
		assertEquals(2, in.getIntExtra("frame_no", 0));
		assertEquals(activity.path, in.getStringExtra("image_path"));
		String buildFrame = in.getStringExtra("build_frame");
		// build_frame is a capture of the framed photo, saved in TempFiles under a dated name.
		assertTrue(buildFrame.matches(".*/TempFiles/Love_birds_\\d{8}_\\d{6}\\.png"));
		assertEquals(FRAME2, BitmapFactory.decodeFile(buildFrame).getPixel(2, 2));
	}

	@Test
	public void backReturnsToTheChooser() throws IOException {
		SelectedFrame activity = start(pickPhoto(2));
		activity.onBackPressed();
		assertEquals(FrameChooserActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Back starts a new chooser and also finishes this activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void textStatusShowsTheBuiltFrameAndTheBitmap() throws IOException {
		Bitmap text = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		// With text_status set, SelectedFrame shows build_frame in img_frame and puts a
		// SandboxView second in llTextDrag.
		Intent intent = new Intent().putExtra("text_status", true)
				.putExtra("build_frame", png(30, 30, FRAME5).getPath()).putExtra("BitmapImage", text);
		SelectedFrame activity = start(intent);
		// The image is 30x30, so (15, 15) is its middle.
		assertEquals(FRAME5, ((BitmapDrawable) activity.img_frame.getDrawable()).getBitmap().getPixel(15, 15));
		assertTrue(activity.llTextDrag.getChildAt(1) instanceof SandboxView);
	}

	static MotionEvent touch(int action, float... xy) {
		// Coordinates come in x, y pairs, so the pointer count is half the array length.
		PointerProperties[] properties = new PointerProperties[xy.length / 2];
		PointerCoords[] coords = new PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Both times are 0, meta and button state are 0, precision is 1 on both axes, and device,
		// edge flags, source and flags are all 0.
		return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void photoIsDraggedAndPinched() throws IOException {
		SelectedFrame activity = start(pickPhoto(2));
		View capture = activity.rlCaputreFrame;
		capture.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// One finger moving by (100, 100) carries the photo by the same amount.
		capture.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 200));
		capture.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 200, 200));
		// The photo's top-left corner moved from (0, 0) to (100, 100).
		assertNotEquals(PHOTO, pixel(capture, 60, 60));
		assertEquals(PHOTO, pixel(capture, 150, 150));

		// Fingers 100 px apart about (200, 200) spread to 200 px: twice the size about that point.
		int second = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// One finger comes down alone, then the second joins it.
		capture.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 200));
		// Pointer index 1 goes into the action bits; the fingers are 100 px apart with their
		// centre at (200, 200), the same centre as the move that follows.
		capture.dispatchTouchEvent(touch(second, 150, 200, 250, 200));
		capture.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200, 300, 200));
		// Doubling about (200, 200) takes the photo's corner from (100, 100) to 200 + 2 * (100 -
		// 200) = 0, so (60, 60) now shows the photo.
		assertEquals(PHOTO, pixel(capture, 60, 60));
	}
}
