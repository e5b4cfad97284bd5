package com.valnezo.pool;


final class UpdateFirePowerTask implements Runnable
{
	private final GameScene scene;
	private final float ratio;

	UpdateFirePowerTask(GameScene scene, float ratio)
	{
		this.scene = scene;
		this.ratio = ratio;
	}

	@Override
	public void run()
	{
	}
}
