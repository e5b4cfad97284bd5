package com.valnezo.pool;


final class ShowPocketedTask implements Runnable
{
	private final GameScene scene;

	ShowPocketedTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
	}
}
