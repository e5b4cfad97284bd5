package com.valnezo.pool;

import android.bluetooth.BluetoothDevice;

final class DeviceFoundRunnable implements Runnable
{
	private final MenuMainActivity activity;
	private final BluetoothDevice device;

	DeviceFoundRunnable(MenuMainActivity activity, BluetoothDevice device)
	{
		this.activity = activity;
		this.device = device;
	}

	@Override
	public void run()
	{
	}
}
