package com.valnezo.stubs;

import com.qualcomm.QCAR.CameraPreview;
import com.valnezo.ar.qcar.ARManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the AR engine's native side (libarmanager): ARManager's natives. A frame is ready
 * when the camera has delivered a new image since the last one; the target then always sits at the
 * same pose, 300 units in front of the camera. Natives not here do nothing.
 */
@Implements(ARManager.class)
public class ShadowARManager
{
	/** The game draws with OpenGL ES 1 (GL10). */
	@Implementation
	protected int getOpenGlEsVersionNative()
	{
		return 1;
	}

	@Implementation
	protected int startRenderFrame()
	{
		CameraPreview preview = ShadowCameraPreview.framePreview;
		return preview != null && preview.getImageBuffer() != null ? 1 : 0;
	}

	/** A new array each time: ARManager rewrites the one it gets. */
	@Implementation
	protected float[] getModelviewMatrix()
	{
		return new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 300, 1};
	}

	/** A 640x480 camera seen from 2 to 2000 units, its axes as the engine gives them. */
	@Implementation
	protected float[] getProjectionMatrix()
	{
		return new float[] {1.5f, 0, 0, 0, 0, 2, 0, 0, 0, 0, 1.002f, 1, 0, 0, -4.004f, 0};
	}
}
