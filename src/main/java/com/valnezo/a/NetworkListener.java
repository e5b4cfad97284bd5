package com.valnezo.a;

import android.bluetooth.BluetoothDevice;

/**
 * Receives what a NetworkSession brings: messages from the other side and the state of the
 * connection.
 */
public interface NetworkListener
{
	void setRemotePlayer(int remotePlayerId);

	void onDeviceFound(BluetoothDevice device);

	void onConnected();

	void onPeerReady();

	void onPeerLost();

	/**
	 * remoteId is 0 for every message NetworkSession delivers.
	 */
	void handleMessage(Message m, int remoteId);

	void onDisconnected();

	void onSessionEnd();
}
