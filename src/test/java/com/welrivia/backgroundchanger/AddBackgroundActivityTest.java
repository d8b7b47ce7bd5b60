/*
 * Robolectric tests that drive the editing flow from the launcher onward. start feeds a PNG
 * through the launcher's picker result and builds AddBackgroundActivity from the intent the
 * launcher fired. settle pumps the main looper until background work has taken down its progress
 * dialogs. Helpers read back the bitmap an ImageView shows, tap list rows, release seek bars and
 * press done. Tests compare pixels with known colours or with the top-left pixel of background
 * drawables. Files are written to the app cache and to the public DCIM folder.
 */
package com.welrivia.backgroundchanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AddBackgroundActivityTest {
	/**
	 * All three colours are fully opaque, so an exact pixel match also checks that the cut-out
	 * kept its alpha.
	 */
	private static final int RED = 0xFFCC3322, BLUE = 0xFF2244CC, GREEN = 0xFF33AA44;
	/**
	 * Every call to start replaces this, so a test that starts twice goes on with the second
	 * activity.
	 */
	private AddBackgroundActivity activity;

	//	A 40x20 cut-out: transparent up to x 10, red up to 25, then blue.
	private static Bitmap cutout() {
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 20; y++) bitmap.setPixel(x, y, x < 10 ? 0 : x < 25 ? RED : BLUE);
		return bitmap;
	}

	//	Starts the app from its launcher, which asks for the picture that becomes the cut-out.
	private void start(Bitmap picture) throws Exception {
		// setup runs onCreate, which fires the picker chooser straight away.
		AdvanceEditActivity launcher = Robolectric.buildActivity(AdvanceEditActivity.class).setup().get();
		// The launcher wraps its ACTION_PICK in a chooser, so the pick itself sits in
		// EXTRA_INTENT.
		Intent pick = shadowOf(launcher).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(picture, "pick.png"))));
		assertTrue(launcher.isFinishing());
		// The activity is built from the exact intent the launcher started, after the launcher has
		// already set the cut-out bitmap.
		activity = Robolectric.buildActivity(AddBackgroundActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		settle();
	}

	//	Runs the main looper until the worker threads have dismissed every progress dialog.
	private static void settle() throws InterruptedException {
		// The loop allows at most 500 rounds, about 10 s of real sleep, before the assertion
		// fails.
		for (int wait = 0; ; wait++) {
			// Idling advances Robolectric's clock and runs posted messages, including the
			// dismissals that worker threads post. The sleep between rounds gives those threads
			// real time to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			boolean busy = false;
			// Only progress dialogs count, so the tutorial or unlock dialogs can stay open without
			// holding settle up.
			for (Dialog dialog : ShadowDialog.getShownDialogs()) busy |= dialog instanceof ProgressDialog && dialog.isShowing();
			if (!busy) return;
			assertTrue("a progress dialog stays up", wait < 500);
			Thread.sleep(20);
		}
	}

	private static File png(Bitmap bitmap, String name) throws IOException {
		// Every file goes in the cache directory, so a second call with the same name overwrites
		// the first.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG keeps alpha and exact colours, so the cut-out's transparent columns survive the
			// round trip.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static Bitmap solid(int width, int height, int colour) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		return bitmap;
	}

	private static int colourOf(int drawable) {
		// Only the top-left pixel is read, so two drawables with the same colour there could not
		// be told apart.
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(0, 0);
	}

	private static void assertNear(int expected, int actual) {
		// Checks blue, green and red (shifts 0, 8 and 16) within 12 each and ignores alpha. For
		// example, 0xFFCC3322 against 0xFFD03020 passes with differences of 4, 3 and 2.
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 12);
	}

	private Bitmap shown(int id) {
		// This throws ClassCastException if the ImageView holds any drawable other than a
		// BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	private void click(int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		settle();
	}

	private View item(int position) throws InterruptedException {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.default_faces_recyclerview);
		// Scrolling and settling first ensure a holder is bound. findViewHolderForAdapterPosition
		// gives null for a row off screen, which would throw here.
		list.scrollToPosition(position);
		settle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private void tap(int position) throws InterruptedException {
		item(position).performClick();
		settle();
	}

	private int release(int id, int progress) throws InterruptedException {
		SeekBar bar = (SeekBar) activity.findViewById(id);
		// The progress is set and onStopTrackingTouch is called directly, as a finger leaving the
		// bar would trigger. The returned progress shows whether the activity snapped the value.
		bar.setProgress(progress);
		activity.onStopTrackingTouch(bar);
		settle();
		return bar.getProgress();
	}

	private Intent save() throws InterruptedException {
		click(R.id.btn_done);
		// Fails unless done opened the share screen, for example when the unlock question appears
		// instead.
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
		return share;
	}

	private static File saveFolder() {
		// Tests block saving by putting a plain file at this path, and check that the path is
		// absent while saving is refused.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Simple Background Changer");
	}

	private static MotionEvent touch(int action, float... xy) {
		// Coordinates come in x, y pairs, one per pointer, so four floats make a two-finger event.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The action may carry a pointer index, as the POINTER_DOWN in the touch test does.
		return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void launcherHandsTheCutoutOverAndItShowsOverAFreeBackground() throws Exception {
		start(cutout());
		// A 40-pixel-wide picture needs no resizing, so it keeps both its colours and its
		// transparent columns.
		assertEquals(RED, shown(R.id.cutout_img).getPixel(15, 10));
		assertEquals(0, shown(R.id.cutout_img).getPixel(2, 10));
		int background = shown(R.id.main_img).getPixel(0, 0);
		boolean isFree = false;
		// The first background shown must match one of b1..b5 at its top-left pixel.
		for (int drawable : new int[]{R.drawable.b1, R.drawable.b2, R.drawable.b3, R.drawable.b4, R.drawable.b5})
			isFree |= background == colourOf(drawable);
		assertTrue(isFree);
	}

	@Test
	public void aCutoutWiderThanTheScreenIsResampledToItsWidth() throws Exception {
		// A screen narrower than 1000 forces a resample. With a 320-pixel screen, sampling by 2
		// gives 500x200, and resizing then gives 320x128.
		start(solid(1000, 400, RED));
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, shown(R.id.cutout_img).getWidth());
		assertEquals(Math.round(width * 0.4f), shown(R.id.cutout_img).getHeight());
	}

	@Test
	public void tutorialOpensUntilFinishedAndAgainFromItsButton() throws Exception {
		start(cutout());
		// On the first start the tutorial is the latest dialog, and it takes two presses of next
		// to close.
		Dialog tutorial = ShadowDialog.getLatestDialog();
		tutorial.findViewById(R.id.btn_next).performClick();
		assertTrue(tutorial.isShowing());
		tutorial.findViewById(R.id.btn_next).performClick();
		assertFalse(tutorial.isShowing());
		// Finishing the tutorial stores false under addbg, so the second start shows only the
		// progress dialog.
		assertFalse(activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("addbg", true));

		start(cutout());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The tutorial button reopens the tutorial even after it has been finished.
		click(R.id.btn_tut);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_next).isShown());
	}

	@Test
	public void aFreeBackgroundIsShownAndCanBeSaved() throws Exception {
		start(cutout());
		// Position 3 is a free row showing b2; positions 0 and 1 open the camera and the gallery
		// instead.
		tap(3);
		assertEquals(colourOf(R.drawable.b2), shown(R.id.main_img).getPixel(0, 0));
		save();
	}

	@Test
	public void aLockedBackgroundAsksToUnlockAndBlocksSavingUntilYes() throws Exception {
		start(cutout());
		// Position 8 lies past the seven free rows, so it carries the lock.
		assertEquals(View.VISIBLE, item(8).findViewById(R.id.lock).getVisibility());
		tap(8);
		// A locked background is still shown at once, and the unlock question follows.
		assertEquals(colourOf(R.drawable.b7), shown(R.id.main_img).getPixel(0, 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
		Dialog question = ShadowDialog.getLatestDialog();
		// While still locked, done asks again with a new dialog instead of saving, so nothing is
		// written to the save folder.
		click(R.id.btn_done);
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(question, again);
		assertFalse(saveFolder().exists());

		// Yes opens the app's store page and stores isUnlocked. After that, rows lose their lock
		// and locked rows no longer ask.
		again.findViewById(R.id.btn_yes).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.welrivia.backgroundchanger", store.getDataString());
		assertTrue(activity.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getBoolean("isUnlocked", false));
		assertEquals(View.GONE, item(8).findViewById(R.id.lock).getVisibility());
		tap(9);
		assertEquals(colourOf(R.drawable.b8), shown(R.id.main_img).getPixel(0, 0));
		assertSame(again, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aCameraPictureBecomesTheBackgroundFittedToTheScreen() throws Exception {
		// The device's media store, which Android asks to scan the camera's file:// output.
		ContentProviderController.of(new ContentProvider() {
			@Override
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}

			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		}).create(MediaStore.AUTHORITY);
		start(cutout());
		tap(0);
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Moves the picture to the path the activity gave the camera as its output, as a camera
		// app would write it.
		assertTrue(png(solid(100, 50, GREEN), "camera.png").renameTo(new File(output.getPath())));
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		Bitmap background = shown(R.id.main_img);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width, background.getWidth());
		// The 2:1 picture is scaled to the screen width, so its height is half that width.
		assertEquals(width / 2, background.getHeight());
		assertEquals(GREEN, background.getPixel(5, 5));
	}

	@Test
	public void aGalleryPictureBecomesTheBackgroundAndAnUnreadableOneIsRefused() throws Exception {
		start(cutout());
		tap(1);
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// As in the launcher, the pick is wrapped in a chooser.
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		File picture = png(solid(50, 100, GREEN), "gallery.png");
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(GREEN, shown(R.id.main_img).getPixel(5, 5));

		try (FileOutputStream out = new FileOutputStream(picture)) {
			// Overwriting the same file with text makes the next decode fail.
			out.write("not a picture".getBytes());
		}
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The import error toast appears, and the earlier green background stays.
		assertEquals(activity.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
		assertEquals(GREEN, shown(R.id.main_img).getPixel(5, 5));
	}

	@Test
	public void touchesMoveScaleAndTurnTheCutoutAndShowItsControls() throws Exception {
		start(cutout());
		View cutout = activity.findViewById(R.id.cutout_img);
		View flip = activity.findViewById(R.id.btn_flip), seekbars = activity.findViewById(R.id.seekbar_layout);
		// At x 2 the cut-out is transparent, so the listener declines the touch and the flip
		// button stays hidden.
		assertFalse(cutout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 2, 10)));
		assertEquals(View.GONE, flip.getVisibility());

		// The red part takes the touch. The flip button appears, but the seek bars stay hidden
		// until the finger lifts.
		assertTrue(cutout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 15, 10)));
		assertEquals(View.VISIBLE, flip.getVisibility());
		assertEquals(View.GONE, seekbars.getVisibility());
		cutout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 35, 15));
		// Moving from (15, 10) to (35, 15) gives a translation of 20 and 5.
		assertEquals(20, cutout.getTranslationX(), 0.01);
		assertEquals(5, cutout.getTranslationY(), 0.01);

		// The second finger going down only marks a new gesture. The first move after it records
		// distance 20 and angle 0.
		cutout.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 15, 10, 35, 10));
		cutout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 10, 35, 10));
		// The fingers end 40 apart at 90 degrees, so the scale becomes 1 x 40 / 20 = 2 and the
		// rotation becomes 0 + 90 - 0 = 90.
		cutout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 25, 0, 25, 40));
		assertEquals(2, cutout.getScaleX(), 0.01);
		assertEquals(90, cutout.getRotation(), 0.01);
		// The 0.5 gap doubled by the current scale gives 2 x 1 / 40 = 0.05, so the 0.1 expected is
		// the floor the listener clamps to.
		cutout.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 25, 0, 25, 0.5f));
		assertEquals(0.1, cutout.getScaleY(), 0.001);
		cutout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 25, 0));
		// Lifting the finger shows the seek bars.
		assertEquals(View.VISIBLE, seekbars.getVisibility());

		// A touch on the background hides both the flip button and the seek bars.
		activity.findViewById(R.id.main_img).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
		assertEquals(View.GONE, flip.getVisibility());
		assertEquals(View.GONE, seekbars.getVisibility());
	}

	@Test
	public void flipMirrorsTheCutoutAndSwitchesTheButton() throws Exception {
		start(cutout());
		View flip = activity.findViewById(R.id.btn_flip);
		click(R.id.btn_flip);
		// Mirroring maps x to 39 - x, so red column 15 moves to 24 and transparent column 2 moves
		// to 37.
		assertEquals(RED, shown(R.id.cutout_img).getPixel(39 - 15, 10));
		assertEquals(0, shown(R.id.cutout_img).getPixel(39 - 2, 10));
		// Constant states identify which drawable the button's background came from, and each
		// press swaps it.
		assertSame(activity.getResources().getDrawable(R.drawable.flip2).getConstantState(), flip.getBackground().getConstantState());
		click(R.id.btn_flip);
		assertEquals(RED, shown(R.id.cutout_img).getPixel(15, 10));
		assertSame(activity.getResources().getDrawable(R.drawable.flip1).getConstantState(), flip.getBackground().getConstantState());
	}

	@Test
	public void seekbarsFilterTheCutoutKeepItsFlipAndSnapToNeutral() throws Exception {
		start(cutout());
		click(R.id.btn_flip);
		// Saturation 0 turns the red grey, with channels within 12 of one another, and the earlier
		// flip is kept.
		release(R.id.saseek, 0);
		int grey = shown(R.id.cutout_img).getPixel(39 - 15, 10);
		assertNear(Color.rgb(Color.red(grey), Color.red(grey), Color.red(grey)), grey);
		assertEquals(0, shown(R.id.cutout_img).getPixel(39 - 2, 10));

		// 54 snaps to 50, the saturation bar's neutral value.
		assertEquals(50, release(R.id.saseek, 54));
		release(R.id.brseek, 50);
		int lighter = shown(R.id.cutout_img).getPixel(39 - 15, 10);
		// Brightness 50 lies above its neutral value, so every channel of the red gets lighter.
		assertTrue(Color.red(lighter) > Color.red(RED) && Color.green(lighter) > Color.green(RED) && Color.blue(lighter) > Color.blue(RED));
		// 26 snaps to 25, and with both bars neutral the cut-out shows exactly red and blue again.
		assertEquals(25, release(R.id.brseek, 26));
		assertEquals(RED, shown(R.id.cutout_img).getPixel(39 - 15, 10));
		assertEquals(BLUE, shown(R.id.cutout_img).getPixel(39 - 30, 10));
	}

	@Test
	public void doneSavesBackgroundCutoutAndLogoAsAJpegInDcim() throws Exception {
		start(cutout());
		saveFolder().getParentFile().mkdirs();
		// A plain file where the folder belongs makes the save fail with the error toast, and the
		// file is deleted before the real save.
		new FileOutputStream(saveFolder()).close();
		click(R.id.btn_done);
		assertEquals(activity.getString(R.string.error_while_saving), ShadowToast.getTextOfLatestToast());
		saveFolder().delete();

		int background = shown(R.id.main_img).getPixel(0, 0);
		String path = save().getStringExtra("uri");
		File file = new File(path);
		assertEquals(saveFolder(), file.getParentFile());
		assertTrue(file.getName().matches("Photo_\\d+\\.jpg"));
		Bitmap picture = BitmapFactory.decodeFile(path);
		int width = picture.getWidth(), height = picture.getHeight();
		// JPEG shifts colours slightly. The checks are the background at a corner, red just left
		// of centre where the cut-out sits, and white near the bottom right where the logo is
		// drawn.
		assertNear(background, picture.getPixel(2, 2));
		assertNear(RED, picture.getPixel(width / 2 - 3, height / 2));
		assertNear(Color.WHITE, picture.getPixel(width - 2, height - 2));

		// The first broadcast asks the media scanner to index the saved file.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(file), scan.getData());
		assertEquals(activity.getString(R.string.saved) + " " + path, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theShareScreenShowsAndSharesTheSavedPicture() throws Exception {
		start(cutout());
		Intent open = save();
		File file = new File(open.getStringExtra("uri"));
		ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, open).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.image)).getDrawable()).getBitmap();
		// The share screen's pixel is compared with a fresh decode of the saved file.
		assertEquals(BitmapFactory.decodeFile(file.getPath()).getPixel(2, 2), shown.getPixel(2, 2));
		share.findViewById(R.id.btn_share).performClick();
		// The send intent is wrapped in a chooser and read back from EXTRA_INTENT.
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backButtonsAndTheBackKeyLeaveWithTheSlide() throws Exception {
		// 0 stands for the system back key, and each round starts a fresh activity.
		for (int id : new int[]{R.id.btn_back, R.id.txt_back, 0}) {
			start(cutout());
			if (id == 0) activity.onBackPressed();
			else click(id);
			assertTrue(activity.isFinishing());
			// Every way out leaves with trans_right_in as the enter animation.
			assertEquals(R.anim.trans_right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		}
	}
}
