package com.valnezo.pool;


final class ShowTurnBannerTask implements Runnable
{
	private final GameScene scene;

	ShowTurnBannerTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
	}
}
