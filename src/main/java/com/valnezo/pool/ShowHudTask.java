package com.valnezo.pool;


final class ShowHudTask implements Runnable
{
	private final GameScene scene;

	ShowHudTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
	}
}
