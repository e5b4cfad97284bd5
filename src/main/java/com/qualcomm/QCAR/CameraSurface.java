/*
 * Gives a CameraPreview the holder of this view's surface once the surface exists, so the camera
 * can draw its preview there. The view registers itself as its holder's callback; only creation
 * acts, while change and destruction do nothing.
 */
package com.qualcomm.QCAR;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

// Surface view that hands its holder to the camera preview once the surface is created
class CameraSurface extends SurfaceView implements SurfaceHolder.Callback
{
    private static final String LOGTAG = "QCAR";
    CameraPreview          cameraPreview;


    public CameraSurface(Context cameraActivity, CameraPreview cameraPreviw)
    {
        super(cameraActivity);

        cameraPreview = cameraPreviw;

        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        try
        {
            if (cameraPreview != null)
            {
                cameraPreview.setSurfaceHolder(holder);
                // Must follow setSurfaceHolder, since setPreviewDisplay passes the stored holder
                // to the camera and does nothing until a camera has been opened.
                cameraPreview.setPreviewDisplay();
            }
        }
        catch (Exception ex)
        {
            Log.e(LOGTAG, "Failed to set the camera preview display", ex);
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
    {
    }

}
