package com.valnezo.pool;

import android.widget.Toast;

import com.valnezo.billiards.billaboom.R;

/**
 * Tells the player that the other one is at the table.
 */
final class ShowWaitBannerTask implements Runnable
{
	private final GameScene scene;

	ShowWaitBannerTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
		// A short toast with a fixed string, the counterpart of the turn banner.
		Toast.makeText(scene.activity, R.string.bluetoothWaitTurn, Toast.LENGTH_SHORT).show();
	}
}
