/*
 * Drives the QCAR augmented-reality lifecycle for one Activity and turns each tracked camera frame
 * into matrices for OpenGL. init must run first: it fixes landscape orientation, repeats QCAR.init
 * and QCAR.load until each stops reporting progress, and sets up native state and the Renderer;
 * deinit releases native state and then QCAR, the reverse of the order init used. onResume and
 * onPause start and stop the camera, and the surface callbacks pass sizes to native rendering and
 * to QCAR. updateFrame runs once per frame, fires a delayed autofocus and publishes
 * modelviewMatrix, projectionMatrix and frameReady for other code to read.
 */
package com.valnezo.ar.qcar;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.qualcomm.QCAR.QCAR;
import com.valnezo.util.Logger;

public class ARManager
{
    protected static final String LICENSE_VARIABLE = "Decompilation or disassembly prohibited. You may not extract any information, disassemble, decompile or otherwise attempt to derive the source code of this software. If you read this you have committed a crime of decompilation the application";

    private int screenWidth = 0;
    private int screenHeight = 0;
    private int glesVersion = 0;

    /**
     * Holds the last result of QCAR.init; after init's loop it is either negative or at least 100.
     */
    int initStatus;

    /**
     * Autofocus is requested once per resume: onResume re-arms these, and updateFrame clears them
     * after firing.
     */
    boolean focusPending = true;
    int focusCounter = 0;

    Activity activity;
    public Renderer renderer;
    private float nearClip;


    public float[] modelviewMatrix = new float[16];
    public float [] projectionMatrix = new float[16];

    public boolean frameReady;

    /**
     * Both libraries load when the class is first used, and loadLibrary's result is ignored, so a
     * missing library only shows up later as an UnsatisfiedLinkError from a native method.
     */
    static
    {
        loadLibrary("QCAR");
        loadLibrary("armanager");
    }

    // Load the native library lib<NAME>.so:
    private static boolean loadLibrary(String nLibName)
    {
        try
        {
            System.loadLibrary(nLibName);
            Logger.log("Native library lib" + nLibName
                    + ".so loaded");
            return true;
        } catch (UnsatisfiedLinkError ulee)
        {
            Logger.log("The library lib" + nLibName
                    + ".so could not be loaded");
        } catch (SecurityException se)
        {
            Logger.log("The library lib" + nLibName
                    + ".so was not allowed to be loaded");
        }


        return false;
    }

    private native void initApplicationNative( int width, int height );
    private native void deinitApplicationNative();
    private native void startCamera();
    private native void stopCamera();

    public native void initRendering();
    public native void updateRendering( int width, int height );

    public native int startRenderFrame();
    public native void endRenderFrame();
    public native void setVideoBackgroundEnabled( int enableBackground );
    private native void setActivityPortraitMode( boolean isLandscapeExclusive );
    public native float[] getModelviewMatrix( );
    public native float[] getProjectionMatrix();
    public native int getOpenGlEsVersionNative();
    public native int getViewportWidth();
    public native int getViewportHeight();

    private native boolean autofocus();
    private native boolean setFocusMode(int mode);


    /**
     * Resetting the counter makes updateFrame fire autofocus again about 100 frames after every
     * resume.
     */
    public final void onResume()
    {
        QCAR.onResume();
        focusPending = true;
        focusCounter = 0;
        startCamera();
    }


    public final void onSurfaceChanged(int width_, int height_)
    {
        updateRendering(width_, height_);
        QCAR.onSurfaceChanged(width_, height_);
    }

    public final boolean init(Activity activity_)
    {

        activity = activity_;

        // Any reported version other than 1 is treated as 2, so the Renderer and QCAR only ever
        // see 1 or 2.
        glesVersion = (getOpenGlEsVersionNative() == 1) ? 1 : 2;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setActivityPortraitMode(false);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        activity.getWindow().setFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        QCAR.setInitParameters(activity, glesVersion);

        // The loop repeats while the result is 0 to 99 and stops on a negative result or on one of
        // 100 or more.
        do
        {
            initStatus = QCAR.init();
        } while (initStatus >= 0 && initStatus < 100);
        Logger.log("4");

        // After the loop a positive status can only be 100 or more, so this is the success path; a
        // failed init returns false without calling deinit.
        if( initStatus > 0)
        {


            initApplicationNative(screenWidth, screenHeight);

            // QCAR's requiresAlpha answer is passed to Renderer.setup as its transparency flag.
            boolean transparent = QCAR.requiresAlpha();

            renderer = new Renderer(activity);
            renderer.setup(glesVersion, transparent);


            int status;

            // Keep loading until QCAR reports an error or completion
            do
            {
                // Same progress convention as init: loop until 100 or a negative error. A failed
                // load releases QCAR again and returns false.
                status = QCAR.load();

            } while (status >= 0 && status < 100);

            System.gc();


            if (status >= 0)
            {
                return true;
            }
            deinit();
        }

        return false;
    }

    public final void onPause()
    {
        QCAR.onPause();
        stopCamera();
    }


    /**
     * Native application state is released before QCAR, the reverse of init, where QCAR.init ran
     * before initApplicationNative.
     */
    public final void deinit()
    {
        deinitApplicationNative();
        QCAR.deinit();
        System.gc();
    }

    public final void onSurfaceCreated()
    {
        initRendering();
        QCAR.onSurfaceCreated();
    }


    public final void updateFrame()
    {
        // Counting from 0 after onResume, the check reads 0 on the first call and 101 on the
        // 102nd, so focus fires on the 102nd frame. Exceptions from either native call are
        // swallowed, so a failure does not stop the frame or leave the request pending.
        if(focusPending && focusCounter > 100){
            try{
                setFocusMode(0);
            } catch(Exception e){

            }
            try{
                autofocus();
            } catch(Exception e){

            }
            focusPending = false;
            focusCounter = 0;
        }
        focusCounter++;

        if(startRenderFrame() == 1)
        {
            // In OpenGL's column-major layout this sets column 1 to the old column 2 and column 2
            // to the negated old column 1, a 90-degree turn about the X axis. The copy into mn is
            // needed because writing into m directly would overwrite m[4..7] before they are read.
            // m is the same array as modelviewMatrix, so the field holds the result.
            modelviewMatrix = getModelviewMatrix();
            float m[] = modelviewMatrix;
            float mn[] = new float[16];
            for (int i = 0; i < 16; i++)
                mn[i] = m[i];
            mn[4] = m[8];   mn[5] = m[9];       mn[6] = m[10];      mn[7] = m[11];
            mn[8] = -m[4]; mn[9] = -m[5];     mn[10] = -m[6];     mn[11] = -m[7];
            for (int i = 0; i < 16; i++)
                m[i] = mn[i];

            // Negating elements 5, 10 and 11 flips the Y scale and the sign of the depth terms in
            // the third column.
            projectionMatrix = getProjectionMatrix();
            projectionMatrix[5] = -projectionMatrix[5];
            projectionMatrix[10] = -projectionMatrix[10];
            projectionMatrix[11] = -projectionMatrix[11];
            frameReady = true;
        }
        else
        {
            nearClip = .1f;
            frameReady = false;
        }

    }

}
