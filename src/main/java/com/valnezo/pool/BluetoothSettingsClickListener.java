package com.valnezo.pool;

import android.content.DialogInterface;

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
	}
}
