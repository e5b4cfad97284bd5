package com.valnezo.pool;

import android.bluetooth.BluetoothDevice;
import android.widget.ArrayAdapter;

/**
 * Adds a device to the device chooser, once, shown by its name and address.
 */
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
		// A device can be reported more than once; BluetoothDevice equality is by address.
		if (!activity.devices.contains(device))
		{
			activity.devices.add(device);
			// devices and foundDevices grow together, so one position indexes both.
			activity.foundDevices.add(device.getName() + "\n" + device.getAddress());
			((ArrayAdapter) activity.deviceAdapter).notifyDataSetChanged();
		}
	}
}
