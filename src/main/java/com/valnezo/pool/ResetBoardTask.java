package com.valnezo.pool;


final class ResetBoardTask implements Runnable
{
	private final GameScene scene;

	ResetBoardTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
	}
}
