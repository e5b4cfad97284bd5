package com.valnezo.pool;

/**
 * Client: groups, turn side and scores from the server are shown (ball icons, panels, info line).
 */
final class ApplySyncTask implements Runnable
{
	private final GameScene scene;

	ApplySyncTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
		// Icons follow the groups just received; StateChangedTask then redraws panels and info
		// line.
		scene.updateBallIcons();
		new StateChangedTask(scene).run();
	}
}
