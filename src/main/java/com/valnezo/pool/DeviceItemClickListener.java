package com.valnezo.pool;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;

import com.valnezo.bluetooth.BluetoothHelper;

/**
 * A device picked in the chooser: closes it and connects, showing the connecting progress.
 */
final class DeviceItemClickListener implements AdapterView.OnItemClickListener
{
	private final MenuMainActivity activity;

	DeviceItemClickListener(MenuMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		activity.dismissDialog(1);
		activity.showDialog(2);
		// position indexes devices, kept in step with the labels; connect cancels discovery
		// itself.
		BluetoothHelper.getInstance().connect((BluetoothDevice) activity.devices.get(position));
	}
}
