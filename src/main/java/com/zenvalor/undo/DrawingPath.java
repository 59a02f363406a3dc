/*
 * Holds one drawable item: a path with its paint, text laid along that path, or a rainbow made of
 * child items that each contribute one straight line.
 */
package com.zenvalor.undo;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;

public class DrawingPath implements Serializable {
    public Path path = new Path();
    public Paint paint = new Paint();
    
    public Boolean isTxt = false;
    public String txt = new String();
    
    /**
     * Creating rainbows here ensures arrayofRainbows is non-null before draw iterates it.
     */
    public static DrawingPath createRainbow(){
    	DrawingPath d = new DrawingPath();
        d.isRainbow = true;
        d.arrayofRainbows = new ArrayList<DrawingPath>();
        return d;
    }
    
    public Boolean isRainbow = false;
    public float  x1, x2, y1, y2;
    public ArrayList<DrawingPath> arrayofRainbows;

    public void draw(Canvas canvas) {
    	// Text takes precedence over the rainbow flag; a rainbow draws only each child's x1,y1 to
    	// x2,y2 segment with that child's paint, ignoring the child's path.
    	if (isTxt)
    		canvas.drawTextOnPath(txt, path, 0, 0, paint);
    	else if (!isRainbow)
    		canvas.drawPath(path, paint);    		
    	else {
    		for (int i = 0; i< arrayofRainbows.size(); i++ ){ 
    			DrawingPath dp = arrayofRainbows.get(i);
    			
    			canvas.drawLine( dp.x1, dp.y1, dp.x2, dp.y2, dp.paint);
    		}
    	}
    }

    public void undo() {

    }
}
