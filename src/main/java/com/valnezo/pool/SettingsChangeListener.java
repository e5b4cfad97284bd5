package com.valnezo.pool;

import android.widget.CompoundButton;

/**
 * A settings box changed: the boxes that depend on it are enabled or disabled again.
 */
class SettingsChangeListener implements CompoundButton.OnCheckedChangeListener
{
	private final MenuMainActivity activity;

	SettingsChangeListener(MenuMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// Ignores which box changed and its value; one refresh covers every box.
		activity.updatePubButton();
	}
}
