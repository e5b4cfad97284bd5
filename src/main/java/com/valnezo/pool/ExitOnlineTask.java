package com.valnezo.pool;


final class ExitOnlineTask implements Runnable
{
	private final GameScene scene;

	ExitOnlineTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
	}
}
