package com.garlalix;

import android.app.Dialog;
import android.content.Context;

// SKELETON: to be written for real (issue 4).
public class ColorPickerDialog extends Dialog {
	public interface OnColorChangedListener { void colorChanged(int color); }
	public interface OnSizeChangedListener { void strokeSizeChanged(int value); }
	public ColorPickerDialog(Context c, OnColorChangedListener l, OnSizeChangedListener s, int color, float zoom, int range, int progress) { super(c); }
}
