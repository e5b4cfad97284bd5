/*
 * Builds GameActivity under Robolectric with the arPref preference on and checks how the game uses
 * the QCAR camera. When camera 0 exists, a preview frame makes ARManager hand its own projection
 * and modelview arrays to the game camera, which the ArCamera shadow records. Pause stops the
 * preview, resume restarts it and destroy releases it. The camera surface sits in a wrapper at
 * index 0 under a translucent GL view at index 1; pause takes the wrapper out and resume restores
 * the same surface. Without a camera the game shows a toast and falls back to a bare
 * GLSurfaceView.
 */
package com.valnezo.ar.qcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.qualcomm.QCAR.BackgroundSurfaceManager;
import com.qualcomm.QCAR.QCAR;
import com.valnezo.billiards.billaboom.R;
import com.valnezo.pool.GameActivity;
import com.valnezo.stubs.ShadowGLSurfaceView;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ARManagerTest.ArCamera.class)
public class ARManagerTest
{
	/** The game's camera, noting the matrices it is given. */
	@Implements(com.valnezo.phys.Camera.class)
	public static class ArCamera extends com.valnezo.stubs.ShadowCamera
	{
		/**
		 * These hold the very arrays passed in, so tests compare them with ARManager's fields by
		 * identity. startArGame resets projection, so null means no frame has reached the camera.
		 */
		static float[] projection;
		static float[] modelview;

		@Implementation
		protected int setProjMatrixFromOpenGL(float[] m)
		{
			projection = m;
			return 0;
		}

		@Implementation
		protected int setViewMatrixFromRotatedOpenGLSmooth(float[] m, float gain)
		{
			modelview = m;
			return 0;
		}
	}

	private ActivityController<GameActivity> game;
	private ViewGroup container;

	/**
	 * The preference is written before the activity is built, so setup already sees AR turned on.
	 * Registering camera 0 is what lets the engine find a camera. Idling 100 ms runs the work
	 * setup posted to the main looper.
	 */
	private void startArGame(boolean withCamera)
	{
		ArCamera.projection = null;
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("arPref", true).commit();
		if (withCamera)
		{
			ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		}
		game = Robolectric.buildActivity(GameActivity.class).setup();
		container = game.get().findViewById(R.id.MainContainer);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** The camera surface is the child of the view BackgroundSurfaceManager puts in the container. */
	private SurfaceView cameraSurface()
	{
		return (SurfaceView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void arGameTakesItsCameraFromTheEngine()
	{
		startArGame(true);
		Renderer view = (Renderer) container.getChildAt(1);
		ARManager arManager = ReflectionHelpers.getField(game.get(), "arManager");
		// The platform Camera is reached through the surface's cameraPreview field and that
		// object's camera field, then wrapped in its shadow.
		ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(ReflectionHelpers.getField(cameraSurface(), "cameraPreview"), "camera"));
		assertTrue(camera.isPreviewing());
		// Until a preview frame arrives, frameReady is false and no matrix has been handed over.
		assertFalse(arManager.frameReady);
		assertNull(ArCamera.projection);

		// An empty buffer is enough to fire the preview callback. One 16 ms frame of looper time
		// then carries the matrices to ArCamera.
		camera.invokePreviewCallback(new byte[0]);
		ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		assertSame(arManager.projectionMatrix, ArCamera.projection);
		assertSame(arManager.modelviewMatrix, ArCamera.modelview);
		assertEquals(-2, ArCamera.projection[5], 0);
		assertEquals(-1, ArCamera.modelview[9], 0);

		game.pause();
		assertFalse(camera.isPreviewing());
		game.resume();
		assertTrue(camera.isPreviewing());
		game.pause().stop().destroy();
		assertTrue(camera.isReleased());
	}

	@Test
	public void cameraSurfaceStaysBehindTheGlView()
	{
		startArGame(true);
		SurfaceView surface = cameraSurface();
		assertTrue(container.getChildAt(1) instanceof Renderer);
		// The GL view must request a TRANSLUCENT surface format.
		assertEquals(PixelFormat.TRANSLUCENT, ((ShadowGLSurfaceView) Shadow.extract(container.getChildAt(1))).getFakeSurfaceHolder().getRequestedFormat());
		// Alpha starts at 1, so the later check passes only if glClearColor was called with alpha
		// 0. The proxy records argument 3 of glClearColor and returns null for every other GL
		// call.
		float[] alpha = { 1 };
		ReflectionHelpers.<GLSurfaceView.Renderer>getField(game.get(), "renderer").onSurfaceCreated((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class }, (gl, method, args) -> method.getName().equals("glClearColor") ? alpha[0] = (float) args[3] : null), null);
		assertEquals(0, alpha[0], 0);
		game.pause();
		// After pause the wrapper is no longer a child of the container. After resume,
		// cameraSurface must return the same SurfaceView instance.
		assertEquals(-1, container.indexOfChild((ViewGroup) surface.getParent()));
		game.resume();
		assertSame(surface, cameraSurface());

		// The engine switches to a texture mode: the camera view goes at the next pause.
		ReflectionHelpers.<BackgroundSurfaceManager>getStaticField(QCAR.class, "background").init(BackgroundSurfaceManager.PREVIEW_RGB565_TEXTURE, 640, 480);
		game.pause();
		assertEquals(-1, container.indexOfChild((ViewGroup) surface.getParent()));
	}

	@Test
	public void withoutCameraTheGameRunsInAPlainGlView()
	{
		startArGame(false);
		// With no camera registered, the fallback shows in three ways: the toast, a plain
		// GLSurfaceView at index 0, and a projection that was never set.
		assertEquals("Couldn't initialize QCAR Augmented Reality. Check your internet connection.", ShadowToast.getTextOfLatestToast());
		assertEquals(GLSurfaceView.class, container.getChildAt(0).getClass());
		assertNull(ArCamera.projection);
	}
}
