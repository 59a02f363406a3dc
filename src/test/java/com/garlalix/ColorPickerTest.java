package com.garlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickerTest {
	private ActivityController<Main> c;

	@After
	public void destroy() {
		c.destroy(); // resets Main's static colour state
	}

	private Main start() {
		c = Robolectric.buildActivity(Main.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}

	private static Dialog open(Main m, int button) {
		m.findViewById(button).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void pick(Dialog d, int color) {
		d.getWindow().getDecorView().findViewWithTag(color).performClick();
		assertFalse(d.isShowing());
	}

	private static <T> List<T> views(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v))
			found.add(type.cast(v));
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			views(((ViewGroup) v).getChildAt(i), type, found);
		return found;
	}

	private static <T> List<T> views(Dialog d, Class<T> type) {
		return views(d.getWindow().getDecorView(), type, new ArrayList<T>());
	}

	/** A horizontal stroke across the canvas at y. */
	static void stroke(Main m, float y) {
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++)
			m.drawableImageView.dispatchTouchEvent(MotionEvent.obtain(t, t + i, actions[i], 40 + 120 * i, y, 0));
	}

	static Bitmap shot(Main m) {
		View v = m.drawableImageView;
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** Pixels of the stroke at y that differ from the black canvas, down the column x = 160. */
	static int thickness(Bitmap b, int y) {
		int n = 0;
		for (int i = y - 40; i < y + 40; i++)
			if (b.getPixel(160, i) != Color.BLACK)
				n++;
		return n;
	}

	@Test
	public void paletteSetsStrokeColourAndSizeBarSetsStrokeWidth() {
		Main m = start();
		pick(open(m, R.id.greyButton), Color.RED);
		stroke(m, 100);
		Dialog d = open(m, R.id.greyButton);
		views(d, SeekBar.class).get(0).setProgress(300);
		pick(d, Color.YELLOW);
		stroke(m, 300);
		Bitmap b = shot(m);
		assertEquals(Color.RED, b.getPixel(160, 100));
		assertEquals(Color.YELLOW, b.getPixel(160, 300));
		assertTrue(thickness(b, 300) > 2 * thickness(b, 100));
	}

	@Test
	public void advancedColoursOpenHsvPickerStartingFromCurrentColour() {
		Main m = start();
		pick(open(m, R.id.greyButton), Color.RED);
		open(m, R.id.settingsButton).findViewById(R.id.settings_advancedcolor_checkbox).performClick();
		Dialog d = open(m, R.id.greyButton);
		assertTrue(d instanceof AdvancedColorPickerDialog);
		// red's saturation and value stay; the hue turns it blue
		views(d, SeekBar.class).get(0).setProgress(240);
		views(d, Button.class).get(0).performClick();
		assertFalse(d.isShowing());
		stroke(m, 200);
		assertEquals(Color.BLUE, shot(m).getPixel(160, 200));
	}

	@Test
	public void backgroundColourGoesUnderTheStrokes() {
		Main m = start();
		stroke(m, 200);
		int ink = shot(m).getPixel(160, 200);
		open(m, R.id.backgroundOptionsButton);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		pick(ShadowDialog.getLatestDialog(), Color.BLUE);
		Bitmap b = shot(m);
		assertEquals(Color.BLUE, b.getPixel(160, 400));
		assertEquals(ink, b.getPixel(160, 200));
		// the picked colour is the background's too: the next stroke takes a palette colour that shows
		stroke(m, 300);
		assertTrue(shot(m).getPixel(160, 300) != Color.BLUE);
		// a later stroke colour leaves the background as it is
		pick(open(m, R.id.greyButton), Color.RED);
		stroke(m, 300);
		assertEquals(Color.BLUE, shot(m).getPixel(160, 400));
	}
}
