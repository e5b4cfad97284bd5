package com.valnezo.pool;

import android.content.DialogInterface;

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
	}
}
