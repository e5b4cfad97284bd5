package com.valnezo.pool;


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
	}
}
