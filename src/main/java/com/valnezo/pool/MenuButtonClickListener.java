/*
 * Dispatches on the clicked view's id: solo and editor start a practice game at once, hot-seat and
 * Bluetooth open dialogs in the activity, and settings and about open their screens. The editor
 * flag is written before the branch.
 */
package com.valnezo.pool;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.valnezo.billiards.billaboom.R;

/**
 * Click listener of the main menu buttons: solo, hot-seat, Bluetooth, editor, settings and about.
 */
final class MenuButtonClickListener implements View.OnClickListener
{
	private final MenuMainActivity activity;

	MenuButtonClickListener(MenuMainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Written on every click, so any other button clears an editor flag left from an earlier
		// editor click; an id outside the branches below does nothing else.
		MenuMainActivity.editorMode = id == R.id.menuEditorButton;
		if (id == R.id.menuPlaySoloButton || id == R.id.menuEditorButton)
		{
			// Practice table (mode 0) with the saved names, or the default ones.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			// These keys are the ones the hot-seat names dialog saves; until it has been
			// confirmed, the string resources supply both names.
			MenuMainActivity.startGameOrShowArInfo(activity, 0,
					prefs.getString("player_name_1", activity.getString(R.string.player1DefaultName)),
					prefs.getString("player_name_2", activity.getString(R.string.player2DefaultName)));
		}
		else if (id == R.id.menuPlayHotseatButton)
		{
			activity.showDialog(5);
		}
		else if (id == R.id.menuPlayBluetoothButton)
		{
			activity.showDialog(4);
		}
		else if (id == R.id.menuSettingsButton)
		{
			activity.showPreferences(true);
		}
		else if (id == R.id.menuAboutButton)
		{
			activity.showAbout(true);
		}
	}
}
