package com.qualcomm.QCAR;

import android.app.Activity;

/**
 * Stand-in for the QCAR augmented-reality engine (a native library that is not here).
 */
public final class QCAR
{
	public static void setInitParameters(Activity activity, int glesVersion)
	{
	}

	public static int init()
	{
		return -1;
	}

	public static int load()
	{
		return 100;
	}

	public static boolean requiresAlpha()
	{
		return false;
	}

	public static void onResume()
	{
	}

	public static void onPause()
	{
	}

	public static void onSurfaceCreated()
	{
	}

	public static void onSurfaceChanged(int width, int height)
	{
	}

	public static void deinit()
	{
	}
}
