/*
 * Plays single-device games under Robolectric in a 640x360dp landscape configuration. start sets
 * the static mode and names, builds GameActivity and takes the GameScene from the renderer's
 * controller. The helpers then drive the scene only through touches, clicks, sensor events and
 * direct ball placement, with waitFor idling in 16 ms frames until a condition holds. The tests
 * cover opening each mode from the menu, touch and tilt aiming, the two power bars, hot-seat fouls
 * and turns, the orbit camera after fouls, and pots that end a game.
 */
package com.valnezo.pool;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnezo.billiards.billaboom.R;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class GameTest
{
	/** A half-ball hit from S sends the ball at O into the top middle pocket; the cue ball rolls on. */
	private static final float SX = -56.57f, SZ = -8.43f, GX = 0, GZ = -65, OX = 0, OZ = -75;

	private GameActivity game;
	private GameScene scene;

	private void start(int mode)
	{
		// These statics outlive each game, so every start sets them again. editorMode is cleared.
		GameActivity.gameMode = mode;
		GameActivity.name1 = "Ann";
		GameActivity.name2 = "Bob";
		MenuMainActivity.editorMode = false;
		open(Robolectric.buildActivity(GameActivity.class).setup().get());
	}

	private void open(GameActivity activity)
	{
		game = activity;
		scene = ((GameRenderer) ReflectionHelpers.getField(game, "renderer")).controller;
		// 100 ms of looper time runs the scene setup posted during start before tests touch it.
		idle(100);
	}

	private static void idle(int ms)
	{
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private static void waitFor(BooleanSupplier condition)
	{
		// The loop runs up to 1000 frames of 16 ms, 16 s of looper time. The condition is asserted
		// once more at the end, so a timeout fails the test.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++)
		{
			idle(16);
		}
		assertTrue(condition.getAsBoolean());
	}

	private void waitForState(GameState state)
	{
		waitFor(() -> scene.gameState == state);
	}

	private String text(int id)
	{
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private static void touch(View v, int action, float x, float y)
	{
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Touches the table at a point of the top view. */
	private void touchTable(int action, float x, float z)
	{
		View table = game.findViewById(R.id.MainContainer);
		// Table x from -216 to 216 and z from -130 to 130 span the view. For example, (0, -65)
		// lands at half the width and a quarter of the height.
		touch(table, action, (x / 432 + .5f) * table.getWidth(), (z / 260 + .5f) * table.getHeight());
	}

	private void place(String ball, float x, float z)
	{
		// Every ball placed here gets y 27.
		ReflectionHelpers.callInstanceMethod(scene, "setBodyPosition", ClassParameter.from(String.class, ball),
				ClassParameter.from(Vector3f.class, new Vector3f(x, 27, z)));
	}

	private Vector3f position(String ball)
	{
		Vector3f p = new Vector3f();
		scene.getBodyPosition(ball, p);
		return p;
	}

	private void accept()
	{
		game.findViewById(R.id.cueBallPositionAccept).performClick();
		idle(50);
	}

	/** Drags the cue ball in hand to (x, z) and accepts it. */
	private void placeCueBall(float x, float z)
	{
		// The drag starts at the cue ball's current position, then moves and lifts at the target
		// before accept confirms it.
		Vector3f from = position("cueBall");
		touchTable(ACTION_DOWN, from.x, from.z);
		touchTable(ACTION_MOVE, x, z);
		touchTable(ACTION_UP, x, z);
		accept();
	}

	/** Aims at (x, z) by touching the table. */
	private Vector3f aim(float x, float z)
	{
		touchTable(ACTION_DOWN, x, z);
		idle(1000);
		touchTable(ACTION_UP, x, z);
		// The aim is read back from cueDirection, normalised, so callers can compare angles.
		return direction();
	}

	private Vector3f direction()
	{
		Vector3f d = new Vector3f(scene.cueDirection);
		d.normalize();
		return d;
	}

	/** Pulls the cue image of the second power bar layout to the power and lets go. */
	private void pullCue(float power)
	{
		View bar = game.findViewById(R.id.firePowerLayoutSecond);
		// y is the pull as a fraction of the bar's height. A .5 pull plays the shot at volume .5,
		// while powerBarThenFireButtonShoots gets .25 from a .75 touch on the other bar.
		touch(bar, ACTION_DOWN, 0, power * bar.getHeight());
		touch(bar, ACTION_UP, 0, power * bar.getHeight());
	}

	/** Sends the half-ball shot that pockets the ball at O, from the cue ball placed at S. */
	private void potFromHand(String ball)
	{
		placeCueBall(SX, SZ);
		place(ball, OX, OZ);
		aim(GX, GZ);
		pullCue(.5f);
	}

	/** The moving cue ball's direction, once it has left. */
	private Vector3f cueBallLeaves(Vector3f from)
	{
		// The direction is taken only once the ball is more than 20 units from where it started,
		// so the move is large enough to measure.
		waitFor(() -> new Point3f(position("cueBall")).distance(new Point3f(from)) > 20);
		Vector3f moved = position("cueBall");
		moved.sub(from);
		moved.normalize();
		return moved;
	}

	private static float lastVolume(int sound)
	{
		List<ShadowSoundPool.Playback> played = shadowOf(ScreenHelper.soundPool).getResourcePlaybacks(sound);
		// Reads the latest playback of the sound. If it never played, get(-1) throws and the test
		// fails.
		return played.get(played.size() - 1).leftVolume;
	}

	private void openStarted(MenuMainActivity menu)
	{
		open(Robolectric.buildActivity(GameActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get());
		// Every mode opened from the menu must give a plain GLSurfaceView at index 0, a viewport
		// 640 wide matching the 640dp qualifier, and a visible accept button.
		assertTrue(((ViewGroup) game.findViewById(R.id.MainContainer)).getChildAt(0) instanceof GLSurfaceView);
		assertEquals(640, scene.camera.viewportWidth);
		assertEquals(View.VISIBLE, game.findViewById(R.id.cueBallPositionAccept).getVisibility());
	}

	@Test
	public void practiceHotSeatAndEditorOpenFromTheMenu()
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("setArInfoViewed", true).commit();
		MenuMainActivity menu = Robolectric.buildActivity(MenuMainActivity.class).setup().get();
		idle(100);
		// The menu's renderer must have five ball sprites after 100 ms.
		assertEquals(5, MenuMainActivity.menuRenderer.controller.ballSprites.size());

		menu.findViewById(R.id.menuPlaySoloButton).performClick();
		openStarted(menu);
		// Practice hides player one's layout and labels the only player Player 2.
		assertTrue(text(R.id.gameInfo).startsWith("Your turn: aim and shoot. Cue ball in hand"));
		assertEquals(View.GONE, game.findViewById(R.id.player1LineraLayout).getVisibility());
		assertEquals("Player 2", text(R.id.player2NameTextView));

		menu.findViewById(R.id.menuPlayHotseatButton).performClick();
		AlertDialog names = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) names.findViewById(R.id.dialogNamesTextBox1)).setText("Ann");
		((EditText) names.findViewById(R.id.dialogNamesTextBox2)).setText("Bob");
		names.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		openStarted(menu);
		// In hot seat, Ann plays first and her layout is the selected one.
		assertTrue(text(R.id.gameInfo).startsWith("Ann's turn"));
		assertEquals("Ann", text(R.id.player1NameTextView));
		assertEquals("Bob", text(R.id.player2NameTextView));
		assertTrue(game.findViewById(R.id.player1LineraLayout).isSelected());
		assertFalse(game.findViewById(R.id.player2LineraLayout).isSelected());

		menu.findViewById(R.id.menuEditorButton).performClick();
		openStarted(menu);
		// The editor shows its help text and the lock-ball button.
		assertEquals(game.getString(R.string.editorHelp), text(R.id.gameInfo));
		assertEquals(View.VISIBLE, game.findViewById(R.id.lockBallPosition).getVisibility());
	}

	@Test
	public void touchAndTiltTurnTheCueAndThePulledCueShoots()
	{
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is registered before start, so the game can find it when it builds.
		shadowOf(sensors).addSensor(accelerometer);
		start(0);
		accept();
		Vector3f aimed = aim(-34, -30);
		// Aiming at (-34, -30) must give the 45 degree direction (.707, -.707).
		assertEquals(.707f, aimed.x, .01f);
		assertEquals(-.707f, aimed.z, .01f);
		for (float tilt : new float[] { 0, 5 })
		{
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, tilt, 9 }).build());
			idle(500);
			// A reading of (0, 0, 9) leaves the aim within 0.1 rad. A y of 5 must turn it by more
			// than that within 500 ms.
			assertEquals(tilt != 0, direction().angle(aimed) > .1f);
		}
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 0, 0, 9.8f }).build());
		aimed = direction();
		Vector3f from = position("cueBall");
		pullCue(.5f);
		// Level again before the shot, the ball must leave within 0.05 rad of the current aim.
		assertTrue(cueBallLeaves(from).angle(aimed) < .05f);
		assertEquals(.5f, lastVolume(R.raw.shot), .01f);
		// It reaches a cushion: no foul.
		waitForState(GameState.MY_TURN_PRE);
		assertFalse(scene.isCueBallInHand);
	}

	@Test
	public void powerBarThenFireButtonShoots()
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("powerLayoutPref", "1").commit();
		start(0);
		accept();
		// powerLayoutPref 1 hides the second power bar.
		assertEquals(View.GONE, game.findViewById(R.id.firePowerLayoutSecond).getVisibility());
		View bar = game.findViewById(R.id.firePowerLayout);
		touch(bar, ACTION_DOWN, 0, .75f * bar.getHeight());
		touch(bar, ACTION_UP, 0, .75f * bar.getHeight());
		idle(500);
		// Touching the first bar only sets the power: the state stays MY_TURN_PRE until the fire
		// button is pressed.
		assertEquals(GameState.MY_TURN_PRE, scene.gameState);
		Vector3f from = position("cueBall");
		game.findViewById(R.id.fireButton).performClick();
		assertTrue(cueBallLeaves(from).x > .99f);
		assertEquals(.25f, lastVolume(R.raw.shot), .01f);
	}

	@Test
	public void foulsPocketsGroupsAndTurnsInHotSeat()
	{
		start(1);
		// The break: the cue ball stays behind the line; a soft shot reaches no cushion and no ball.
		placeCueBall(0, 0);
		// Dragging to (0, 0) leaves the cue ball at x -50.
		assertEquals(-50, position("cueBall").x, .01f);
		aim(-20, -30);
		pullCue(.1f);
		waitForState(GameState.MY_TURN_POST_INFO);
		// Both fouls are listed in this order, and the rail-foul toast is shown.
		assertEquals("Ann's shot is over. Foul: no ball reached a cushion. Foul: wrong ball hit first.", text(R.id.gameInfo));
		assertTrue(ShadowToast.showedToast(game.getString(R.string.gameFoulRail)));
		waitForState(GameState.MY_TURN_PRE);
		assertTrue(text(R.id.gameInfo).startsWith("Bob's turn Cue ball in hand"));
		assertTrue(game.findViewById(R.id.player2LineraLayout).isSelected());

		// Bob pots the 9: it is listed while the balls roll, he takes the stripes and plays again.
		potFromHand("9");
		// The 9 is flagged while the state is still MY_TURN_POST, so the pocket list appears
		// before the balls stop.
		waitFor(() -> scene.pocketedBallsFlags[9]);
		assertEquals(GameState.MY_TURN_POST, scene.gameState);
		assertTrue(text(R.id.gameInfo).matches(".*rolling.*In the pocket: 9.*"));
		assertEquals(1f, lastVolume(R.raw.pocket), 0);
		float hit = lastVolume(R.raw.collision);
		assertTrue(hit > 0 && hit <= 1);
		waitForState(GameState.MY_TURN_PRE);
		assertTrue(text(R.id.gameInfo).startsWith("Bob's turn"));
		// After taking the stripes, Bob's layout has 7 children, the one at index 6 showing 15,
		// and Ann's has 8.
		assertEquals(7, ((LinearLayout) game.findViewById(R.id.player2LineraLayout)).getChildCount());
		assertEquals("15", ((TextView) ((LinearLayout) game.findViewById(R.id.player2LineraLayout)).getChildAt(6)).getText());
		assertEquals(8, ((LinearLayout) game.findViewById(R.id.player1LineraLayout)).getChildCount());

		// Bob hits his 10 first, then the cue ball drops: a scratch, and Ann has the ball in hand.
		place("cueBall", 60, -74);
		place("10", 120.07f, -66.93f);
		// The cue ball at (60, -74) aimed at (100, -74) travels along +x towards the 10 at
		// (120.07, -66.93).
		aim(100, -74);
		pullCue(.5f);
		waitForState(GameState.MY_TURN_POST_INFO);
		assertTrue(text(R.id.gameInfo).contains(game.getString(R.string.gameFoulScratch).trim()));
		// The info text names the scratch but not the wrong-first-ball foul.
		assertFalse(text(R.id.gameInfo).contains(game.getString(R.string.gameFoulFirst).trim()));
		waitForState(GameState.MY_TURN_PRE);
		assertTrue(text(R.id.gameInfo).startsWith("Ann's turn Cue ball in hand"));

		// Ann's solids are gone: the black wins her the game.
		for (int i = 1; i < 8; i++)
		{
			place("" + i, 0, 89);
		}
		// After balls 1 to 7 are moved to (0, 89), 100 ms of looper time lets the scene take in
		// the new positions before the shot.
		idle(100);
		potFromHand("8");
		waitFor(() -> game.findViewById(R.id.gameResult).getVisibility() == View.VISIBLE);
		assertEquals("Ann wins the game!", text(R.id.gameResult));
	}

	@Test
	public void twoFoulsInOneShotKeepTheOrbitCameraForAfterTheCueBallInHand()
	{
		start(1);
		accept();
		// KEYCODE_MENU with a null event opens the game menu, whose camera button is then clicked.
		game.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		game.findViewById(R.id.gameMenuCameraButton).performClick();
		pullCue(.1f);
		waitForState(GameState.MY_TURN_PRE);
		assertFalse(scene.gameRenderer.isOrbitCamera);
		accept();
		// After the soft fouling shot the orbit camera is off while the ball is in hand, and it
		// returns once the position is accepted.
		assertTrue(scene.gameRenderer.isOrbitCamera);
	}

	@Test
	public void theBlackOnAnOpenTableLosesAndPracticeEndsOnAClearedTable()
	{
		start(1);
		potFromHand("8");
		waitFor(() -> game.findViewById(R.id.gameResult).getVisibility() == View.VISIBLE);
		// Ann pots the black on an open table, so Bob wins and the black-ball foul toast is shown.
		assertEquals("Bob wins the game!", text(R.id.gameResult));
		assertTrue(ShadowToast.showedToast(game.getString(R.string.gameFoul8)));

		start(0);
		for (int i = 1; i < 15; i++)
		{
			place("" + i, 0, 89);
		}
		idle(100);
		potFromHand("15");
		waitFor(() -> game.findViewById(R.id.gameResult).getVisibility() == View.VISIBLE);
		// In practice, clearing the table ends the game with a message naming Bob, the name2 that
		// start set.
		assertEquals("Bob, the table is cleared!", text(R.id.gameResult));
	}
}
