package com.valnezo.pool;

import com.valnezo.bluetooth.BluetoothHelper;

/**
 * The other phone is gone: the connection is closed (the game tells the player).
 */
final class DisconnectedRunnable implements Runnable
{
	private final MenuMainActivity activity;

	DisconnectedRunnable(MenuMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		// Also closes the session and any socket still listening or connecting.
		BluetoothHelper.getInstance().stop();
	}
}
