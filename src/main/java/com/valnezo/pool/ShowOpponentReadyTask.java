package com.valnezo.pool;


final class ShowOpponentReadyTask implements Runnable
{
	private final GameScene scene;

	ShowOpponentReadyTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
	}
}
