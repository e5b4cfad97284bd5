package com.valnezo.stubs;

import com.qualcomm.QCAR.CameraPreview;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the AR engine's native side (libQCAR): CameraPreview's natives.
 */
@Implements(CameraPreview.class)
public class ShadowCameraPreview
{
}
