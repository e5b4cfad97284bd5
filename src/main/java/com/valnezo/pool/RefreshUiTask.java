package com.valnezo.pool;


final class RefreshUiTask implements Runnable
{
	private final GameScene scene;

	RefreshUiTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
	}
}
