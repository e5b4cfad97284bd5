package com.valnezo.pool;

import android.view.View;

final class HiderBorderClickListener implements View.OnClickListener
{
	private final MenuMainActivity activity;

	HiderBorderClickListener(MenuMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
	}
}
