package com.valnezo.stubs;

import com.valnezo.ar.qcar.ARManager;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the AR engine's native side (libarmanager): ARManager's natives.
 */
@Implements(ARManager.class)
public class ShadowARManager
{
}
