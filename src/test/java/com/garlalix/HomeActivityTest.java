package com.garlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	static int largest(LinearLayout strip) {
		int best = 0;
		for (int i = 1; i < strip.getChildCount(); i++)
			if (strip.getChildAt(i).getWidth() > strip.getChildAt(best).getWidth()) best = i;
		return best;
	}

	@Test
	public void iconsGrowNearTheCentreAsTheStripScrolls() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout strip = home.findViewById(R.id.layoutHyperLinks);
		assertEquals(7 + 2 * HomeActivity.mDummyCountOnOneSide, strip.getChildCount());
		int first = largest(strip);
		assertEquals(HomeActivity.mCenterIconSize, strip.getChildAt(first).getWidth());

		home.findViewById(R.id.scroll_view).scrollBy(2 * HomeActivity.mCenterIconSize, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(largest(strip) > first);
		assertEquals(HomeActivity.mCenterIconSize, strip.getChildAt(largest(strip)).getWidth());
	}

	@Test
	public void iconOpensMarketOrPlayPageAndSquareOpensMain() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		LinearLayout strip = home.findViewById(R.id.layoutHyperLinks);
		View firstIcon = strip.getChildAt(HomeActivity.mDummyCountOnOneSide).findViewById(R.id.imv_hyperlink);
		firstIcon.performClick();
		assertEquals(Uri.parse("market://details?id=com.DoodleColor.KidsColoring"),
				shadowOf(home).getNextStartedActivity().getData());

		// nothing handles market:// but a browser handles http://
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=com.DoodleColor.KidsColoring")), browser);
		firstIcon.performClick();
		assertEquals("http", shadowOf(home).getNextStartedActivity().getData().getScheme());

		home.findViewById(R.id.btn_square).performClick();
		Intent main = shadowOf(home).getNextStartedActivity();
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
	}

	@Test
	public void raterShowsOnAKeyUntilAnsweredThenKeysPass() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_A, key));
		AlertDialog rater = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rater.isShowing());
		rater.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("market://details?id=com.garlalix"), shadowOf(home).getNextStartedActivity().getData());

		assertFalse(home.onKeyDown(KeyEvent.KEYCODE_A, key));
		assertEquals(rater, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void declinedRaterNeverShowsAgain() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_A, key));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Robolectric.setupActivity(HomeActivity.class).onKeyDown(KeyEvent.KEYCODE_A, key));
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}
}
