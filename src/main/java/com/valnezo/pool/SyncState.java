package com.valnezo.pool;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Groups, turn side, shot counts and clock that the server sends the client (message 14), and the
 * textured unit quad that the scene draws its markers and guides with.
 */
final class SyncState implements Serializable
{
	int player1Group;
	int player2Group;
	int turnSide;
	int player1Shots;
	int player2Shots;
	float gameTime;

	/**
	 * Four x,y,z corners in strip order: (-1,0,-1), (1,0,-1), (-1,0,1), (1,0,1).
	 */
	private static final FloatBuffer vertices = buffer(new float[] { -1, 0, -1, 1, 0, -1, -1, 0, 1, 1, 0, 1 });
	private static final FloatBuffer texCoords = buffer(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 });

	private static FloatBuffer buffer(float[] values)
	{
		// Direct and in native order as GL reads it, 4 bytes per float: 12 floats take 48 bytes.
		FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Rewound to 0 so GL reads from the first value.
		b.put(values).position(0);
		return b;
	}

	/** Draws a quad from -1 to 1 on x and z at y 0, textured with the bound texture. */
	static void draw(GL10 gl)
	{
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
}
