package com.valnezo.pool;


final class ConnectedRunnable implements Runnable
{
	private final MenuMainActivity activity;

	ConnectedRunnable(MenuMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
	}
}
