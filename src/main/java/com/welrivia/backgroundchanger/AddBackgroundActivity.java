/*
 * Places a cut-out image, taken from the static bitmap AdvanceEditActivity holds, over a chosen
 * background so the user can move, rotate, scale, mirror and colour-adjust it, then saves the
 * combined picture. The cut-out is loaded on a worker thread in onCreate, and the progress
 * dialog's dismiss listener then attaches touch handling and picks a random starting background.
 * Backgrounds come from a horizontal list of drawables, the camera or the gallery, and each one
 * resizes main_img and its container main_rel to the bitmap's size. Seekbar releases rebuild a
 * GPUImage filter group from dstBit into tempBit, and Done renders main_rel plus a logo strip into
 * a bitmap that saveBitmap writes under DCIM before opening ShareImageActivity.
 */
package com.welrivia.backgroundchanger;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welrivia.cyberagent.android.gpuimage.GPUImage;
import com.welrivia.cyberagent.android.gpuimage.GPUImageFilter;
import com.welrivia.cyberagent.android.gpuimage.GPUImageFilterGroup;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Acts as the touch callback for the cut-out's MultiTouchListener and as the listener for all five
 * seekbars, and dispatches button clicks by view id in onClick.
 */
public class AddBackgroundActivity extends AppCompatActivity implements View.OnClickListener, MultiTouchListener.TouchCallbackListener, SeekBar.OnSeekBarChangeListener {
	private static final String MyPREFERENCES = "MyPrefs";
	SharedPreferences sharedpreferences;
	private ImageView main_img, cutout_img, btn_flip;
	/**
	 * Unfiltered cut-out that every filter pass starts from, while tempBit is the filtered copy
	 * shown in cutout_img. Both start as the same Bitmap in onCreate, and a flip mirrors both so
	 * they keep the same orientation.
	 */
	public Bitmap dstBit;
	private Bitmap bitmap, tempBit, logo;
	private Uri selectedImageUri;
	private File file = null;
	private RelativeLayout main_rel;
	private RecyclerView default_faces_recyclerview;
	private RecyclerResAdapter default_faces_adapter;
	private LinearLayout seekbar_layout, logo_ll;
	/**
	 * Read from the preference key addbg, which the tutorial's last step sets to false.
	 */
	private boolean isTutOpen = true;
	private boolean isFlipped = false;
	private boolean isUnlocked = false;
	/**
	 * Gates Done. Only the unlock dialog's No button sets it false. A free or imported background,
	 * or the Yes button, sets it true again. While it is false, Done shows the unlock dialog
	 * instead of saving.
	 */
	private boolean isReadyToSave = true;
	/**
	 * Index 0 and 1 are the camera and gallery tiles, index 2 to 6 hold b1 to b5, and index 7
	 * onward hold b6 to b25. The click handler in initButtonsUI depends on these positions.
	 */
	private int[] faceArr = {R.drawable.cam, R.drawable.gal, R.drawable.b1, R.drawable.b2, R.drawable.b3, R.drawable.b4, R.drawable.b5
			, R.drawable.b6, R.drawable.b7, R.drawable.b8, R.drawable.b9, R.drawable.b10, R.drawable.b11, R.drawable.b12, R.drawable.b13
			, R.drawable.b14, R.drawable.b15, R.drawable.b16, R.drawable.b17, R.drawable.b18, R.drawable.b19, R.drawable.b20
			, R.drawable.b21, R.drawable.b22, R.drawable.b23, R.drawable.b24, R.drawable.b25};

	//	Main Seekbars
	private SeekBar coseek, brseek, saseek;
	//	values Seekbars
	private SeekBar shseek, whseek;
	/**
	 * Lets onActivityResult tell a gallery pick, whose URI arrives in the result intent, from a
	 * camera shot, whose URI is already in selectedImageUri.
	 */
	private static final int REQUEST_GALLERY = 764;
	private static final int REQUEST_CAMERA = 872;
	/**
	 * Target box for every background, set once in onCreate: the full display width, and the
	 * display height less dpToPx of 105.
	 */
	private int width, height;
	/**
	 * Written by the save thread and read by the save dialog's dismiss listener; null there means
	 * no file was written.
	 */
	private String filename;
	GPUImage gpuImage;

	//	AdMob Interstitial Ad
	InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_background);

		//	AdMob Interstitial Ad
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
		// Loading a fresh ad whenever one closes keeps an ad ready for the next save.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		requestNewInterstitial();

		// Private preferences hold the tutorial flag and the unlock flag, so both survive
		// restarts.
		sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		isTutOpen = sharedpreferences.getBoolean("addbg", true);
		isUnlocked = sharedpreferences.getBoolean("isUnlocked", false);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		width = displaymetrics.widthPixels;
		height = displaymetrics.heightPixels - ImageUtils.dpToPx(this, 105);

		gpuImage = new GPUImage(this);

		initButtonsUI();

		// Touching the background hides the flip button and the seekbars; returning false leaves
		// the event unconsumed.
		main_img.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					btn_flip.setVisibility(View.GONE);
					seekbar_layout.setVisibility(View.GONE);
				}
				return false;
			}
		});

		final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.plzwait), true);
		ringProgressDialog.setCancelable(false);
		// Reads the static bitmap off the UI thread. Both fields share one Bitmap object until a
		// flip or a filter pass replaces them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					tempBit = dstBit = AdvanceEditActivity.bitmap;
				} catch (Exception e) {
					e.printStackTrace();
				}

				ringProgressDialog.dismiss();
			}
		}).start();
		// Runs on the UI thread once the loader dismisses the dialog, so the views are only
		// touched after dstBit is set. The view takes the bitmap's pixel size before the
		// MultiTouchListener is attached, with rotation on and scaling down to 0.1.
		ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				cutout_img.setImageBitmap(dstBit);
				cutout_img.getLayoutParams().width = dstBit.getWidth();
				cutout_img.getLayoutParams().height = dstBit.getHeight();
				MultiTouchListener multiTouchListener = new MultiTouchListener().enableRotation(true).setHandleTransparency(true).setMinScale(.1f).setOnTouchCallbackListener(AddBackgroundActivity.this);
				cutout_img.setOnTouchListener(multiTouchListener);
				if (isTutOpen) showTutorialDialog();

				// Math.random() is below 1, so the number runs from 1 to 25 when unlocked and from
				// 1 to 5 otherwise. For example, 0.43 gives 0.43*5+1 = 3.15, which is cast to 3
				// and names drawable b3. getIdentifier then resolves that name to its resource id.
				String drawableName = "b" + ((isUnlocked) ? String.valueOf((int) (Math.random() * 25 + 1)) : String.valueOf((int) (Math.random() * 5 + 1)));
				int resID = getResources().getIdentifier(drawableName, "drawable", getPackageName());
				setBackgroundImage(resID);
			}
		});
	}

	/**
	 * Two-page tutorial whose page counter lives in a one-element array so the click listener can
	 * change it. The second tap on Next dismisses the dialog and stores addbg=false, so onCreate
	 * stops showing it, while the tutorial button can still open it.
	 */
	private void showTutorialDialog() {
		final Dialog dialog = new Dialog(AddBackgroundActivity.this);
		dialog.setCancelable(false);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.tutorial_dialog);
		final ImageView image = (ImageView) dialog.findViewById(R.id.image);
		final TextView textView = (TextView) dialog.findViewById(R.id.text);
		final ImageView btnNext = (ImageView) dialog.findViewById(R.id.btn_next);
		final int step[] = {1};
		image.setImageResource(R.drawable.tut12);
		textView.setText(getResources().getString(R.string.instruction9));
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (step[0] == 1) {
					step[0] = 2;
					image.setImageResource(R.drawable.tut13);
					String string = getResources().getString(R.string.instruction10_1);
					SpannableString ss = new SpannableString(string + "   " + getResources().getString(R.string.instruction10_2));
					Drawable d = getResources().getDrawable(R.drawable.flip1);
					int size = ImageUtils.dpToPx(AddBackgroundActivity.this, 20);
					d.setBounds(0, 0, size, size);
					ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
					// The two strings are joined by three spaces, and the span covers index
					// length+1 to length+2, the middle space, so the flip icon sits with a space
					// on each side. With a 10-character first string, the icon replaces index 11.
					ss.setSpan(span, string.length() + 1, string.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					textView.setText(ss);
					btnNext.setBackgroundResource(R.drawable.tut_done);
				} else if (step[0] == 2) {
					dialog.dismiss();
					SharedPreferences.Editor edit = sharedpreferences.edit();
					edit.putBoolean("addbg", false);
					edit.commit();
					isTutOpen = false;
				}
			}
		});
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		dialog.getWindow().getAttributes().width = displaymetrics.widthPixels;
		// Sizes the dialog to full screen width and three quarters of the screen height.
		dialog.getWindow().getAttributes().height = (int) (displaymetrics.heightPixels * 0.75);
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		dialog.show();
	}

	/**
	 * Runs after isUnlocked is read in onCreate, so the adapter starts with the stored unlock
	 * state.
	 */
	private void initButtonsUI() {

		logo_ll = (LinearLayout) findViewById(R.id.logo_ll);

		btn_flip = (ImageView) findViewById(R.id.btn_flip);
		main_img = (ImageView) findViewById(R.id.main_img);
		cutout_img = (ImageView) findViewById(R.id.cutout_img);
		main_rel = (RelativeLayout) findViewById(R.id.main_rel);
		seekbar_layout = (LinearLayout) findViewById(R.id.seekbar_layout);

		coseek = (SeekBar) findViewById(R.id.coseek);
		brseek = (SeekBar) findViewById(R.id.brseek);
		saseek = (SeekBar) findViewById(R.id.saseek);
		shseek = (SeekBar) findViewById(R.id.shseek);
		whseek = (SeekBar) findViewById(R.id.whseek);

//		Main Seekbars
		coseek.setOnSeekBarChangeListener(this);
		brseek.setOnSeekBarChangeListener(this);
		saseek.setOnSeekBarChangeListener(this);

//		Secondary Seekbars
		shseek.setOnSeekBarChangeListener(this);
		whseek.setOnSeekBarChangeListener(this);

//		RecyclerView for background
		default_faces_recyclerview = (RecyclerView) findViewById(R.id.default_faces_recyclerview);
		default_faces_recyclerview.setHasFixedSize(true);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		default_faces_recyclerview.setLayoutManager(layoutManager);
		default_faces_adapter = new RecyclerResAdapter(this, faceArr, isUnlocked);
		default_faces_recyclerview.setAdapter(default_faces_adapter);
		// Position 0 opens the camera and 1 the gallery. Positions 2 to 6 apply a free background
		// and re-enable saving. Any later position still applies its background, but when locked
		// it asks for unlocking and leaves isReadyToSave as it was until the dialog is answered.
		default_faces_adapter.setListener(new RecyclerResAdapter.OnItemClickListener() {
			@Override
			public void onImageClick(int pos, int resId) {
				if (pos == 0) onCameraButtonClick();
				else if (pos == 1) onGalleryButtonClick();
				else if (pos > 1 && pos < 7) {
					setBackgroundImage(resId);
					isReadyToSave = true;
				} else {
					setBackgroundImage(resId);
					if (!isUnlocked)
						showUnlockedDialog();
				}
			}
		});
	}

	/**
	 * Yes opens this package's store listing, stores isUnlocked in preferences and tells the
	 * adapter, while No sets isReadyToSave false. Because the dialog is cancelable, closing it any
	 * other way changes neither flag.
	 */
	private void showUnlockedDialog() {
		final Dialog alertDialog = new Dialog(AddBackgroundActivity.this);
		alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.custom_dialog);
		alertDialog.setCancelable(true);
		Button btn_no = (Button) alertDialog.findViewById(R.id.btn_no);
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				isReadyToSave = false;
			}
		});
		Button btn_yes = (Button) alertDialog.findViewById(R.id.btn_yes);
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				alertDialog.cancel();
				isReadyToSave = true;
				isUnlocked = true;
				SharedPreferences.Editor edit = sharedpreferences.edit();
				edit.putBoolean("isUnlocked", isUnlocked);
				edit.commit();
				default_faces_adapter.setUnlocked(true);
			}
		});
		alertDialog.getWindow().getAttributes().width = width;
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		alertDialog.show();
	}

	/**
	 * Creates tempimage.jpg in the external storage root and passes its URI as EXTRA_OUTPUT, so
	 * the camera writes there and onActivityResult reads the same URI back from selectedImageUri.
	 */
	private void onCameraButtonClick() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		file = new File(Environment.getExternalStorageDirectory(), "tempimage.jpg");
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (file != null) {
			selectedImageUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, selectedImageUri);
			startActivityForResult(intent, REQUEST_CAMERA);
		}
	}

	private void onGalleryButtonClick() {
		Intent intent = new Intent();
		// Show only images, no videos or anything else
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		// Always show the chooser (if there are multiple options available)
		startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)), REQUEST_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results are ignored. The decoding sits in a try that also catches
		// OutOfMemoryError, so a large or unreadable image shows a toast and the current
		// background stays.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_GALLERY)
				selectedImageUri = data.getData();
			try {
				bitmap = ImageUtils.getResampleImageBitmap(selectedImageUri, this, (width > height) ? width : height);
				if ((bitmap.getWidth() > width) || bitmap.getHeight() > height || (bitmap.getWidth() < width && bitmap.getHeight() < height))
					bitmap = ImageUtils.resizeBitmap(bitmap, width, height);
				bitmap = ImageUtils.getResampleImageBitmap(selectedImageUri, this, width);
				if (bitmap == null) throw new Exception();
				// Fits the image to the width by height box, and main_rel then takes the result's
				// exact size.
				bitmap = ImageUtils.resizeBitmap(bitmap, width, height);
				main_img.setImageBitmap(bitmap);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
				// The container is sized to the bitmap and centred, so its bounds match the image
				// that gets captured on save.
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				main_rel.setLayoutParams(params);
				isReadyToSave = true;
			} catch (Exception | OutOfMemoryError e) {
				e.printStackTrace();
				Toast.makeText(this, getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	//	Button onClick
	@Override
	public void onClick(View view) {
		// For Done, main_rel, which holds both background and cut-out, is rendered first. Then
		// logo_ll is shown just long enough to copy its drawing cache into logo, and is set
		// INVISIBLE again so it keeps its layout space; saveBitmap merges the two.
		switch (view.getId()) {
			case R.id.btn_back:
			case R.id.txt_back:
				finish();
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
				break;
			case R.id.btn_tut:
				showTutorialDialog();
				break;
			case R.id.btn_done:
			case R.id.txt_done:
				if (isReadyToSave) {
					bitmap = viewToBitmap(main_rel);
					if (bitmap != null) {
						logo_ll.setVisibility(View.VISIBLE);
						logo_ll.setDrawingCacheEnabled(true);
						logo = Bitmap.createBitmap(logo_ll.getDrawingCache());
						logo_ll.setDrawingCacheEnabled(false);
						logo_ll.setVisibility(View.INVISIBLE);
						saveBitmap(false);
					} else
						Toast.makeText(this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_SHORT).show();
				} else
					showUnlockedDialog();
				break;
			case R.id.btn_flip:
				// isFlipped only switches the button icon. Every tap mirrors with preScale(-1, 1),
				// so two taps restore the original orientation. dstBit is mirrored too, so later
				// filter passes, which start from dstBit, keep the flip.
				if (isFlipped) {
					isFlipped = false;
					btn_flip.setBackgroundResource(R.drawable.flip1);
				} else {
					isFlipped = true;
					btn_flip.setBackgroundResource(R.drawable.flip2);
				}
				Matrix matrix = new Matrix();
				matrix.preScale(-1, 1);
				tempBit = Bitmap.createBitmap(tempBit, 0, 0, tempBit.getWidth(), tempBit.getHeight(), matrix, true);
				dstBit = Bitmap.createBitmap(dstBit, 0, 0, dstBit.getWidth(), dstBit.getHeight(), matrix, true);
				cutout_img.setImageBitmap(tempBit);
				break;
		}
	}

	//	Set background
	private void setBackgroundImage(int resId) {
		// Decodes the drawable, fits it to width by height, and resizes main_rel to the result,
		// centred, so the saved capture matches the background's size. A NullPointerException or
		// OutOfMemoryError makes it call itself with drawable b1.
		try {
			bitmap = BitmapFactory.decodeResource(getResources(), resId);
			bitmap = ImageUtils.resizeBitmap(bitmap, width, height);
			if (bitmap != null) {
				main_img.setImageBitmap(bitmap);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				main_rel.setLayoutParams(params);
				main_rel.setBackgroundColor(Color.TRANSPARENT);
			}
		} catch (NullPointerException | OutOfMemoryError e) {
			e.printStackTrace();
			setBackgroundImage(R.drawable.b1);
		}
	}

	//	Merge logo into the bitmap and save it to the DCIM folder
	private void saveBitmap(final boolean inPNG) {
		// Writes on a worker thread behind a non-cancelable dialog, whose dismiss listener reports
		// the result on the UI thread. inPNG picks PNG or JPEG, both at quality 100; Done passes
		// false, so saves are JPEG.
		final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.save_image_), true);
		ringProgressDialog.setCancelable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cleared first so the path from an earlier save cannot pass for success.
				filename = null;
				try {
					// Combines the captured scene with the logo strip copied in onClick before
					// anything is written.
					bitmap = ImageUtils.mergelogo(bitmap, logo);
					File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File pictureFileDir = new File(sdDir, "/Simple Background Changer");
					// If the folder is missing and mkdirs fails, filename stays null, so the user
					// sees this toast and then the generic save error.
					if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {
						Log.d("", "Can't create directory to save image.");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.create_dir_err), Toast.LENGTH_LONG).show();
							}
						});
					} else {
						// Names use the current time in milliseconds, giving for example
						// Photo_<millis>.jpg, so successive saves get distinct files.
						String photoFile = "Photo_" + System.currentTimeMillis();
						if (inPNG) photoFile += ".png";
						else photoFile += ".jpg";
						filename = pictureFileDir.getPath() + File.separator + photoFile;
						File pictureFile = new File(filename);
						try {
							if (!pictureFile.exists()) pictureFile.createNewFile();
							FileOutputStream ostream = new FileOutputStream(pictureFile);
							try {
								if (inPNG) bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
								else bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
								ostream.flush();
							} finally {
								ostream.close();
							}

							// The bitmap is recycled only after a successful write. The media
							// scanner broadcast lets the new file appear in gallery apps.
							bitmap.recycle();
							bitmap = null;
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(pictureFile)));
						} catch (Exception e) {
							e.printStackTrace();
							filename = null;
						}
						// Keeps the progress dialog up for a further second after the write.
						Thread.sleep(1000);
					}
				} catch (Exception e) {
				}
				// This dismissal is reached on every path. filename stays null unless the file was
				// written, and the listener below opens the share screen only then.
				ringProgressDialog.dismiss();
			}
		}).start();
		// On success, ShareImageActivity receives the saved path as the uri extra, and an
		// interstitial shows on top only if one has finished loading.
		ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (filename == null) {
					Toast.makeText(getApplicationContext(), getString(R.string.error_while_saving), Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(getApplicationContext(), getString(R.string.saved) + " " + filename, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(AddBackgroundActivity.this, ShareImageActivity.class);
				intent.putExtra("uri", filename);
				startActivity(intent);
				overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

//	Showing AdMob Interstitial Ad
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
			}
		});
	}

	//	Bitmap from RelativeLayout view
	private Bitmap viewToBitmap(RelativeLayout layout) {
		// Draws the layout with its children into a new ARGB_8888 bitmap of the layout's current
		// size. That size is the background's size, set by onActivityResult or setBackgroundImage.
		Bitmap b;
		try {
			b = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b);
			layout.draw(canvas);
		} finally {
			layout.destroyDrawingCache();
		}
		return b;
	}

	//	Show flip button
	@Override
	public void onTouchCallback(View v) {
		// While the cut-out is being handled, the flip button appears and the seekbars hide.
		// onTouchUpCallback brings the seekbars back but leaves the flip button visible until the
		// background is touched.
		btn_flip.setVisibility(View.VISIBLE);
		seekbar_layout.setVisibility(View.GONE);
	}

	//	Show seekbars again
	@Override
	public void onTouchUpCallback(View v) {
		seekbar_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Filtering runs only when a drag ends, in onStopTrackingTouch, so the per-step callbacks stay
	 * empty.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	//	GPUImage filters adjustment
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Snaps near-neutral values: brseek at 24 to 26 becomes 25, and any other seekbar at 46 to
		// 54 becomes 50. The listener is removed around setProgress so the programmatic change
		// fires no callback into this activity.
		int progress = seekBar.getProgress();
		if (seekBar.getId() == R.id.brseek) {
			if (progress > 23 && progress < 27) {
				seekBar.setOnSeekBarChangeListener(null);
				seekBar.setProgress(25);
				seekBar.setOnSeekBarChangeListener(this);
			}
		} else {
			if (progress > 45 && progress < 55) {
				seekBar.setOnSeekBarChangeListener(null);
				seekBar.setProgress(50);
				seekBar.setOnSeekBarChangeListener(this);
			}
		}
		// Rebuilds contrast, brightness and saturation from the current positions of coseek,
		// brseek and saseek on every release. The filters are applied to dstBit, not tempBit, so
		// adjustments never stack. brseek is offset by 25, so its snap value 25 reaches the
		// adjuster as 50, the same midpoint the others snap to.
		final ProgressDialog ringProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing_image), true);
		ringProgressDialog.setCancelable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					GPUImageFilter contrast = GPUImageFilterTools.createFilterForType(AddBackgroundActivity.this, GPUImageFilterTools.FilterType.CONTRAST);
					GPUImageFilter brightness = GPUImageFilterTools.createFilterForType(AddBackgroundActivity.this, GPUImageFilterTools.FilterType.BRIGHTNESS);
					GPUImageFilter saturation = GPUImageFilterTools.createFilterForType(AddBackgroundActivity.this, GPUImageFilterTools.FilterType.SATURATION);

					GPUImageFilterTools.FilterAdjuster filterAdjuster = new GPUImageFilterTools.FilterAdjuster(contrast);
					filterAdjuster.adjust(coseek.getProgress());
					filterAdjuster = new GPUImageFilterTools.FilterAdjuster(brightness);
					filterAdjuster.adjust(brseek.getProgress() + 25);
					filterAdjuster = new GPUImageFilterTools.FilterAdjuster(saturation);
					filterAdjuster.adjust(saseek.getProgress());

					GPUImageFilterGroup group = new GPUImageFilterGroup();
					group.addFilter(contrast);
					group.addFilter(brightness);
					group.addFilter(saturation);
					gpuImage.setFilter(group);

					gpuImage.requestRender();
					tempBit = gpuImage.getBitmapWithFilterApplied(dstBit);
					Log.i("testings", "Bitmap Config : " + tempBit.getConfig());

				} catch (Exception e) {
				}
				ringProgressDialog.dismiss();
			}
		}).start();
		// Runs on the UI thread after the worker dismisses the dialog. If the filter pass threw,
		// tempBit still holds the previous result, and that is what is shown.
		ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				cutout_img.setImageBitmap(tempBit);
			}
		});
	}

	//	AdMob Interstitial Ad Loading
	private void requestNewInterstitial() {
		// A default request with no targeting options; onCreate calls this first and onAdClosed
		// calls it again.
		AdRequest adRequest = new AdRequest.Builder().build();

		mInterstitialAd.loadAd(adRequest);
	}
}
