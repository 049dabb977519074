/*
 * Launches FrameChooserActivity under Robolectric with native graphics, draws its decor view into
 * a bitmap the size of the window, writes it as a PNG and prints its path. There is no assertion,
 * so the run passes unless launching, drawing or writing throws.
 */
package com.galrabex.goodnightframes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example, the host's part: Robolectric plays the device, with its SD card mounted. It
 * launches the launcher activity and saves a screenshot of its window under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FrameChooserActivity activity = Robolectric.setupActivity(FrameChooserActivity.class);
		View window = activity.getWindow().getDecorView();
		// The size is the decor view's size as setup laid it out.
		Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screenshot));
		// The relative path resolves against the working directory, and FileOutputStream does not
		// create a missing target folder.
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
