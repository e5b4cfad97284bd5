package com.valnezo.pool;

/**
 * Server: waits, behind the waiting progress (dialog 8), for the client to join.
 */
final class AwaitingConnectionTask implements Runnable
{
	private final GameScene scene;

	AwaitingConnectionTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
		// The client's join may have been handled before this first frame's task runs.
		if (!scene.isGameStarted)
		{
			// Only shows the progress; this task does not remove it.
			scene.activity.showDialog(8);
		}
	}
}
