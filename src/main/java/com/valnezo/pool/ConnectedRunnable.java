package com.valnezo.pool;

import android.preference.PreferenceManager;

import com.valnezo.a.NetworkSession;
import com.valnezo.billiards.billaboom.R;

/**
 * Connected: the connecting progress closes and the game starts, on the server in mode 2 and on
 * the client in mode 3, with the saved name; the other name comes over the connection.
 */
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
		// Dialog 2 is the connecting progress; removed rather than dismissed, so it is built anew
		// next time.
		activity.removeDialog(2);
		String name = PreferenceManager.getDefaultSharedPreferences(activity).getString("player_name_1", "");
		// isServer was set by open before onConnected, so the mode is already known here.
		activity.startGame(NetworkSession.getInstance().isServer ? 2 : 3, name, activity.getString(R.string.player2DefaultName));
	}
}
