/*
 * Lets the user place a photo under one of eleven frame overlays, then save it, share it, or send
 * the composed picture to the text screen. onCreate reads the intent extras and takes one of two
 * paths. A fresh photo is scaled to a square of screen width and shown under the frame picked by
 * frame_no. When text_status is true, it shows a stored composite image plus a text bitmap
 * instead. Every output action captures rlCaputreFrame through its drawing cache, which
 * initializeContent enables, so initializeContent must run before any capture. save and savetemp
 * write PNGs to external storage and both record their last file in share_file_path.
 */
package com.galrabex.goodnightframes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SelectedFrame extends Activity {

	ImageView img_frame, iv_frame1, iv_frame2, iv_frame3, iv_frame4, iv_frame5, iv_frame6, iv_frame7, iv_frame8, iv_frame9, iv_frame10, iv_frame11;
	SeekBar seek;
	Button btn_font, btn_text, btn_color, button, btn_list, btn_share, btn_save;
	/**
	 * path is the source photo file from the intent; build_frame is an image file path that is
	 * read only when text_status is true.
	 */
	String path, build_frame;
	/**
	 * bitmap holds the latest drawing-cache capture taken by the share and save handlers;
	 * bitmap_text comes from the "BitmapImage" extra.
	 */
	Bitmap bitmap, bitmap_text;
	int TEMP = 0;
	int FRAME_NO, windowwidth, windowheight, newHeight, newWidth;
	boolean text_status;
	RelativeLayout llFrame;
	RelativeLayout rlCaputreFrame;
	private LinearLayout.LayoutParams layoutParams;
	LinearLayout llTextDrag, hori_buttons;
	float x, y = 0;
	TextView tv_text;
	boolean moving = false;
	HorizontalScrollView hori_scroll;
	/**
	 * Shared by save and savetemp, which both return it as a string, so a write that fails can
	 * hand back a path from an earlier call or the text "null".
	 */
	File share_file_path;
	int i = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView, so this call comes before the
		// layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selected_frame);

		// Must run before the listeners below are attached, because they use the view fields it
		// fills.
		initializeContent();

		windowwidth = getWindowManager().getDefaultDisplay().getWidth();
		windowheight = getWindowManager().getDefaultDisplay().getHeight();

		// If the intent has no extras, getExtras() returns null and the exception is swallowed,
		// leaving path null, FRAME_NO 0 and text_status false, so the fresh-photo branch runs.
		try {
			path = getIntent().getExtras().getString("image_path");
			FRAME_NO = getIntent().getExtras().getInt("frame_no");

			text_status = getIntent().getExtras().getBoolean("text_status");
		} catch (Exception e) {
		}

		if (text_status == true) {
			bitmap_text = getIntent().getParcelableExtra("BitmapImage");
			build_frame = getIntent().getExtras().getString("build_frame");

			llTextDrag.addView(new SandboxView(getApplicationContext(),
					bitmap_text));

			// In this branch the overlay is the decoded build_frame file, and FRAME_NO is not
			// consulted.
			img_frame.setImageBitmap(BitmapFactory.decodeFile(build_frame));
		} else {
			Bitmap bitmap = BitmapFactory.decodeFile(path);

			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			newHeight = displaymetrics.heightPixels;
			newWidth = displaymetrics.widthPixels;
			if (bitmap != null) {
				// Both target sides get the screen width, so the photo becomes a square. For
				// example, a 2160x1440 image on a 1080-pixel-wide screen scales by 0.5 and 0.75
				// and ends up 1080x1080.
				bitmap = getResizedBitmap(bitmap, newWidth,newWidth);
			}

			// An undecodable path leaves bitmap null, and that null is still passed to
			// SandboxView.
			llFrame.addView(new SandboxView(this, bitmap));

			// Values outside 1 to 11, including the default 0, leave img_frame showing whatever
			// the layout sets.
			if (FRAME_NO == 1) {
				img_frame.setImageResource(R.drawable.frame1);
			} else if (FRAME_NO == 2) {
				img_frame.setImageResource(R.drawable.frame2);
			} else if (FRAME_NO == 3) {
				img_frame.setImageResource(R.drawable.frame3);
			} else if (FRAME_NO == 4) {
				img_frame.setImageResource(R.drawable.frame4);
			} else if (FRAME_NO == 5) {
				img_frame.setImageResource(R.drawable.frame5);
			} else if (FRAME_NO == 6) {
				img_frame.setImageResource(R.drawable.frame6);
			} else if (FRAME_NO == 7) {
				img_frame.setImageResource(R.drawable.frame7);
			}else if (FRAME_NO == 8) {
				img_frame.setImageResource(R.drawable.frame8);
			}else if (FRAME_NO == 9) {
				img_frame.setImageResource(R.drawable.frame9);
			}else if (FRAME_NO == 10) {
				img_frame.setImageResource(R.drawable.frame10);
			} else if (FRAME_NO == 11) {
				img_frame.setImageResource(R.drawable.frame11);
			}
		}


		btn_share.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Rebuilds the cache so the capture reflects the current frame and photo position.
				rlCaputreFrame.buildDrawingCache();
				bitmap = rlCaputreFrame.getDrawingCache();
				// Writes a timestamped copy through save before writing the fixed share file
				// below.
				save(bitmap);

				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {

						File sdCard = Environment.getExternalStorageDirectory();

						File dir = new File(sdCard.getAbsolutePath()
								+ "/GoodNight");
						dir.mkdirs();
						// The fixed name means each share overwrites the previous temp.png.
						File file = new File(dir, "temp.png");

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
						FileOutputStream f = new FileOutputStream(file);
						if (f != null) {
							try {
								f.write(baos.toByteArray());
								f.flush();
							} finally {
								f.close();
							}
						}
					} catch (Exception e) {
						// A write failure ends the handler before the chooser opens. If storage is
						// not mounted, this block is skipped and the intent still points at
						// GoodNight/temp.png.
						return;
					}
				}
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/*");
				share.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "GoodNight/temp.png")));
				startActivityForResult(Intent.createChooser(share, "Share Image"), 0);
			}
		});

		btn_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					rlCaputreFrame.buildDrawingCache();
					bitmap = rlCaputreFrame.getDrawingCache();

				// The toast appears even if storage is not mounted, as save then writes nothing.
				if (save(bitmap) != null) {
					Toast.makeText(getApplicationContext(), "Image Saved", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_SHORT).show();
				}
			}
		});

		btn_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				rlCaputreFrame.buildDrawingCache();
				
				// This local capture is separate from the bitmap field, which is not updated here.
				final Bitmap bitmap = rlCaputreFrame.getDrawingCache();
				// The returned path string is what AddText receives as build_frame.
				String frame_path = savetemp(bitmap);

				Intent in = new Intent(SelectedFrame.this, AddText.class);

				in.putExtra("frame_no", FRAME_NO);
				in.putExtra("image_path", path);
				in.putExtra("build_frame", frame_path);

				overridePendingTransition(0, 0);
				startActivity(in);
			}

		});

		// Each thumbnail only swaps the overlay image. FRAME_NO is not updated, so btn_text still
		// sends the frame number that arrived with the intent.
		iv_frame1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				img_frame.setImageResource(R.drawable.frame1);
			}
		});
		iv_frame2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				img_frame.setImageResource(R.drawable.frame2);
			}
		});
		iv_frame3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				img_frame.setImageResource(R.drawable.frame3);
			}
		});
		iv_frame4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				img_frame.setImageResource(R.drawable.frame4);
			}
		});
		iv_frame5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				img_frame.setImageResource(R.drawable.frame5);
			}
		});
		iv_frame6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				img_frame.setImageResource(R.drawable.frame6);
			}
		});
		iv_frame7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				img_frame.setImageResource(R.drawable.frame7);
			}
		});	
		iv_frame8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				img_frame.setImageResource(R.drawable.frame8);
			}
		});
		iv_frame9.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				img_frame.setImageResource(R.drawable.frame9);
			}
		});
		iv_frame10.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				img_frame.setImageResource(R.drawable.frame10);
			}
		});
		iv_frame11.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				img_frame.setImageResource(R.drawable.frame11);
			}
		});
	}

	
	/**
	 * The first parameter is the target height and the second is the target width. Each axis is
	 * scaled independently, so the aspect ratio is not kept unless the two ratios match.
	 */
	public static Bitmap getResizedBitmap(Bitmap image, int newHeight, int newWidth) {

	    int width = image.getWidth();
	    int height = image.getHeight();

	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	 

	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth, scaleHeight);
	    // Passing false turns off bilinear filtering, so scaled pixels are sampled without
	    // smoothing.
	    Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);

	    return resizedBitmap;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_action_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns null only when writing throws. Otherwise it returns the share_file_path text, even
	 * when storage is not mounted and nothing was written.
	 */
	private String save(Bitmap bitmap) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				File sdCard = Environment.getExternalStorageDirectory();
				File dir = new File(sdCard.getAbsolutePath() + "/GoodNight");
				dir.mkdirs();
				// The timestamp has one-second resolution, so two saves in the same second get the
				// same name and the later write replaces the file.
				File file = new File(dir, "Good_Night_"
						+ new SimpleDateFormat("yyyyMMdd_HHmmss")
								.format(Calendar.getInstance().getTime())
						+ ".png");
				share_file_path = file;

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				FileOutputStream f = new FileOutputStream(file);

				if (f != null) {
					try {
						f.write(baos.toByteArray());
						f.flush();
					} finally {
						f.close();
					}
				}

				// Asks the media scanner to index the new file so gallery apps can list it.
				MediaScannerConnection.scanFile(SelectedFrame.this,
						new String[] { file.getAbsolutePath() }, null, null);
			} catch (Exception e) {
				return null;
			}
		}

		return String.valueOf(share_file_path);
	}

	/**
	 * Same as save, but it writes under TempFiles with a different prefix and swallows exceptions,
	 * so it never returns null.
	 */
	private String savetemp(Bitmap bitmap) {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				File sdCard = Environment.getExternalStorageDirectory();
				File dir = new File(sdCard.getAbsolutePath() + "/TempFiles");
				dir.mkdirs();
				File file = new File(dir, "Love_birds_"
						+ new SimpleDateFormat("yyyyMMdd_HHmmss")
								.format(Calendar.getInstance().getTime())
						+ ".png");

				share_file_path = file;

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				FileOutputStream f = new FileOutputStream(file);

				if (f != null) {
					try {
						f.write(baos.toByteArray());
						f.flush();
					} finally {
						f.close();
					}
				}

				MediaScannerConnection.scanFile(SelectedFrame.this,
						new String[] { file.getAbsolutePath() }, null, null);
			} catch (Exception e) {
			}
		}

		return String.valueOf(share_file_path);
	}

	private void initializeContent() {

		llFrame = (RelativeLayout) findViewById(R.id.llFrame);
		rlCaputreFrame = (RelativeLayout) findViewById(R.id.rlCaptureFrame);
		// Without this, getDrawingCache in the button handlers would not return a capture of the
		// composed frame.
		rlCaputreFrame.setDrawingCacheEnabled(true);
		img_frame = (ImageView) findViewById(R.id.img_frame);
		iv_frame1 = (ImageView) findViewById(R.id.iv_frame1);
		iv_frame2 = (ImageView) findViewById(R.id.iv_frame2);
		iv_frame3 = (ImageView) findViewById(R.id.iv_frame3);
		iv_frame4 = (ImageView) findViewById(R.id.iv_frame4);
		iv_frame5 = (ImageView) findViewById(R.id.iv_frame5);
		iv_frame6 = (ImageView) findViewById(R.id.iv_frame6);
		iv_frame7 = (ImageView) findViewById(R.id.iv_frame7);
		iv_frame8 = (ImageView) findViewById(R.id.iv_frame8);
		iv_frame9 = (ImageView) findViewById(R.id.iv_frame9);
		iv_frame10 = (ImageView) findViewById(R.id.iv_frame10);
		iv_frame11 = (ImageView) findViewById(R.id.iv_frame11);
		
		hori_scroll = (HorizontalScrollView) findViewById(R.id.hori_scroll);
		hori_buttons = (LinearLayout) findViewById(R.id.hori_buttons);
		btn_text = (Button) findViewById(R.id.btn_text);
		btn_share = (Button) findViewById(R.id.btn_share1);
		btn_save = (Button) findViewById(R.id.btn_save1);

		tv_text = (TextView) findViewById(R.id.tv_text);
		llTextDrag = (LinearLayout) findViewById(R.id.llTextDrag);
		// Enables caching on the text layer, which the text branch fills with the SandboxView
		// built from bitmap_text.
		llTextDrag.setDrawingCacheEnabled(true);
	}

	/**
	 * Starts FrameChooserActivity explicitly and finishes this screen; the super call then handles
	 * the back press as well.
	 */
	@Override
	public void onBackPressed() {
		Intent in = new Intent(SelectedFrame.this,
				FrameChooserActivity.class);
		startActivity(in);
		overridePendingTransition(0, 0);
		finish();
		super.onBackPressed();
	}
}
