/*
 * Keeps the two parallel lists, devices and their shown strings, aligned by position for
 * DeviceItemClickListener, then discovery refills both.
 */
package com.valnezo.pool;

import android.widget.ArrayAdapter;

import com.valnezo.bluetooth.BluetoothHelper;

/**
 * Empties the device chooser's list and starts looking for devices.
 */
final class DeviceSearchRunnable implements Runnable
{
	private final MenuMainActivity activity;

	DeviceSearchRunnable(MenuMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.devices.clear();
		activity.foundDevices.clear();
		((ArrayAdapter) activity.deviceAdapter).notifyDataSetChanged();
		// startDiscovery calls stop first, which ends any listening, connecting or open session.
		BluetoothHelper.getInstance().startDiscovery();
	}
}
