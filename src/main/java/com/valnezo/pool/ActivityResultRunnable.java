package com.valnezo.pool;

import android.content.Intent;

final class ActivityResultRunnable implements Runnable
{
	private final MenuMainActivity activity;
	private final int requestCode;
	private final int resultCode;
	private final Intent data;

	ActivityResultRunnable(MenuMainActivity activity, int requestCode, int resultCode, Intent data)
	{
		this.activity = activity;
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}

	@Override
	public void run()
	{
	}
}
