// Stand-in for Google Mobile Ads' AdView, an ad service that is not rebuilt here: a plain, empty
// banner view of the size asked for that loads and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdSize adSize;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	/** No ad service here: the request is accepted and the banner stays empty. */
	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = adSize == null ? 0 : adSize.getHeightInPixels(getContext());
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), height);
	}
}
