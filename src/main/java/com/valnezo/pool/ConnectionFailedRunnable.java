package com.valnezo.pool;

/**
 * The connection failed: the connecting progress gives way to the "connection not accepted"
 * dialog.
 */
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
		// Removed first so the progress does not stay under the failure dialog.
		activity.removeDialog(2);
		activity.showDialog(3);
	}
}
