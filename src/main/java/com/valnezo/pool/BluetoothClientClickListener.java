package com.valnezo.pool;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

final class BluetoothClientClickListener implements DialogInterface.OnClickListener
{
	private final MenuMainActivity activity;
	private final SharedPreferences prefs;
	private final EditText textBox1;

	BluetoothClientClickListener(MenuMainActivity activity, SharedPreferences prefs, EditText textBox1)
	{
		this.activity = activity;
		this.prefs = prefs;
		this.textBox1 = textBox1;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
