package com.valnezo.pool;

import android.widget.Toast;

import com.valnezo.billiards.billaboom.R;

/**
 * Client: the server is gone; the game ends with this message.
 */
final class ExitLocalTask implements Runnable
{
	private final GameScene scene;

	ExitLocalTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
		// A toast outlives the game screen, so the message stays readable after the game closes.
		Toast.makeText(scene.activity, R.string.bluetoothHostLeft, Toast.LENGTH_LONG).show();
	}
}
