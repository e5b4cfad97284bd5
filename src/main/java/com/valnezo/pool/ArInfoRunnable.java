package com.valnezo.pool;

import android.view.View;
import android.widget.CheckBox;

import com.valnezo.billiards.billaboom.R;
import com.valnezo.util.GameSettings;

/**
 * Shows the AR info screen before a game, its box set from the AR setting; its play button,
 * served by SecondaryMenuListener, starts the game this runnable holds.
 */
final class ArInfoRunnable implements Runnable
{
	private final MenuMainActivity activity;
	final int gameMode;
	final String name1;
	final String name2;

	ArInfoRunnable(MenuMainActivity activity, int gameMode, String name1, String name2)
	{
		this.activity = activity;
		this.gameMode = gameMode;
		this.name1 = name1;
		this.name2 = name2;
	}

	@Override
	public void run()
	{
		((CheckBox)activity.findViewById(R.id.arInfoArCheckbox)).setChecked(GameSettings.isArEnabled(activity));
		// The play button carries this runnable as its tag, so its click handler reads gameMode,
		// name1 and name2 from it.
		activity.findViewById(R.id.arInfoPlayButton).setTag(this);
		// The checkbox is set before the screen shows, so it never appears with a stale value.
		activity.findViewById(R.id.splashARInfoLayout).setVisibility(View.VISIBLE);
	}
}
