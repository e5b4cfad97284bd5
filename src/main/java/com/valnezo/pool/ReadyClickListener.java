package com.valnezo.pool;

import android.content.DialogInterface;

final class ReadyClickListener implements DialogInterface.OnClickListener
{
	private final GameScene scene;

	ReadyClickListener(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
