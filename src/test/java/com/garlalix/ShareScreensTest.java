package com.garlalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareScreensTest {

	static FacebookPage openFacebookPage(String token, long expires) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		Utils.saveImage(app, picture, Bitmap.CompressFormat.PNG, 100, "post.png");
		app.getSharedPreferences("facebook-credentials", 0).edit()
				.putString("access_token", token).putLong("expires_in", expires).commit();
		Intent intent = new Intent(app, FacebookPage.class).putExtra("filename", "post.png");
		return Robolectric.buildActivity(FacebookPage.class, intent).setup().get();
	}

	@Test
	public void facebookPageShowsPictureAndStatusAndPostsCaptionWithJpeg() throws Exception {
		FacebookPage page = openFacebookPage("token", 0);
		Bitmap preview = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.fbPic)).getDrawable()).getBitmap();
		assertEquals(20, preview.getWidth());
		assertTrue(((TextView) page.findViewById(R.id.fbStatus)).getText().toString().contains("Logged IN"));

		((EditText) page.findViewById(R.id.photoCaption)).setText("my doodle");
		page.findViewById(R.id.facebookOK).performClick();
		Bundle sent = page.facebook.lastParams;
		assertEquals("my doodle", sent.getString("caption"));
		assertEquals("photos.upload", sent.getString("method"));
		byte[] jpeg = sent.getByteArray("picture");
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, new byte[] {jpeg[0], jpeg[1]});
		assertEquals(40, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		assertTrue(page.isFinishing());
	}

	@Test
	public void expiredOrMissingTokenStaysNotConnectedAndLogOutEndsSession() throws Exception {
		FacebookPage expired = openFacebookPage("token", System.currentTimeMillis() - 1000);
		assertTrue(((TextView) expired.findViewById(R.id.fbStatus)).getText().toString().contains("Not Connected"));
		FacebookPage none = openFacebookPage(null, 0);
		assertTrue(((TextView) none.findViewById(R.id.fbStatus)).getText().toString().contains("Not Connected"));

		FacebookPage page = openFacebookPage("token", 0);
		page.findViewById(R.id.facebookLogOut).performClick();
		assertFalse(page.facebook.isSessionValid());
		assertTrue(page.isFinishing());
	}

	@Test
	public void mmsOverWifiMailsThePictureToNumberAtCarrierGateway() {
		Context app = RuntimeEnvironment.getApplication();
		Intent start = new Intent(app, MMSWIFI.class).putExtra("filename", "/sdcard/doodle.jpg");
		MMSWIFI mms = Robolectric.buildActivity(MMSWIFI.class, start).setup().get();
		((EditText) mms.findViewById(R.id.mmsNumber)).setText("5551234");
		((RadioButton) mms.findViewById(R.id.rbATT)).setChecked(true);
		((RadioButton) mms.findViewById(R.id.rbVERIZON)).setChecked(true);
		assertFalse(((RadioButton) mms.findViewById(R.id.rbATT)).isChecked());
		mms.findViewById(R.id.MMSOK).performClick();

		Intent mail = shadowOf(mms).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"5551234@vzwpix.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("image/jpeg", mail.getType());
		assertEquals(Uri.parse("file:///sdcard/doodle.jpg"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(mms.isFinishing());
	}
}
