package com.valnezo.stubs;

import com.valnezo.pool.GameScene;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.vecmath.Vector3f;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine (libpool): GameScene's natives. The table is a plain 2-D model:
 * 16 balls of radius 5 ("cueBall" is index 0, then "1" to "15") with centres at y 27, cushions
 * where the centres reach |x| 128 and |z| 89, six pockets (the corners and the middles of the
 * long sides), rolling friction and equal-mass ball collisions. English is ignored; drawing,
 * shadows and the easter egg are not shadowed, so Robolectric answers them with nothing.
 */
@Implements(GameScene.class)
public class ShadowGameScene extends ShadowScene
{
	private static final float RADIUS = 5, MAX_X = 128, MAX_Z = 89, POCKET = 10;
	private static final float FRICTION = 150, CUSHION = 0.8f, STEP = 1f / 240, GAP = 10.2f;
	private static final float[][] POCKETS = { { -128, -89 }, { 0, -89 }, { 128, -89 }, { -128, 89 }, { 0, 89 }, { 128, 89 } };
	/** Ball of each rack slot, row by row from the apex; the 8 is in the middle of the third row. */
	private static final int[] RACK = { 1, 9, 2, 10, 8, 3, 11, 4, 12, 5, 13, 6, 14, 15, 7 };

	private final float[] x = new float[16], z = new float[16], vx = new float[16], vz = new float[16];
	private final boolean[] inGame = new boolean[16], fell = new boolean[16];
	private int bounces;
	private float maxHit;

	@Implementation
	protected void init()
	{
		int slot = 0;
		for (int row = 0; row < 5; row++)
		{
			for (int k = 0; k <= row; k++)
			{
				place(RACK[slot++], 64 + row * GAP * 0.866f, (k - row / 2f) * GAP);
			}
		}
		resetCueBall();
	}

	@Implementation
	protected void resetCueBall()
	{
		place(0, -64, 0);
	}

	private void place(int i, float px, float pz)
	{
		x[i] = px;
		z[i] = pz;
		vx[i] = 0;
		vz[i] = 0;
		inGame[i] = true;
	}

	@Implementation
	protected void updateGame(float deltaTime)
	{
		Arrays.fill(fell, false);
		maxHit = 0;
		// Short steps, so that a ball moves less than its radius in one and can't pass through another.
		int steps = (int) Math.ceil(deltaTime / STEP);
		for (int s = 0; s < steps; s++)
		{
			step(deltaTime / steps);
		}
	}

	private void step(float h)
	{
		for (int i = 0; i < 16; i++)
		{
			if (!inGame[i])
				continue;
			float speed = (float) Math.hypot(vx[i], vz[i]);
			if (speed > 0)
			{
				float slowed = Math.max(0, speed - FRICTION * h) / speed;
				vx[i] *= slowed;
				vz[i] *= slowed;
			}
			x[i] += vx[i] * h;
			z[i] += vz[i] * h;
			for (float[] p : POCKETS)
			{
				if (Math.hypot(x[i] - p[0], z[i] - p[1]) < POCKET)
				{
					inGame[i] = false;
					fell[i] = true;
					vx[i] = 0;
					vz[i] = 0;
				}
			}
			if (inGame[i] && Math.abs(x[i]) > MAX_X)
			{
				x[i] = Math.signum(x[i]) * 2 * MAX_X - x[i];
				vx[i] *= -CUSHION;
				bounces++;
			}
			if (inGame[i] && Math.abs(z[i]) > MAX_Z)
			{
				z[i] = Math.signum(z[i]) * 2 * MAX_Z - z[i];
				vz[i] *= -CUSHION;
				bounces++;
			}
		}
		for (int i = 0; i < 16; i++)
		{
			for (int j = i + 1; j < 16; j++)
			{
				if (inGame[i] && inGame[j])
					collide(i, j);
			}
		}
	}

	/** Separates two overlapping balls and, if they approach, swaps their speeds along the line of centres. */
	private void collide(int i, int j)
	{
		float dx = x[j] - x[i], dz = z[j] - z[i];
		float d = (float) Math.hypot(dx, dz);
		if (d >= 2 * RADIUS || d == 0)
			return;
		float nx = dx / d, nz = dz / d, push = (2 * RADIUS - d) / 2;
		x[i] -= nx * push;
		z[i] -= nz * push;
		x[j] += nx * push;
		z[j] += nz * push;
		float approach = (vx[i] - vx[j]) * nx + (vz[i] - vz[j]) * nz;
		if (approach <= 0)
			return;
		maxHit = Math.max(maxHit, (float) Math.hypot(vx[i] - vx[j], vz[i] - vz[j]));
		vx[i] -= approach * nx;
		vz[i] -= approach * nz;
		vx[j] += approach * nx;
		vz[j] += approach * nz;
	}

	/** A ball that fell in the last step still counts as moving: it is dropping into the pocket. */
	@Implementation
	protected boolean getCurrentMovingBalls(boolean[] result)
	{
		boolean any = false;
		for (int i = 0; i < 16; i++)
		{
			result[i] = fell[i] || inGame[i] && (vx[i] != 0 || vz[i] != 0);
			any |= result[i];
		}
		return any;
	}

	@Implementation
	protected boolean getCurrentInPocketsBalls(boolean[] result)
	{
		System.arraycopy(fell, 0, result, 0, 16);
		return any(fell);
	}

	@Implementation
	protected boolean getCurrentInGameBalls(boolean[] result)
	{
		System.arraycopy(inGame, 0, result, 0, 16);
		return any(inGame);
	}

	private static boolean any(boolean[] flags)
	{
		for (boolean flag : flags)
		{
			if (flag)
				return true;
		}
		return false;
	}

	@Implementation
	protected int getBandaBouncesCount()
	{
		return bounces;
	}

	@Implementation
	protected float getCollidedBallsMaxVelocityDifference()
	{
		return maxHit;
	}

	private static int index(String ball)
	{
		return ball.equals("cueBall") ? 0 : Integer.parseInt(ball);
	}

	/** A name that is no ball (the editor asks for "-1" with nothing selected) is ignored. */
	@Implementation
	protected void setBodyPosition(String ball, Vector3f position)
	{
		if (index(ball) < 0) return;
		x[index(ball)] = position.x;
		z[index(ball)] = position.z;
	}

	@Implementation
	protected void getBodyPosition(String ball, Vector3f position)
	{
		if (index(ball) < 0) return;
		position.set(x[index(ball)], 27, z[index(ball)]);
	}

	@Implementation
	protected void setBodyLinearVelocity(String ball, Vector3f v)
	{
		vx[index(ball)] = v.x;
		vz[index(ball)] = v.z;
	}

	@Implementation
	protected byte[] getPackedTableData()
	{
		ByteBuffer data = ByteBuffer.allocate(16 * 17);
		for (int i = 0; i < 16; i++)
		{
			data.putFloat(x[i]).putFloat(z[i]).putFloat(vx[i]).putFloat(vz[i]).put((byte) (inGame[i] ? 1 : 0));
		}
		return data.array();
	}

	@Implementation
	protected void loadPackedTableData(byte[] bytes)
	{
		ByteBuffer data = ByteBuffer.wrap(bytes);
		for (int i = 0; i < 16; i++)
		{
			x[i] = data.getFloat();
			z[i] = data.getFloat();
			vx[i] = data.getFloat();
			vz[i] = data.getFloat();
			inGame[i] = data.get() != 0;
		}
	}

	/** The aim guide's ray hits nothing: the hit point is the end of the ray. */
	@Implementation
	protected boolean getRayResult(Vector3f rayBegin, Vector3f rayDirection, Vector3f hit, Vector3f hit2, float collisionLength, Vector3f collisionNormal, Vector3f crossNormal)
	{
		hit.add(rayBegin, rayDirection);
		hit2.set(hit);
		return false;
	}

	/** The object ball takes the shot's part along the line of centres, the cue ball the rest. */
	@Implementation
	protected void getCollisionPredictedDirections(Vector3f cueBallPosition, Vector3f objectBallPosition, Vector3f shotDirection, Vector3f cueBallDirection, Vector3f objectBallDirection)
	{
		Vector3f centres = new Vector3f();
		centres.sub(objectBallPosition, cueBallPosition);
		centres.normalize();
		objectBallDirection.scale(shotDirection.dot(centres), centres);
		cueBallDirection.sub(shotDirection, objectBallDirection);
	}
}
