package com.valnezo.stubs;

import com.valnezo.phys.Scene;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine (libpool): Scene's natives. Loading the scene, models and
 * textures, the sky box and drawing have nothing to do without a GPU, so none is shadowed and
 * Robolectric answers each with nothing (0). ShadowGameScene extends this class, as a GameScene
 * has a single shadow that answers Scene's natives too.
 */
@Implements(Scene.class)
public class ShadowScene
{
}
