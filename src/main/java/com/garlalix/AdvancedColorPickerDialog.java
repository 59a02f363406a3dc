package com.garlalix;

import android.app.Dialog;
import android.content.Context;

// SKELETON: to be written for real (issue 4).
public class AdvancedColorPickerDialog extends Dialog {
	public interface OnColorChangedListener { void colorChanged(int color); }
	public AdvancedColorPickerDialog(Context c, OnColorChangedListener l, int color, boolean b) { super(c); }
}
