package com.valnezo.pool;


final class ApplyStateTask implements Runnable
{
	private final GameScene scene;

	ApplyStateTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
	}
}
