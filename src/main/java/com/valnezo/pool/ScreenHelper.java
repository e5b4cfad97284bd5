package com.valnezo.pool;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

import com.valnezo.billiards.billaboom.R;

/**
 * Screen and sound helpers shared by the menu and the game.
 */
final class ScreenHelper
{
	static boolean volumeKeyPressed;

	/**
	 * Null until init; playEffect before then throws NullPointerException.
	 */
	static SoundPool soundPool;
	/** Sound ids by effect: 1 collision, 2 shot, 3 pocket. */
	private static final int[] effects = new int[4];

	/** Loads the sound effects. */
	static void init(Activity activity)
	{
		// At most four streams play at once.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		effects[1] = soundPool.load(activity.getApplicationContext(), R.raw.collision, 1);
		effects[2] = soundPool.load(activity.getApplicationContext(), R.raw.shot, 1);
		effects[3] = soundPool.load(activity.getApplicationContext(), R.raw.pocket, 1);
	}

	/** A screen that comes back needs the sounds loaded, also when it did not start from the menu. */
	static void resume(Activity activity)
	{
		if (soundPool == null)
		{
			init(activity);
		}
	}

	/** Plays an effect at a volume from 0 to 1. */
	static void playEffect(int effect, float volume)
	{
		// effect must be 1 to 3: 0 plays sound id 0, and 4 or more throws
		// ArrayIndexOutOfBoundsException.
		soundPool.play(effects[effect], volume, volume, 1, 0, 1f);
	}
}
