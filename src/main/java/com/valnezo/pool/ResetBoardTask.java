package com.valnezo.pool;

import android.view.View;

import com.valnezo.billiards.billaboom.R;

/**
 * Resets the board views for a new game: no ball icons, no result, the power bar at full.
 */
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
		// Redraws the icons from the scene's groups; with no group yet none are shown.
		new UpdateBallIconsTask(scene).run();
		scene.activity.findViewById(R.id.gameResult).setVisibility(View.GONE);
		GameScene.resetFirePowerOffset(scene);
	}
}
