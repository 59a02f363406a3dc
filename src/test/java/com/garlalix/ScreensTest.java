/*
 * Robolectric tests for the screens other than Main: the splash timer, Home's scrolling icon strip
 * and its rating dialog, the kaleidoscope, the Facebook page run against the stub session, and MMS
 * over Wi-Fi. Each test builds an activity, drives it through clicks, keys or touches, and then
 * moves the main looper's clock with idle so that posted and delayed work runs. Results are read
 * back through shadows: the next started activity, the result intent and the latest dialog.
 * Preferences written in one activity are still there for later activities in the same test, which
 * the rater test relies on.
 */
package com.garlalix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens besides Main. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

	/**
	 * Runs every main-looper task due within the next ms milliseconds of virtual time, so idle(0)
	 * runs only what is already due.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void splashOpensHomeAfterItsTimeUnlessBackClosesIt() {
		IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
		// Nothing has started at 1400 ms, but Home has started by 1600 ms, so the splash delay
		// falls in (1400, 1600].
		idle(1400);
		assertNull(shadowOf(intro).getNextStartedActivity());
		idle(200);
		assertEquals(HomeActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
		intro = Robolectric.setupActivity(IntroActivity.class);
		// Back finishes the splash, and even 5000 ms later it starts nothing, so the pending start
		// is dropped.
		intro.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(intro.isFinishing());
		idle(5000);
		assertNull(shadowOf(intro).getNextStartedActivity());
	}

	/**
	 * Returns the index of the widest child, keeping the earlier index on a tie because the
	 * comparison is strict, and checks that this child is exactly mCenterIconSize wide.
	 */
	static int largest(LinearLayout strip) {
		int best = 0;
		for (int i = 1; i < strip.getChildCount(); i++)
			if (strip.getChildAt(i).getWidth() > strip.getChildAt(best).getWidth())
				best = i;
		assertEquals(HomeActivity.mCenterIconSize, strip.getChildAt(best).getWidth());
		return best;
	}

	@Test
	public void homeIconsGrowNearTheCentreAsTheStripScrollsAndOpenTheirLinksOrPlayPageAndSquareOpensMain() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		idle(0);
		LinearLayout strip = home.findViewById(R.id.layoutHyperLinks);
		// Seven link icons, plus mDummyCountOnOneSide extra children on each side.
		assertEquals(7 + 2 * HomeActivity.mDummyCountOnOneSide, strip.getChildCount());
		int first = largest(strip);
		// Scrolling right by two centre-icon widths must move the widest child to a later index.
		home.findViewById(R.id.scroll_view).scrollBy(2 * HomeActivity.mCenterIconSize, 0);
		idle(0);
		assertTrue(largest(strip) > first);
		// The first child after the left-hand extras.
		View icon = strip.getChildAt(HomeActivity.mDummyCountOnOneSide).findViewById(R.id.imv_hyperlink);
		icon.performClick();
		assertEquals("market://details?id=com.DoodleColor.KidsColoring", shadowOf(home).getNextStartedActivity().getDataString());
		home.findViewById(R.id.btn_square).performClick();
		assertEquals(Main.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// nothing handles market://, a browser handles the Play web page
		String play = "http://play.google.com/store/apps/details?id=com.DoodleColor.KidsColoring";
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = browser.activityInfo.name = "browser";
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(play)), browser);
		icon.performClick();
		assertEquals(play, shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void raterShowsOnAKeyUntilRatedOrDeclinedThenKeysPass() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_A, key));
		AlertDialog rater = ShadowAlertDialog.getLatestAlertDialog();
		rater.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		// Accepting the dialog opens this app's own market page.
		assertEquals("market://details?id=com.garlalix", shadowOf(home).getNextStartedActivity().getDataString());
		// A fresh Home reads the stored preference, lets the key pass (returns false) and shows no
		// new dialog.
		assertFalse(Robolectric.setupActivity(HomeActivity.class).onKeyDown(KeyEvent.KEYCODE_A, key));
		assertSame(rater, ShadowAlertDialog.getLatestAlertDialog());
		// "No, thanks" ends it too, with nothing opened
		Utils.savePref(home, AppRater.PREF_DONE, false);
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_A, key));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(Robolectric.setupActivity(HomeActivity.class).onKeyDown(KeyEvent.KEYCODE_A, key));
	}

	/**
	 * Samples every fourth pixel on both axes and masks off alpha, so opaque black (0xFF000000)
	 * counts as uncoloured.
	 */
	static boolean coloured(Bitmap b) {
		for (int y = 0; y < b.getHeight(); y += 4)
			for (int x = 0; x < b.getWidth(); x += 4)
				if ((b.getPixel(x, y) & 0xFFFFFF) != 0)
					return true;
		return false;
	}

	@Test
	public void kaleidoscopeTouchDrawsShapesAndItsButtonReturnsThePicture() {
		Kscope k = Robolectric.setupActivity(Kscope.class);
		idle(0);
		k.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		Bitmap shown = Bitmap.createBitmap(k.view.getWidth(), k.view.getHeight(), Bitmap.Config.ARGB_8888);
		k.view.draw(new Canvas(shown));
		assertTrue(coloured(shown));
		k.findViewById(R.id.kscope_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(k).getResultCode());
		// The result intent names, under "file", a saved image that restoreImage reads back.
		assertTrue(coloured(Utils.restoreImage(k, shadowOf(k).getResultIntent().getStringExtra("file"))));
	}

	/**
	 * Saves a 40x20 PNG as post.png, stores the token (a null token removes the key), and opens
	 * the page on that file.
	 */
	static FacebookPage facebookPage(String token) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Utils.saveImage(app, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG, 100, "post.png");
		app.getSharedPreferences("facebook-credentials", 0).edit().putString("access_token", token).commit();
		Intent intent = new Intent(app, FacebookPage.class).putExtra("filename", "post.png");
		return Robolectric.buildActivity(FacebookPage.class, intent).setup().get();
	}

	static String status(FacebookPage page) {
		return ((TextView) page.findViewById(R.id.fbStatus)).getText().toString();
	}

	@Test
	public void facebookPageShowsPictureAndStatusPostsCaptionWithJpegAndLogsOut() throws Exception {
		assertTrue(status(facebookPage(null)).contains("Not Connected"));
		FacebookPage page = facebookPage("token");
		// The shown bitmap is 20 pixels wide, while the upload below keeps the full 40.
		assertEquals(20, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.fbPic)).getDrawable()).getBitmap().getWidth());
		assertTrue(status(page).contains("Logged IN"));
		((EditText) page.findViewById(R.id.photoCaption)).setText("my doodle");
		page.findViewById(R.id.facebookOK).performClick();
		// The stub session records the request's parameters before it throws its IOException.
		Bundle sent = page.facebook.lastParams;
		assertEquals("my doodle", sent.getString("caption"));
		assertEquals("photos.upload", sent.getString("method"));
		byte[] jpeg = sent.getByteArray("picture");
		// JPEG data starts with the bytes FF D8; read low byte first, they give 0xD8FF.
		assertEquals(0xD8FF, (jpeg[1] & 0xFF) << 8 | jpeg[0] & 0xFF);
		assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		// The page finishes even though the stub request failed.
		assertTrue(page.isFinishing());
		page.findViewById(R.id.facebookLogOut).performClick();
		// Logging out clears the token, so the session is no longer valid.
		assertFalse(page.facebook.isSessionValid());
	}

	@Test
	public void mmsOverWifiMailsThePictureToNumberAtCarrierGateway() {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MMSWIFI.class).putExtra("filename", "/sdcard/d.jpg");
		MMSWIFI mms = Robolectric.buildActivity(MMSWIFI.class, start).setup().get();
		((EditText) mms.findViewById(R.id.mmsNumber)).setText("5551234");
		((RadioButton) mms.findViewById(R.id.rbVERIZON)).setChecked(true);
		mms.findViewById(R.id.MMSOK).performClick();
		// The started activity is a chooser that wraps the mail intent in EXTRA_INTENT.
		Intent mail = shadowOf(mms).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"5551234@vzwpix.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("image/jpeg", mail.getType());
		assertEquals(Uri.parse("file:///sdcard/d.jpg"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(mms.isFinishing());
	}
}
