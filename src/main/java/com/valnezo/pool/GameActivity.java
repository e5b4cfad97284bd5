/*
 * Runs the in-game screen. onCreate builds a GL surface view, taken from the AR manager when the
 * AR setting is on and its init succeeds, otherwise a plain GLSurfaceView. It attaches a
 * GameRenderer with autosave on, then hands the game layout's views and buttons to the renderer's
 * controller and a GamePanelListener. The back key closes the overlays one at a time and finally
 * asks to exit. Lifecycle calls pause and resume the GL view, the AR manager and the accelerometer
 * listener. onDestroy autosaves the table. The static mode and name fields are filled by the menu
 * before this activity starts.
 */
package com.valnezo.pool;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valnezo.ar.qcar.ARManager;
import com.valnezo.billiards.billaboom.R;
import com.valnezo.util.GameSettings;
import com.valnezo.util.Logger;

public class GameActivity extends Activity 
{
	protected static final String LICENSE_VARIABLE = "Decompilation or disassembly prohibited. " +
														"You may not extract any information, " +
														"disassemble, decompile or otherwise attempt " +
														"to derive the source code of this software. " +
														"If you read this you have committed a " +
														"crime of decompilation the application";
	
	/**
	 * Null when AR is off or its init failed, so each lifecycle method checks for null before
	 * forwarding to it.
	 */
	ARManager arManager;
    GLSurfaceView glView;
    private GameRenderer renderer;
    
    /**
     * Static, so the menu's startGame can set these before the activity exists. Each new game
     * overwrites the values from the previous one.
     */
    public static int gameMode;
    public static String name1;
    public static String name2;
    boolean exitShown;
    
    final void hideExitDialog()
    {
		this.exitShown = false;
		this.findViewById(R.id.exitLayout).setVisibility(View.GONE);
    }
    
    boolean menuShown;
    
    /**
     * Also closes the save/restore panel and clears the renderer's flag for it. Without that, a
     * later back press would still see the panel as open.
     */
    final void hideMenu()
    {
		this.menuShown = false;
		this.findViewById(R.id.menuLayout).setVisibility(View.GONE);
		this.findViewById(R.id.saveOrRestoreLayout).setVisibility(View.GONE);
		this.renderer.saveOrRestoreShown = false;
    }
    
    /**
     * Closes one layer per press, checked in this order: help, save/restore, menu, cue-ball
     * settings. Only when none is open does it show the exit overlay.
     */
    @Override
    public void onBackPressed()
    {
    	if (renderer.helpShown)
    	{
    		renderer.helpShown = false;
    		findViewById(R.id.helpLayout).setVisibility(View.GONE);
    	}
    	else if (renderer.saveOrRestoreShown)
    	{
    		findViewById(R.id.saveOrRestoreLayout).setVisibility(View.GONE);
    		renderer.saveOrRestoreShown = false;
    	}
    	else if (menuShown)
		{
    		hideMenu();
		}
		else if (renderer.cueBallSettingsShown)
		{
			findViewById(R.id.cueBallSettingsLayout).setVisibility(View.GONE);
			renderer.cueBallSettingsShown = false;
		}
		else
		{
			showExitDialog();
		} 	
    }
    
    /**
     * The prompt text depends on MenuMainActivity.editorMode, so the editor and normal play show
     * different exit questions.
     */
    final void showExitDialog()
    {
		this.exitShown = true;
		this.findViewById(R.id.exitLayout).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.gameExitTextBox)).setText(getResources().getString(MenuMainActivity.editorMode ? R.string.exitEditor : R.string.exitGame));
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		Logger.log("Activity: onCreate");
		// The loading layout is set first and is replaced by the game layout once the GL view and
		// renderer are built.
		setContentView(R.layout.loading);
        super.onCreate(savedInstanceState);

        // Makes the hardware volume keys control the music stream on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        boolean arEnabled = GameSettings.isArEnabled(this);
    	// If AR init fails, a toast is shown and arEnabled is cleared. The block below then nulls
    	// arManager and builds the plain view that is used from then on.
    	if (arEnabled)
    	{
			this.arManager = new ARManager();
			if (this.arManager.init(this))
			{
				this.glView = this.arManager.renderer;
			}
			else
			{
				this.glView = new GLSurfaceView(this);
		        Toast.makeText(this, "Couldn't initialize QCAR Augmented Reality. Check your internet connection.", Toast.LENGTH_LONG).show();
				arEnabled = false;
			}
		}
    	
    	if (!arEnabled)
		{
    		this.arManager = null;
    		this.glView = new GLSurfaceView(this); 	
		}
    	
    	// The menu builds its renderer with true for this flag. Autosave is switched on only here.
    	this.renderer = new GameRenderer(this, false);
    	// Only the game screen autosaves its table, never the menu's renderer.
    	renderer.autosaveEnabled = true;
    	glView.setRenderer(this.renderer);
    	// Set after setRenderer and may be null. The renderer gets the same manager the lifecycle
    	// methods forward to.
    	renderer.arManager = arManager;
    	
    	renderer.controller.activity = this;

    	setContentView(R.layout.game);
    	
    	FrameLayout container = (FrameLayout)(this.findViewById(R.id.MainContainer));
    	// Index 0 places the GL view beneath the GUI children of the container, so the buttons
    	// stay on top.
    	container.addView(glView, 0);
    	container.setOnTouchListener(renderer.controller);
		// bindViews runs after the game layout is set, once the controller has its activity and
		// views to find.
		renderer.controller.bindViews();
		
		// One listener serves every panel button and both english seek bars, telling them apart by
		// view.
		GamePanelListener panelListener = new GamePanelListener(this, renderer);
		int[] panelButtons = {R.id.gameMenuHelpButton, R.id.gameMenuSaveRestoreButton, R.id.gameMenuCueBallButton,
				R.id.gameMenuCameraButton, R.id.gameMenuExitButton, R.id.gameSaveButton, R.id.gameRestoreButton,
				R.id.gameExitYesButton, R.id.gameExitNoButton};
		for (int id : panelButtons)
		{
			findViewById(id).setOnClickListener(panelListener);
		}
		((SeekBar)findViewById(R.id.englishXSeekBar)).setOnSeekBarChangeListener(panelListener);
		((SeekBar)findViewById(R.id.englishYSeekBar)).setOnSeekBarChangeListener(panelListener);
	}


    	
    
    @Override
    protected void onDestroy() 
    {  
    	// Saves under a fixed autosave key and sets the menu's startedFromMenu flag. This only
    	// happens when a renderer exists with autosave on.
    	if (this.renderer != null && renderer.autosaveEnabled)
    	{
    		renderer.saveTableState("table_data__autosaveondestroy", false);
    		MenuMainActivity.startedFromMenu = true;
    	} 
    	
    	glView.onPause();
		Logger.log("Activity: onDestroy");
		if (arManager != null)
		{
			arManager.deinit();
		}
		super.onDestroy();
    }
    
    /**
     * Volume-up only raises a flag, then still goes to super, so the volume changes as usual. The
     * menu key is consumed: it opens the menu overlay and returns true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
	
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			ScreenHelper.volumeKeyPressed = true;
		}
		
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			this.menuShown = true;
			this.findViewById(R.id.menuLayout).setVisibility(View.VISIBLE);
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

    @Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Consumes every touch that reaches the activity. Table touches are handled by the
		// controller on the container.
		return true;
	}

    /**
     * Pauses the GL view, the AR manager and the controller. After super it unregisters the
     * accelerometer listener that onResume registered.
     */
    @Override
	protected void onPause() 
	{
		Logger.log("Activity: onPause");
		
		this.overridePendingTransition(R.anim.alpha_enter_normal, R.anim.alpha_exit_normal);
		
		glView.onPause();
		
		if (arManager != null)
		{
			arManager.onPause();
		}
		if (renderer != null && renderer.controller != null)
		{
			renderer.controller.pause();
		}
		super.onPause();
		renderer.sensorManager.unregisterListener(renderer);
	}

    
    
    @Override
	protected void onRestart() 
	{
		super.onRestart();
		Logger.log("Activity: onRestart");
	}

    @Override
	protected void onResume() 
	{
		Logger.log("Activity: onResume");
		glView.onResume();
		ScreenHelper.resume(this);
		if (this.arManager != null)
		{
			this.arManager.onResume();
		}
		
		super.onResume();
		
		// The GL view is raised first and GuiContainer second, so the GUI ends up drawn above the
		// GL view.
		this.glView.bringToFront();
		
		if (findViewById(R.id.GuiContainer) != null)
		{
			findViewById(R.id.GuiContainer).bringToFront();
		}
		
		// The sensor manager is fetched on each resume. The renderer listens to the accelerometer
		// at game rate until onPause unregisters it.
		renderer.sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		renderer.sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		renderer.sensorManager.registerListener(renderer, renderer.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}
    
    @Override
	protected void onStart() 
	{
		super.onStart();
		Logger.log("Activity: onStart");
	}
    
    @Override
	protected void onStop() 
	{
		super.onStop();
		Logger.log("Activity: onStop");
	}
    
    
   
    
    /**
     * Id 6 gets the controller's ready dialog. Ids 7 and 8 get indeterminate, cancelable progress
     * dialogs whose cancel goes to the controller. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog = null;
    	
    	if (id == 6)
    	{
    		dialog = renderer.controller.createReadyDialog();
		}
    	else if (id == 7)
    	{
    		dialog = ProgressDialog.show(this, 
					"",
					getString(R.string.bluetoothWaitingReady), 
					true,
					true,
					renderer.controller);
    	}
    	else if (id == 8)
    	{
    		dialog = ProgressDialog.show(this, 
					"",
					getString(R.string.bluetoothWaitingConnect), 
					true,
					true,
					renderer.controller);
    	}
    	
    	return dialog;
    }
}
