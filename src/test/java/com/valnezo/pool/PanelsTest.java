/*
 * Robolectric tests for the panels and the touch editor of the game screen. start sets the static
 * fields that GameActivity reads, builds the activity and takes the GameScene from the container's
 * touch listener. The click and drag helpers then idle the looper for 300 ms so posted UI work can
 * finish. Table coordinates are turned into pixels for touches, and results are read from panel
 * visibility, renderer fields and the positions of the physics bodies.
 */
package com.valnezo.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnezo.billiards.billaboom.R;

import java.util.concurrent.TimeUnit;

import javax.vecmath.Vector3f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PanelsTest
{
	private ActivityController<GameActivity> controller;
	private GameActivity game;
	private GameScene scene;

	/** Starts the game screen as MenuMainActivity.startGame does (fromMenu) or as Android brings it back. */
	private void start(boolean editor, boolean fromMenu)
	{
		MenuMainActivity.editorMode = editor;
		if (fromMenu)
		{
			// Clearing the flag gives a fresh rack; leaving it as the last destroy set it, true,
			// restores the autosaved table.
			MenuMainActivity.startedFromMenu = false;
		}
		GameActivity.gameMode = 0;
		GameActivity.name1 = "Ann";
		GameActivity.name2 = "Bob";
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		game = controller.get();
		// The scene is the container's touch listener, which shadowOf exposes.
		scene = (GameScene) shadowOf(container()).getOnTouchListener();
		idle();
	}

	private static void idle()
	{
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	private View container()
	{
		return game.findViewById(R.id.MainContainer);
	}

	private void click(int id)
	{
		assertTrue(game.findViewById(id).performClick());
		idle();
	}

	private boolean shown(int id)
	{
		return game.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String text(int id)
	{
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private Vector3f ball(int i)
	{
		Vector3f p = new Vector3f();
		// The cue ball's body is named "cueBall"; every other ball is named by its number as a
		// string.
		scene.getBodyPosition(i == 0 ? "cueBall" : "" + i, p);
		return p;
	}

	/** Touches the table at table coordinates (top view: the screen spans ±216 by ±130). */
	private void touch(int action, float x, float z)
	{
		View v = container();
		// Maps x in -216..216 and z in -130..130 to pixels; for example, x = -216 gives 0, x = 0
		// gives width/2 and x = 216 gives the full width.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (x / 432 + 0.5f) * v.getWidth(), (z / 260 + 0.5f) * v.getHeight(), 0));
	}

	private void drag(float x, float z, float toX, float toZ)
	{
		// The drag is one down, a single move and an up, with no moves in between.
		touch(MotionEvent.ACTION_DOWN, x, z);
		touch(MotionEvent.ACTION_MOVE, toX, toZ);
		touch(MotionEvent.ACTION_UP, toX, toZ);
		idle();
	}

	@Test
	public void menuOpensPanelsAndBackClosesThemInOrder()
	{
		start(false, true);
		game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(shown(R.id.menuLayout));
		click(R.id.gameMenuHelpButton);
		assertEquals(game.getString(R.string.gameHelp), text(R.id.gameHelpText));
		click(R.id.gameMenuSaveRestoreButton);
		assertTrue(shown(R.id.helpLayout) && shown(R.id.saveOrRestoreLayout));
		// Back closes the newest panel first: help, then save/restore, leaving the menu open.
		game.onBackPressed();
		assertFalse(shown(R.id.helpLayout));
		assertTrue(shown(R.id.saveOrRestoreLayout));
		game.onBackPressed();
		assertFalse(shown(R.id.saveOrRestoreLayout));
		assertTrue(shown(R.id.menuLayout));
		click(R.id.gameMenuCueBallButton);
		assertFalse(shown(R.id.menuLayout));
		assertTrue(shown(R.id.cueBallSettingsLayout));
		((SeekBar) game.findViewById(R.id.englishXSeekBar)).setProgress(100);
		((SeekBar) game.findViewById(R.id.englishYSeekBar)).setProgress(25);
		// Progress 100 gives English 1 on x, and 25 gives -0.5 on y.
		assertEquals(1f, scene.gameRenderer.englishX, 0);
		assertEquals(-0.5f, scene.gameRenderer.englishY, 0);
		// Back closes the cue-ball panel without opening the exit prompt.
		game.onBackPressed();
		assertFalse(shown(R.id.cueBallSettingsLayout));
		assertFalse(shown(R.id.exitLayout));
	}

	@Test
	public void exitPromptAnswersYesAndNo()
	{
		start(false, true);
		// Back with no panel open brings up the exit prompt.
		game.onBackPressed();
		assertEquals(game.getString(R.string.exitGame), text(R.id.gameExitTextBox));
		click(R.id.gameExitNoButton);
		assertFalse(shown(R.id.exitLayout) || game.exitShown || game.isFinishing());
		// A null event is enough here for the menu key to open the menu.
		game.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		click(R.id.gameMenuExitButton);
		assertTrue(shown(R.id.exitLayout) && !shown(R.id.menuLayout));
		click(R.id.gameExitYesButton);
		assertTrue(game.isFinishing());
	}

	@Test
	public void cameraSwitchesBetweenOrbitAndTopView()
	{
		start(false, true);
		Vector3f top = new Vector3f(0, 330, 0);
		Vector3f position = new Vector3f();
		// The first press switches to the orbit camera and the second goes back to the top view at
		// height 330; three seconds lets the camera move finish.
		for (boolean orbit : new boolean[] {true, false})
		{
			game.onKeyDown(KeyEvent.KEYCODE_MENU, null);
			click(R.id.gameMenuCameraButton);
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			assertEquals(orbit, scene.gameRenderer.isOrbitCamera);
			scene.camera.getPosition(position);
			assertEquals(orbit, !position.epsilonEquals(top, 1));
		}
	}

	@Test
	public void saveAndRestoreTheTable()
	{
		start(false, true);
		Vector3f racked = ball(0);
		game.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		click(R.id.gameMenuSaveRestoreButton);
		// A restore before any save leaves the racked position unchanged.
		click(R.id.gameRestoreButton);
		assertEquals(racked, ball(0));
		game.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		click(R.id.gameMenuSaveRestoreButton);
		click(R.id.gameSaveButton);
		assertFalse(shown(R.id.menuLayout) || shown(R.id.saveOrRestoreLayout));
		// The drag moves the cue ball 40 units in z, away from the saved spot.
		drag(racked.x, racked.z, racked.x, racked.z + 40);
		assertFalse(racked.equals(ball(0)));
		game.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		click(R.id.gameMenuSaveRestoreButton);
		click(R.id.gameRestoreButton);
		assertEquals(racked, ball(0));
	}

	@Test
	public void leavingAutosavesAndComingBackRestores()
	{
		start(false, true);
		Vector3f racked = ball(0);
		drag(racked.x, racked.z, racked.x, racked.z + 40);
		Vector3f moved = ball(0);
		// Tearing the activity down autosaves the table and sets startedFromMenu.
		controller.pause().stop().destroy();
		assertTrue(MenuMainActivity.startedFromMenu);
		start(false, false);
		assertEquals(moved, ball(0));
		start(false, true);
		assertEquals(racked, ball(0));
	}

	@Test
	public void editorSelectsMovesLocksAndAccepts()
	{
		start(true, true);
		// The editor shows its help as a toast when it opens.
		assertEquals(game.getString(R.string.editorHelp), ShadowToast.getTextOfLatestToast());
		Vector3f cue = ball(0);
		// A touch that goes down in the left strip and comes up on the table selects nothing.
		touch(MotionEvent.ACTION_DOWN, -216, cue.z);
		touch(MotionEvent.ACTION_UP, cue.x, cue.z);
		assertEquals(-1, scene.selectedBallIndex);
		// With nothing selected the lock button is hidden; a tap at x = 0 keeps it hidden, and a
		// tap on the cue ball selects index 0 and shows it.
		click(R.id.lockBallPosition);
		for (float x : new float[] {0, cue.x})
		{
			touch(MotionEvent.ACTION_DOWN, x, cue.z);
			touch(MotionEvent.ACTION_UP, x, cue.z);
			assertEquals(x == cue.x, shown(R.id.lockBallPosition));
		}
		assertEquals(0, scene.selectedBallIndex);
		// The finger goes to x = 300, but the ball stops at x = 128.
		drag(cue.x, cue.z, 300, cue.z);
		assertEquals(128, ball(0).x, 0);
		// Locking sets the ball's sync flag, and after that a drag leaves it at 128.
		click(R.id.lockBallPosition);
		assertTrue(scene.ballSyncFlags[0]);
		drag(128, cue.z, 100, cue.z);
		assertEquals(128, ball(0).x, 0);
		game.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		click(R.id.gameMenuCameraButton);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Accepting ends cue-ball placement and brings back the top view, even though the orbit
		// camera was on.
		click(R.id.cueBallPositionAccept);
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(scene.isPlacingCueBall || scene.isCueBallInHand || scene.gameRenderer.isOrbitCamera);
		Vector3f position = new Vector3f();
		scene.camera.getPosition(position);
		assertTrue(position.epsilonEquals(new Vector3f(0, 330, 0), 1));
		game.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		click(R.id.gameMenuHelpButton);
		assertEquals(game.getString(R.string.editorHelp), text(R.id.gameHelpText));
		// The first two backs close help and the menu; the third opens the exit prompt worded for
		// the editor.
		for (int i = 0; i < 3; i++)
		{
			game.onBackPressed();
		}
		assertEquals(game.getString(R.string.exitEditor), text(R.id.gameExitTextBox));
	}
}
