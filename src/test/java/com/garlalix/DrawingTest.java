/*
 * Drives Main under Robolectric with native graphics through its buttons, options items, dialogs
 * and built MotionEvents, then checks the drawing view's pixels, saved files and started intents.
 * Each test gets a fresh activity from start, and destroy tears it down. touch, stroke and shot
 * feed the view and render it, and at and ink probe the column x 160. states cycles a button
 * through its modes, undoing each stroke so every shot starts from the same canvas.
 */
package com.garlalix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.media.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import java.io.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

/** Main's jobs, each from its button or item. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {
	/**
	 * Opaque ARGB values: the colour the first palette stroke is expected to take, and the empty
	 * black canvas.
	 */
	static final int RED = 0xFFFF0000, BLACK = 0xFF000000;
	ActivityController<Main> c;
	Main main;
	DrawableImageView view;

	@Before
	public void start() {
		c = Robolectric.buildActivity(Main.class).setup();
		main = c.get();
		view = main.drawableImageView;
	}

	@After
	public void destroy() {
		c.destroy(); // resets Main's static colour state
	}

	/** Sends an event with one pointer per x, y pair, ids 0, 1, ... */
	void touch(int action, float... xy) {
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < pc.length; i++) {
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		// Ids come from a two-entry array, so at most two pairs are used; metaState is 0 and both
		// precisions are 1. Dispatching straight to the view skips the window offset, so x and y
		// are view coordinates.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pc.length, new int[] {0, 1}, pc, 0, 1, 1, 0, 0, 0, 0));
	}

	/** A stroke from x 40 to x at y. */
	void stroke(float x, float y) {
		// A down at x 40, then ten moves in equal steps; for x 280 that is 40, 64, 88 and so on up
		// to 280.
		for (int i = 0; i <= 10; i++)
			touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 40 + (x - 40) * i / 10, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	Bitmap shot() {
		// Renders through onDraw, so strokes still under a finger show as well as the committed
		// bitmap.
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	/** The colour that the canvas shows at x 160, y. */
	int at(int y) {
		return shot().getPixel(160, y);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Dialog open(int id) {
		main.findViewById(id).performClick();
		idle();
		// When the click opens no dialog, this is whichever dialog was shown last; the clear and
		// settings tests use that with assertSame to show nothing new appeared.
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks item i of the dialog that button id opens. */
	void choose(int id, int i) {
		shadowOf((AlertDialog) open(id)).clickOnItem(i);
		idle();
	}

	static void pick(Dialog d, int color) {
		// Swatches carry their colour as an Integer tag, so findViewWithTag finds the one to tap;
		// the pick must close the dialog.
		d.getWindow().getDecorView().findViewWithTag(color).performClick();
		assertFalse(d.isShowing());
	}

	/** The first view of the type in v. */
	static <T> T find(View v, Class<T> type) {
		// Depth-first in child order: the loop stops once v itself matches or runs out of
		// children, and null means nothing in v matched.
		for (int i = 0; !type.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null)
				return t;
		}
		return type.isInstance(v) ? type.cast(v) : null;
	}

	/** Red as a JPEG keeps it. */
	static boolean red(int c) {
		return Color.red(c) > 230 && Color.green(c) < 30 && Color.blue(c) < 30;
	}

	static File png(File f, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(30, 90, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
		return f;
	}

	/** Inked pixels down the column x 160 around y. */
	static int ink(Bitmap b, int y) {
		int n = 0;
		for (int d = -40; d <= 40; d++)
			n += b.getPixel(160, y + d) == BLACK ? 0 : 1;
		return n;
	}

	/** Shots of a stroke in n states of the button from the current one; each differs. */
	Bitmap[] states(int button, int n, float x, float y) {
		Bitmap[] b = new Bitmap[n];
		for (int s = 0; s < n; s++) {
			stroke(x, y);
			b[s] = shot();
			// Undo removes the stroke so every state draws on the same canvas; the button click
			// then moves to the next state.
			open(R.id.undoButton);
			open(button);
			for (int i = 0; i < s; i++)
				assertFalse(b[i].sameAs(b[s]));
		}
		return b;
	}

	@Test
	public void twoFingersDrawTwoStrokesAndAStrokeHidesTheBars() {
		main.getActionBar().show();
		touch(MotionEvent.ACTION_DOWN, 40, 100);
		// The action carries pointer index 1, so a second finger with id 1 starts at (40, 300)
		// while the first stays down.
		touch(MotionEvent.ACTION_POINTER_2_DOWN, 40, 100, 40, 300);
		touch(MotionEvent.ACTION_MOVE, 280, 100, 280, 300);
		assertEquals(RED, at(100));
		assertTrue(main.getActionBar().isShowing());
		// Lifting one of two fingers keeps the action bar; it goes only when no finger is left.
		touch(MotionEvent.ACTION_POINTER_2_UP, 280, 100, 280, 300);
		assertTrue(main.getActionBar().isShowing());
		touch(MotionEvent.ACTION_UP, 280, 100);
		// The second stroke takes the next palette colour rather than red, and y 200 between the
		// strokes stays background.
		assertNotEquals(RED, at(300));
		assertNotEquals(BLACK, at(300));
		assertEquals(BLACK, at(200));
		assertEquals(View.INVISIBLE, Main.SecondButtonLayout.getVisibility());
		assertFalse(main.getActionBar().isShowing());
		// with the action bar shown, a straight stroke at window y 250 stays straight while the bar goes
		main.getActionBar().show();
		idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		assertTrue(at[1] > 0);
		for (int i = 0; i < 4; i++) {
			// Actions 0, 2, 2 and 1 at window x 40, 120, 200 and 280, sent through the activity so
			// the view's window offset applies.
			main.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? 0 : i == 3 ? 1 : 2, 40 + 80 * i, 250, 0)); // down, moves, up
			idle();
		}
		Bitmap b = shot();
		// Ink at window y 250 less the view's top, at both ends, shows the line stayed on one view
		// row while the bar hid.
		assertNotEquals(BLACK, b.getPixel(60, 250 - at[1]));
		assertNotEquals(BLACK, b.getPixel(260, 250 - at[1]));
		assertEquals(BLACK, b.getPixel(260, 250));
	}

	@Test
	public void theFourColourStatesDrawDifferently() {
		Bitmap[] b = states(R.id.nextButton, 5, 280, 200);
		// palette, rainbow along the stroke, bands across it, the one colour, palette again
		assertEquals(RED, b[0].getPixel(160, 200));
		// Rainbow hue rises 15 degrees per 24 px move segment, so x 60 and x 240 lie in segments
		// of different hue.
		assertNotEquals(b[1].getPixel(60, 200), b[1].getPixel(240, 200));
		// Dan bands are each a third of the width and offset by that much across the stroke, so 4
		// px above and below the centre fall in different bands.
		assertNotEquals(b[2].getPixel(160, 196), b[2].getPixel(160, 204));
		assertEquals(Color.WHITE, b[3].getPixel(160, 200));
	}

	@Test
	public void paletteSetsStrokeColourAndSizeBarSetsStrokeWidthOrTheAdvancedPickerTurnsTheHue() {
		pick(open(R.id.greyButton), Color.RED);
		stroke(280, 100);
		Dialog d = open(R.id.greyButton);
		// The size bar is set before the pick, because picking dismisses the dialog.
		find(d.getWindow().getDecorView(), SeekBar.class).setProgress(300);
		pick(d, Color.YELLOW);
		stroke(280, 300);
		Bitmap b = shot();
		assertEquals(Color.YELLOW, b.getPixel(160, 300));
		// Progress 300 gives (300 + 10) / 10 = 31 width units against the default 11, so the
		// yellow stroke inks over twice the rows.
		assertTrue(ink(b, 300) > 2 * ink(b, 100));
		// With the advanced colour setting on, greyButton is expected to open the hue, saturation
		// and value picker, whose first SeekBar is hue.
		open(R.id.settingsButton).findViewById(R.id.settings_advancedcolor_checkbox).performClick();
		d = open(R.id.greyButton);
		// yellow's saturation and value stay; the hue turns it blue
		find(d.getWindow().getDecorView(), SeekBar.class).setProgress(240);
		// The picker's only Button is OK, which reports the colour and closes the dialog.
		find(d.getWindow().getDecorView(), Button.class).performClick();
		assertFalse(d.isShowing());
		stroke(280, 200);
		assertEquals(Color.BLUE, at(200));
	}

	@Test
	public void eachMirrorStateCopiesTheStrokeToItsOwnPlaces() {
		// ink at: the stroke, its mirror (mx) or shifted copy (sx) across the vertical centre line, the same
		// across the horizontal one (my, sy), then across both
		int w = view.getWidth(), h = view.getHeight(), x = 60, y = 80, mx = w - x, sx = x + w / 2, my = h - y,
				sy = y + h / 2;
		int[] probes = {x, y, mx, y, sx, y, x, my, x, sy, mx, my, sx, sy, mx, sy, sx, my};
		// Each state is a name followed by one digit per probe pair: 1 where that point is inked,
		// 0 where it shows the background.
		String[] states = {"v1 110000000", "v2 101000000", "h1 100100000", "h2 100010000", "all 110101000",
				"frame 110010010", "frame1 101010100", "frame2 101100001", "d1 100001000", "d2 100000100",
				"none 100000000"};
		open(R.id.mirrorButton);
		Bitmap[] b = states(R.id.mirrorButton, 11, 80, y);
		for (int s = 0; s < 11; s++) {
			String ink = states[s].split(" ")[0] + " ";
			for (int i = 0; i < probes.length; i += 2)
				ink += b[s].getPixel(probes[i], probes[i + 1]) == BLACK ? '0' : '1';
			assertEquals(states[s], ink);
		}
	}

	@Test
	public void theFiveBrushEffectsDrawDifferently() {
		// Three nextButton clicks reach the single-colour state seen in the colour-state test, and
		// one button3 click sets the brush state the five shots start from.
		for (int i = 0; i < 4; i++)
			open(i < 3 ? R.id.nextButton : R.id.button3);
		Bitmap[] b = states(R.id.button3, 5, 280, 200);
		// normal has a hard edge, blur spills past it
		assertEquals(BLACK, b[0].getPixel(160, 212));
		assertNotEquals(BLACK, b[1].getPixel(160, 212));
	}

	@Test
	public void menuButtonTogglesTheBarsAndEachOptionsItemRunsItsAction() {
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		open(R.id.main_menu_button);
		assertEquals(View.INVISIBLE, Main.SecondButtonLayout.getVisibility());
		assertFalse(main.getActionBar().isShowing());
		open(R.id.main_menu_button);
		assertEquals(View.VISIBLE, Main.SecondButtonLayout.getVisibility());
		assertTrue(main.getActionBar().isShowing());
		String titles = "";
		// Options items 11, 2, 6 and 7 each open an AlertDialog; their titles, joined in order,
		// are compared in one assertion.
		for (int id : new int[] {11, 2, 6, 7}) {
			shadowOf(main).clickMenuItem(id);
			titles += shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + ", ";
		}
		assertEquals("Background, Select the format in which you want to save the image, Share, Settings, ", titles);
		shadowOf(main).clickMenuItem(5);
		assertEquals(Kscope.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(12);
		assertTrue(view.mPipetteEnabled);
	}

	@Test
	public void clearAsksUntilTheWarningIsTurnedOffThenClearsAtOnce() {
		stroke(280, 200);
		// With the warning on, the dialog opens before anything is cleared, so the stroke is still
		// red.
		AlertDialog d = (AlertDialog) open(R.id.main_clear_button);
		assertEquals(RED, at(200));
		((CheckBox) d.findViewById(R.id.confirmcleardialog_checkbox_warning)).setChecked(false);
		// Confirming with the warning box unchecked clears the canvas and turns later warnings
		// off.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(BLACK, at(200));
		stroke(280, 200);
		assertSame(d, open(R.id.main_clear_button));
		assertEquals(BLACK, at(200));
	}

	@Test
	public void undoTakesTheLastStrokeAwayAndRedoBringsItBack() {
		stroke(280, 100);
		stroke(280, 300);
		int second = at(300);
		open(R.id.undoButton);
		assertEquals(RED, at(100));
		assertEquals(BLACK, at(300));
		open(R.id.redoButton);
		assertEquals(second, at(300));
		open(R.id.undoButton);
		// Options item 3 is expected to redo as well.
		shadowOf(main).clickMenuItem(3);
		assertEquals(second, at(300));
	}

	@Test
	public void aColourCameraGalleryOrKaleidoscopePictureBecomesTheBackgroundUnderTheStrokes() throws Exception {
		stroke(280, 100);
		// a cancelled background colour leaves the background to the next one
		choose(R.id.backgroundOptionsButton, 0);
		ShadowDialog.getLatestDialog().cancel();
		// The yellow pick after the cancel goes to strokes, so y 400 is still black.
		pick(open(R.id.greyButton), Color.YELLOW);
		assertEquals(BLACK, at(400));
		choose(R.id.backgroundOptionsButton, 0);
		pick(ShadowDialog.getLatestDialog(), Color.BLUE);
		assertEquals(Color.BLUE, at(400));
		// the picked colour is the background's too: the next stroke takes a palette colour that shows
		stroke(280, 300);
		assertNotEquals(Color.BLUE, at(300));

		Utils.hasCamera = null;
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		choose(R.id.backgroundOptionsButton, 1);
		Intent camera = shadowOf(main).getNextStartedActivity();
		// Writes a cyan picture to the file the camera intent names in EXTRA_OUTPUT, then returns
		// RESULT_OK with an empty intent.
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.CYAN);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals(Color.CYAN, at(400));
		choose(R.id.backgroundOptionsButton, 2);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png(new File(main.getCacheDir(), "g.png"), Color.GREEN))));
		assertEquals(Color.GREEN, at(400));
		open(R.id.kalButton);
		// The kaleidoscope result names a file among the app's private files under the extra
		// "file".
		png(main.getFileStreamPath("k.png"), Color.YELLOW);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("file", "k.png"));
		assertEquals(Color.YELLOW, at(400));
		assertEquals(RED, at(100));
	}

	@Test
	public void theEyedropperTouchTakesTheColourUnderItAndDrawsNothing() {
		stroke(280, 100);
		Bitmap before = shot();
		open(R.id.pipetteButton);
		// The down only takes the colour under it; the move and up find no tracked finger, so
		// nothing is drawn.
		touch(MotionEvent.ACTION_DOWN, 160, 100);
		touch(MotionEvent.ACTION_MOVE, 160, 300);
		touch(MotionEvent.ACTION_UP, 160, 300);
		assertTrue(before.sameAs(shot()));
		// the next stroke draws in that colour instead of the next palette one
		stroke(280, 300);
		assertEquals(RED, at(300));
	}

	@Test
	public void saveWritesJpegPngAndTransparentPngToPictures() {
		view.changebackground(0xFF336699); // RGB_565 holds it only approximately
		stroke(280, 100);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		for (int i = 0; i < 3; i++) {
			choose(R.id.saveButton, i);
			// The toast reads "Saved <name> in Pictures", so word 1 is the file name.
			String name = ShadowToast.getTextOfLatestToast().split(" ")[1];
			assertTrue(name.endsWith(i == 0 ? ".jpeg" : ".png"));
			Bitmap b = BitmapFactory.decodeFile(new File(dir, name).getPath());
			assertTrue(red(b.getPixel(160, 100)));
			// Only item 2, the transparent PNG, has alpha 0 where the background shows; the JPEG
			// and plain PNG stay opaque.
			assertEquals(i == 2 ? 0 : 255, Color.alpha(b.getPixel(160, 300)));
		}
	}

	@Test
	public void shareItemsHandTheSavedPictureOn() {
		stroke(280, 100);
		for (int i = 0; i < 5; i += 2) { // SMS, Email, Share with apps
			choose(R.id.facebookButton, i);
			Intent s = shadowOf(main).getNextStartedActivity();
			// A chooser intent is unwrapped to the send intent it carries.
			if (Intent.ACTION_CHOOSER.equals(s.getAction()))
				s = s.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND + " image/jpeg", s.getAction() + " " + s.getType());
			assertTrue(red(BitmapFactory.decodeFile(((Uri) s.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).getPixel(160, 100)));
		}
		choose(R.id.facebookButton, 1);
		Intent fb = shadowOf(main).getNextStartedActivity();
		assertEquals(FacebookPage.class.getName(), fb.getComponent().getClassName());
		assertTrue(red(BitmapFactory.decodeFile(main.getFileStreamPath(fb.getStringExtra("filename")).getPath()).getPixel(160, 100)));
	}

	@Test
	public void settingsTakeEffectAndPersistedOnesSurviveRestart() {
		Dialog d = open(R.id.settingsButton);
		int[] boxes = {R.id.settings_sound_checkbox, R.id.settings_vibrate_checkbox, R.id.settings_warnonclear_checkbox};
		for (int id : boxes)
			d.findViewById(id).performClick();
		((Spinner) d.findViewById(R.id.settings_spinner_soundsets)).setSelection(2);
		idle();
		((SeekBar) d.findViewById(R.id.settings_strokewidth_seekbar)).setProgress(300);
		// Progress 300 on the zero-min scale is a width change of 200 percent.
		assertEquals(300, view.getStrokeWidthChangePercentUsingZeroMin());
		assertFalse(Main.soundEnabled);
		// clearing asks nothing
		assertSame(d, open(R.id.main_clear_button));

		// a new process: static flags back to their defaults
		c.destroy();
		Main.soundEnabled = Main.vibrateEnabled = true;
		start();
		d = open(R.id.settingsButton);
		for (int id : boxes)
			assertFalse(((CheckBox) d.findViewById(id)).isChecked());
		assertEquals(2, ((Spinner) d.findViewById(R.id.settings_spinner_soundsets)).getSelectedItemPosition());
		// The unchecked boxes and soundset 2 persist, but the width bar is back at 100, which is
		// zero percent, so the width isn't kept.
		assertEquals(100, ((SeekBar) d.findViewById(R.id.settings_strokewidth_seekbar)).getProgress());
	}

	@Test
	public void volumeKeysChangeMusicVolumeAndDpadWidensAndNarrowsTheStroke() {
		int[] keys = {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN,
				KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT};
		for (int k : keys)
			main.onKeyDown(k, new KeyEvent(KeyEvent.ACTION_DOWN, k));
		// Two volume ups and one down are expected to leave music volume at 1.
		assertEquals(1, ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
		// 10 % a step, from 100 at the start
		assertEquals(110, view.getStrokeWidthChangePercentUsingZeroMin());
	}
}
