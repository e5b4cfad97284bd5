package com.valnezo.pool;


final class UpdateBallIconsTask implements Runnable
{
	private final GameScene scene;

	UpdateBallIconsTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
	}
}
