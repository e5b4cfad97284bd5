package com.valnezo.pool;

import javax.vecmath.Vector3f;

/**
 * A ball picture floating over the menu table.
 */
final class BallSprite
{
	/**
	 * Final: loadResources sets it in place, the reference never changes.
	 */
	final Vector3f position = new Vector3f();
	int textureId;
}
