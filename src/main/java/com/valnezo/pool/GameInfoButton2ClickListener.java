/*
 * Hides the info layout and leaves the menu as it is; the store button hides the same layout
 * before opening the store page.
 */
package com.valnezo.pool;

import android.view.View;

import com.valnezo.billiards.billaboom.R;

/**
 * Close button of the info layout.
 */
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
		activity.findViewById(R.id.splashGameInfoLayout).setVisibility(View.GONE);
	}
}
