package com.valnezo.pool;

import android.view.View;

final class LockBallListener implements View.OnClickListener
{
	private final GameScene scene;

	LockBallListener(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void onClick(View v)
	{
	}
}
