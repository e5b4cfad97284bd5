package com.valnezo.pool;

import android.view.View;

import com.valnezo.billiards.billaboom.R;

/**
 * Shows the power bar, or while the cue ball is in hand the accept button (and in the editor the
 * lock button), and rewrites the info line.
 */
final class RefreshHudTask implements Runnable
{
	private final GameScene scene;

	RefreshHudTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
		boolean inHand = scene.isCueBallInHand;
		// Power bar and accept button are exclusive: exactly one of them shows.
		scene.cueLayout.setVisibility(inHand ? View.GONE : View.VISIBLE);
		scene.activity.findViewById(R.id.cueBallPositionAccept).setVisibility(inHand ? View.VISIBLE : View.GONE);
		// The lock button needs both the cue ball in hand and placement mode.
		scene.activity.findViewById(R.id.lockBallPosition).setVisibility(inHand && scene.isPlacingCueBall ? View.VISIBLE : View.GONE);
		GameScene.updateGameInfoText(scene);
	}
}
