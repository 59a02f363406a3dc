package com.garlalix;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Any colour through hue, saturation and value bars, starting from the given colour, with a
 * preview; OK reports the previewed colour and closes the dialog.
 */
public class AdvancedColorPickerDialog extends Dialog {
	public interface OnColorChangedListener { void colorChanged(int color); }

	private final float[] hsv = new float[3];
	private int mColor;

	/**
	 * @param opaque whether the colour is made fully opaque, as the canvas has no alpha;
	 *            otherwise it keeps the alpha of the given colour
	 */
	public AdvancedColorPickerDialog(Context context, final OnColorChangedListener listener,
			int color, boolean opaque) {
		super(context);
		setTitle("Color");
		final int alpha = opaque ? 0xFF : Color.alpha(color);
		mColor = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
		Color.colorToHSV(color, hsv);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final View preview = new View(context);
		preview.setBackgroundColor(mColor);
		layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (48 * context.getResources().getDisplayMetrics().density));

		String[] names = {"Hue", "Saturation", "Value"};
		for (int i = 0; i < 3; i++) {
			final int k = i;
			// hue in degrees, saturation and value in percent
			final float unit = k == 0 ? 1 : 100;
			TextView label = new TextView(context);
			label.setText(names[k]);
			layout.addView(label);
			SeekBar bar = new SeekBar(context);
			bar.setMax(k == 0 ? 360 : 100);
			bar.setProgress(Math.round(hsv[k] * unit));
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					hsv[k] = progress / unit;
					mColor = Color.HSVToColor(alpha, hsv);
					preview.setBackgroundColor(mColor);
				}
				public void onStartTrackingTouch(SeekBar seekBar) {}
				public void onStopTrackingTouch(SeekBar seekBar) {}
			});
			layout.addView(bar);
		}

		Button ok = new Button(context);
		ok.setText(R.string.OK);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.colorChanged(mColor);
				dismiss();
			}
		});
		layout.addView(ok);
		setContentView(layout);
	}
}
