package com.valnezo.pool;

import android.view.View;

import com.valnezo.billiards.billaboom.R;

/**
 * After a tap in the editor: the lock button shows while a ball is selected.
 */
final class RefreshUiTask implements Runnable
{
	private final GameScene scene;

	RefreshUiTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
		// A negative index means no ball is selected, so the button hides.
		scene.activity.findViewById(R.id.lockBallPosition).setVisibility(scene.selectedBallIndex >= 0 ? View.VISIBLE : View.GONE);
	}
}
