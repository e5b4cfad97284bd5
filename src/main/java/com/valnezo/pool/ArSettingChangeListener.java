package com.valnezo.pool;

/**
 * The AR box of the settings changed: the dependent boxes are enabled or disabled again, as for
 * any settings box.
 */
final class ArSettingChangeListener extends SettingsChangeListener
{
	/**
	 * Behaves exactly as SettingsChangeListener.
	 */
	ArSettingChangeListener(MenuMainActivity activity)
	{
		super(activity);
	}
}
