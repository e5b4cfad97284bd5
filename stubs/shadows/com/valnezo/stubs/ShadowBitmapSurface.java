package com.valnezo.stubs;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the AR engine's native side (libQCAR): BitmapSurface's natives.
 */
@Implements(className = "com.qualcomm.QCAR.BitmapSurface")
public class ShadowBitmapSurface
{
}
