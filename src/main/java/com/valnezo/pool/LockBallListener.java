package com.valnezo.pool;

import android.view.View;

/**
 * Editor's lock button: pins the selected ball where it stands; while the table is edited every
 * frame puts it back there.
 */
final class LockBallListener implements View.OnClickListener
{
	private final GameScene scene;

	LockBallListener(GameScene scene)
	{
		this.scene = scene;
	}

	@Override
	public void onClick(View v)
	{
		// The button shows through the whole placement, also before any ball is selected.
		int i = scene.selectedBallIndex;
		if (i >= 0)
		{
			// Ball 0 is the body named "cueBall", the others go by number, so ball 5 is "5".
			scene.getBodyPosition(i == 0 ? "cueBall" : "" + i, scene.ballSyncPositions[i]);
			scene.ballSyncFlags[i] = true;
		}
	}
}
