/*
 * One listener serves every button of the game panels, chosen by view id, and both english bars.
 * Buttons set the renderer's shown flags or camera mode and show or hide layouts. Save and restore
 * go through the renderer, which keeps the packed table in the game screen's preferences under
 * table_data_saved.
 */
package com.valnezo.pool;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valnezo.billiards.billaboom.R;

/**
 * Buttons and english bars of the game screen's panels: the game menu, save and restore, the cue
 * ball settings and the exit prompt.
 */
final class GamePanelListener implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	private final GameActivity activity;
	private final GameRenderer renderer;

	GamePanelListener(GameActivity activity, GameRenderer renderer)
	{
		this.activity = activity;
		this.renderer = renderer;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.gameMenuHelpButton)
		{
			renderer.helpShown = true;
			((TextView)activity.findViewById(R.id.gameHelpText)).setText(MenuMainActivity.editorMode ? R.string.editorHelp : R.string.gameHelp);
			activity.findViewById(R.id.helpLayout).setVisibility(View.VISIBLE);
		}
		else if (id == R.id.gameMenuSaveRestoreButton)
		{
			renderer.saveOrRestoreShown = true;
			activity.findViewById(R.id.saveOrRestoreLayout).setVisibility(View.VISIBLE);
		}
		else if (id == R.id.gameMenuCueBallButton)
		{
			// The cue ball settings stay open while playing, so the menu closes.
			activity.hideMenu();
			renderer.cueBallSettingsShown = true;
			activity.findViewById(R.id.cueBallSettingsLayout).setVisibility(View.VISIBLE);
		}
		else if (id == R.id.gameMenuCameraButton)
		{
			activity.hideMenu();
			// Orbit gets a perspective viewport; the top view gets an orthographic projection and
			// a camera goal above the table.
			renderer.isOrbitCamera = !renderer.isOrbitCamera;
			renderer.applyCameraMode();
		}
		else if (id == R.id.gameMenuExitButton)
		{
			activity.hideMenu();
			activity.showExitDialog();
		}
		else if (id == R.id.gameSaveButton)
		{
			// Stores the packed table as Base64; saveTableState ignores the boolean.
			renderer.saveTableState("table_data_saved", false);
			activity.hideMenu();
		}
		else if (id == R.id.gameRestoreButton)
		{
			// With nothing saved yet, the table stays as it is.
			renderer.restoreTableState("table_data_saved");
			activity.hideMenu();
		}
		else if (id == R.id.gameExitYesButton)
		{
			renderer.controller.closeNetwork();
			activity.finish();
		}
		else if (id == R.id.gameExitNoButton)
		{
			activity.hideExitDialog();
		}
	}

	/** The middle of a bar is no english, its ends -1 and 1. */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Progress 75 gives (75 - 50) / 50 = 0.5, and 25 gives -0.5.
		float english = (progress - 50) / 50f;
		if (seekBar.getId() == R.id.englishXSeekBar)
		{
			renderer.englishX = english;
		}
		else
		{
			// Any bar other than the X bar sets englishY.
			renderer.englishY = english;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
