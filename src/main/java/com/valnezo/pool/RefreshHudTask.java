package com.valnezo.pool;


final class RefreshHudTask implements Runnable
{
	private final GameScene scene;

	RefreshHudTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
	}
}
