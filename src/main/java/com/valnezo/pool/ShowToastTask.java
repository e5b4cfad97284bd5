package com.valnezo.pool;


final class ShowToastTask implements Runnable
{
	private final GameScene scene;
	private final String text;

	ShowToastTask(GameScene scene, String text)
	{
		this.scene = scene;
		this.text = text;
	}

	@Override
	public void run()
	{
	}
}
