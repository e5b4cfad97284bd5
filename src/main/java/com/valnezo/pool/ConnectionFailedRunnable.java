package com.valnezo.pool;


final class ConnectionFailedRunnable implements Runnable
{
	private final MenuMainActivity activity;

	ConnectionFailedRunnable(MenuMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
	}
}
