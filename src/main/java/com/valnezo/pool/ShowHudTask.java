package com.valnezo.pool;

import android.view.View;

/**
 * Shows the info line and the player panels when the game starts.
 */
final class ShowHudTask implements Runnable
{
	private final GameScene scene;

	ShowHudTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
		scene.gameInfoView.setVisibility(View.VISIBLE);
		// Practice is played by side 2 alone.
		scene.player1Layout.setVisibility(GameActivity.gameMode == 0 ? View.GONE : View.VISIBLE);
		// Side 2 always shows, since it is also the practice side.
		scene.player2Layout.setVisibility(View.VISIBLE);
	}
}
