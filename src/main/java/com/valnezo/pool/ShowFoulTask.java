package com.valnezo.pool;

import android.view.View;
import android.widget.TextView;

import com.valnezo.billiards.billaboom.R;

/**
 * Shows the end of the game: the winner's name, or in practice (player 3) the cleared table.
 */
final class ShowFoulTask implements Runnable
{
	private final GameScene scene;
	/**
	 * 3 means practice; any other value shows the winner string.
	 */
	private final int player;
	private final String playerName;

	ShowFoulTask(GameScene scene, int player, String playerName)
	{
		this.scene = scene;
		this.player = player;
		this.playerName = playerName;
	}

	@Override
	public void run()
	{
		TextView result = (TextView) scene.activity.findViewById(R.id.gameResult);
		// # in either string is replaced by the name; practice uses the table-cleared string.
		result.setText(scene.activity.getString(player == 3 ? R.string.gameTableCleared : R.string.gameWinner).replace("#", playerName));
		result.setVisibility(View.VISIBLE);
	}
}
