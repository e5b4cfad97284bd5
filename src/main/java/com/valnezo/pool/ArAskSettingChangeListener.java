package com.valnezo.pool;

import android.widget.CompoundButton;

final class ArAskSettingChangeListener implements CompoundButton.OnCheckedChangeListener
{
	private final MenuMainActivity activity;

	ArAskSettingChangeListener(MenuMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
	}
}
