package com.valnezo.pool;

import android.view.View;

final class FireClickListener implements View.OnClickListener
{
	private final GameScene scene;

	FireClickListener(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void onClick(View v)
	{
	}
}
