package com.valnezo.pool;

import android.content.DialogInterface;

final class ConnectionRefusedClickListener implements DialogInterface.OnClickListener
{
	private final MenuMainActivity activity;

	ConnectionRefusedClickListener(MenuMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
