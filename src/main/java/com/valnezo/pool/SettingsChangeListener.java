package com.valnezo.pool;

import android.widget.CompoundButton;

final class SettingsChangeListener implements CompoundButton.OnCheckedChangeListener
{
	private final MenuMainActivity activity;

	SettingsChangeListener(MenuMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
	}
}
