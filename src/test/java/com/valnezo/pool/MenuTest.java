/*
 * Robolectric tests that drive the launcher splash and the main menu with clicks, back keys and
 * touches, moving the main looper clock forward so animations and timers run. openMenu builds the
 * splash, taps it and starts the menu from the intent the splash fired. It stores the controller
 * and activity in fields that every other helper reads, so it must run before them in each test.
 * game() takes the game start the menu fired and then pauses and resumes the menu to play the
 * return to it. Preferences are written before openMenu so that the menu reads them during setup.
 */
package com.valnezo.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnezo.billiards.billaboom.R;
import com.valnezo.util.GameSettings;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest
{
	/**
	 * Set by openMenu; a second call in the same test replaces both, so the helpers then act on
	 * the newest menu.
	 */
	private ActivityController<MenuMainActivity> controller;
	private MenuMainActivity menu;

	/** From the launcher: a tap on the splash opens the menu. */
	private void openMenu()
	{
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		splash.findViewById(R.id.SplashScreen).performClick();
		// getNextStartedActivity removes the splash's intent from the queue, and the menu is built
		// from that intent so it gets whatever extras the splash sent.
		controller = Robolectric.buildActivity(MenuMainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		menu = controller.get();
	}

	/**
	 * Steps in 10 ms slices, so the time is rounded up to the next multiple of 10; for example,
	 * idle(15) runs two slices, or 20 ms, and zero or less runs none.
	 */
	private static void idle(int ms)
	{
		for (int i = 0; i < ms; i += 10)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	private boolean shown(int id)
	{
		// isShown is false if any ancestor is hidden, so a button inside a hidden container counts
		// as not shown.
		return menu.findViewById(id).isShown();
	}

	private void click(int id)
	{
		// The assertion makes a click on a view the user cannot see fail the test instead of
		// firing its listener anyway.
		assertTrue(shown(id));
		menu.findViewById(id).performClick();
	}

	private void back()
	{
		// Sends a whole press, down then up, as a device would.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private void touch(int action, float x, float y)
	{
		// The times and meta state are zero; x and y are pixels within mainContainer.
		menu.findViewById(R.id.mainContainer).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private CheckBox box(int id)
	{
		return (CheckBox)menu.findViewById(id);
	}

	/** The game the menu started, with its mode, names and editor flag; then back to the menu. */
	private String game()
	{
		// This consumes the start, so each call to game() needs a new start from the menu, or the
		// intent is null.
		Intent i = shadowOf(menu).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(shown(R.id.loadingScreen));
		// The loading screen stays up until the menu goes through pause and resume, which is what
		// returning from the game does.
		controller.pause().resume();
		assertFalse(shown(R.id.loadingScreen));
		// Builds a string such as "1 Ann/Player 2 false": the static mode, the two name extras and
		// the editor extra, which defaults to false.
		return GameActivity.gameMode + " " + i.getStringExtra("name1") + "/" + i.getStringExtra("name2") + " " + i.getBooleanExtra("editor", false);
	}

	private static SharedPreferences prefs()
	{
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void splashPlaysBothPhasesThenOpensTheMenuOnce() throws Exception
	{
		// With the Choreographer paused, animation frames come only as idle moves the clock, so
		// the splash phases follow the idle calls.
		ShadowChoreographer.setPaused(true);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		View bill = splash.findViewById(R.id.splash_bill_0);
		// At 500 ms the bill is still hidden; by 1300 ms it is visible and nothing has started; by
		// 2600 ms the splash has started the menu by itself.
		idle(500);
		assertEquals(View.INVISIBLE, bill.getVisibility());
		idle(800);
		assertEquals(View.VISIBLE, bill.getVisibility());
		assertNull(shadowOf(splash).getNextStartedActivity());
		idle(1300);
		assertEquals(MenuMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// A tap after the automatic start does not start the menu a second time.
		splash.findViewById(R.id.SplashScreen).performClick();
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Back from the menu does not come back to the splash.
		assertTrue((splash.getPackageManager().getActivityInfo(splash.getComponentName(), 0).flags & ActivityInfo.FLAG_NO_HISTORY) != 0);

		// A tap in the first phase opens the menu; the phases that end after it open nothing.
		splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// A tap in the first phase starts the menu at once, and the 2600 ms that follow add no
		// second start.
		splash.findViewById(R.id.SplashScreen).performClick();
		assertNotNull(shadowOf(splash).getNextStartedActivity());
		idle(2600);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void menuTableTurnsAndTheHiderAndADragShowIt()
	{
		openMenu();
		// The scene is reached through the static renderer of the menu.
		GameScene scene = MenuMainActivity.menuRenderer.controller;
		float yaw = scene.cameraOrbitX;
		float spriteClock = scene.cameraAngle;
		// One second of idling turns the yaw by about 0.02 and moves cameraAngle by about 1.
		idle(1000);
		assertEquals(yaw + 0.02f, scene.cameraOrbitX, 0.005f);
		assertEquals(spriteClock + 1, scene.cameraAngle, 0.05f);
		assertFalse(scene.ballSprites.isEmpty());

		// The hider hides the buttons, and a touch that stays down stops the turn: the yaw is
		// unchanged after 500 ms.
		click(R.id.menuHiderBorder);
		assertFalse(shown(R.id.menuButtonsContainer));
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		yaw = scene.cameraOrbitX;
		float pitch = scene.cameraOrbitY;
		idle(500);
		assertEquals(yaw, scene.cameraOrbitX, 1e-4f);
		// A drag of 200 px right and 100 px down, followed by one second of idling, raises the yaw
		// by more than 0.2 and the pitch by more than 0.05.
		touch(MotionEvent.ACTION_MOVE, 300, 200);
		touch(MotionEvent.ACTION_UP, 300, 200);
		idle(1000);
		assertTrue(scene.cameraOrbitX > yaw + 0.2f);
		assertTrue(scene.cameraOrbitY > pitch + 0.05f);
		click(R.id.menuHiderBorder);
		assertTrue(shown(R.id.menuButtonsContainer));
	}

	@Test
	public void soloEditorAndHotseatStartTheGameWithTheirNames()
	{
		// Marks the AR info as already seen, so play goes straight to the game.
		prefs().edit().putBoolean("setArInfoViewed", true).commit();
		openMenu();
		assertFalse(shown(R.id.menuPlayBluetoothButton));
		click(R.id.menuPlaySoloButton);
		// Mode 0 with the default names, not in the editor.
		assertEquals("0 Player 1/Player 2 false", game());
		click(R.id.menuEditorButton);
		assertEquals("0 Player 1/Player 2 true", game());

		click(R.id.menuPlayHotseatButton);
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		EditText name1 = dialog.findViewById(R.id.dialogNamesTextBox1);
		EditText name2 = dialog.findViewById(R.id.dialogNamesTextBox2);
		assertEquals("Player 1/Player 2", name1.getText() + "/" + name2.getText());
		name1.setText("Ann");
		// An empty second name falls back to "Player 2", and that value is also saved.
		name2.setText("");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the dialog button posted before the game start is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 Ann/Player 2 false", game());
		assertEquals("Player 2", prefs().getString("player_name_2", null));

		// The next start prefills the saved names, and solo plays with them.
		openMenu();
		click(R.id.menuPlayHotseatButton);
		name1 = ShadowDialog.getLatestDialog().findViewById(R.id.dialogNamesTextBox1);
		assertEquals("Ann", name1.getText().toString());
		click(R.id.menuPlaySoloButton);
		assertEquals("0 Ann/Player 2 false", game());
	}

	@Test
	public void arInfoComesBeforeTheFirstGameAndWhileAskIsOn()
	{
		// No setArInfoViewed flag is set, so the first play shows the AR info first.
		openMenu();
		click(R.id.menuPlaySoloButton);
		assertTrue(shown(R.id.splashARInfoLayout));
		assertFalse(box(R.id.arInfoArCheckbox).isChecked());
		click(R.id.arInfoPlayButton);
		assertFalse(shown(R.id.splashARInfoLayout));
		assertEquals("0 Player 1/Player 2 false", game());
		assertFalse(GameSettings.isArEnabled(menu));
		// The second play starts directly, because the info has been seen once; game() consumes
		// that start.
		click(R.id.menuPlaySoloButton);
		game();

		// Turning on the ask box makes the AR info appear before every play; back closes the
		// settings and saves.
		click(R.id.menuSettingsButton);
		click(R.id.settingsARAskCheckbox);
		back();
		click(R.id.menuEditorButton);
		assertTrue(shown(R.id.splashARInfoLayout));
		// Checking AR in the info layout turns AR on for the game that follows.
		click(R.id.arInfoArCheckbox);
		click(R.id.arInfoPlayButton);
		assertEquals("0 Player 1/Player 2 true", game());
		assertTrue(GameSettings.isArEnabled(menu));

		// With ask on, the info shows again with the box set from the saved AR value; back closes
		// it and starts nothing.
		click(R.id.menuPlaySoloButton);
		assertTrue(box(R.id.arInfoArCheckbox).isChecked());
		back();
		assertFalse(shown(R.id.splashARInfoLayout));
		assertTrue(shown(R.id.menuButtonsContainer));
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void settingsShowTheSavedValuesAndSaveThemOnClose()
	{
		// Seeded before openMenu so the settings panel reads these values.
		prefs().edit().putBoolean("predicted1Pref", false).putBoolean("predicted2Pref", true).putBoolean("arPref", true)
				.putBoolean("arAskPref", true).putBoolean("arLegsPref", true).putBoolean("pubPref", false)
				.putBoolean("pubSimplePref", true).putBoolean("shadowsPref", false).putBoolean("reflectionsPref", false)
				.putString("powerLayoutPref", "1").putInt("arScalePref", 30).commit();
		openMenu();
		click(R.id.menuSettingsButton);
		assertFalse(shown(R.id.menuButtonsContainer));
		int[] boxes = {R.id.settingsHandicap1Checkbox, R.id.settingsHandicap2Checkbox, R.id.settingsARCheckbox,
				R.id.settingsARAskCheckbox, R.id.settingsARTableLegsCheckbox, R.id.settingsRenderPubCheckbox,
				R.id.settingsRenderPubSimpleCheckbox, R.id.settingsRenderShadowsCheckbox, R.id.settingsRenderReflectionsCheckbox};
		// One digit per box in array order; for example, predicted1Pref false makes the first
		// digit 0, and arPref true makes the third digit 1.
		String checked = "";
		for (int id : boxes)
		{
			checked += box(id).isChecked() ? 1 : 0;
		}
		assertEquals("011110100", checked);
		assertTrue(((RadioButton)menu.findViewById(R.id.settingsPowerbar1Radio)).isChecked());
		SeekBar scale = menu.findViewById(R.id.settingsARScaleSeekBar);
		assertEquals(30, scale.getProgress());
		// A dependent box is disabled while its parent is off, and enabled once the parent is
		// clicked on.
		assertFalse(box(R.id.settingsHandicap2Checkbox).isEnabled());
		assertFalse(box(R.id.settingsRenderPubSimpleCheckbox).isEnabled());

		click(R.id.settingsHandicap1Checkbox);
		click(R.id.settingsRenderPubCheckbox);
		assertTrue(box(R.id.settingsHandicap2Checkbox).isEnabled());
		assertTrue(box(R.id.settingsRenderPubSimpleCheckbox).isEnabled());
		click(R.id.settingsARCheckbox);
		click(R.id.settingsRenderShadowsCheckbox);
		click(R.id.settingsPowerbar2Radio);
		// Sets the seek bar directly, because click() does not apply to a SeekBar.
		scale.setProgress(70);
		// Closing the settings with back saves them.
		back();
		assertFalse(shown(R.id.menuPrefferencesContainer));
		assertTrue(shown(R.id.menuButtonsContainer));
		assertTrue(GameSettings.isHandicap1Enabled(menu) && GameSettings.isPubEnabled(menu) && GameSettings.isShadowsEnabled(menu));
		// AR goes from true to false because it was clicked; reflections stay off.
		assertFalse(GameSettings.isArEnabled(menu) || GameSettings.isReflectionsEnabled(menu));
		// powerLayoutPref "1" checked the first radio button, and choosing the second saves 2.
		assertEquals(2, GameSettings.getPowerbarLayout(menu));
		assertEquals(70, GameSettings.getArScale(menu));
	}

	@Test
	public void aboutOpensWithItsLinksAndBackClosesItThenTheMenu()
	{
		openMenu();
		click(R.id.menuAboutButton);
		assertTrue(shown(R.id.menuAboutContainer));
		assertFalse(shown(R.id.menuButtonsContainer));
		// The third link carries a mailto URL span.
		assertEquals("mailto:help@example.com", ((TextView)menu.findViewById(R.id.aboutLink3)).getUrls()[0].getURL());
		// The first back closes About only; the second finishes the menu.
		back();
		assertFalse(shown(R.id.menuAboutContainer));
		assertFalse(menu.isFinishing());
		back();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void infoLayoutAtTheFifthAndThirteenthStart()
	{
		// The start count lives in its own "Options" store, apart from the default preferences.
		SharedPreferences options = RuntimeEnvironment.getApplication().getSharedPreferences("Options", Context.MODE_PRIVATE);
		// A stored 4 makes this the fifth start, which shows the info layout.
		options.edit().putInt("PLAYED", 4).commit();
		openMenu();
		click(R.id.splashGameInfoButton1);
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The first button opens a view intent to the store page for this package and closes the
		// layout.
		assertEquals("market://details?id=" + menu.getPackageName(), store.getDataString());
		assertFalse(shown(R.id.splashGameInfoLayout));
		// The start after that shows no layout.
		openMenu();
		assertFalse(shown(R.id.splashGameInfoLayout));

		// A stored 12 makes this the thirteenth start, which shows the layout again; the second
		// button closes it without opening the store.
		options.edit().putInt("PLAYED", 12).commit();
		openMenu();
		click(R.id.splashGameInfoButton2);
		assertFalse(shown(R.id.splashGameInfoLayout));
	}
}
