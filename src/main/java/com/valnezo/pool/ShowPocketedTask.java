package com.valnezo.pool;

import android.text.Html;

/**
 * Lists the balls pocketed so far in the info line while the balls roll.
 */
final class ShowPocketedTask implements Runnable
{
	private final GameScene scene;

	ShowPocketedTask(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void run()
	{
		// The info text and the foul log are joined as HTML, so both may carry markup.
		scene.gameInfoView.setText(Html.fromHtml(scene.getInMoveInfoText() + scene.foulLog));
	}
}
