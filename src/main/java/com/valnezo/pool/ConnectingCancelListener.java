/*
 * Ties the dialog's cancel to BluetoothHelper.stop.
 */
package com.valnezo.pool;

import android.content.DialogInterface;

import com.valnezo.bluetooth.BluetoothHelper;

/**
 * Cancel of the connecting progress: stops connecting.
 */
final class ConnectingCancelListener implements DialogInterface.OnCancelListener
{
	private final MenuMainActivity activity;

	ConnectingCancelListener(MenuMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// stop clears the socket before closing it, so the connect thread sees a cancel and
		// reports no failure.
		BluetoothHelper.getInstance().stop();
	}
}
