package com.valnezo.pool;


final class ArInfoRunnable implements Runnable
{
	private final MenuMainActivity activity;
	private final int gameMode;
	private final String name1;
	private final String name2;

	ArInfoRunnable(MenuMainActivity activity, int gameMode, String name1, String name2)
	{
		this.activity = activity;
		this.gameMode = gameMode;
		this.name1 = name1;
		this.name2 = name2;
	}

	@Override
	public void run()
	{
	}
}
