package com.valnezo.pool;

/**
 * Writes the players' names into their panels.
 */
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
		// Reads the static names at run time, so later changes show on the next run.
		scene.player1NameView.setText(GameActivity.name1);
		scene.player2NameView.setText(GameActivity.name2);
	}
}
