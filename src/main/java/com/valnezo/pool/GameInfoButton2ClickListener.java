package com.valnezo.pool;

import android.view.View;

final class GameInfoButton2ClickListener implements View.OnClickListener
{
	private final MenuMainActivity activity;

	GameInfoButton2ClickListener(MenuMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
	}
}
