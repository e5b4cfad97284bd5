package com.valnezo.pool;

import android.widget.Toast;

import com.valnezo.billiards.billaboom.R;

/**
 * Tells the player that it is their turn.
 */
final class ShowTurnBannerTask implements Runnable
{
	private final GameScene scene;

	ShowTurnBannerTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
		// A fixed string; unlike the joined toast, no name is filled in.
		Toast.makeText(scene.activity, R.string.bluetoothYourTurn, Toast.LENGTH_SHORT).show();
	}
}
