package com.valnezo.pool;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnezo.billiards.billaboom.R;

/**
 * Shows after each player's name an icon for every ball of the player's group still on the table.
 */
final class UpdateBallIconsTask implements Runnable
{
	private final GameScene scene;

	UpdateBallIconsTask(GameScene scene)
	{
		this.scene = scene;
	}

	/** group: 0 none yet, 1 solids, 2 stripes. The name stays as the panel's first child. */
	private void showIcons(LinearLayout panel, int group)
	{
		// Keeps child 0, the name; a panel holding only its name removes zero views.
		panel.removeViews(1, panel.getChildCount() - 1);
		// Balls 1 to 15; the 8 matches neither group and never gets an icon.
		for (int i = 1; i < 16; i++)
		{
			// Solids are 1 to 7, stripes 9 to 15, and only balls flagged as still on the table
			// show.
			if (group != 0 && (group == 1 ? i < 8 : i > 8) && scene.inGameBallsFlags[i])
			{
				TextView icon = new TextView(scene.activity);
				icon.setText("" + i);
				icon.setGravity(Gravity.CENTER);
				icon.setTextColor(0xFF000000);
				icon.setBackgroundResource(group == 1 ? R.drawable.ball_solid : R.drawable.ball_stripe);
				panel.addView(icon);
			}
		}
	}

	@Override
	public void run()
	{
		showIcons(scene.player1Layout, scene.p1Group);
		showIcons(scene.player2Layout, scene.p2Group);
	}
}
