package com.valnezo.pool;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags on the menu background turn the menu table: a finger stops its slow turn and each move
 * pushes the scene's camera yaw and pitch velocities.
 */
final class MenuTouchListener implements View.OnTouchListener
{
	private float lastX;
	private float lastY;

	MenuTouchListener(MenuMainActivity activity)
	{
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		GameScene scene = MenuMainActivity.menuRenderer.controller;
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE)
		{
			// Pixel delta times 0.1: a 50 px drag adds 5 to the velocity.
			scene.cameraYawVelocity += (event.getX() - lastX)*0.1f;
			scene.cameraPitchVelocity += (event.getY() - lastY)*0.1f;
		}
		// Frozen only while a finger is down or moving; up or cancel lets the turn go on.
		scene.isCameraFrozen = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
		// Kept on every event so the first move measures from the touch point.
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
