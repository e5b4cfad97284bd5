package com.valnezo.pool;


final class ShowReadyPromptTask implements Runnable
{
	private final GameScene scene;

	ShowReadyPromptTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
	}
}
