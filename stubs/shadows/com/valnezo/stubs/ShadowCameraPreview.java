package com.valnezo.stubs;

import com.qualcomm.QCAR.CameraPreview;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the AR engine's native side (libQCAR): CameraPreview's natives. A new camera frame
 * is noted for ShadowARManager.startRenderFrame, which takes it.
 */
@Implements(CameraPreview.class)
public class ShadowCameraPreview
{
	static CameraPreview framePreview;

	@RealObject
	private CameraPreview realPreview;

	@Implementation
	protected void newFrameAvailable()
	{
		framePreview = realPreview;
	}

	@Resetter
	public static void reset()
	{
		framePreview = null;
	}
}
