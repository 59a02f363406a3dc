/*
 * Holds the drawing state of one touch pointer: its pointer id, a main path plus three more paths
 * with their own last points, four rainbow DrawingPaths, and the last position and ribbon
 * endpoints.
 */
package com.garlalix;

import android.graphics.Path;

import com.zenvalor.undo.DrawingPath;

final class Finger {
	Path mPath = new Path();
	Path mPathS1 = new Path();
	Path mPathS2 = new Path();
	Path mPathS3 = new Path();
	float mXS1, mYS1, mXS2, mYS2;
	int pointerId;
	
	DrawingPath rainbowDrawingPath = DrawingPath.createRainbow();
	
	DrawingPath rainbowDrawingPathMV = DrawingPath.createRainbow();
	DrawingPath rainbowDrawingPathMH = DrawingPath.createRainbow();
	DrawingPath rainbowDrawingPathMD = DrawingPath.createRainbow();
	float prevX=0,prevY=0; //last known position
	float mvX=0,mvY=0; //vertical ribbon endpoint
	float mhX=0,mhY=0; //horizontal ribbon endpoint
	float mdX=0,mdY=0;
	
	Finger(int input_id) {
		pointerId = input_id;
		}
	
	/**
	 * Leaves pointerId at 0.
	 */
	Finger() {};
}
