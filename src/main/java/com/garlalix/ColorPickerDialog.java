/*
 * Fills a dialog with colour swatches read line by line from the colors raw resource, six to a
 * row. Each swatch is tagged with its colour, so one shared click listener can report the tapped
 * colour and dismiss the dialog. Under the swatches, a size SeekBar reports each progress change
 * and redraws a preview line in the given colour.
 */
package com.garlalix;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The palette of raw/colors with the current colour marked, and a stroke size bar with a preview
 * of the stroke. Picking a colour reports it and closes the dialog; the bar reports its progress.
 */
public class ColorPickerDialog extends Dialog {
	/**
	 * Each row's weight sum; every swatch has weight 1, so a short final row leaves its unused
	 * sixths empty.
	 */
	private static final int COLUMNS = 6;

	public interface OnColorChangedListener { void colorChanged(int color); }
	public interface OnSizeChangedListener { void strokeSizeChanged(int value); }

	public ColorPickerDialog(Context context, final OnColorChangedListener listener,
			final OnSizeChangedListener sizeListener, final int color, final float zoom,
			int strokeRange, int strokeProgress) {
		super(context);
		setTitle("Color");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 48 dp in pixels: the swatch height, with the preview twice as tall.
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);

		View.OnClickListener pick = new View.OnClickListener() {
			public void onClick(View v) {
				listener.colorChanged((Integer) v.getTag());
				dismiss();
			}
		};
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				context.getResources().openRawResource(R.raw.colors)))) {
			LinearLayout row = null;
			String line;
			for (int i = 0; (line = in.readLine()) != null; i++) {
				// A new row begins at colour 0, 6, 12 and so on.
				if (i % COLUMNS == 0) {
					row = new LinearLayout(context);
					row.setWeightSum(COLUMNS);
					layout.addView(row);
				}
				int c = Color.parseColor(line);
				TextView swatch = new TextView(context);
				swatch.setBackgroundColor(c);
				swatch.setTag(c);
				swatch.setGravity(Gravity.CENTER);
				if (c == color) {
					swatch.setText("\u2713");
					// light mark on dark colours, dark mark on light ones
					swatch.setTextColor(Color.red(c) + Color.green(c) + Color.blue(c) < 384 ? Color.WHITE : Color.BLACK);
				}
				swatch.setOnClickListener(pick);
				row.addView(swatch, new LinearLayout.LayoutParams(0, size, 1));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		final SeekBar bar = new SeekBar(context);
		bar.setMax(strokeRange);
		// Set before the listener is attached, so the starting value isn't reported to
		// sizeListener.
		bar.setProgress(strokeProgress);
		final View preview = new View(context) {
			private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			@Override
			protected void onDraw(Canvas canvas) {
				float y = getHeight() / 2f;
				paint.setColor(color);
				paint.setStrokeCap(Paint.Cap.ROUND);
				// the width DrawableImageView draws at this progress
				paint.setStrokeWidth(zoom * (bar.getProgress() + 10) / 10);
				// Both ends are inset by half the height, so the round caps stay inside the view.
				canvas.drawLine(y, y, getWidth() - y, y, paint);
			}
		};
		preview.setBackgroundColor(Color.DKGRAY);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				sizeListener.strokeSizeChanged(progress);
				preview.invalidate();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, 2 * size);
		layout.addView(bar);
		setContentView(layout);
	}
}
