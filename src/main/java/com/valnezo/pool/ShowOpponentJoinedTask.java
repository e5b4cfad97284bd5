package com.valnezo.pool;

import android.widget.Toast;

import com.valnezo.billiards.billaboom.R;

/**
 * Client: the server has answered the join with its name.
 */
final class ShowOpponentJoinedTask implements Runnable
{
	private final GameScene scene;

	ShowOpponentJoinedTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
		// # in the string is replaced by name1, the server's name.
		Toast.makeText(scene.activity, scene.activity.getString(R.string.bluetoothPlayingAgainst).replace("#", GameActivity.name1), Toast.LENGTH_SHORT).show();
	}
}
