package com.valnezo.pool;


final class ShowOpponentJoinedTask implements Runnable
{
	private final GameScene scene;

	ShowOpponentJoinedTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
	}
}
