package com.valnezo.pool;

import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * Moves the cue image of the second power bar layout back during the stroke; ratio is the power
 * left.
 */
final class UpdateFirePowerTask implements Runnable
{
	private final GameScene scene;
	private final float ratio;

	UpdateFirePowerTask(GameScene scene, float ratio)
	{
		this.scene = scene;
		this.ratio = ratio;
	}

	@Override
	public void run()
	{
		Matrix matrix = new Matrix();
		// Offset is ratio × firePowerRatio × bar height: 0.5 × 0.8 × 400 px moves 160 px down;
		// ratio 0 or below gives none.
		matrix.postTranslate(0, ratio > 0 ? ratio * scene.firePowerRatio * scene.firePowerLayout.getMeasuredHeight() : 0);
		((ImageView) scene.firePowerCueImage).setImageMatrix(matrix);
	}
}
