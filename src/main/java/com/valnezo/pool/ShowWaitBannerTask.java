package com.valnezo.pool;


final class ShowWaitBannerTask implements Runnable
{
	private final GameScene scene;

	ShowWaitBannerTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
	}
}
