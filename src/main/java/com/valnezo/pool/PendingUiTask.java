package com.valnezo.pool;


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
	}
}
