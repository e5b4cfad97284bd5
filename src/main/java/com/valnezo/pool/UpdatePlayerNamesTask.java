package com.valnezo.pool;


final class UpdatePlayerNamesTask implements Runnable
{
	private final GameScene scene;

	UpdatePlayerNamesTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
	}
}
