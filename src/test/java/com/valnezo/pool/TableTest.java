package com.valnezo.pool;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import com.valnezo.billiards.billaboom.R;

import java.time.Duration;
import java.util.Arrays;

import javax.vecmath.Vector3f;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The table of a practice game: shots, the rack, cushions, pockets and the packed table data. */
@RunWith(RobolectricTestRunner.class)
public class TableTest
{
	private static final float FULL = 1000;

	private GameActivity activity;
	private GameScene scene;

	@Before
	public void startPractice()
	{
		MenuMainActivity.editorMode = false;
		GameActivity.gameMode = 0;
		GameActivity.name1 = "Ann";
		GameActivity.name2 = "Ann";
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		scene = ReflectionHelpers.<GameRenderer>getField(activity, "renderer").controller;
		idle(500);
	}

	private static void idle(int ms)
	{
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Accepts the cue ball where it lies, aims along (x, z), lets go of the power bar at barY (the
	 * bar clamps it, so FULL is nearly full power) and lets the game run for ms.
	 */
	private void shoot(float x, float z, float barY, int ms)
	{
		activity.findViewById(R.id.cueBallPositionAccept).performClick();
		idle(50);
		scene.cueDirection.set(x, 0, z);
		scene.firePowerLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, barY, 0));
		idle(ms);
	}

	/** x and z of every ball, the cue ball first. */
	private float[] positions()
	{
		float[] xz = new float[32];
		Vector3f p = new Vector3f();
		for (int i = 0; i < 16; i++)
		{
			scene.getBodyPosition(i == 0 ? "cueBall" : "" + i, p);
			xz[2 * i] = p.x;
			xz[2 * i + 1] = p.z;
		}
		return xz;
	}

	@Test
	public void breakHitsTheRackAndEverythingComesToRest()
	{
		float[] racked = positions();
		shoot(1, 0, FULL, 4000);
		float[] after = positions();
		assertTrue("cue ball crossed the table", after[0] > 0);
		assertNotEquals("the apex ball was hit", racked[2], after[2], 1);
		assertEquals("[false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false]", Arrays.toString(scene.movingBallsFlags));
		assertEquals(GameState.MY_TURN_PRE, scene.gameState);
	}

	@Test
	public void cueBallSentAtAPocketDropsAndComesBackInHand()
	{
		shoot(-64, 89, FULL, 1500);
		assertFalse(scene.inGameBallsFlags[0]);
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.gameFoulScratch)));
		assertTrue(scene.isCueBallInHand);
	}

	@Test
	public void aShotIntoACushionIsCountedAndOneThatTouchesNothingIsAFoul()
	{
		String railFoul = activity.getString(R.string.gameFoulRail);
		shoot(0, -1, FULL, 3000);
		assertFalse(ShadowToast.showedToast(railFoul));
		assertFalse(scene.isCueBallInHand);
		shoot(1, 0, 20, 1500);
		assertTrue(ShadowToast.showedToast(railFoul));
		assertTrue(scene.isCueBallInHand);
	}

	@Test
	public void packedTableDataRestoresEveryBall()
	{
		shoot(1, 0, FULL, 700);
		byte[] data = scene.getPackedTableData();
		float[] saved = positions();
		idle(3000);
		float[] rested = positions();
		scene.loadPackedTableData(data);
		assertArrayEquals(saved, positions(), 0);
		idle(3000);
		// The same speeds give the same ends; the cue ball is left out, as fouls may move it.
		assertArrayEquals(Arrays.copyOfRange(rested, 2, 32), Arrays.copyOfRange(positions(), 2, 32), 0);
	}
}
