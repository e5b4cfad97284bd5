package com.valnezo.pool;

final class SecondaryMenuListener
{
	private final MenuMainActivity activity;

	SecondaryMenuListener(MenuMainActivity activity)
	{
		this.activity = activity;
	}
}
