package com.valnezo.pool;

/**
 * Client: the server has started the match; the waiting for it ends.
 */
final class ShowOpponentReadyTask implements Runnable
{
	private final GameScene scene;

	ShowOpponentReadyTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
		// Ends the client's wait in dialog 7, which its ready click showed.
		scene.activity.removeDialog(7);
	}
}
