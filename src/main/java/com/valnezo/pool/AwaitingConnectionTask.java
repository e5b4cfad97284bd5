package com.valnezo.pool;


final class AwaitingConnectionTask implements Runnable
{
	private final GameScene scene;

	AwaitingConnectionTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
	}
}
