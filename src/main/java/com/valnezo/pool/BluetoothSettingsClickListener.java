package com.valnezo.pool;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Settings button of the Bluetooth setup dialog: opens the system's Bluetooth settings.
 */
final class BluetoothSettingsClickListener implements DialogInterface.OnClickListener
{
	private final MenuMainActivity activity;

	BluetoothSettingsClickListener(MenuMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// A plain start, so whatever the user changes there is not reported back to the menu.
		activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
	}
}
