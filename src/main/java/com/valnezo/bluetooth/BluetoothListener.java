/*
 * BluetoothHelper's callbacks to the menu; some arrive on its accept or connect threads, not the
 * UI thread.
 */
package com.valnezo.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * What BluetoothHelper reports to the menu.
 */
public interface BluetoothListener
{
	void onBluetoothEnabled();

	void onStateChanged(int status);

	void onDiscoveryFinished();

	void onConnected();

	/**
	 * Not sent when stop closed the socket that failed.
	 */
	void onConnectionFailed();

	void onDisconnected();

	void onDeviceFound(BluetoothDevice device);

	void onStateReceived(BluetoothState finalState, int loadedNumber);
}
