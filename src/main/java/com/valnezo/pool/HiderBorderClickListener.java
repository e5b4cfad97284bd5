package com.valnezo.pool;

import android.view.View;

import com.valnezo.billiards.billaboom.R;

/**
 * The hider border: hides the menu buttons to show the table behind them, and shows them again.
 */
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
		// The shared flag flips first so the container always follows it; GONE also frees the
		// container's layout space.
		activity.visible = !activity.visible;
		activity.findViewById(R.id.menuButtonsContainer).setVisibility(activity.visible ? View.VISIBLE : View.GONE);
	}
}
