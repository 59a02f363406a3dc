package com.garlalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KscopeTest {

	static int coloured(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y += 4)
			for (int x = 0; x < b.getWidth(); x += 4)
				if ((b.getPixel(x, y) & 0xFFFFFF) != 0) n++;
		return n;
	}

	@Test
	public void touchDrawsShapesAndButtonReturnsPicture() {
		Kscope k = Robolectric.setupActivity(Kscope.class);
		shadowOf(Looper.getMainLooper()).idle();
		KscopeView v = k.view;
		assertTrue(v.getWidth() > 0);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		Bitmap shown = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(shown));
		assertTrue(coloured(shown) > 0);

		k.findViewById(R.id.kscope_btn).performClick();
		assertTrue(k.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(k).getResultCode());
		String file = shadowOf(k).getResultIntent().getStringExtra("file");
		Bitmap back = Utils.restoreImage(k, file);
		assertNotNull(back);
		assertTrue(coloured(back) > 0);
	}
}
