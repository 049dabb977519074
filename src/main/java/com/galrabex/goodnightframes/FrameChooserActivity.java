/*
 * Lets the user tap a frame in the grid, asks the system for an image through ACTION_GET_CONTENT,
 * copies the chosen image into the app's cache, then starts SelectedFrame and finishes. onCreate
 * gives each grid child a click listener whose request code is the child's index plus one.
 * onActivityResult gets that code back and passes it on unchanged as "frame_no", along with the
 * cached copy's path as "image_path".
 */
package com.galrabex.goodnightframes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.GridLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The app's start: shows the frames, asks the gallery for a photo for the one tapped, and opens
 * SelectedFrame with a copy of that photo and the frame's number.
 */
public class FrameChooserActivity extends Activity {

	GridLayout grid_frames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView, so this comes before the
		// layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_chooser);

		initializeContent();

		// The grid holds frame1 to frame11 in order; the request code carries the frame number.
		for (int i = 0; i < grid_frames.getChildCount(); i++) {
			// A final local copy gives each listener its own number: child 0 sends 1 and child 6
			// sends 7.
			final int frame_no = i + 1;
			grid_frames.getChildAt(i).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent(Intent.ACTION_GET_CONTENT);
					in.setType("image/*");
					startActivityForResult(in, frame_no);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		try {
			// Every pick writes to this one cache file, so a new pick replaces the previous copy.
			File file = new File(getCacheDir(), "photo");
			InputStream in = getContentResolver().openInputStream(data.getData());
			FileOutputStream f = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			// The copy ends when read returns 0 or -1, which is the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				f.write(buffer, 0, n);
			}
			f.close();
			in.close();

			Intent intent = new Intent(FrameChooserActivity.this, SelectedFrame.class);
			intent.putExtra("image_path", file.getAbsolutePath());
			intent.putExtra("frame_no", requestCode);
			startActivity(intent);
			// The chooser finishes here, so SelectedFrame's back button has to start a new
			// chooser, as SelectedFrameTest checks.
			finish();
		} catch (Exception e) {
		}
	}

	private void initializeContent() {
		grid_frames = (GridLayout) findViewById(R.id.grid_frames);
	}
}
