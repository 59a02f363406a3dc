package com.garlalix;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

// SKELETON: to be written for real (issue 3).
public class DrawableImageView extends View {
	interface hideActionBarListener { void hideActionBarmethod(); }
	hideActionBarListener hideActionbarindrawview;
	boolean mPipetteEnabled;
	public DrawableImageView(Context c, Bitmap b, SoundPlayer p, float zoom) { super(c); }
	int getOverrideColor() { return 0; }
	void setOverrideColor(int c) {}
	void setStrokeWidthChangePercent(int p) {}
	int getStrokeWidthChangePercentRange() { return 0; }
	int getStrokeWidthChangePercentUsingZeroMin() { return 0; }
	void increaseStrokeWidth() {}
	void decreaseStrokeWidth() {}
	void setRainbow(boolean b) {}
	void enablekids() {}
	void setDanRainBow(boolean a, boolean b) {}
	void toggleRainbow() {}
	void setMirroring(boolean a, boolean b, boolean c, boolean d, boolean e, boolean f) {}
	void setFX(boolean a, boolean b, boolean c, boolean d, boolean e) {}
	void Mundo() {}
	void Mredo() {}
	void clearb(int a, int b) {}
	void changebackground(int c) {}
	void setBackgroundImage(Bitmap b) {}
	void setKScopeBackgroundImage(Bitmap b, int c) {}
	void save(Bitmap.CompressFormat f) {}
	void saveAsTransparentPNG() {}
	String savelocal(String f, boolean b) { return null; }
	String writeInternalStorage(String n) { return n; }
}
