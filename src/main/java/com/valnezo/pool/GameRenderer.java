package com.valnezo.pool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.util.Base64;

import com.valnezo.ar.qcar.ARManager;
import com.valnezo.util.GameSettings;
import com.valnezo.util.Logger;

import java.io.IOException;
import java.io.InputStream;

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
	/**
	 * When true, the next frame reloads textures and scene on the GL thread.
	 */
	boolean needsReload;
	/**
	 * Menu mode also places the floating ball sprites in loadResources.
	 */
	final boolean isMenuMode;

	boolean saveOrRestoreShown;
	boolean helpShown;
	boolean cueBallSettingsShown;
	boolean autosaveEnabled;
	boolean isOrbitCamera;
	boolean savedOrbitCamera;
	boolean isTouchLocked;

	float cameraSpinRate;
	float cameraZoomOffset;
	float englishX;
	float englishY;
	/**
	 * 16:9 only until onSurfaceChanged stores the real width and height.
	 */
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

	private long lastFrameTime;

	public GameRenderer(Activity activity, boolean isMenuMode)
	{
		this.isMenuMode = isMenuMode;
		controller = new GameScene(activity, this);
		controller.tableSceneName = "classic";
		hasShadows = GameSettings.isShadowsEnabled(activity);
		hasFloorReflection = GameSettings.isReflectionsEnabled(activity);
		showAimGuide = GameSettings.isHandicap1Enabled(activity);
		hasBankGuide = GameSettings.isHandicap2Enabled(activity);
		controller.fireLayoutMode = GameSettings.getPowerbarLayout(activity);
	}

	/**
	 * Gives the camera the projection of the chosen view: perspective for the orbit camera, the
	 * first frame's orthographic one for the top view, which also eases back above the table.
	 */
	final void applyCameraMode()
	{
		if (isOrbitCamera)
		{
			// Keeps the viewport and takes only the aspect of the last surface size.
			controller.camera.setViewport(controller.camera.viewportWidth, controller.camera.viewportHeight, aspectNumerator / aspectDenominator);
		}
		else
		{
			// Half height is 160, half width scales with aspect: 16:9 or 1280x720 both give about
			// 284.4.
			float halfWidth = 160 * aspectNumerator / aspectDenominator;
			// Near 10, far 500; the camera goes to height 330, so the table lies within that
			// depth.
			controller.camera.setOrthoProjMatrix(-halfWidth, halfWidth, -160, 160, 10, 500);
			controller.cameraGoalPosition.set(0, 330, 0);
			// Unnormalised (x -1, w 1); as a unit quaternion this is a 90° turn about the x axis.
			controller.cameraGoalRotation.set(-1, 0, 0, 1);
		}
	}

	/**
	 * Called when a table has just been racked (first frame, network match start): a game screen
	 * that the menu did not start takes back the table autosaved when it was left.
	 */
	final void setFlag(String name, boolean value)
	{
		// Restores only when startedFromMenu is true; otherwise the new rack stays.
		if (MenuMainActivity.startedFromMenu)
		{
			restoreTableState("table_data__autosaveondestroy");
		}
	}

	/** Writes the table's packed data, as Base64, into the game screen's preferences under name. */
	final void saveTableState(String name, boolean value)
	{
		// getPreferences is per activity, so other screens do not see these tables; commit writes
		// synchronously on the calling thread.
		controller.activity.getPreferences(Context.MODE_PRIVATE).edit().putString(name, Base64.encodeToString(controller.getPackedTableData(), Base64.DEFAULT)).commit();
	}

	/** Loads the table saved under name back; with none saved the table stays as it is. */
	final void restoreTableState(String name)
	{
		String data = controller.activity.getPreferences(Context.MODE_PRIVATE).getString(name, null);
		// With no key saved, the table stays as it is.
		if (data != null)
		{
			controller.loadPackedTableData(Base64.decode(data, Base64.DEFAULT));
		}
	}

	/** Draws the legs under the table. */
	final void drawTable(GL10 gl)
	{
		// Culling is off so the legs show from every side, then back on for the rest of the scene.
		gl.glDisable(GL10.GL_CULL_FACE);
		controller.renderModel("table_legs.3ds");
		gl.glEnable(GL10.GL_CULL_FACE);
	}

	/** Loads an image from the assets into a new GL texture and returns its id. */
	final int loadTexture(GL10 gl, String path, boolean repeat, boolean mipmap, boolean linear) throws IOException
	{
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
		int filter = linear ? GL10.GL_LINEAR : GL10.GL_NEAREST;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, mipmap ? GL10.GL_LINEAR_MIPMAP_NEAREST : filter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, repeat ? GL10.GL_REPEAT : GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, repeat ? GL10.GL_REPEAT : GL10.GL_CLAMP_TO_EDGE);
		InputStream stream = controller.activity.getAssets().open(path);
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		stream.close();
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		// The pixels are in GL after texImage2D, so the bitmap is freed at once.
		bitmap.recycle();
		return ids[0];
	}

	/** Loads the textures and the table scene; in the menu also places the floating balls. */
	private void loadResources(GL10 gl)
	{
		// Cleared first so a failing load is not retried every frame.
		needsReload = false;
		try
		{
			shadowTextureId = loadTexture(gl, "textures/shadow.png", false, false, true);
			aimGuideTextureId = loadTexture(gl, "textures/aim_guide.png", false, false, true);
			bankArrowTextureId = loadTexture(gl, "textures/bank_arrow.png", false, false, true);
			railTextureId = loadTexture(gl, "textures/rail.png", true, false, true);
			floorTextureId = loadTexture(gl, "textures/floor.png", true, true, true);
			cueMarkerTextureId = loadTexture(gl, "textures/cue_marker.png", false, false, true);
			ballMarkerTextureId = loadTexture(gl, "textures/ball_marker.png", false, false, true);
			highlightTextureId = loadTexture(gl, "textures/highlight.png", false, false, true);
			if (isMenuMode)
			{
				// Cleared so a reload does not add five more sprites.
				controller.ballSprites.clear();
				// Five sprites alternating sides: i=0 at (-1.2, 0.6, -1), i=1 at (1.0, 0.35,
				// -1.2), i=2 at (-0.6, 0.1, -1.4).
				for (int i = 0; i < 5; i++)
				{
					BallSprite sprite = new BallSprite();
					sprite.position.set(i % 2 == 0 ? -1.2f + i * 0.3f : 1.2f - i * 0.2f, 0.6f - i * 0.25f, -1 - i * 0.2f);
					sprite.textureId = loadTexture(gl, "textures/ball" + i + ".png", false, false, true);
					controller.ballSprites.add(sprite);
				}
			}
		}
		catch (IOException e)
		{
			// One failed texture skips the ones after it, sprites included; the scene still loads
			// below.
			Logger.logError("Texture loading error", e);
		}
		// Outside the try, so scene assets load even after a texture error.
		controller.loadSceneAssets(gl, this, true, true);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// Legs only in AR, and only when the setting allows them.
		hasTableLegs = arManager != null && GameSettings.isArTableLegsEnabled(controller.activity);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_CULL_FACE);
		// Alpha 0 in AR, so cleared pixels let the camera image behind the view show through.
		gl.glClearColor(0, 0, 0, arManager != null ? 0 : 1);
		if (arManager != null)
		{
			arManager.onSurfaceCreated();
		}
		loadResources(gl);
		// Reset so the first frame's dt does not span the time spent loading.
		lastFrameTime = SystemClock.uptimeMillis();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		gl.glViewport(0, 0, width, height);
		// Float division: 1280x720 gives about 1.78, not 1.
		controller.camera.setViewport(width, height, (float)width / height);
		// Kept for the orthographic width in applyCameraMode.
		aspectNumerator = width;
		aspectDenominator = height;
		if (arManager != null)
		{
			arManager.onSurfaceChanged(width, height);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		if (needsReload)
		{
			loadResources(gl);
		}
		long now = SystemClock.uptimeMillis();
		// Milliseconds to seconds: frames 16 ms apart give dt 0.016.
		float dt = (now - lastFrameTime) / 1000f;
		lastFrameTime = now;
		if (arManager != null)
		{
			arManager.updateFrame();
			if (arManager.frameReady)
			{
				// Only on a frame the tracker reported; otherwise the last matrices stay.
				controller.camera.setProjMatrixFromOpenGL(arManager.projectionMatrix);
				controller.camera.setViewMatrixFromRotatedOpenGLSmooth(arManager.modelviewMatrix, 0.5f);
			}
		}
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		if (controller.networkSession != null)
		{
			// Delivered on the GL thread before update, so this frame's update already sees the
			// messages.
			controller.networkSession.deliverMessages();
		}
		controller.update(dt);
		controller.draw(gl);
	}

	/** The sideways tilt of the landscape phone turns the camera; lying flat it stays still. */
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		float tilt = event.values[1];
		// Dead zone: below 1 m/s² the camera stays still; beyond it the raw value is the rate, so
		// 3.2 stays 3.2.
		cameraSpinRate = Math.abs(tilt) < 1 ? 0 : tilt;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
