package com.valnezo.pool;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

final class HotseatNamesClickListener implements DialogInterface.OnClickListener
{
	private final MenuMainActivity activity;
	private final SharedPreferences prefs;
	private final EditText textBox1;
	private final EditText textBox2;

	HotseatNamesClickListener(MenuMainActivity activity, SharedPreferences prefs, EditText textBox1, EditText textBox2)
	{
		this.activity = activity;
		this.prefs = prefs;
		this.textBox1 = textBox1;
		this.textBox2 = textBox2;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
