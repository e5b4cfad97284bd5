package com.valnezo.pool;

import android.content.DialogInterface;

/**
 * OK of the "connection not accepted" dialog: back to the device chooser.
 */
final class ConnectionRefusedClickListener implements DialogInterface.OnClickListener
{
	private final MenuMainActivity activity;

	ConnectionRefusedClickListener(MenuMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Same entry as the setup dialog's client button, so the user can pick a device again.
		MenuMainActivity.startBluetoothClient(activity);
	}
}
