package com.valnezo.pool;


final class DeviceSearchRunnable implements Runnable
{
	private final MenuMainActivity activity;

	DeviceSearchRunnable(MenuMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
	}
}
