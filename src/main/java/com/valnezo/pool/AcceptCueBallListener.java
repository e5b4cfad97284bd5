package com.valnezo.pool;

import android.view.View;

final class AcceptCueBallListener implements View.OnClickListener
{
	private final GameScene scene;

	AcceptCueBallListener(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void onClick(View v)
	{
	}
}
