package com.valnezo.pool;

/**
 * The ask-for-AR box of the settings changed: the dependent boxes are enabled or disabled again,
 * as for any settings box.
 */
final class ArAskSettingChangeListener extends SettingsChangeListener
{
	/**
	 * Behaves exactly as SettingsChangeListener.
	 */
	ArAskSettingChangeListener(MenuMainActivity activity)
	{
		super(activity);
	}
}
