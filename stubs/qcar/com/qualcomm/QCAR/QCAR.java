package com.qualcomm.QCAR;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;

/**
 * Stand-in for the QCAR augmented-reality engine (a native library that is not here). init opens
 * the device camera through the project's CameraPreview and puts its camera surface behind the GL
 * view with BackgroundSurfaceManager; resume and pause start and stop both; deinit releases the
 * camera. init and load report progress in two steps up to 100; init gives -1 when the camera
 * can't be opened.
 */
public final class QCAR
{
	private static Activity activity;
	private static int initProgress;
	private static int loadProgress;
	private static CameraPreview cameraPreview;
	private static BackgroundSurfaceManager background;

	public static void setInitParameters(Activity activity, int glesVersion)
	{
		QCAR.activity = activity;
		initProgress = 0;
		loadProgress = 0;
	}

	public static int init()
	{
		if (initProgress == 0)
		{
			cameraPreview = new CameraPreview(activity);
			// Robolectric's Camera.open() never fails, so a device that lists no camera has none.
			if (Camera.getNumberOfCameras() == 0 || !cameraPreview.init())
			{
				return -1;
			}
			cameraPreview.setParameters(640, 480, 30, ImageFormat.NV21, false, 0, 0, 0, 0);
			background = new BackgroundSurfaceManager(activity, cameraPreview);
			background.init(BackgroundSurfaceManager.PREVIEW_CAMERASURFACE, 640, 480);
		}
		return initProgress += 50;
	}

	public static int load()
	{
		return loadProgress += 50;
	}

	/** The camera is shown on its own surface behind the GL view, which must let it through. */
	public static boolean requiresAlpha()
	{
		return true;
	}

	public static void onResume()
	{
		cameraPreview.start();
		background.onResume();
	}

	public static void onPause()
	{
		background.onPause();
		cameraPreview.stop();
	}

	public static void onSurfaceCreated()
	{
	}

	/** The camera fills the GL view. */
	public static void onSurfaceChanged(int width, int height)
	{
		background.setSurfaceParameters(width, height, width, height, 0, 0);
	}

	public static void deinit()
	{
		cameraPreview.deinit();
	}
}
