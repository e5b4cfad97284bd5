package com.valnezo.pool;

/**
 * After the first frame: the client, which has just joined, is asked whether it is ready (dialog 6).
 */
final class ShowReadyDialogTask implements Runnable
{
	private final GameScene scene;

	ShowReadyDialogTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
		// In every other mode this task does nothing.
		if (GameActivity.gameMode == 3)
		{
			scene.activity.showDialog(6);
		}
	}
}
