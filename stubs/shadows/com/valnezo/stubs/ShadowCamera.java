package com.valnezo.stubs;

import com.valnezo.phys.Camera;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine (libpool): Camera's natives. The camera keeps the position and
 * rotation it is given and hands them back; the projection, zoom and ray natives are not shadowed,
 * so Robolectric answers them with nothing.
 */
@Implements(Camera.class)
public class ShadowCamera
{
	private final Vector3f position = new Vector3f();
	private final Quat4f rotation = new Quat4f(0, 0, 0, 1);

	@Implementation
	protected void setPositionNative(Vector3f position)
	{
		this.position.set(position);
	}

	@Implementation
	protected void setRotationNative(Quat4f rotation)
	{
		this.rotation.set(rotation);
	}

	@Implementation
	protected void getPositionNative(Vector3f position)
	{
		position.set(this.position);
	}

	@Implementation
	protected void getRotationNative(Quat4f rotation)
	{
		rotation.set(this.rotation);
	}
}
