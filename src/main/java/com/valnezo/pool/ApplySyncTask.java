package com.valnezo.pool;


final class ApplySyncTask implements Runnable
{
	private final GameScene scene;

	ApplySyncTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
	}
}
