package com.valnezo.pool;

import android.widget.Toast;

import com.valnezo.billiards.billaboom.R;

/**
 * Server: the client is gone; the game ends with this message.
 */
final class ExitOnlineTask implements Runnable
{
	private final GameScene scene;

	ExitOnlineTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
		// A toast outlives the game screen, so the message stays readable after the game closes.
		Toast.makeText(scene.activity, R.string.bluetoothOpponentLeft, Toast.LENGTH_LONG).show();
	}
}
