package com.valnezo.pool;

import android.widget.Toast;

/**
 * Shows a short toast, for example a foul.
 */
final class ShowToastTask implements Runnable
{
	private final GameScene scene;
	private final String text;

	ShowToastTask(GameScene scene, String text)
	{
		this.scene = scene;
		this.text = text;
	}

	@Override
	public void run()
	{
		// Toast needs a thread with a looper, so this must run on the UI thread.
		Toast.makeText(scene.activity, text, Toast.LENGTH_SHORT).show();
	}
}
