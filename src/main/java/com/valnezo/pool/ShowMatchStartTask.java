package com.valnezo.pool;

/**
 * Server: both sides are ready and the match starts with the server's turn.
 */
final class ShowMatchStartTask implements Runnable
{
	private final GameScene scene;

	ShowMatchStartTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
		// Waiting dialog 7 is removed rather than dismissed, so it is built anew next time.
		scene.activity.removeDialog(7);
		scene.showTurnBanner();
	}
}
