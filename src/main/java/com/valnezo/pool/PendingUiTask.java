package com.valnezo.pool;

/**
 * Applies the HUD refresh that waited for the scene's delay.
 */
final class PendingUiTask implements Runnable
{
	private final GameScene scene;

	PendingUiTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
		// Runs the full HUD refresh directly, on this task's thread.
		new RefreshHudTask(scene).run();
	}
}
