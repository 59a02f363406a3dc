// Stand-in for Google Mobile Ads' AdSize (an ad service, not rebuilt here): the banner heights.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
	/** Full width; 32, 50 or 90 dp high as the screen is up to 400 dp, up to 720 dp or taller. */
	public static final AdSize SMART_BANNER = new AdSize();

	public int getHeightInPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float screenDp = metrics.heightPixels / metrics.density;
		int dp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
		return Math.round(dp * metrics.density);
	}
}
