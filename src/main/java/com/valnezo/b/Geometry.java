package com.valnezo.b;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

/**
 * Vector helpers for the scene.
 */
public final class Geometry
{
	/** Writes v turned by the rotation q into out. */
	public static void rotate(Quat4f q, Vector3f v, Vector3f out)
	{
		Quat4f p = new Quat4f();
		p.x = v.x;
		p.y = v.y;
		p.z = v.z;
		// v as a pure quaternion; q·p·q* turns it correctly only when q has unit length.
		p.w = 0;
		Quat4f conjugate = new Quat4f();
		conjugate.conjugate(q);
		Quat4f r = new Quat4f();
		r.mul(q, p);
		r.mul(conjugate);
		out.set(r.x, r.y, r.z);
	}
}
