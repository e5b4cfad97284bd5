package com.valnezo.pool;

import android.view.View;

final class GameInfoButton1ClickListener implements View.OnClickListener
{
	private final MenuMainActivity activity;

	GameInfoButton1ClickListener(MenuMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
	}
}
