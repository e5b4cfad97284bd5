package com.qualcomm.QCAR;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

class BitmapSurface extends SurfaceView implements SurfaceHolder.Callback {
	
	public Bitmap bitmap;
	SurfaceHolder surfaceHolder;
	int eraseFrame = 0;
	int canvasEraseColor = Color.BLACK;
	
	int bitmapHeight = 0;
	int bitmapWidth = 0;
	
	private static final String LOGTAG = "QCAR";

	
	public BitmapSurface(Context context){
		super(context);
	}
	
	
	public void init(int qcarImageWidth, int qcarImageHeight){
		bitmapWidth = qcarImageWidth;
		bitmapHeight = qcarImageHeight;
		
		try {
		// If creation fails, bitmap stays null, and null is still passed to setNativeBitmap.
		bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.RGB_565);
		//start with a bitmap cleared to the erase color
		bitmap.eraseColor(canvasEraseColor);
		}catch (Exception e){}
			
		// The native side receives this bitmap; update draws whatever contents the native side has
		// written into it.
		setNativeBitmap(bitmap);
	}
	
	
	
	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
	public native void setNativeBitmap(Bitmap bitmap);

	public void update (int x, int y, int width, int height, boolean forceRefresh, boolean doRotate){
		// lock the canvas to draw the bitmap
		Canvas canvas = this.getHolder().lockCanvas();
		//do some drawing
		if (canvas != null){
			if (forceRefresh){
				// Two clears are needed because the surface may alternate between two buffers, and
				// each must be erased once.
				eraseFrame = 2;
			}
			if (eraseFrame > 0){
				//need to draw double to ensure it's always cleared at the beginning
				canvas.drawColor(canvasEraseColor);
				eraseFrame--;
			}
			if (!doRotate){
				canvas.drawBitmap(bitmap,null, new Rect (x, y, x + width, y + height), null); 	//draw the bitmap
			}
			else{
				Matrix trans = new Matrix();
				trans.preRotate(90);
				// After a 90-degree turn the bitmap's height lies along x, so width is scaled
				// against bitmapHeight and height against bitmapWidth.
				trans.postScale( (float)width / (float)bitmapHeight , (float)height / (float) bitmapWidth);
				// Rotating about the origin moves the image to negative x, so it is shifted right
				// by the full width to land at x.
				trans.postTranslate(x + width, y);
				canvas.drawBitmap(bitmap, trans, null);
			}
			//unlock the surface and post and things get drawn
			this.getHolder().unlockCanvasAndPost(canvas);				
		}
	}
		

}
