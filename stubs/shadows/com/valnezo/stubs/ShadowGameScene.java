package com.valnezo.stubs;

import com.valnezo.pool.GameScene;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine (libpool): GameScene's natives.
 */
@Implements(GameScene.class)
public class ShadowGameScene
{
}
