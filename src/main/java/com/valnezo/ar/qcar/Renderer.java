package com.valnezo.ar.qcar;

import android.content.Context;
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

	public void setup(int glesVersion, boolean transparent)
	{
	}
}
