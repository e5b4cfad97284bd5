/*
 * Blanks the scene's info text view, so it is meant to run on the UI thread.
 */
package com.valnezo.pool;

/**
 * Empties the info line.
 */
final class ClearMessageLogTask implements Runnable
{
	private final GameScene scene;

	ClearMessageLogTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
		scene.gameInfoView.setText("");
	}
}
