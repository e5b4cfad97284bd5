package com.valnezo.pool;

import android.widget.CompoundButton;

/**
 * The ask-for-AR box of the settings changed: the dependent boxes are enabled or disabled again.
 */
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
		activity.updatePubButton();
	}
}
