package com.valnezo.pool;

import android.view.View;
import android.widget.AdapterView;

final class DeviceItemClickListener implements AdapterView.OnItemClickListener
{
	private final MenuMainActivity activity;

	DeviceItemClickListener(MenuMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}
}
