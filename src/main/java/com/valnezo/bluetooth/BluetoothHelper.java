package com.valnezo.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * The Bluetooth connection: adapter, server socket and accept, discovery, connect and stop.
 */
public final class BluetoothHelper
{
	private static final BluetoothHelper instance = new BluetoothHelper();

	public BluetoothAdapter adapter;
	private BluetoothListener listener;

	public static BluetoothHelper getInstance()
	{
		return instance;
	}

	public void init(Context context)
	{
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	public void setListener(BluetoothListener listener)
	{
		this.listener = listener;
	}

	public void start()
	{
	}

	public void stop()
	{
	}
}
