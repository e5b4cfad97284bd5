package com.valnezo.stubs;

import com.valnezo.phys.Camera;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine (libpool): Camera's natives.
 */
@Implements(Camera.class)
public class ShadowCamera
{
}
