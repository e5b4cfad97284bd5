package com.valnezo.pool;

import android.app.Activity;
import android.content.Intent;

import com.valnezo.bluetooth.BluetoothHelper;

/**
 * The answer to the "turn Bluetooth on" request: once it is on, the server starts listening.
 */
final class ActivityResultRunnable implements Runnable
{
	private final MenuMainActivity activity;
	private final int requestCode;
	private final int resultCode;
	private final Intent data;

	ActivityResultRunnable(MenuMainActivity activity, int requestCode, int resultCode, Intent data)
	{
		this.activity = activity;
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	@Override
	public void run()
	{
		// Any other request code, or a refused or cancelled request, does nothing and the user
		// stays in the menu.
		if (requestCode == BluetoothHelper.REQUEST_ENABLE && resultCode == Activity.RESULT_OK)
		{
			activity.onBluetoothEnabled();
		}
	}
}
