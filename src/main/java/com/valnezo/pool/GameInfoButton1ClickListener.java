package com.valnezo.pool;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.valnezo.billiards.billaboom.R;

/**
 * Comment button of the info layout: opens this app's store page and closes the layout.
 */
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
		// Hidden first, so the layout is gone when the user comes back from the store.
		activity.findViewById(R.id.splashGameInfoLayout).setVisibility(View.GONE);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
