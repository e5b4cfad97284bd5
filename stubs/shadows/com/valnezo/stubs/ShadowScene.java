package com.valnezo.stubs;

import com.valnezo.phys.Scene;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine (libpool): Scene's natives.
 */
@Implements(Scene.class)
public class ShadowScene
{
}
