/*
 * Checks both outcomes of a pick. An image that comes back starts SelectedFrame with the tapped
 * frame's number and a decodable copy; a cancelled pick starts nothing.
 * SelectedFrameTest.pickPhoto does the tapping and answering.
 */
package com.galrabex.goodnightframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The test plays the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameChooserActivityTest {

	@Test
	public void pickedPhotoOpensSelectedFrame() throws Exception {
		Intent in = SelectedFrameTest.pickPhoto(7);
		assertEquals(SelectedFrame.class.getName(), in.getComponent().getClassName());
		assertEquals(7, in.getIntExtra("frame_no", 0));
		// 120 is the height of the PNG that pickPhoto hands over, so the copy holds that image.
		assertEquals(120, BitmapFactory.decodeFile(in.getStringExtra("image_path")).getHeight());
	}

	@Test
	public void cancelledPickStartsNothing() {
		FrameChooserActivity activity = Robolectric.setupActivity(FrameChooserActivity.class);
		// The first child is frame 1.
		activity.grid_frames.getChildAt(0).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// Cancelling with null data returns before data is ever read.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
