package com.garlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {
	static final int RED = 0xFFFF0000, ORANGE = 0xFFFF8000, BLACK = 0xFF000000;
	Main main;
	DrawableImageView view;

	@Before
	public void setUp() {
		main = Robolectric.buildActivity(Main.class).setup().get();
		view = main.drawableImageView;
	}

	/** Sends an event with one pointer per x, y pair, ids 0, 1, ... */
	void touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		MotionEvent e = MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	void stroke(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++)
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	Bitmap shot() {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	void click(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks item i of the dialog that button id opens. */
	void choose(int id, int i) {
		click(id);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean near(int c, int expected) {
		return Math.abs(Color.red(c) - Color.red(expected)) < 24 && Math.abs(Color.green(c) - Color.green(expected)) < 24
				&& Math.abs(Color.blue(c) - Color.blue(expected)) < 24;
	}

	static File png(File f, int color, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	@Test
	public void twoFingersDrawTwoStrokesAndAStrokeStartPlaysASoundAndHidesTheBars() throws Exception {
		main.getActionBar().show();
		Field f = SoundPlayer.class.getDeclaredField("mSoundPool");
		f.setAccessible(true);
		ShadowSoundPool pool = shadowOf((SoundPool) f.get(Main.player));
		touch(MotionEvent.ACTION_DOWN, 40, 100);
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 40, 100, 40, 300);
		touch(MotionEvent.ACTION_MOVE, 160, 100, 160, 300);
		touch(MotionEvent.ACTION_MOVE, 280, 100, 280, 300);
		assertEquals(RED, shot().getPixel(160, 100));
		assertTrue(main.getActionBar().isShowing());
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 280, 100, 280, 300);
		touch(MotionEvent.ACTION_UP, 280, 100);
		Bitmap b = shot();
		assertEquals(RED, b.getPixel(160, 100));
		assertTrue(near(b.getPixel(160, 300), ORANGE));
		assertEquals(BLACK, b.getPixel(160, 200));
		assertEquals(View.INVISIBLE, Main.SecondButtonLayout.getVisibility());
		assertFalse(main.getActionBar().isShowing());
		// each stroke start plays the next sound of set 0: keys 1 and 2
		for (int i = 0; i < 200 && !pool.wasResourcePlayed(R.raw.zip); i++)
			Thread.sleep(10);
		assertTrue(pool.wasResourcePlayed(R.raw.ynk_pd_hifi));
		assertTrue(pool.wasResourcePlayed(R.raw.zip));
		// with the action bar shown, a straight stroke at window y 250 stays straight while the bar goes
		main.getActionBar().show();
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		assertTrue(at[1] > 0);
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			MotionEvent e = MotionEvent.obtain(0, 0, actions[i], 40 + 80 * i, 250, 0);
			main.dispatchTouchEvent(e);
			e.recycle();
			shadowOf(Looper.getMainLooper()).idle();
		}
		b = shot();
		assertNotEquals(BLACK, b.getPixel(60, 250 - at[1]));
		assertNotEquals(BLACK, b.getPixel(260, 250 - at[1]));
		assertEquals(BLACK, b.getPixel(260, 250));
		assertFalse(main.getActionBar().isShowing());
	}

	@Test
	public void theFourColourStatesDrawDifferently() {
		Bitmap[] b = new Bitmap[5];
		for (int s = 0; s < 5; s++) {
			if (s > 0)
				click(R.id.nextButton);
			stroke(40, 200, 280, 200);
			b[s] = shot();
			click(R.id.undoButton);
		}
		assertDistinct(b);
		// palette, rainbow along the stroke, bands across it, the one colour, palette again
		assertEquals(RED, b[0].getPixel(160, 200));
		assertNotEquals(b[1].getPixel(60, 200), b[1].getPixel(240, 200));
		assertNotEquals(b[2].getPixel(160, 196), b[2].getPixel(160, 204));
		assertEquals(b[2].getPixel(60, 196), b[2].getPixel(240, 196));
		assertEquals(Color.WHITE, b[3].getPixel(160, 200));
		stroke(40, 300, 280, 300);
		assertNotEquals(b[4].getPixel(160, 200), shot().getPixel(160, 300));
	}

	@Test
	public void eachMirrorStateCopiesTheStrokeToItsOwnPlaces() {
		// ink at: the stroke, its mirror image across the vertical centre line (mx), its copy shifted
		// by half the width (sx), the same across the horizontal line (my, sy), then both at once
		int w = view.getWidth(), h = view.getHeight(), x = 60, y = 80, mx = w - x, sx = x + w / 2, my = h - y,
				sy = y + h / 2;
		int[] probes = {x, y, mx, y, sx, y, x, my, x, sy, mx, my, sx, sy, mx, sy, sx, my};
		String[] states = {"v1 110000000", "v2 101000000", "h1 100100000", "h2 100010000", "all 110101000",
				"frame 110010010", "frame1 101010100", "frame2 101100001", "d1 100001000", "d2 100000100",
				"none 100000000"};
		// eleven strokes take every palette colour but the background's
		for (String state : states) {
			click(R.id.mirrorButton);
			stroke(40, y, 80, y);
			Bitmap b = shot();
			String ink = state.split(" ")[0] + " ";
			for (int i = 0; i < probes.length; i += 2)
				ink += b.getPixel(probes[i], probes[i + 1]) == BLACK ? '0' : '1';
			assertEquals(state, ink);
			click(R.id.undoButton);
		}
		assertEquals(BLACK, shot().getPixel(x, y));
	}

	@Test
	public void theFiveBrushEffectsDrawDifferently() {
		for (int i = 0; i < 3; i++)
			click(R.id.nextButton);
		Bitmap[] b = new Bitmap[5];
		for (int s = 0; s < 5; s++) {
			click(R.id.button3);
			stroke(40, 200, 280, 200);
			b[s] = shot();
			click(R.id.undoButton);
		}
		assertDistinct(b);
		// normal has a hard edge, blur spills past it, neon2 keeps only the glow
		assertEquals(BLACK, b[0].getPixel(160, 212));
		assertNotEquals(BLACK, b[1].getPixel(160, 212));
		assertEquals(BLACK, b[4].getPixel(160, 200));
		assertNotEquals(BLACK, b[4].getPixel(160, 212));
	}

	@Test
	public void clearAsksUntilTheWarningIsTurnedOffThenClearsAtOnce() {
		stroke(40, 200, 280, 200);
		click(R.id.main_clear_button);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(RED, shot().getPixel(160, 200));
		((CheckBox) d.findViewById(R.id.confirmcleardialog_checkbox_warning)).setChecked(false);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BLACK, shot().getPixel(160, 200));
		click(R.id.undoButton);
		click(R.id.redoButton);
		assertEquals(BLACK, shot().getPixel(160, 200));
		stroke(40, 200, 280, 200);
		click(R.id.main_clear_button);
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(BLACK, shot().getPixel(160, 200));
	}

	@Test
	public void undoTakesTheLastStrokeAwayAndRedoBringsItBack() {
		stroke(40, 100, 280, 100);
		stroke(40, 300, 280, 300);
		click(R.id.undoButton);
		assertEquals(RED, shot().getPixel(160, 100));
		assertEquals(BLACK, shot().getPixel(160, 300));
		click(R.id.redoButton);
		assertTrue(near(shot().getPixel(160, 300), ORANGE));
		click(R.id.undoButton);
		shadowOf(main).clickMenuItem(3);
		assertTrue(near(shot().getPixel(160, 300), ORANGE));
	}

	@Test
	public void cameraGalleryAndKaleidoscopePicturesBecomeTheBackgroundUnderTheStrokes() throws Exception {
		stroke(40, 100, 280, 100);
		Utils.hasCamera = null;
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		choose(R.id.backgroundOptionsButton, 1);
		Utils.hasCamera = null;
		Intent camera = shadowOf(main).getNextStartedActivity();
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE, 60, 90);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals(Color.BLUE, shot().getPixel(160, 300));
		choose(R.id.backgroundOptionsButton, 2);
		File green = png(new File(main.getCacheDir(), "g.png"), Color.GREEN, 60, 90);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(green)));
		assertEquals(Color.GREEN, shot().getPixel(160, 300));
		click(R.id.kalButton);
		png(main.getFileStreamPath("kscoperesult.png"), Color.YELLOW, 100, 300);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("file", "kscoperesult.png"));
		Bitmap b = shot();
		assertEquals(Color.YELLOW, b.getPixel(160, 300));
		// the picture keeps its proportions; Kscope's colour fills the sides
		assertEquals(Color.CYAN, b.getPixel(20, 300));
		assertEquals(RED, b.getPixel(160, 100));
	}

	@Test
	public void theEyedropperTouchTakesTheColourUnderItAndDrawsNothing() {
		stroke(40, 100, 280, 100);
		Bitmap before = shot();
		click(R.id.pipetteButton);
		touch(MotionEvent.ACTION_DOWN, 160, 100);
		touch(MotionEvent.ACTION_MOVE, 160, 300);
		touch(MotionEvent.ACTION_UP, 160, 300);
		assertTrue(before.sameAs(shot()));
		assertEquals(RED, view.getOverrideColor());
		// the next stroke draws in that colour instead of the next palette one
		stroke(40, 300, 280, 300);
		assertEquals(RED, shot().getPixel(160, 300));
	}

	@Test
	public void saveWritesJpegPngAndTransparentPngToPictures() {
		view.changebackground(0xFF336699); // RGB_565 holds it only approximately
		stroke(40, 100, 280, 100);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		String[] ext = {".jpeg", ".png", ".png"};
		for (int i = 0; i < 3; i++) {
			choose(R.id.saveButton, i);
			String name = ShadowToast.getTextOfLatestToast().split(" ")[1];
			assertTrue(name.endsWith(ext[i]));
			Bitmap b = BitmapFactory.decodeFile(new File(dir, name).getPath());
			assertTrue(near(b.getPixel(160, 100), RED));
			assertEquals(i == 2 ? 0 : 255, Color.alpha(b.getPixel(160, 300)));
		}
	}

	@Test
	public void shareItemsHandTheSavedPictureOn() {
		stroke(40, 100, 280, 100);
		for (int i : new int[] {0, 2, 4}) { // SMS, Email, Share with apps
			choose(R.id.facebookButton, i);
			Intent s = shadowOf(main).getNextStartedActivity();
			if (Intent.ACTION_CHOOSER.equals(s.getAction()))
				s = s.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, s.getAction());
			assertEquals("image/jpeg", s.getType());
			Uri u = s.getParcelableExtra(Intent.EXTRA_STREAM);
			assertTrue(near(BitmapFactory.decodeFile(u.getPath()).getPixel(160, 100), RED));
		}
		choose(R.id.facebookButton, 1);
		Intent fb = shadowOf(main).getNextStartedActivity();
		assertEquals(FacebookPage.class.getName(), fb.getComponent().getClassName());
		File f = main.getFileStreamPath(fb.getStringExtra("filename"));
		assertTrue(near(BitmapFactory.decodeFile(f.getPath()).getPixel(160, 100), RED));
	}

	@Test
	public void volumeKeysChangeMusicVolumeAndDpadWidensAndNarrowsTheStroke() {
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		stroke(40, 100, 280, 100);
		for (int i = 0; i < 5; i++)
			main.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		stroke(40, 250, 280, 250);
		for (int i = 0; i < 30; i++)
			main.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(0, view.getStrokeWidthChangePercentUsingZeroMin());
		stroke(40, 400, 280, 400);
		Bitmap b = shot();
		int plain = ink(b, 100), wide = ink(b, 250), thin = ink(b, 400);
		assertTrue(plain + " " + wide + " " + thin, thin > 0 && thin < plain && plain < wide);
	}

	static int ink(Bitmap b, int y) {
		int n = 0;
		for (int d = -40; d <= 40; d++)
			n += b.getPixel(160, y + d) == BLACK ? 0 : 1;
		return n;
	}

	static void assertDistinct(Bitmap[] b) {
		for (int i = 0; i < b.length; i++)
			for (int j = i + 1; j < b.length; j++)
				assertFalse(i + " looks like " + j, b[i].sameAs(b[j]));
	}
}
