package com.valnezo.pool;

/**
 * Server: the client has joined; the waiting progress gives way to the ready dialog.
 */
final class ShowReadyPromptTask implements Runnable
{
	private final GameScene scene;

	ShowReadyPromptTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
		// Progress dialog 8 is removed before ready dialog 6 shows.
		scene.activity.removeDialog(8);
		scene.activity.showDialog(6);
	}
}
