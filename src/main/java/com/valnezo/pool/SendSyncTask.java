package com.valnezo.pool;


final class SendSyncTask implements Runnable
{
	private final GameScene scene;

	SendSyncTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
	}
}
