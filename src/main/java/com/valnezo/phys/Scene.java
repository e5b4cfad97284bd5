/*
 * Java front end for a native scene: it holds the Activity, a Camera built from that Activity's
 * preferences and a ResourcePool, and passes loading, updating and rendering to native methods.
 * The constructor calls initScene last, after every field is set. Each frame, update advances the
 * native scene by deltaTime and draw renders it. Scene data and models arrive as byte arrays read
 * fully from a stream or from assets, and models and textures are registered under string keys.
 */
package com.valnezo.phys;

import android.app.Activity;

import com.valnezo.util.Logger;
import com.valnezo.pool.ResourcePool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class Scene {
    protected static final String LICENSE_VARIABLE = "Decompilation or disassembly prohibited. You may not extract any information, disassemble, decompile or otherwise attempt to derive the source code of this software. If you read this you have committed a crime of decompilation the application";
    public Camera camera;
    public Activity activity;

    boolean sceneLoaded;

    public boolean enabled;

    private boolean paused;

    public ResourcePool resourcePool;

    boolean initialized = false;

    public Scene(Activity activity)
    {
        // Set before the Camera is built, because the Camera constructor reads preferences through
        // scene.activity.
        this.activity = activity;
        camera = new Camera(this);
        sceneLoaded = false;
        resourcePool = new ResourcePool();
        enabled = true;
        paused = false;


        initScene();
    }

    public void update(float deltaTime)
    {
        // reset is static and does nothing, so only updateScene has an effect here.
        camera.reset();
        updateScene(deltaTime);
    }

    public final void pause()
    {
        paused = true;
    }

    /**
     * gl is not used and renderScene's result is discarded, so the result is always 0.
     */
    public int draw(GL10 gl)
    {

        renderScene();

        return 0;
    }




    private native int loadScene( byte[] data );
    private native int initScene();


    private native int updateScene(float deltaTime);
    private native int renderScene();



    /**
     * Reads one byte at a time until read() returns -1. The stream is not closed here, so closing
     * it stays with the caller. On any exception the error is logged and neither loadScene nor
     * setSkyBoxEnabled runs.
     */
    public final void loadSceneFromStream(InputStream stream)
    {
        byte[] data = null;
        try
        {
            ByteArrayOutputStream bytes;
            bytes = new ByteArrayOutputStream();
            int i = stream.read();
            while( i >= 0 )
            {
                bytes.write( i );
                i = stream.read();
            }
            bytes.flush();
            data = bytes.toByteArray();
        } catch (Exception e)
        {
            Logger.logError("Scene loading error", e);
            return;
        }

        loadScene(data);
        // The sky box is switched on after every scene read that did not throw.
        setSkyBoxEnabled(1);
    }

    protected final void addTexture(String key, int textureID)
    {
        addTextureId( key, textureID );
    }

    protected final void loadModelFromAssets (String key, String path)
    {
        // try-with-resources closes the asset stream. Failures from opening, reading or loadModel
        // itself are all caught and logged with the key.
        try (InputStream stream = activity.getAssets().open(path))
        {
            ByteArrayOutputStream bytes;
            bytes = new ByteArrayOutputStream();
            int i = stream.read();
            while( i >= 0 )
            {
                bytes.write( i );
                i = stream.read();
            }
            bytes.flush();
            byte[] data = bytes.toByteArray();

            loadModel(key, data);
        } catch (Exception e)
        {
            Logger.logError("Model loading error " + key, e);
            return;
        }
    }


    private native void loadModel( String name, byte[] data );
    private native void addTextureId( String nameWithSuffix, int texId );
    public native void setSkyBoxEnabled ( int enable );


    public native void smoothModelNormals( String key, float power);
    public native void scaleModel(String type, float scale);
    public native int renderModel(String type);
}
