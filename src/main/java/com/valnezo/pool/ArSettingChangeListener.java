package com.valnezo.pool;

import android.widget.CompoundButton;

final class ArSettingChangeListener implements CompoundButton.OnCheckedChangeListener
{
	private final MenuMainActivity activity;

	ArSettingChangeListener(MenuMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
	}
}
