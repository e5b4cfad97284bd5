package com.valnezo.pool;

/**
 * After a state change: marks the panel of the side whose turn it is and refreshes the HUD.
 */
final class StateChangedTask implements Runnable
{
	private final GameScene scene;

	StateChangedTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
		// Side 1 or 2 selects exactly one panel; any other value clears both.
		scene.player1Layout.setSelected(scene.myPlayerTurnSide == 1);
		scene.player2Layout.setSelected(scene.myPlayerTurnSide == 2);
		new RefreshHudTask(scene).run();
	}
}
