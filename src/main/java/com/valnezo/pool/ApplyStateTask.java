package com.valnezo.pool;

/**
 * Client: a state from the server is shown as a local change is, with the banner of whose turn it is.
 */
final class ApplyStateTask implements Runnable
{
	private final GameScene scene;

	ApplyStateTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
		new StateChangedTask(scene).run();
		// The client's turn shows the turn banner; the server's turn, MY_TURN_PRE, shows the wait
		// banner.
		if (scene.gameState == GameState.CLIENTS_TURN_PRE)
		{
			scene.showTurnBanner();
		}
		else if (scene.gameState == GameState.MY_TURN_PRE)
		{
			scene.showWaitBanner();
		}
	}
}
