package com.valnezo.ar.qcar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * The GL view that the AR engine draws the camera background and the game into.
 */
public class Renderer extends GLSurfaceView
{
	public Renderer(Context context)
	{
		super(context);
	}

	/**
	 * Sets the GL version; a transparent view lets the camera surface behind it show through, so it
	 * gets an alpha channel and lies over that surface.
	 */
	public void setup(int glesVersion, boolean transparent)
	{
		setEGLContextClientVersion(glesVersion);
		if (transparent)
		{
			// RGBA at 8 bits each, 16-bit depth, no stencil; alpha lets cleared pixels show the
			// camera.
			setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
			// Keeps this view above the camera surface while staying below the window.
			setZOrderMediaOverlay(true);
		}
	}
}
