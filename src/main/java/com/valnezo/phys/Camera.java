/*
 * Reads camera-control settings from the app's "Options" preferences and passes all pose and
 * projection work to native methods. The constructor reads whether the camera moves, rotates or
 * scales the world and turns the stored sensitivity into a multiplier. The setters and getters are
 * thin wrappers over native calls on the caller's Vector3f and Quat4f. setViewport records the
 * surface size and sets the native projection.
 */
package com.valnezo.phys;

import android.content.Context;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class Camera {
    protected static final String LICENSE_VARIABLE = "Decompilation or disassembly prohibited. You may not extract any information, disassemble, decompile or otherwise attempt to derive the source code of this software. If you read this you have committed a crime of decompilation the application";
    public int viewportWidth;
    public int  viewportHeight;

    float sensitivity = 0;
    boolean moveWorld;
    boolean rotateWorld;
    boolean scaleWorld;

    public Camera(Scene scene) {


        // With a null scene no preferences are read, so all three flags stay false and sensitivity
        // stays 0.
        if(scene != null) {
            moveWorld = scene.activity.getSharedPreferences("Options", Context.MODE_PRIVATE).getBoolean("CameraMoveWorld", true);
            rotateWorld = scene.activity.getSharedPreferences("Options", Context.MODE_PRIVATE).getBoolean("CameraRotateWorld", false);
            scaleWorld = scene.activity.getSharedPreferences("Options", Context.MODE_PRIVATE).getBoolean("CameraScaleWorld", true);

            float f;
            // The key is spelled "Sensivity" as stored; the default 5 gives a multiplier of 1.
            f =  scene.activity.getSharedPreferences("Options", Context.MODE_PRIVATE).getFloat("Sensivity", 5);

            // A setting of 5 maps to 1; lower settings map to 1/(6 - f), higher ones to f - 4
            float d = 0;
            // Examples: f = 3 gives 1/3, f = 4 gives 1/2, f = 6 gives 2, f = 8 gives 4. Whenever f
            // < 5, 6 - f is above 1, so the division is never by zero.
            if(f == 5) {
                d = 1;
            }

            if(f < 5) {
                d = 1/(6 - f);
            }

            if(f > 5) {
                d = f - 4;
            }

            sensitivity = d;
        }


    }

    private native void setPositionNative( Vector3f position );

    private native void setRotationNative( Quat4f rotation );

    private native void getPositionNative( Vector3f position );

    private native void getRotationNative( Quat4f rotation );

    public native void interpolateOrthoProjMatrix( float left, float right, float bottom, float top, float near, float far, float gain );

    public native void setOrthoProjMatrix( float left, float right, float bottom, float top, float near, float far );

    public native void interpolateProjMatrixFromViewportSize( int width, int height, float near, float far );

    public native void setProjMatrixFromViewportSize( int width, int height, float near );

    public native int setProjMatrixFromOpenGL( float[] proj );

    public native int setViewMatrixFromRotatedOpenGLSmooth( float[] view, float gain );

    public native void getCameraRay( float x, float y, float offsetX, float offsetY, float width, float height, Vector3f out );

    public native void addPositionYNative( float dz );

    public native void addRotationNative( float dy );

    public native void setZoom( float zoom );

    private float aspectRatio;

    /**
     * Static and empty; Scene.update still calls it each frame through an instance.
     */
    public static void reset() {

        /*
        Nothing to reset
         */
    }


    public final void setRotation (Quat4f q)
    {
        setRotationNative( q );
    }

    public final void setPosition (Vector3f p)
    {
        setPositionNative( p );
    }

    public final void addRotation(float y)
    {
        addRotationNative(y);
    }

    /**
     * Returns nothing, so any result reaches the caller only through p; the same holds for
     * getRotation and q.
     */
    public final void getPosition (Vector3f p)
    {
        getPositionNative( p );
    }

    public final void getRotation (Quat4f q)
    {
        getRotationNative( q );
    }

    /**
     * The field receives w/h, so 1280 by 720 gives about 1.778. The native projection receives w,
     * h and the passed-in aspectRatio as its third argument. The viewport fields are updated after
     * the native call.
     */
    public final void setViewport(int w, int h, float aspectRatio)
    {
        this.aspectRatio = (float)w / (float)h;
        setProjMatrixFromViewportSize( w, h, aspectRatio );
        viewportWidth = w;
        viewportHeight = h;
    }

    private Vector3f position = new Vector3f();
    private Vector3f rotation = new Vector3f();
    private Vector3f scale = new Vector3f();

}
