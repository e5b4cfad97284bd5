package com.valnezo.pool;


final class StateChangedTask implements Runnable
{
	private final GameScene scene;

	StateChangedTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
	}
}
