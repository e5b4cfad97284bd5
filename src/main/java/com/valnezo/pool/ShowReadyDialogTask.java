package com.valnezo.pool;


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
	}
}
