package com.valnezo.pool;


final class ExitLocalTask implements Runnable
{
	private final GameScene scene;

	ExitLocalTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
	}
}
