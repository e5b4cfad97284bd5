package com.valnezo.bluetooth;

/**
 * State reported by BluetoothListener.onStateReceived.
 */
public final class BluetoothState
{
}
