package com.valnezo.pool;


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
	}
}
