/*
 * Checks Scene.loadSceneFromStream with the engine's loadScene replaced by LoadingScene, which
 * counts calls and keeps the array it receives. A three-byte stream must reach loadScene whole. A
 * stream whose first read throws IOException must not call loadScene at all, so the count stays at
 * one after both loads.
 */
package com.valnezo.phys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.valnezo.stubs.ShadowScene;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SceneTest.LoadingScene.class)
public class SceneTest
{
	/** The engine's scene loader, noting what it is given. */
	@Implements(Scene.class)
	public static class LoadingScene extends ShadowScene
	{
		static int loads;
		/**
		 * The array is the one loadScene received, compared by content with assertArrayEquals.
		 */
		static byte[] loaded;

		@Implementation
		protected int loadScene(byte[] data)
		{
			loads++;
			loaded = data;
			return 0;
		}
	}

	@Test
	public void aSceneStreamIsLoadedWholeAndAFailedReadLoadsNothing()
	{
		Scene scene = new Scene(Robolectric.buildActivity(Activity.class).setup().get());
		scene.loadSceneFromStream(new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		assertArrayEquals(new byte[] { 1, 2, 3 }, LoadingScene.loaded);

		scene.loadSceneFromStream(new InputStream()
		{
			@Override
			public int read() throws IOException
			{
				// The stream fails on its first read, so no bytes exist that could be passed on.
				throw new IOException("card removed");
			}
		});
		assertEquals(1, LoadingScene.loads);
	}
}
