package com.valnezo.stubs;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the GL thread and the GPU behind a GLSurfaceView. setRenderer keeps the renderer
 * and starts no thread; while the view is resumed the renderer runs on the main looper:
 * onSurfaceCreated, onSurfaceChanged with the view's size (the display's before layout), then
 * onDrawFrame about every 16 ms, so frames run as a test idles the looper. Its GL does nothing,
 * except that glGenTextures hands out fresh ids. Queued events run on the main looper; render
 * mode and render requests change nothing, as frames run all the time.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView
{
	@RealObject
	private GLSurfaceView view;
	private GLSurfaceView.Renderer renderer;
	private int lastTextureId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> answer(method, args));
	private final Runnable start = this::startSurface;
	private final Runnable frame = this::drawFrame;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer)
	{
		this.renderer = renderer;
	}

	@Implementation
	protected void onResume()
	{
		handler.post(start);
	}

	@Implementation
	protected void onPause()
	{
		handler.removeCallbacks(start);
		handler.removeCallbacks(frame);
	}

	@Implementation
	protected void queueEvent(Runnable event)
	{
		handler.post(event);
	}

	@Implementation
	protected void requestRender()
	{
	}

	@Implementation
	protected void setRenderMode(int renderMode)
	{
	}

	private void startSurface()
	{
		DisplayMetrics display = view.getResources().getDisplayMetrics();
		// The config is null here; GLSurfaceView passes the EGLConfig it chose.
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, view.getWidth() > 0 ? view.getWidth() : display.widthPixels, view.getHeight() > 0 ? view.getHeight() : display.heightPixels);
		drawFrame();
	}

	private void drawFrame()
	{
		renderer.onDrawFrame(gl);
		handler.postDelayed(frame, 16);
	}

	private Object answer(Method method, Object[] args)
	{
		if (method.getName().equals("glGenTextures"))
		{
			int[] ids = (int[]) args[1];
			for (int i = 0; i < (int) args[0]; i++)
			{
				ids[(int) args[2] + i] = ++lastTextureId;
			}
		}
		Class<?> type = method.getReturnType();
		// Int answers are 0, so glGetError always reports GL_NO_ERROR here.
		return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : type == String.class ? "" : null;
	}
}
