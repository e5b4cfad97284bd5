package com.valnezo.pool;


final class ClearMessageLogTask implements Runnable
{
	private final GameScene scene;

	ClearMessageLogTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
	}
}
