package com.valnezo.pool;

import android.view.View;

final class MenuButtonClickListener implements View.OnClickListener
{
	private final MenuMainActivity activity;

	MenuButtonClickListener(MenuMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
	}
}
