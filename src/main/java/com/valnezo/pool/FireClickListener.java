package com.valnezo.pool;

import android.view.View;

/**
 * The fire button of the first power bar layout: shoots with the power set on the bar.
 */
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
		// The power comes from the bar; this only starts the shot.
		scene.startFire();
	}
}
