package com.valnezo.pool;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valnezo.billiards.billaboom.R;

/**
 * Serves the AR info screen: its box turns the AR setting on or off and its play button closes
 * the screen and starts the game that ArInfoRunnable left on the button.
 */
final class SecondaryMenuListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private final MenuMainActivity activity;

	SecondaryMenuListener(MenuMainActivity activity)
	{
		this.activity = activity;
		((CheckBox)activity.findViewById(R.id.arInfoArCheckbox)).setOnCheckedChangeListener(this);
		activity.findViewById(R.id.arInfoPlayButton).setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Same key that GameSettings.isArEnabled reads; commit stores it before returning.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("arPref", isChecked).commit();
	}

	@Override
	public void onClick(View v)
	{
		// The tag must be an ArInfoRunnable: any other object throws ClassCastException, and no
		// tag throws NullPointerException.
		ArInfoRunnable game = (ArInfoRunnable)v.getTag();
		// Hidden before the game starts so the screen does not stay over it.
		activity.findViewById(R.id.splashARInfoLayout).setVisibility(View.GONE);
		activity.startGame(game.gameMode, game.name1, game.name2);
	}
}
