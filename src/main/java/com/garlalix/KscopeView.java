/*
 * Draws a kaleidoscope by painting random coloured shapes into a one-row strip bitmap split into
 * nine triangular cells, then tiling that strip down the screen with every other copy flipped.
 * Each cell shows the same shapes through its own rotation or mirror matrix. onSizeChanged must
 * run first because it builds the cell matrices, allocates the strip and its canvas, and seeds ten
 * shapes. Touches, drags and three-value sensor readings call genShapes and then invalidate. The
 * strip is never cleared, so new shapes paint over older ones.
 */
package com.garlalix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

public class KscopeView extends View implements SensorEventListener {
	private final static float SQRT3 = (float) Math.sqrt(3);
	private int width, height;
	private float cellWidth, cellHeight;
	private Paint paint = new Paint();
	private Path path = new Path();
	private Matrix matrix = new Matrix();
	private long lastswipe = 0;
	private int lastX, lastY;
	private RectF rectf = new RectF();
	/**
	 * Ten reusable shape slots, with matching colours in colors; genShapes rewrites only the first
	 * count slots on each call.
	 */
	Path shapes[] = new Path[10];
	int colors[] = new int[10];
	Random random = new Random();
	private Bitmap bmp;
	private Canvas canvas;
	Matrix grid[] = new Matrix[9];
	/**
	 * The last sensor reading that triggered a redraw; each new reading is compared with it.
	 */
	float prev[] = new float[3];
	Path auxPath = new Path();
	Path clip = new Path();
	private SoundPlayer player;

	public KscopeView(Context context, SoundPlayer player) {
		super(context);
		this.player = player;
		for (int i = 0; i < 10; i++)
			shapes[i] = new Path();
		paint.setColor(0xffff0000);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);
		paint.setDither(false);
		lastswipe = System.currentTimeMillis();
		for (int i = 0; i < 9; i++) {
			grid[i] = new Matrix();
		}
	}

	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
		// Cell width comes from cell height so the base triangle is equilateral: for width 463,
		// cellHeight is 100 and cellWidth is 200/√3 ≈ 115.5, and that is also the triangle's side.
		cellHeight = Math.round(width / 4.63f);
		cellWidth = 2 * cellHeight / SQRT3;
		for (int i = 0; i < 9; i++)
			grid[i].reset();

		// Each matrix rotates or mirrors the base triangle about the origin and then moves it to
		// its place in the row; grid[0] stays the identity until the shifts below.
		grid[1].postRotate(120);
		grid[1].postScale(1, -1);
		grid[1].postTranslate(cellWidth * 1.5f, cellHeight);

		grid[2].postRotate(240);
		grid[2].postTranslate(cellWidth * 1.5f, cellHeight);

		grid[3].postScale(1, -1);
		grid[3].postTranslate(cellWidth * 1.5f, cellHeight);

		grid[4].postRotate(120);
		grid[4].postTranslate(cellWidth * 3, 0);

		grid[5].postRotate(240);
		grid[5].postScale(1, -1);
		grid[5].postTranslate(cellWidth * 3, 0);
		for (int i = 0; i < 6; i++) {
			grid[i].postTranslate(-cellWidth / 2, 0);
		}

		// Entries 6–8 copy 0–2 before 0–2 move right, so the same three placements appear twice,
		// three cell widths apart.
		for (int i = 0; i < 3; i++) {
			grid[i + 6].set(grid[i]);
			grid[i].postTranslate(cellWidth * 3, 0);
		}
		if (bmp != null) {
			bmp.recycle();
		}
		bmp = Bitmap.createBitmap(width, (int) (cellHeight), Bitmap.Config.RGB_565);
		canvas = new Canvas(bmp);
		genShapes(10);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings are ignored until onSizeChanged has created the strip canvas.
		if (canvas == null)
			return;
		float values[] = event.values;
		// Takes the largest change on any axis since the last accepted reading. prev updates only
		// past the threshold, so slow drift builds up until it exceeds 2. For a change of 7.3,
		// (int)7.3 / 2 gives 3 shapes.
		float delta = Math.max(Math.abs(values[0] - prev[0]), Math.max(
				Math.abs(values[1] - prev[1]), Math.abs(values[2] - prev[2])));
		if (delta > 2) {
			genShapes((int) delta / 2);
			invalidate();
			System.arraycopy(values, 0, prev, 0, 3);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int a = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		if (a == MotionEvent.ACTION_MOVE) {
			int dx = x - lastX;
			int dy = y - lastY;
			// Squared distance since the last accepted point, at one shape per 200; dx 20 and dy
			// 10 give 500, which is 2 shapes.
			int delta = (dx * dx + dy * dy);
			if (delta >= 200) {
				genShapes(delta / 200);
				invalidate();
				lastX = x;
				lastY = y;
			}
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			genShapes(10);
			invalidate();
			lastX = x;
			lastY = y;
		}
		// Returning true keeps the later move events of this gesture coming here.
		return true;
	}

	private void genShapes(int repeat) {
		int count = Math.min(repeat, 10);
		for (int i = 0; i < count; i++) {
			// opaque random color with one of the RGB channels cleared
			int color = random.nextInt() | 0xFF000000;  
		    // Clears the byte at shift 0, 8 or 16, so blue, green or red is zero.
		    color = color &~(0xFF<<(random.nextInt(3) * 8)); 
			colors[i] = color;
			int idx = random.nextInt(3);

			// Centre and size come from a cellWidth square in cell coordinates; the clip in
			// drawShape cuts off whatever falls outside the triangle.
			float x = random.nextFloat() * cellWidth;
			float y = random.nextFloat() * cellWidth; 
			float w = random.nextFloat() * cellWidth / 2;
			float h = random.nextFloat() * cellWidth / 2;
			float rot = random.nextFloat() * 360;
			rectf.set(x - w / 2, y - h / 2, x + w / 2, y + h / 2);

			path = shapes[i];
			path.rewind();
			switch (idx) {
			case 0:
				path.moveTo(x - w / 2, y + h / 2);
				path.lineTo(x + w / 2, y + h / 2);
				path.lineTo(x, y - h / 2);
				path.close();
				break;
			case 1:
				path.addRect(rectf, Path.Direction.CCW);
				break;
			case 2:
				path.addOval(rectf, Path.Direction.CCW);
				break;
			}
			matrix.setRotate(rot, x, y);
			path.transform(matrix);
		}

		for (int i = 0; i < 9; i++) {
			drawShape(count, canvas, grid[i]);
		}
	}

	private void drawShape(int count, Canvas canvas, Matrix grid) {
		// Builds the base triangle, moves it with this cell's matrix and replaces the clip, so the
		// drawing stays inside this cell.
		clip.rewind();
		clip.moveTo(0, 0);
		clip.lineTo(cellWidth / 2, cellHeight);
		clip.lineTo(cellWidth, 0);
		clip.close();
		clip.transform(grid);
		canvas.clipPath(clip, Region.Op.REPLACE);
		for (int i = 0; i < count; i++) {
			Path p = shapes[i];
			paint.setColor(colors[i]);
			// Writes into auxPath so the stored shape stays in cell coordinates for the remaining
			// cells.
			p.transform(grid, auxPath);
			canvas.drawPath(auxPath, paint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = cellHeight;
		for (float y = 0; y < height; y += h + h) {
			canvas.drawBitmap(bmp, 0, y, paint);
		}
		// Plays at most one sound per second, and only when a redraw happens.
		if (lastswipe + 1000 < System.currentTimeMillis()) {
			lastswipe = System.currentTimeMillis();
			if (player != null) {
				player.playNextSoundAsync();
			}
		}
		// After the flip, drawing at -y fills screen rows y-h to y with a mirrored strip (rows h
		// to 2h first). Each copy meets its neighbours edge to edge, and the bound height + h also
		// covers a last partial strip.
		canvas.scale(1, -1);
		for (float y = h + h; y < height + h; y += h + h) {
			canvas.drawBitmap(bmp, 0, -y, paint);
		}
	}
}
