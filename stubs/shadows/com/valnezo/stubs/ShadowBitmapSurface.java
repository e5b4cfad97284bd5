package com.valnezo.stubs;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the AR engine's native side (libQCAR): BitmapSurface's natives. The engine would
 * write camera images into the bitmap it is given; here it stays as it was cleared.
 */
@Implements(className = "com.qualcomm.QCAR.BitmapSurface")
public class ShadowBitmapSurface extends ShadowSurfaceView
{
	@Implementation
	protected void setNativeBitmap(Bitmap bitmap)
	{
	}
}
