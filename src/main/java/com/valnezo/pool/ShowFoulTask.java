package com.valnezo.pool;


final class ShowFoulTask implements Runnable
{
	private final GameScene scene;
	private final int player;
	private final String playerName;

	ShowFoulTask(GameScene scene, int player, String playerName)
	{
		this.scene = scene;
		this.player = player;
		this.playerName = playerName;
	}

	@Override
	public void run()
	{
	}
}
