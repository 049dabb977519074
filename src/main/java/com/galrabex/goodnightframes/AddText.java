/*
 * Lets the user lay a line of text over a frame image, move it by touch, set its colour, font and
 * size, swap the frame for a filtered version, and save or share the result as a PNG. The frame
 * file path arrives in the "build_frame" extra, and every decode of the frame reads from that
 * path. onCreate binds the views, sets the frame as the background of the capture layout, asks for
 * the text, builds filter thumbnails and wires the listeners. Filtered frames are computed on a
 * worker thread, cached in new_bitmap and handed back to the main thread through hndlr. Save and
 * share both take a snapshot of capture's drawing cache and write it under GoodNight on external
 * storage.
 */
package com.galrabex.goodnightframes;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galrabex.goodnightframes.effects.BitmapFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
@SuppressWarnings("deprecation")
public class AddText extends Activity {

	Button btn_text, btn_list, btn_share, btn_font, btn_color, btn_save,
			btn_setText, effects;
	ImageButton imgbt0, imgbt1, imgbt2, imgbt3, imgbt4, imgbt5, imgbt6,
			imgbt7, imgbt8, imgbt9, imgbt10, imgbt11, imgbt12;
	ImageView iv_imgFrame;
	SeekBar seek;
	TextView tv_text, tv_txt;
	/**
	 * TEMP records which toolbar is showing and btn_list flips it between 0 and 1; windowwidth and
	 * windowheight cap the drag coordinates.
	 */
	int FRAME_NO, windowwidth, windowheight, TEMP = 0;
	String path, build_frame;
	/**
	 * Path of the frame image; the background, the thumbnails and every filter pass decode from
	 * this same file.
	 */
	String build_frame_bitmap = "";
	Bitmap bitmap_xx, bitmap_xxx, bitmap, bitmap_effects;
	Bitmap sourceBitmap;
	/**
	 * Only indices 0 to 15 are ever written by applyFilter.
	 */
	Bitmap[] new_bitmap = new Bitmap[50];
	ProgressDialog progressDialog;
	/**
	 * Set to the last timestamped file written by either save method, so it can still point at an
	 * earlier save when a later one fails.
	 */
	File share_file_path;
	private LinearLayout.LayoutParams layoutParams;
	HorizontalScrollView hori_scroll;
	LinearLayout hori_buttons;
	LinearLayout llTextDrag;
	/**
	 * Replaced on every uncached applyFilter call, so the worker always signals the handler made
	 * for its own request.
	 */
	Handler hndlr;
	LinearLayout capture;

	Drawable draw;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_text);

		initializeContent();

		// Prompts for the text straight away, so the label has content before the user touches
		// anything else.
		showCustomDialog();

		windowwidth = getWindowManager().getDefaultDisplay().getWidth();
		windowheight = getWindowManager().getDefaultDisplay().getHeight();

		path = getIntent().getExtras().getString("image_path");
		FRAME_NO = getIntent().getExtras().getInt("frame_no");

		build_frame_bitmap = getIntent().getExtras().getString("build_frame");

		// The background is set only when the extra is non-empty; otherwise capture keeps whatever
		// background its layout gives it.
		if (!build_frame_bitmap.equalsIgnoreCase("")) {
			draw = new BitmapDrawable(
					BitmapFactory.decodeFile(build_frame_bitmap));
			capture.setBackground(draw);
		}
		// This full-size decode feeds the unfiltered imgbt0 preview. changeImageButtonBackground
		// then replaces sourceBitmap with a 150-pixel sample for the filtered thumbnails.
		sourceBitmap = BitmapFactory.decodeFile(build_frame_bitmap);
		imgbt0.setImageBitmap(sourceBitmap);
		changeImageButtonBackground();

		// Drag the text around the frame
		capture.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The cast requires tv_text's parent to be a LinearLayout; the params are read
				// again on each event so the margins build on the current layout.
				layoutParams = (LinearLayout.LayoutParams) tv_text
						.getLayoutParams();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;

				case MotionEvent.ACTION_MOVE:
					int x_cord = (int) event.getRawX();
					int y_cord = (int) event.getRawY();
					System.out.println("value of x" + x_cord);
					System.out.println("value of y" + y_cord);
					if (x_cord > windowwidth) {
						x_cord = windowwidth;
					}
					if (y_cord > windowheight) {
						y_cord = windowheight;
					}
					// Raw screen coordinates become margins through fixed offsets, so a touch at
					// raw (500, 900) gives leftMargin 200 and topMargin 500; a touch near the
					// top-left gives negative margins.
					layoutParams.leftMargin = x_cord - 300;
					layoutParams.topMargin = y_cord - 400;
					tv_text.setLayoutParams(layoutParams);
					break;
				default:
					break;
				}
				// Returning true for ACTION_DOWN as well keeps the gesture, so the following
				// ACTION_MOVE events reach this listener.
				return true;
			}
		});

		btn_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCustomDialog();

			}
		});

		// COLOR FOR TEXT
		btn_color.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CharSequence[] items = { "Black", "Blue", "Green", "Red",
						"White" };
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						AddText.this);
				dialog.setTitle("Choose The Text Color");
				dialog.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which indexes items, and the literals in items and in these tests are
						// the same interned constants, so == selects exactly the tapped entry.
						if (items[which] == "Black") {
							tv_text.setTextColor(Color.parseColor("#000000"));
						}
						if (items[which] == "Blue") {
							tv_text.setTextColor(Color.parseColor("#0000ff"));
						}
						if (items[which] == "Green") {
							tv_text.setTextColor(Color.parseColor("#00ff00"));
						}
						if (items[which] == "Red") {
							tv_text.setTextColor(Color.parseColor("#ff0000"));
						}
						if (items[which] == "White") {
							tv_text.setTextColor(Color.parseColor("#ffffff"));
						}

					}
				});
				dialog.show();
			}
		});

		// FOR FONT STYLE
		btn_font.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CharSequence[] items = { "Default Fonts", "Font Style 1",
						"Font Style 2", "Font Style 3", "Font Style 4" };
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						AddText.this);
				dialog.setTitle("Choose Font Style");
				dialog.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (items[which] == "Default Fonts") {
							tv_text.setTypeface(Typeface.SANS_SERIF);
						}
						if (items[which] == "Font Style 1") {
							// Each tap loads the typeface from assets again; nothing is cached
							// between choices.
							Typeface face = Typeface.createFromAsset(
									getAssets(), "fonts/fontstyle1.ttf");
							tv_text.setTypeface(face);
						}
						if (items[which] == "Font Style 2") {
							Typeface face = Typeface.createFromAsset(
									getAssets(), "fonts/fontstyle2.ttf");
							tv_text.setTypeface(face);
						}
						if (items[which] == "Font Style 3") {
							Typeface face = Typeface.createFromAsset(
									getAssets(), "fonts/fontstyle3.ttf");
							tv_text.setTypeface(face);
						}
						if (items[which] == "Font Style 4") {
							Typeface face = Typeface.createFromAsset(
									getAssets(), "fonts/fontstyle4.ttf");
							tv_text.setTypeface(face);
						}

					}
				});
				dialog.show();
			}
		});

		// INTENT OR SHARE
		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The snapshot is the rendered capture layout, so the frame background and
				// whatever capture draws on top end up in the image.
				capture.buildDrawingCache();
				bitmap = capture.getDrawingCache();
				// Writes a timestamped copy first. The same bitmap is then written again as
				// GoodNight/temp.png, which is the file the share intent points at.
				save(bitmap);

				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						File sdCard = Environment.getExternalStorageDirectory();
						File dir = new File(sdCard.getAbsolutePath()
								+ "/GoodNight");
						dir.mkdirs();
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
						// A failed write leaves the listener before the chooser opens; if storage
						// is not mounted, the chooser still opens with whatever temp.png holds.
						return;
					}
				}

				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/*");
				// This must point at the same GoodNight/temp.png written above, or the share target
				// receives a missing file.
				share.putExtra(Intent.EXTRA_STREAM,

				Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "GoodNight/temp.png")));
				startActivityForResult(Intent.createChooser(share,
						"Share Image"), 0);
			}

			// Writes the bitmap as a lossless PNG with a timestamped name and lets the media
			// scanner index it; exceptions are swallowed and the caller ignores the result.
			private String save(Bitmap bitmap) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						File sdCard = Environment.getExternalStorageDirectory();
						File dir = new File(sdCard.getAbsolutePath()
								+ "/GoodNight");
						dir.mkdirs();
						// The name has one-second resolution, so two saves within the same second
						// target the same file and the second overwrites the first.
						File file = new File(dir,
								"Good_Night_"

								+ new SimpleDateFormat("yyyyMMdd_HHmmss")
										.format(Calendar.getInstance()
												.getTime()) + ".png");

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

						// Scanning registers the new file with the media store so gallery apps can
						// list it.
						MediaScannerConnection.scanFile(AddText.this,
								new String[] { file.getAbsolutePath() }, null,
								null);

					} catch (Exception e) {

					}
				}
				// String.valueOf yields the text "null" when no file has been saved yet, never a
				// null reference.
				return String.valueOf(share_file_path);
			}
		});

		// HORIZONTAL SCROLL VISIBLE
		btn_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap shows one row and hides the other, and swaps the button icon to match.
				if (TEMP == 0) {
					btn_list.setBackgroundResource(R.drawable.btn_mul);
					hori_buttons.setVisibility(View.GONE);
					hori_scroll.setVisibility(View.VISIBLE);
					TEMP = 1;
				} else if (TEMP == 1) {
					btn_list.setBackgroundResource(R.drawable.btn_grid);
					hori_buttons.setVisibility(View.VISIBLE);
					hori_scroll.setVisibility(View.GONE);
					TEMP = 0;
				}
			}
		});

		// SAVE FRAME
		btn_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The drawing cache of capture is the image that gets saved, built on demand for
				// each tap.
				capture.buildDrawingCache();
				bitmap = capture.getDrawingCache();
				// The toast is chosen only by whether save returned a null reference.
				if (save(bitmap) != null) {
					Toast.makeText(getApplicationContext(), "Image Saved",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "Image not saved",
							Toast.LENGTH_SHORT).show();
				}
			}

			private String save(Bitmap bitmap) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						File sdCard = Environment.getExternalStorageDirectory();
						File dir = new File(sdCard.getAbsolutePath()
								+ "/GoodNight");
						dir.mkdirs();
						File file = new File(dir,
								"Good_Night_"

								+ new SimpleDateFormat("yyyyMMdd_HHmmss")
										.format(Calendar.getInstance()
												.getTime()) + ".png");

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

						MediaScannerConnection.scanFile(AddText.this,
								new String[] { file.getAbsolutePath() }, null,
								null);

					} catch (Exception e) {
						// Only this exception path returns null; an unmounted storage state falls
						// through to the return below.
						return null;
					}
				}
				return String.valueOf(share_file_path);
			}
		});

		// Font Size
		seek.setMax(100);
		seek.incrementProgressBy(1);
		seek.setProgress(20);

		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Values below 20 are raised to 20, so dragging to 5 still gives 20 sp and the
				// text never shrinks below that.
				if (progress <= 20) {
					progress = 20;
				}
				tv_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);

			}
		});

		// Click Events
		imgbt0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Restores the unfiltered frame by decoding the file again, without touching the
				// filter cache.
				draw = new BitmapDrawable(
						BitmapFactory.decodeFile(build_frame_bitmap));
				capture.setBackground(draw);
			}
		});

		imgbt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Button imgbtN passes N-1, so only cache slots 0 to 11 are reached from these
				// buttons.
				applyFilter(0);
			}
		});

		imgbt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				applyFilter(1);

			}
		});

		imgbt3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				applyFilter(2);

			}
		});

		imgbt4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applyFilter(3);

			}
		});

		imgbt5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applyFilter(4);

			}
		});

		imgbt6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applyFilter(5);

			}
		});

		imgbt7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applyFilter(6);

			}
		});

		imgbt8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applyFilter(7);

			}
		});

		imgbt9.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applyFilter(8);

			}
		});

		imgbt10.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applyFilter(9);

			}
		});

		imgbt11.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applyFilter(10);

			}
		});

		imgbt12.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				applyFilter(11);

			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Passing 0 for both animations closes the screen without a transition; finish runs after
		// the default back handling.
		overridePendingTransition(0, 0);
		finish();

	}

	/*
	 * REFERENCING
	 */
	private void initializeContent() {

		// Must run before anything touches these fields; each cast has to match the view type
		// declared in activity_edit_text.
		btn_color = (Button) findViewById(R.id.btn_color);
		btn_font = (Button) findViewById(R.id.btn_font);
		seek = (SeekBar) findViewById(R.id.seek);
		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_text.setDrawingCacheEnabled(true);
		llTextDrag = (LinearLayout) findViewById(R.id.llTextDrag);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_share = (Button) findViewById(R.id.btn_share);
		capture = (LinearLayout) findViewById(R.id.capture);
		btn_text = (Button) findViewById(R.id.btn_text);
		btn_list = (Button) findViewById(R.id.btn_list);
		hori_scroll = (HorizontalScrollView) findViewById(R.id.hori_scroll);
		hori_buttons = (LinearLayout) findViewById(R.id.hori_buttons);
		imgbt0 = (ImageButton) findViewById(R.id.imgbt0);
		imgbt1 = (ImageButton) findViewById(R.id.imgbt1);
		imgbt2 = (ImageButton) findViewById(R.id.imgbt2);
		imgbt3 = (ImageButton) findViewById(R.id.imgbt3);
		imgbt4 = (ImageButton) findViewById(R.id.imgbt4);
		imgbt5 = (ImageButton) findViewById(R.id.imgbt5);
		imgbt6 = (ImageButton) findViewById(R.id.imgbt6);
		imgbt7 = (ImageButton) findViewById(R.id.imgbt7);
		imgbt8 = (ImageButton) findViewById(R.id.imgbt8);
		imgbt9 = (ImageButton) findViewById(R.id.imgbt9);
		imgbt10 = (ImageButton) findViewById(R.id.imgbt10);
		imgbt11 = (ImageButton) findViewById(R.id.imgbt11);
		imgbt12 = (ImageButton) findViewById(R.id.imgbt12);
	}

	/*
	 * Apply the filter of the given button to the frame, computing it on a
	 * background thread the first time and reusing the cached bitmap after
	 */
	public void applyFilter(final int no_of_button) {
		// A slot stays null until its worker succeeds, so the first tap computes the filter and
		// later taps reuse the stored bitmap.
		if (new_bitmap[no_of_button] == null) {

			// The handler is created on the thread that calls applyFilter, which is the main thread for
			// the button clicks. So handleMessage runs where views may be changed, and the worker
			// only signals it with message 0.
			hndlr = new Handler() {
				@Override
				@SuppressLint("NewApi")
				public void handleMessage(Message msg) {

					if (msg.what == 0) {
						try {
							Log.v("complete", "complete");

							draw = new BitmapDrawable(
									new_bitmap[no_of_button]);
							capture.setBackground(draw);
						} catch (Exception ex) {

						}
					}
				}
			};

			try {
				// The spinner cannot be cancelled by back or by an outside touch, so it stays up
				// until the worker dismisses it on either outcome.
				progressDialog = new ProgressDialog(AddText.this);
				progressDialog.setMessage("Processing...");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				Thread t = new Thread() {
					public void run() {
						// The worker prepares its own Looper before the work. It is quit before
						// Looper.loop() below, so the loop returns and the thread ends.
						Looper.prepare();
						try {

							// Every uncached request decodes the frame again at roughly 600-pixel
							// sampling into the shared bitmap_effects field before filtering.
							bitmap_effects = decodeSampledBitmapFromPath(
									build_frame_bitmap, 600, 600);

							// Slot-to-style mapping: style 3 is never used, and slots 5 and 6 take
							// styles 8 and 7. It has to match the thumbnail styles in
							// changeImageButtonBackground, or a button would show one effect and
							// apply another. Slots 12 to 15 are reachable only by callers passing
							// those indices.
							if (no_of_button == 0) {
								new_bitmap[no_of_button] = BitmapFilter
										.changeStyle(bitmap_effects, 1);
							} else if (no_of_button == 1) {
								new_bitmap[no_of_button] = BitmapFilter
										.changeStyle(bitmap_effects, 2);
							} else if (no_of_button == 2) {
								new_bitmap[no_of_button] = BitmapFilter
										.changeStyle(bitmap_effects, 4);
							} else if (no_of_button == 3) {
								new_bitmap[no_of_button] = BitmapFilter
										.changeStyle(bitmap_effects, 5);
							} else if (no_of_button == 4) {
								new_bitmap[no_of_button] = BitmapFilter
										.changeStyle(bitmap_effects, 6);
							} else if (no_of_button == 5) {
								new_bitmap[no_of_button] = BitmapFilter
										.changeStyle(bitmap_effects, 8);
							} else if (no_of_button == 6) {
								new_bitmap[no_of_button] = BitmapFilter
										.changeStyle(bitmap_effects, 7);
							} else if (no_of_button == 7) {
								new_bitmap[no_of_button] = BitmapFilter
										.changeStyle(bitmap_effects, 9);
							} else if (no_of_button == 8) {
								new_bitmap[no_of_button] = BitmapFilter
										.changeStyle(bitmap_effects, 10);
							} else if (no_of_button == 9) {
								new_bitmap[no_of_button] = BitmapFilter
										.changeStyle(bitmap_effects, 11);
							} else if (no_of_button == 10) {
								new_bitmap[no_of_button] = BitmapFilter
										.changeStyle(bitmap_effects, 12);
							} else if (no_of_button == 11) {
								new_bitmap[no_of_button] = BitmapFilter
										.changeStyle(bitmap_effects, 13);
							} else if (no_of_button == 12) {
								new_bitmap[no_of_button] = BitmapFilter
										.changeStyle(bitmap_effects, 14);
							} else if (no_of_button == 13) {
								new_bitmap[no_of_button] = BitmapFilter
										.changeStyle(bitmap_effects, 15);
							} else if (no_of_button == 14) {
								new_bitmap[no_of_button] = BitmapFilter
										.changeStyle(bitmap_effects, 16);
							} else if (no_of_button == 15) {
								new_bitmap[no_of_button] = BitmapFilter
										.changeStyle(bitmap_effects, 17);
							}

							progressDialog.dismiss();
							// Message 0 is the only signal the handler acts on; it then installs
							// new_bitmap[no_of_button] as the background.
							hndlr.sendEmptyMessage(0);

						} catch (Exception e) {
							// On failure no message is sent and the slot stays null, so the
							// background is unchanged and the next tap on that button tries again.
							Log.v("111", "Error");
							progressDialog.dismiss();
						}
						Looper.myLooper().quit();
						Looper.loop();
						Log.v("1", "1");
					}

				};

				t.start();
			} catch (Exception ex) {
				Log.v("Exception", "Exception");
			}
		} else {
			draw = new BitmapDrawable(new_bitmap[no_of_button]);
			capture.setBackground(draw);
		}
	}

	/**
	 * Decodes the image at path reduced by the factor from calculateInSampleSize, so large frames
	 * are not loaded at full size; it returns whatever BitmapFactory.decodeFile returns for the
	 * second pass.
	 */
	public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth,
			int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(path, options);

		return bmp;
	}

	/**
	 * For a 2400x1600 image and 600x600 requested, width is larger, so the factor is
	 * round(1600/600) = round(2.67) = 3; for 1200x800 it is round(1.33) = 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image no larger than the request on either side, such as 500x400 against 600x600,
		// keeps a factor of 1.
		if (height > reqHeight || width > reqWidth) {

			// Scale by the ratio of the smaller side to the requested size
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}

	/*
	 * Change Image Button Background
	 */
	private void changeImageButtonBackground() {
		// Thumbnails use a 150-pixel sample and the same style numbers as applyFilter's slots; if
		// one call throws, it is logged and the buttons after it keep their previous images.
		try {
			sourceBitmap = decodeSampledBitmapFromPath(build_frame_bitmap, 150,
					150);
			imgbt1.setImageBitmap(BitmapFilter.changeStyle(sourceBitmap, 1));
			imgbt2.setImageBitmap(BitmapFilter.changeStyle(sourceBitmap, 2));
			imgbt3.setImageBitmap(BitmapFilter.changeStyle(sourceBitmap, 4));
			imgbt4.setImageBitmap(BitmapFilter.changeStyle(sourceBitmap, 5));
			imgbt5.setImageBitmap(BitmapFilter.changeStyle(sourceBitmap, 6));
			imgbt6.setImageBitmap(BitmapFilter.changeStyle(sourceBitmap, 8));
			imgbt7.setImageBitmap(BitmapFilter.changeStyle(sourceBitmap, 7));
			imgbt8.setImageBitmap(BitmapFilter.changeStyle(sourceBitmap, 9));
			imgbt9.setImageBitmap(BitmapFilter.changeStyle(sourceBitmap, 10));
			imgbt10.setImageBitmap(BitmapFilter.changeStyle(sourceBitmap, 11));
			imgbt11.setImageBitmap(BitmapFilter.changeStyle(sourceBitmap, 12));
			imgbt12.setImageBitmap(BitmapFilter.changeStyle(sourceBitmap, 13));
		} catch (Exception ex) {
			Log.e("MyLog", ex.toString());
		}

	}

	/**
	 * Builds a new text-entry dialog on each call. Confirming copies the typed text, even if it is
	 * empty, into tv_text; cancelling leaves the label as it was.
	 */
	protected void showCustomDialog() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_list);
		final EditText etText = (EditText) dialog.findViewById(R.id.etText);
		Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
		Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);

		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();

			}
		});

		btn_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String temp = etText.getText().toString();
				tv_text.setText(temp);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
