package com.garlalix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.zenvalor.undo.CommandManager;
import com.zenvalor.undo.DrawingPath;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The drawing canvas: shows the bitmap it is given and draws each finger's stroke into it. Each
 * finished stroke, copies included, is one command of mCommands; undo and redo repaint the
 * background and replay the commands.
 */
public class DrawableImageView extends View {
	interface hideActionBarListener { void hideActionBarmethod(); }

	// stroke width change in percent: Main's bars map progress 0..range to MIN_PERCENT..MAX_PERCENT
	private static final int MIN_PERCENT = -100, MAX_PERCENT = 300, PERCENT_STEP = 10;

	hideActionBarListener hideActionbarindrawview;
	boolean mPipetteEnabled;

	private final Bitmap mBitmap;
	private final Canvas mCanvas;
	private final SoundPlayer mPlayer;
	private final float mZoom;
	private final CommandManager mCommands = new CommandManager();
	private final Fingers mFingers = new Fingers();
	private final List<Integer> mPalette = new ArrayList<Integer>();
	private int mPaletteIndex;
	private Bitmap mBackground;
	private int mBackgroundColor = Color.BLACK;
	private int mOverrideColor = Color.WHITE;
	private int mWidthPercent;
	private boolean mKids = true, mRainbow, mDanRainbow;
	private boolean mMirrorV, mMirrorH, mMirrorD, mShiftX, mShiftY;
	private boolean mNeon2, mNeon, mBlur, mEmboss;

	public DrawableImageView(Context c, Bitmap b, SoundPlayer p, float zoom) {
		super(c);
		mBitmap = b;
		mCanvas = new Canvas(b);
		mPlayer = p;
		mZoom = zoom;
		BufferedReader r = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.colors)));
		try {
			for (String s; (s = r.readLine()) != null;)
				mPalette.add(Color.parseColor(s));
			r.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		redraw();
	}

	int getOverrideColor() {
		return mOverrideColor;
	}

	/** The chosen colour overrides the palette colours. */
	void setOverrideColor(int c) {
		mOverrideColor = c;
		mKids = false;
	}

	void setStrokeWidthChangePercent(int p) {
		mWidthPercent = p;
	}

	int getStrokeWidthChangePercentRange() {
		return MAX_PERCENT - MIN_PERCENT;
	}

	int getStrokeWidthChangePercentUsingZeroMin() {
		return mWidthPercent - MIN_PERCENT;
	}

	void increaseStrokeWidth() {
		mWidthPercent = Math.min(mWidthPercent + PERCENT_STEP, MAX_PERCENT);
	}

	void decreaseStrokeWidth() {
		mWidthPercent = Math.max(mWidthPercent - PERCENT_STEP, MIN_PERCENT);
	}

	/** Rainbow strokes change colour along the stroke. */
	void setRainbow(boolean on) {
		mRainbow = on;
	}

	void toggleRainbow() {
		mRainbow = !mRainbow;
	}

	/** Dan rainbow strokes are ribbons of seven colour bands; kids takes a palette colour per stroke. */
	void setDanRainBow(boolean on, boolean kids) {
		mDanRainbow = on;
		mKids = kids;
	}

	void enablekids() {
		mKids = true;
	}

	/**
	 * vertical, horizontal and diagonal add those copies. These mirror the stroke across the
	 * view's centre lines; shift makes them shifted copies by half the view instead, except
	 * across the vertical centre line with mirrorX and across the horizontal one with mirrorY.
	 */
	void setMirroring(boolean mirrorY, boolean mirrorX, boolean shift, boolean vertical, boolean horizontal,
			boolean diagonal) {
		mMirrorV = vertical;
		mMirrorH = horizontal;
		mMirrorD = diagonal;
		mShiftX = shift && !mirrorX;
		mShiftY = shift && !mirrorY;
	}

	/** All false draws normal strokes. */
	void setFX(boolean neon2, boolean neon, boolean blur, boolean emboss, boolean normal) {
		mNeon2 = neon2;
		mNeon = neon;
		mBlur = blur;
		mEmboss = emboss;
	}

	void undo() {
		mCommands.undo();
		redraw();
	}

	void redo() {
		mCommands.redo();
		redraw();
	}

	/** Drops strokes and history; color becomes the chosen colour. */
	void clearb(int background, int color) {
		mCommands.clearUndo();
		mCommands.clearRedo();
		mBackground = null;
		mBackgroundColor = background;
		mOverrideColor = color;
		redraw();
	}

	void changebackground(int c) {
		mBackground = null;
		mBackgroundColor = c;
		redraw();
	}

	void setKScopeBackgroundImage(Bitmap b, int c) {
		mBackgroundColor = c;
		setBackgroundImage(b);
	}

	/** Fits b into the view keeping its proportions; the background colour fills the rest. */
	void setBackgroundImage(Bitmap b) {
		float s = Math.min((float) getWidth() / b.getWidth(), (float) getHeight() / b.getHeight());
		int w = (int) (b.getWidth() * s), h = (int) (b.getHeight() * s);
		int l = (getWidth() - w) / 2, t = (getHeight() - h) / 2;
		mBackground = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), mBitmap.getConfig());
		Canvas c = new Canvas(mBackground);
		c.drawColor(mBackgroundColor);
		c.drawBitmap(b, null, new Rect(l, t, l + w, t + h), new Paint(Paint.FILTER_BITMAP_FLAG));
		redraw();
	}

	void save(Bitmap.CompressFormat format) {
		saveToPictures(mBitmap, format);
	}

	void saveAsTransparentPNG() {
		saveToPictures(transparentCopy(), Bitmap.CompressFormat.PNG);
	}

	/** Writes a copy to share, with a transparent background if asked; null if it fails. */
	String savelocal(String format, boolean transparent) {
		File file = new File(Environment.getExternalStorageDirectory(), "garlalixshare." + format.toLowerCase());
		try {
			write(transparent ? transparentCopy() : mBitmap, Bitmap.CompressFormat.valueOf(format), file);
		} catch (IOException e) {
			return null;
		}
		return file.getAbsolutePath();
	}

	/** Writes a PNG into the app's private files; returns the name for getFileStreamPath. */
	String writeInternalStorage(String name) throws FileNotFoundException {
		Utils.saveImage(getContext(), mBitmap, Bitmap.CompressFormat.PNG, 100, name);
		return name;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, null);
		for (Finger f : mFingers.getAllAsArray())
			for (DrawingPath d : parts(f))
				d.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int i = e.getActionIndex(), id = e.getPointerId(i);
		float x = e.getX(i), y = e.getY(i);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mPipetteEnabled) {
				// the eyedropper touch only takes the colour; the finger is not tracked
				mPipetteEnabled = false;
				setOverrideColor(mBitmap.getPixel((int) x, (int) y));
				return true;
			}
		case MotionEvent.ACTION_POINTER_DOWN:
			start(id, x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			for (i = 0; i < e.getPointerCount(); i++) {
				Finger f = mFingers.get(e.getPointerId(i));
				if (f != null)
					move(f, e.getX(i), e.getY(i));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if (mFingers.has(id))
				finish(mFingers.get(id), x, y);
			break;
		case MotionEvent.ACTION_CANCEL:
			for (Finger f : mFingers.getAllAsArray())
				finish(f, f.prevX, f.prevY);
			break;
		}
		invalidate();
		return true;
	}

	private void start(int id, float x, float y) {
		if (mPlayer != null)
			mPlayer.playNextSoundAsync();
		Main.clearSecondButtonLayout();
		// 11 px at 0 %, 1 px at -100 %, times the zoom
		float w = mZoom * (mWidthPercent + 110) / 10;
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeJoin(Paint.Join.ROUND);
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeWidth(w);
		// the next palette colour that shows on the background, also in place of a chosen colour that doesn't
		boolean palette = mKids || mOverrideColor == mBackgroundColor;
		if (palette)
			do
				mPaletteIndex = (mPaletteIndex + 1) % mPalette.size();
			while (mPalette.get(mPaletteIndex) == mBackgroundColor);
		p.setColor(palette ? mPalette.get(mPaletteIndex) : mOverrideColor);
		if (mNeon)
			p.setMaskFilter(new BlurMaskFilter(w, mNeon2 ? BlurMaskFilter.Blur.OUTER : BlurMaskFilter.Blur.SOLID));
		else if (mBlur)
			p.setMaskFilter(new BlurMaskFilter(w / 2, BlurMaskFilter.Blur.NORMAL));
		else if (mEmboss)
			p.setMaskFilter(new EmbossMaskFilter(new float[] {1, 1, 1}, 0.4f, 6, w / 3));
		Finger f = new Finger(id);
		// the main DrawingPath becomes the stroke's command, the others hold the copies
		DrawingPath[] d = parts(f);
		Path[] paths = {f.mPath, f.mPathS1, f.mPathS2, f.mPathS3};
		for (int i = 0; i < d.length; i++) {
			d[i].isRainbow = mRainbow || mDanRainbow;
			d[i].path = paths[i];
			d[i].paint = p;
		}
		// shifted copies go to the other half of the view
		f.mXS1 = x < getWidth() / 2 ? getWidth() / 2 : -getWidth() / 2;
		f.mYS1 = y < getHeight() / 2 ? getHeight() / 2 : -getHeight() / 2;
		move(f, x, y);
		mFingers.add(f);
	}

	private void move(Finger f, float x, float y) {
		float cx = mShiftX ? x + f.mXS1 : getWidth() - x, cy = mShiftY ? y + f.mYS1 : getHeight() - y;
		extend(f.rainbowDrawingPath, f.prevX, f.prevY, x, y);
		if (mMirrorV)
			extend(f.rainbowDrawingPathMV, f.mvX, f.mvY, cx, y);
		if (mMirrorH)
			extend(f.rainbowDrawingPathMH, f.mhX, f.mhY, x, cy);
		if (mMirrorD)
			extend(f.rainbowDrawingPathMD, f.mdX, f.mdY, cx, cy);
		f.prevX = f.mhX = x;
		f.prevY = f.mvY = y;
		f.mvX = f.mdX = cx;
		f.mhY = f.mdY = cy;
	}

	/** Extends one part of a stroke from its last point (x1, y1) to (x2, y2). */
	private void extend(DrawingPath d, float x1, float y1, float x2, float y2) {
		if (d.path.isEmpty()) {
			d.path.moveTo(x2, y2);
			return;
		}
		d.path.lineTo(x2, y2);
		if (!d.isRainbow)
			return;
		float w = d.paint.getStrokeWidth(), dx = x2 - x1, dy = y2 - y1;
		float len = (float) Math.hypot(dx, dy), k = len > 0 ? w / 3 / len : 0;
		int n = mDanRainbow ? 7 : 1;
		for (int i = 0; i < n; i++) {
			// dan bands lie side by side across the direction of the stroke
			float o = mDanRainbow ? (i - 3) * k : 0;
			DrawingPath s = new DrawingPath();
			s.x1 = x1 - dy * o;
			s.y1 = y1 + dx * o;
			s.x2 = x2 - dy * o;
			s.y2 = y2 + dx * o;
			s.paint = new Paint(d.paint);
			s.paint.setStrokeWidth(mDanRainbow ? w / 3 : w);
			float hue = mDanRainbow ? i * 45 : d.arrayofRainbows.size() * 15 % 360;
			s.paint.setColor(Color.HSVToColor(new float[] {hue, 1, 1}));
			d.arrayofRainbows.add(s);
		}
	}

	/** Joins the copies into the main DrawingPath, draws it and adds it as a command. */
	private void finish(Finger f, float x, float y) {
		move(f, x, y);
		DrawingPath[] d = parts(f);
		for (int i = 1; i < d.length; i++) {
			if (d[0].isRainbow)
				d[0].arrayofRainbows.addAll(d[i].arrayofRainbows);
			else
				d[0].path.addPath(d[i].path);
		}
		d[0].draw(mCanvas);
		mCommands.addCommand(d[0]);
		mFingers.remove(f.pointerId);
		// the action bar goes when the last finger lifts, so the view never moves under a finger
		if (mFingers.getAllAsArray().length == 0)
			hideActionbarindrawview.hideActionBarmethod();
	}

	private static DrawingPath[] parts(Finger f) {
		return new DrawingPath[] {f.rainbowDrawingPath, f.rainbowDrawingPathMV, f.rainbowDrawingPathMH,
				f.rainbowDrawingPathMD};
	}

	private void redraw() {
		if (mBackground != null)
			mCanvas.drawBitmap(mBackground, 0, 0, null);
		else
			mCanvas.drawColor(mBackgroundColor);
		mCommands.executeAll(mCanvas);
		invalidate();
	}

	private Bitmap transparentCopy() {
		// the background colour as the picture's bitmap stores it
		Bitmap one = Bitmap.createBitmap(1, 1, mBitmap.getConfig());
		new Canvas(one).drawColor(mBackgroundColor);
		return Utils.replaceColorWithTransparency(mBitmap, one.getPixel(0, 0));
	}

	private void saveToPictures(Bitmap b, Bitmap.CompressFormat format) {
		try {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			File file = File.createTempFile("garlalix", "." + format.name().toLowerCase(), dir);
			write(b, format, file);
			Toast.makeText(getContext(), "Saved " + file.getName() + " in Pictures", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(getContext(), "Could not save the picture: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	private static void write(Bitmap b, Bitmap.CompressFormat format, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (!b.compress(format, 90, out))
				throw new IOException("could not compress " + file);
		} finally {
			out.close();
		}
	}
}
