package com.valnezo.pool;

import android.app.Activity;

/**
 * Screen and sound helpers shared by the menu and the game.
 */
final class ScreenHelper
{
	static boolean volumeKeyPressed;

	static void init(Activity activity)
	{
	}

	static void resume(Activity activity)
	{
	}

	static void playEffect(int effect, float volume)
	{
	}
}
