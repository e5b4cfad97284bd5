package com.valnezo.pool;

/**
 * Client, after sending its aim: keeps its HUD (cue ball in hand, info line) current.
 */
final class SendSyncTask implements Runnable
{
	private final GameScene scene;

	SendSyncTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
		// Runs the same HUD refresh as RefreshHudTask, directly on this thread.
		new RefreshHudTask(scene).run();
	}
}
