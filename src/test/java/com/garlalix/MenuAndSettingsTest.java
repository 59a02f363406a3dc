package com.garlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewConfiguration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuAndSettingsTest {
	private static final int[] CHECKBOXES = {R.id.settings_sound_checkbox, R.id.settings_vibrate_checkbox,
			R.id.settings_advancedcolor_checkbox, R.id.settings_warnonclear_checkbox};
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

	private static String title(Main m, int item) {
		shadowOf(m).clickMenuItem(item);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void menuButtonTogglesButtonBarAndActionBar() {
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		Main m = start();
		View bar = m.findViewById(R.id.SecondLayout), button = m.findViewById(R.id.main_menu_button);
		button.performClick();
		assertEquals(View.INVISIBLE, bar.getVisibility());
		assertFalse(m.getActionBar().isShowing());
		button.performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertTrue(m.getActionBar().isShowing());
		button.performClick();
		assertFalse(m.getActionBar().isShowing());
	}

	@Test
	public void optionsItemsRunTheirActions() {
		Main m = start();
		for (int id : new int[] {11, 2, 3, 5, 6, 7, 12})
			assertNotNull(shadowOf(m).getOptionsMenu().findItem(id));
		assertEquals("Background", title(m, 11));
		assertEquals("Select the format in which you want to save the image", title(m, 2));
		assertEquals("Share", title(m, 6));
		assertEquals("Settings", title(m, 7));
		shadowOf(m).clickMenuItem(5);
		assertEquals(Kscope.class.getName(), shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());
		ColorPickerTest.stroke(m, 200);
		m.findViewById(R.id.undoButton).performClick();
		assertEquals(Color.BLACK, ColorPickerTest.shot(m).getPixel(160, 200));
		shadowOf(m).clickMenuItem(3);
		assertNotEquals(Color.BLACK, ColorPickerTest.shot(m).getPixel(160, 200));
		shadowOf(m).clickMenuItem(12);
		assertTrue(m.drawableImageView.mPipetteEnabled);
	}

	@Test
	public void settingsTakeEffectAndPersistedOnesSurviveRestart() {
		Main m = start();
		// Main vibrates only when the music volume is on
		((AudioManager) m.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		Vibrator vibrator = (Vibrator) m.getSystemService(Context.VIBRATOR_SERVICE);
		m.findViewById(R.id.undoButton).performClick();
		assertTrue(shadowOf(vibrator).isVibrating());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(shadowOf(vibrator).isVibrating());

		m.findViewById(R.id.settingsButton).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		for (int id : CHECKBOXES)
			d.findViewById(id).performClick();
		((Spinner) d.findViewById(R.id.settings_spinner_soundsets)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		ColorPickerTest.stroke(m, 100);
		((SeekBar) d.findViewById(R.id.settings_strokewidth_seekbar)).setProgress(300);
		ColorPickerTest.stroke(m, 300);
		Bitmap b = ColorPickerTest.shot(m);
		assertTrue(ColorPickerTest.thickness(b, 300) > 2 * ColorPickerTest.thickness(b, 100));
		assertFalse(Main.soundEnabled);
		m.findViewById(R.id.undoButton).performClick();
		assertFalse(shadowOf(vibrator).isVibrating());
		m.findViewById(R.id.greyButton).performClick();
		m.findViewById(R.id.main_clear_button).performClick();
		// the advanced picker opened, and clearing asked nothing after it
		assertTrue(ShadowDialog.getLatestDialog() instanceof AdvancedColorPickerDialog);

		// a new process: static flags back to their defaults
		c.destroy();
		Main.soundEnabled = Main.vibrateEnabled = true;
		m = start();
		m.findViewById(R.id.settingsButton).performClick();
		d = ShadowAlertDialog.getLatestAlertDialog();
		// sound, vibrate and warn on clear are kept off; advanced colours is not kept
		for (int id : CHECKBOXES)
			assertFalse(((CheckBox) d.findViewById(id)).isChecked());
		assertEquals(2, ((Spinner) d.findViewById(R.id.settings_spinner_soundsets)).getSelectedItemPosition());
		assertEquals(100, ((SeekBar) d.findViewById(R.id.settings_strokewidth_seekbar)).getProgress());
	}
}
