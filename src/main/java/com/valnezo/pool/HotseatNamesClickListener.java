/*
 * Reads the two text boxes of the names dialog, stores the resulting names in the given
 * preferences under player_name_1 and player_name_2, and passes the same names to
 * MenuMainActivity.startGameOrShowArInfo.
 */
package com.valnezo.pool;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.valnezo.billiards.billaboom.R;

/**
 * OK of the hot-seat names dialog: saves both names, an empty one as the default name, and
 * starts the hot-seat game (mode 1).
 */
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

	/**
	 * Only a box with no characters falls back to the string resource; a name made of spaces is
	 * kept as typed.
	 */
	private String name(EditText textBox, int defaultName)
	{
		String name = textBox.getText().toString();
		return name.length() > 0 ? name : activity.getString(defaultName);
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		String name1 = name(textBox1, R.string.player1DefaultName);
		String name2 = name(textBox2, R.string.player2DefaultName);
		// commit writes both names before the game starts; the solo and editor buttons read these
		// two keys back.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("player_name_1", name1);
		editor.putString("player_name_2", name2);
		editor.commit();
		MenuMainActivity.startGameOrShowArInfo(activity, 1, name1, name2);
	}
}
