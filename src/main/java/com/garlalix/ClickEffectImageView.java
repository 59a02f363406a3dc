/*
 * Darkens the image with a translucent black filter while the view is pressed, and removes the
 * filter when the press ends.
 */
package com.garlalix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that darkens its image while it is pressed.
 */
public class ClickEffectImageView extends ImageView {

	public ClickEffectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			// Black at alpha 100 of 255, drawn only over the image's own pixels.
			setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
		} else {
			clearColorFilter();
		}
	}
}
