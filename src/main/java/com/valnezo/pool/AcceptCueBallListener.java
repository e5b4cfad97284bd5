package com.valnezo.pool;

import android.view.View;

import com.valnezo.a.Message;

/**
 * Accepts the placed cue ball (or the edited table) and ends the placement, also on the other
 * phone.
 */
final class AcceptCueBallListener implements View.OnClickListener
{
	private final GameScene scene;

	AcceptCueBallListener(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void onClick(View v)
	{
		scene.resumeAfterPause();
		// Modes 2 and 3 are the Bluetooth games, server and client, so only they tell the other
		// phone.
		if (GameActivity.gameMode == 2 || GameActivity.gameMode == 3)
		{
			// Type 13 with a single zero byte; the body carries nothing.
			scene.networkSession.sendMessage(new Message((byte) 13, new byte[1]));
		}
	}
}
