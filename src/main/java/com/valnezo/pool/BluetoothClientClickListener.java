/*
 * Stores the typed name under player_name_1, the key ConnectedRunnable reads when the game starts,
 * and then starts the client setup.
 */
package com.valnezo.pool;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

/**
 * Client button of the Bluetooth setup dialog: saves the name and opens the device chooser.
 */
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
		// commit writes at once, so the name is stored before any connection can finish and
		// ConnectedRunnable reads it.
		prefs.edit().putString("player_name_1", textBox1.getText().toString()).commit();
		MenuMainActivity.startBluetoothClient(activity);
	}
}
