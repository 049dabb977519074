/*
 * Drives AddText under Robolectric after reaching it the way the app does. The setup picks a photo
 * for frame 2, opens SelectedFrame, presses its text button, and builds AddText from the intent
 * that press started. Each test then works AddText's fields (text dialog, colour and font lists,
 * size bar, drag area, list toggle, save, share and effect buttons). It checks the text view, the
 * layout margins, the files under GoodNight and the toasts. BitmapFilter and
 * AddText.calculateInSampleSize are also called directly. Native graphics mode gives real pixels
 * to read.
 */
package com.galrabex.goodnightframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galrabex.goodnightframes.effects.BitmapFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

/** AddText as SelectedFrame's text button starts it, with the SD card mounted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddTextTest {

	AddText activity;

	@Before
	public void start() throws Exception {
		// The card is mounted before the chain of activities starts, so every test saves to a
		// mounted card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SelectedFrame frame = SelectedFrameTest.start(SelectedFrameTest.pickPhoto(2));
		frame.btn_text.performClick();
		// setup runs create, start and resume, and the text dialog is already open at that point,
		// as the first test's enterText relies on.
		activity = Robolectric.buildActivity(AddText.class, shadowOf(frame).getNextStartedActivity())
				.setup().get();
	}

	static Bitmap bitmap(Drawable drawable) {
		// Throws ClassCastException if the drawable is not a BitmapDrawable.
		return ((BitmapDrawable) drawable).getBitmap();
	}

	void enterText(String text, int button) {
		// This is the newest dialog: the one opened at setup, or the one opened by the latest
		// btn_text click.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etText)).setText(text);
		dialog.findViewById(button).performClick();
	}

	@Test
	public void dialogSetsAndKeepsTheText() {
		enterText("Good night", R.id.btn_yes);
		assertEquals("Good night", activity.tv_text.getText().toString());

		activity.btn_text.performClick();
		// Pressing btn_no leaves the text as it was.
		enterText("Other", R.id.btn_no);
		assertEquals("Good night", activity.tv_text.getText().toString());
	}

	@Test
	public void colorIsChosen() {
		activity.btn_color.performClick();
		// Item 3 of the colour list sets red text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals(Color.RED, activity.tv_text.getCurrentTextColor());
	}

	@Test
	public void fontComesFromAssets() {
		Typeface before = activity.tv_text.getTypeface();
		activity.btn_font.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertNotSame(before, activity.tv_text.getTypeface());
		// The typeface is neither the previous one nor the default sans serif, so choosing item 2
		// installs a font of its own.
		assertNotSame(Typeface.SANS_SERIF, activity.tv_text.getTypeface());
	}

	@Test
	public void seekBarSizesTheTextFromTwenty() {
		// Progress 10 gives 20 sp and progress 60 gives 60 sp.
		activity.seek.setProgress(10);
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				activity.getResources().getDisplayMetrics()), activity.tv_text.getTextSize(), 0.01);
		activity.seek.setProgress(60);
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 60,
				activity.getResources().getDisplayMetrics()), activity.tv_text.getTextSize(), 0.01);
	}

	@Test
	public void dragMovesTheTextWithinTheScreen() {
		View capture = activity.capture;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.tv_text.getLayoutParams();
		// The down alone moves nothing that the test checks; the move that follows sets the
		// margins.
		capture.dispatchTouchEvent(SelectedFrameTest.touch(MotionEvent.ACTION_DOWN, 310, 450));
		capture.dispatchTouchEvent(SelectedFrameTest.touch(MotionEvent.ACTION_MOVE, 310, 450));
		// The margins are the touch point less 300 and 400: 310 - 300 = 10 and 450 - 400 = 50.
		assertEquals(10, params.leftMargin);
		assertEquals(50, params.topMargin);
		// Beyond the screen, the touch counts as its edge.
		capture.dispatchTouchEvent(SelectedFrameTest.touch(MotionEvent.ACTION_MOVE, 5000, 5000));
		assertEquals(activity.windowwidth - 300, params.leftMargin);
		assertEquals(activity.windowheight - 400, params.topMargin);
	}

	@Test
	public void listButtonTogglesTheRows() {
		activity.btn_list.performClick();
		assertEquals(View.GONE, activity.hori_buttons.getVisibility());
		assertEquals(View.VISIBLE, activity.hori_scroll.getVisibility());
		// The button's background colour also changes with each state.
		assertEquals(0xFFEF6C00, bitmap(activity.btn_list.getBackground()).getPixel(0, 0));

		activity.btn_list.performClick();
		assertEquals(View.VISIBLE, activity.hori_buttons.getVisibility());
		assertEquals(View.GONE, activity.hori_scroll.getVisibility());
		assertEquals(0xFF1565C0, bitmap(activity.btn_list.getBackground()).getPixel(0, 0));
	}

	@Test
	public void saveWritesTheCaptureWithTheText() {
		enterText("Good night", R.id.btn_yes);
		// The main looper is advanced by one second so that delayed posts run before the save.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.btn_save.performClick();
		// The file name carries eight date digits and six time digits.
		Bitmap saved = SelectedFrameTest.saved("GoodNight", "Good_Night_\\d{8}_\\d{6}\\.png");
		// Pixel (2, 30) is still frame colour, while the scan below covers x 0 to 39 and y 0 to
		// 24, looking for the drawn text.
		assertEquals(SelectedFrameTest.FRAME2, saved.getPixel(2, 30));
		boolean text = false;
		for (int i = 0; i < 40 * 25; i++) {
			text |= saved.getPixel(i % 40, i / 40) != SelectedFrameTest.FRAME2;
		}
		assertTrue(text);
		assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveReportsAFailedWrite() throws IOException {
		// A plain file named GoodNight leaves no way to make that folder, so the save fails.
		new File(Environment.getExternalStorageDirectory(), "GoodNight").createNewFile();
		activity.btn_save.performClick();
		assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareWritesTempAndOpensChooser() {
		activity.btn_share.performClick();
		SelectedFrameTest.assertShared(shadowOf(activity).getNextStartedActivity());
		// Sharing also leaves exactly one Good_Night_ file beside temp.png.
		SelectedFrameTest.saved("GoodNight", "Good_Night_.*");
	}

	static boolean isGray(int color) {
		return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
	}

	@Test
	public void effectButtonsFilterTheFrame() throws InterruptedException {
		// The thumbnails themselves differ: imgbt1's is gray and imgbt0's keeps its colour.
		assertTrue(isGray(bitmap(activity.imgbt1.getDrawable()).getPixel(2, 2)));
		assertTrue(!isGray(bitmap(activity.imgbt0.getDrawable()).getPixel(2, 2)));

		activity.imgbt1.performClick();
		// Filtering finishes off the main thread, so the test polls up to 100 times, 50 ms apart,
		// running the main looper each time until the background is new_bitmap[0].
		for (int i = 0; i < 100 && bitmap(activity.capture.getBackground()) != activity.new_bitmap[0]; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Bitmap gray = bitmap(activity.capture.getBackground());
		assertSame(activity.new_bitmap[0], gray);
		assertTrue(isGray(gray.getPixel(2, 2)));
		// The worker's looper is quit, so its thread ends.
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			// Worker threads are recognised as classes nested in AddText.
			if (worker.getClass().getEnclosingClass() == AddText.class) {
				worker.join(5000);
				assertTrue(!worker.isAlive());
			}
		}

		activity.imgbt1.performClick();
		// A second click on the same button shows the same bitmap object again.
		assertSame(gray, bitmap(activity.capture.getBackground()));

		activity.imgbt0.performClick();
		// imgbt0 brings back the unfiltered frame.
		assertEquals(SelectedFrameTest.FRAME2, bitmap(activity.capture.getBackground()).getPixel(2, 2));
	}

	@Test
	public void filterStylesFollowTheirRules() {
		Bitmap source = BitmapFactory.decodeFile(activity.build_frame_bitmap);
		int color = source.getPixel(2, 2);
		assertTrue(isGray(BitmapFilter.changeStyle(source, 1).getPixel(2, 2)));
		assertEquals(Color.rgb(255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color)),
				BitmapFilter.changeStyle(source, 8).getPixel(2, 2));
		Bitmap block = BitmapFilter.changeStyle(source, 9);
		// Samples every seventh column along a diagonal that wraps at the bitmap's height.
		for (int x = 0; x < block.getWidth(); x += 7) {
			int c = block.getPixel(x, x % block.getHeight());
			assertTrue(c == Color.BLACK || c == Color.WHITE);
		}
		assertEquals(source.getWidth(), block.getWidth());
		// The source's own pixel is unchanged after all three filters.
		assertEquals(color, source.getPixel(2, 2));
		// Style 3 has no case, so the source object itself comes back.
		assertSame(source, BitmapFilter.changeStyle(source, 3));
	}

	@Test
	public void sampleSizeScalesBySmallerSide() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 2000;
		options.outHeight = 1200;
		// 2000x1200 and 1200x2000 both give 2 for a 600x600 request; 500x400, smaller than the
		// request, gives 1.
		assertEquals(2, AddText.calculateInSampleSize(options, 600, 600));
		options.outWidth = 1200;
		options.outHeight = 2000;
		assertEquals(2, AddText.calculateInSampleSize(options, 600, 600));
		options.outWidth = 500;
		options.outHeight = 400;
		assertEquals(1, AddText.calculateInSampleSize(options, 600, 600));
	}
}
