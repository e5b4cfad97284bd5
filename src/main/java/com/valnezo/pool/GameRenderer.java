package com.valnezo.pool;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;

import com.valnezo.ar.qcar.ARManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the table's GL view, for the game and for the menu background; also the
 * accelerometer listener that turns the camera.
 */
public class GameRenderer implements GLSurfaceView.Renderer, SensorEventListener
{
	GameScene controller;
	ARManager arManager;
	SensorManager sensorManager;
	boolean needsReload;
	final boolean isMenuMode;

	boolean saveOrRestoreShown;
	boolean helpShown;
	boolean cueBallSettingsShown;
	boolean menuShown;
	boolean autosaveEnabled;
	boolean isOrbitCamera;
	boolean savedOrbitCamera;
	boolean isTouchLocked;

	float cameraSpinRate;
	float cameraZoomOffset;
	float englishX;
	float englishY;
	float aspectNumerator = 16;
	float aspectDenominator = 9;

	boolean isClassicTable = true;
	int tableStyle;
	boolean hasShadows;
	boolean hasTableLegs;
	boolean hasFloorReflection;
	boolean hasBallHighlight;
	boolean hasBankGuide;
	boolean showAimGuide;
	int legMode;
	int legOffset;
	float legSpacing;
	boolean legsHidden;

	int shadowTextureId;
	int aimGuideTextureId;
	int bankArrowTextureId;
	int railTextureId;
	int floorTextureId;
	int cueMarkerTextureId;
	int ballMarkerTextureId;
	int highlightTextureId;

	public GameRenderer(Activity activity, boolean isMenuMode)
	{
		this.isMenuMode = isMenuMode;
		controller = new GameScene(activity, this);
	}

	final void applyCameraMode()
	{
	}

	final void setFlag(String name, boolean value)
	{
	}

	final void saveTableState(String name, boolean value)
	{
	}

	final void drawTable(GL10 gl)
	{
	}

	final int loadTexture(GL10 gl, String path, boolean first, boolean mipmap, boolean last)
	{
		return 0;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
