package com.qualcomm.QCAR;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

// Class used for controlling and communicating with the Camera on Android devices
public class CameraPreview implements Camera.PreviewCallback
{
    private static final String  LOGTAG                     = "QCAR";
    /**
     * Tri-state feature switches for doAutofocus and doFlash: ON and OFF mean the feature is
     * managed, NONE means it is left untouched.
     */
    private static final int     CAMERAFEATURES_ON          = 0;
    private static final int     CAMERAFEATURES_OFF         = 1;
    private static final int     CAMERAFEATURES_NONE        = 2;
    private int                  doAutofocus                = CAMERAFEATURES_NONE;
    private int                  doFlash                    = CAMERAFEATURES_NONE;
    /**
     * Starts as FOCUS_MODE_FIXED and follows each mode that setFocusMode sets; asking for the
     * current mode returns true without touching the camera.
     */
    private int                  currentFocusMode           = FOCUS_MODE_FIXED;
    private static final int     FOCUS_MODE_AUTO            = 0;
    private static final int     FOCUS_MODE_FIXED           = 1;
    private static final int     FOCUS_MODE_INFINITY        = 2;
    private static final int     FOCUS_MODE_MACRO           = 3;
    /**
     * Set while an autoFocus request is outstanding and cleared in its callback or by
     * stopAutoFocus, so only one request runs at a time.
     */
    boolean                      isFocusing                 = false;
    /**
     * Sentinel format code; setParameters maps it to NV21 before any buffer is sized, so the
     * camera never receives this value.
     */
    private static final int     CAMERAFORMAT_YV12_AS_NV21  = -17;                          // -0x11
    private static final int     CAMERAFORMAT_YUV420NV21    = ImageFormat.NV21;
    private static final int     CAMERAFORMAT_RGB565        = ImageFormat.RGB_565;
    private static final int     CAMERAFORMAT_YUV420YV12    = ImageFormat.YV12;
    private int                  previewHeight              = -1;
    private int                  previewWidth               = -1;
    private int                  previewFramerate           = -1;
    private int                  previewFormat              = -1;
    private boolean              doRotate                   = false;
    private int                  supportedPreviewSizes[];

    private Activity             activity;
    private SurfaceHolder        surfaceHolder;
    private Camera               camera;

    // Variables used to handle preview callback buffer:
    private static final int     _BUFFERINDEX_INVALID_      = -1;
    /**
     * Buffer lifecycle: FREE, then IN_QUEUE (handed to the camera), then READY (holds the newest
     * frame), then LOCKED (returned by getImageBuffer and in use by the reader).
     */
    private static final int     BUFFERSTATE_FREE           = 0;
    private static final int     BUFFERSTATE_IN_QUEUE       = 1;
    private static final int     BUFFERSTATE_READY          = 2;
    private static final int     BUFFERSTATE_LOCKED         = 3;
    private byte[][]             previewBuffer;                                              // Our own buffers to be passed to the
                                                                                             // camera
    private int[]                previewBufferState;                                         // States of our buffers
    /**
     * Four buffers are enough for two queued with the camera, one ready and one locked at the same
     * moment.
     */
    private static final int     NUM_BUFFERS                = 4;                             // Number of buffers used for camera
    private int                  bufferReadyIndexPrev       = _BUFFERINDEX_INVALID_;         // Index of the previous buffer
                                                                                             // where the updated camera frame is
                                                                                             // stored
    private int                  bufferReadyIndex           = _BUFFERINDEX_INVALID_;         // Index of the buffer where the updated
                                                                                             // camera frame is stored
    private int                  bufferLockedIndex          = _BUFFERINDEX_INVALID_;         // Index of the buffer that is locked and
                                                                                             // cannot be used for the next camera
                                                                                             // frame
    Vector                       previewBufferIndexQueue    = new Vector();                  // Queue of buffer indices, called when
                                                                                             // camera preview frame is updated

    // Reflection handle and arguments to call addCallbackBuffer
    private java.lang.reflect.Method _addCallbackBufferFunc;
    /**
     * Reused for every call; it holds one element that is overwritten with the buffer before each
     * invoke.
     */
    private Object[]                 _addCallbackBufferArgs;                                 // Argument array for above function


    /**
     * Enables autofocus and flash handling by default; setParameters later replaces both with the
     * caller's values.
     */
    public CameraPreview(Activity act)
    {
        doAutofocus = CAMERAFEATURES_ON;
        doFlash = CAMERAFEATURES_ON;

        activity = act;
        surfaceHolder = null;

        // The result is ignored; this only logs when the camera permission is missing.
        checkPermission();
    }

    // This method returns true if and only of permission to access the camera has been granted to our application
    private boolean checkPermission()
    {
        if (activity != null)
        {
            PackageManager packageManager = activity.getPackageManager();

            if (packageManager != null)
            {
                // Attempt to query the camera's permission grant via the package manager
                try
                {
                    if (packageManager.checkPermission(Manifest.permission.CAMERA,
                        activity.getPackageName()) == PackageManager.PERMISSION_GRANTED)
                    {
                        return true;
                    }
                    else
                    {
                        Log.e(LOGTAG, "Connection to camera service failed, camera permission in manifest file may be missing");
                    }
                }
                catch (Exception e)
                {
                    Log.w(LOGTAG, "Failed to query camera permission");
                }
            }
        }

        return false;
    }

    // Method to call add call back buffer via reflection
    private void _addCallbackBuffer(byte[] callbackBuffer)
    {
        _addCallbackBufferArgs[0] = callbackBuffer;

        try
        {
            _addCallbackBufferFunc.invoke(camera, _addCallbackBufferArgs);
        }
        catch (Exception e)
        {
        }
    }

    // Method to set preview callback via reflection
    private void _setPreviewCallbackWithBuffer(Camera.PreviewCallback cb)
    {
        try
        {
            // Look up the Camera class
            Class cameraClass = Class.forName("android.hardware.Camera");

            // get the function setPreviewCallbackWithBuffer
            java.lang.reflect.Method setPreviewCallbackWithBufferFunc = null;
            // Matches by name alone and takes the first method found, without checking the
            // parameter types.
            java.lang.reflect.Method[] allmethods = cameraClass.getMethods();

            for (int i=0; i < allmethods.length; i++)
            {
                if (allmethods[i].getName().compareTo("setPreviewCallbackWithBuffer") == 0)
                {
                    setPreviewCallbackWithBufferFunc = allmethods[i];
                    break;
                }
            }

            if (setPreviewCallbackWithBufferFunc == null)
            {
                // When the method does not exist, no preview callback is registered and
                // onPreviewFrame is never called.
                return;
            }

            // call setPreviewCallbackWithBuffer
            Object arglist[] = new Object[1];
            arglist[0] = cb;
            setPreviewCallbackWithBufferFunc.invoke(camera, arglist);

        }
        catch (Exception e)
        {
            // nop
        }
    }

    // Method to create reflection objects used to call addCallbackBuffer
    private void initCameraCallback()
    {
        try
        {
            // Look up the Camera class and its addCallbackBuffer method
            Class cameraClass = Class.forName("android.hardware.Camera");
            _addCallbackBufferFunc = cameraClass.getMethod("addCallbackBuffer", new byte[1].getClass());
            _addCallbackBufferArgs = new Object[1];
        }
        catch (Exception e)
        {
            // nop
        }
    }

    // This method uses reflection to call setDisplayOrientation method on the camera object
    private boolean setDisplayOrientation()
    {
        boolean success = true;
        
        // Check if we need to call the display orientation function
        if (doRotate)
        {
            try
            {
                // Look up the Camera class and its setDisplayOrientation method
                Class cameraClass = Class.forName("android.hardware.Camera");
                java.lang.reflect.Method setDisplayOrientationFunc = cameraClass.getMethod("setDisplayOrientation", int.class);
                
                Object arglist[] = new Object[1];
                // Rotates the preview by a quarter turn for portrait layouts.
                arglist[0] = 90;
                setDisplayOrientationFunc.invoke(camera, arglist);
            }
            catch (Exception e)
            {
                // nop
                success = false;
            }
        }
        
        return success;
    }
    

    // Applies the preview size, frame rate, rotation, focus and flash settings to the camera
    // and sets up the preview callback buffers
    private boolean applyParameters()
    {
        if (camera == null)
        {
            return false;
        }

        // Try to get a reference to the current parameters from the camera
        Camera.Parameters parameters;

        try
        {
            parameters = camera.getParameters();
        }
        catch (Exception e)
        {
            Log.e(LOGTAG, "Unable to get camera parameters");
            return false;
        }

        // Log the supported focus modes
        try
        {
            String tempString = "";
            // getSupportedFocusModes may return null, which throws here; the catch turns that into
            // a log entry only.
            for (String str : parameters.getSupportedFocusModes())
            {
                tempString += str + ", ";
            }
            Log.d(LOGTAG, "Supported focus modes : " + tempString);
        }
        catch (Exception e)
        {
            Log.e(LOGTAG, "Unable to get supported focus modes");
        }

        // Log the supported flash modes
        try
        {
            String tempString = "";
            for (String str : parameters.getSupportedFlashModes())
            {
                tempString += str + ", ";
            }
            Log.d(LOGTAG, "Supported flash modes : " + tempString);
        }
        catch (Exception e)
        {
            Log.e(LOGTAG, "Unable to get supported flash modes");
        }

        // Set Preview size
        parameters.setPreviewSize(previewWidth, previewHeight);

        // Set Preview framerate
        parameters.setPreviewFrameRate(previewFramerate);

        // Set Preview format
        parameters.setPreviewFormat(previewFormat);

        // Check if we need to call the display orientation function, and if it fails then call the parameter rotate function
        if (doRotate)
        {
            if (!setDisplayOrientation())
            {
                // Display orientation not supported, let rotate in camera parameters
                parameters.setRotation(90);
            }
        }
        
        if (doAutofocus == CAMERAFEATURES_ON)
        {
            parameters.setFocusMode("auto");
        }
        else if (doAutofocus == CAMERAFEATURES_OFF)
        {
            parameters.setFocusMode("infinity");
        }

        // Any managed flash setting, ON or OFF, starts in "off"; a torch is turned on only through
        // setFlashTorchMode.
        if (doFlash != CAMERAFEATURES_NONE)
        {
            parameters.setFlashMode("off");
        }

        // Send parameters to the camera
        try
        {
            camera.setParameters(parameters);
        }
        catch (Exception e)
        {
            return false;
        }
        // Reads the parameters back to pick up what the camera accepted; the result is not used
        // further below.
        parameters = camera.getParameters();

        // Frame size in bytes, for example 640 x 480 at 12 bits per pixel (NV21) gives 460800.
        final int bufferSize = (previewWidth * previewHeight * ImageFormat.getBitsPerPixel(previewFormat)) / 8;
        previewBuffer = new byte[NUM_BUFFERS][];
        previewBufferState = new int[NUM_BUFFERS];
        for (int i = 0; i < NUM_BUFFERS; i++)
        {
            previewBuffer[i] = new byte[bufferSize];
            previewBufferState[i] = BUFFERSTATE_FREE;
        }

        // Clears indices left from an earlier configuration, so the queue matches only the buffers
        // registered below.
        previewBufferIndexQueue.removeAllElements();

        // Call initialization
        initCameraCallback();
        
        // Queue the first two buffers for the camera callback
        _addCallbackBuffer(previewBuffer[0]);
        // Only two buffers are queued at first; the others stay free for onPreviewFrame to hand
        // over one at a time.
        _addCallbackBuffer(previewBuffer[1]);
        previewBufferIndexQueue.add(0);
        previewBufferIndexQueue.add(1);

        previewBufferState[0] = BUFFERSTATE_IN_QUEUE;
        previewBufferState[1] = BUFFERSTATE_IN_QUEUE;

        // Set the preview callback via reflection
        _setPreviewCallbackWithBuffer(this);

        // Request garbage collection
        System.gc();

        Log.d(LOGTAG, "CameraPreview: Initializing camera capturing finished");

        return true;
    }

    // Called by the renderer to return the newest preview/camera image
    // Synchronized because onPreviewFrame updates the buffer states from another thread.
    public synchronized byte[] getImageBuffer()
    {
        if (bufferReadyIndex == _BUFFERINDEX_INVALID_)
        {
            return null;
        }
        else
        {
            // Set the buffer that was previously returned by getImageBuffer to free
            if (bufferLockedIndex != _BUFFERINDEX_INVALID_)
            {
                previewBufferState[bufferLockedIndex] = BUFFERSTATE_FREE;
            }

            // Set state of the new buffer to locked
            previewBufferState[bufferReadyIndex] = BUFFERSTATE_LOCKED;
            bufferLockedIndex = bufferReadyIndex;
            bufferReadyIndex = _BUFFERINDEX_INVALID_;

            // Return the newly assigned readyBuffer
            return previewBuffer[bufferLockedIndex];
        }
    }

    // Debugging hook for the buffer states; does nothing
    private void debugBufferStatus(String tag)
    {
    }

    // Returns the index of the first buffer with the given state, or -1 if there is none
    private int getFirstBufferIndexWithState(int state)
    {
        for (int i = 0; i < NUM_BUFFERS; i++)
        {
            if (previewBufferState[i] == state)
            {
                return i;
            }
        }

        // Same value as _BUFFERINDEX_INVALID_.
        return -1;
    }

    @Override
    public synchronized void onPreviewFrame(byte[] data, Camera cam)
    {
        // Remembers the last unread frame so it can be freed once a newer one replaces it.
        bufferReadyIndexPrev = bufferReadyIndex;

        // Get the index of the buffer that is marked as ready for Camera preview frame
        try
        {
            bufferReadyIndex = (Integer) previewBufferIndexQueue.firstElement();
            previewBufferIndexQueue.removeElementAt(0);
        }
        catch (Exception e)
        {
            // An empty queue means the frame did not arrive in one of our tracked buffers, so no
            // state is changed.
            bufferReadyIndex = _BUFFERINDEX_INVALID_;
        }

        // -----------------------------------------------------------------------------------
        // Send current readyBufferIndex back to Camera to be refreshed with new content
        // -----------------------------------------------------------------------------------
        if (bufferReadyIndex != _BUFFERINDEX_INVALID_)
        {
            try
            {
                // Change previous BUFFERSTATE_READY back to free
                if (bufferReadyIndexPrev != _BUFFERINDEX_INVALID_)
                {
                    // An unread older frame is dropped; only the newest frame stays READY.
                    previewBufferState[bufferReadyIndexPrev] = BUFFERSTATE_FREE;
                }
                previewBufferState[bufferReadyIndex] = BUFFERSTATE_READY;

                // Pass the first free buffer to the Camera
                int freeBufferIndex = getFirstBufferIndexWithState(BUFFERSTATE_FREE);
                if (freeBufferIndex >= 0)
                {
                    previewBufferState[freeBufferIndex] = BUFFERSTATE_IN_QUEUE;
                    _addCallbackBuffer(previewBuffer[freeBufferIndex]);
                    previewBufferIndexQueue.add(freeBufferIndex);
                }
                else
                {
                    // If no free buffer exists, pass a buffer that is already queued again
                    freeBufferIndex = getFirstBufferIndexWithState(BUFFERSTATE_IN_QUEUE);
                    if (freeBufferIndex >= 0)
                    {
                        _addCallbackBuffer(previewBuffer[freeBufferIndex]);
                    }
                }

                // Notify native code that a new frame is available
                newFrameAvailable();
            }
            catch (Exception e)
            {
                // nop
            }
        }
    }

    private native void newFrameAvailable();


    public boolean init()
    {
        // Open the default i.e. the first rear facing camera
        // Try opening the camera multiple times if 'open' fails
        for (int i = 4; i >= -1; --i)
        {
            try
            {
                camera = Camera.open();
                if (camera != null)
                {
                    break;
                }
            }
            catch (RuntimeException re)
            {
                // nop
            }

            // Sleep for 250 ms for next attempt
            if (i > 0)
            {
                try
                {
                    synchronized (this)
                    {
                        // wait() needs this object's monitor; it serves as an interruptible 250 ms
                        // sleep.
                        this.wait(250);
                    }
                }
                catch (InterruptedException e1)
                {
                    // nop
                }
            }
        }

        if (camera == null)
        {
            Log.e(LOGTAG, "Connection to camera service failed, camera may be used by another process or camera permission in manifest file may be missing");
            return false;
        }
        else
        {
            return true;
        }
    }

    public boolean start()
    {
        if (camera != null)
        {
            try
            {
                camera.startPreview();
            }
            catch (Exception e)
            {
                Log.e(LOGTAG, "Failed to start camera preview");
                return false;
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean stop()
    {
        if (camera != null)
        {
            try
            {
                camera.stopPreview();
            }
            catch (Exception e)
            {
                Log.e(LOGTAG, "Failed to stop camera preview");
                return false;
            }
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean deinit()
    {
        if (camera == null)
        {
            return false;
        }
        else
        {
            try
            {
                camera.release();
            }
            catch (Exception e)
            {
                Log.e(LOGTAG, "Error occurred while releasing camera");
            }
            // Cleared even if release threw, so the next init opens a fresh camera.
            camera = null;
        }

        // Release memory for the camera callback buffers
        previewBuffer = null;
        previewBufferState = null;

        // Request garbage collection
        System.gc();

        return true;
    }

    public void setSurfaceHolder(SurfaceHolder h)
    {
        surfaceHolder = h;
    }

    public int getWidth()
    {
        return previewWidth;
    }

    public int getHeight()
    {
        return previewHeight;
    }

    public boolean getDoRotate()
    {
        return doRotate;
    }

    /**
     * iResolution and iFocusMode are not used. Must be called after init, because applyParameters
     * returns false while there is no camera.
     */
    public void setParameters(int width, int height, int framerate, int format, boolean disableRotation, int doAutofocus, int doFlash, int iResolution, int iFocusMode)
    {
        previewWidth = width;
        previewHeight = height;
        previewFramerate = framerate;
        previewFormat = format;

        this.doAutofocus = doAutofocus;
        this.doFlash = doFlash;

        // YV12 requested as NV21 is handled as NV21
        if (previewFormat == CAMERAFORMAT_YV12_AS_NV21)
        {
            previewFormat = CAMERAFORMAT_YUV420NV21;
        }

        // Rotate only in portrait orientation, unless the caller disabled it
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !disableRotation)
        {
            this.doRotate = true;
        }
        else
        {
            this.doRotate = false;
        }
        // Lets apply the previously queried parameters
        applyParameters();
    }

    public int[] getSupportedPreviewSizes()
    {
        // Check if the camera exists
        if (camera == null)
        {
            return null;
        }

        // Check if the supportedPreviewSizes is already initialized
        if (supportedPreviewSizes != null)
        {
            // Cached after the first query and never recomputed, even after the camera is
            // reopened.
            return supportedPreviewSizes;
        }

        // Get the camera parameters
        Camera.Parameters parameters;
        try
        {
            parameters = camera.getParameters();
        }
        catch (Exception e)
        {
            return null;
        }

        // Get the supported preview sizes
        List<Camera.Size> list = parameters.getSupportedPreviewSizes();
        // Interleaved width/height pairs, for example two sizes give [w0, h0, w1, h1] of length 4.
        supportedPreviewSizes = new int[(list.size() << 1)];
        int i = 0;

        // Allocate an interleaved array for the returned preview sizes
        for (Iterator<Camera.Size> iter = list.listIterator(); iter.hasNext(); i++)
        {
            Camera.Size element = iter.next();
            supportedPreviewSizes[i << 1] = element.width;
            supportedPreviewSizes[(i << 1) + 1] = element.height;
        }

        // Return the interleaved preview sizes
        return supportedPreviewSizes;
    }

    public boolean setFocusMode(int mode)
    {
        if (mode == currentFocusMode)
        {
            return true;
        }

        // Focus modes are left untouched when autofocus is unmanaged (NONE).
        if (doAutofocus == CAMERAFEATURES_NONE || camera == null)
        {
            return false;
        }

        // Get the camera parameters
        Camera.Parameters parameters = camera.getParameters();

        // Get list of supported focus modes
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();

        // Set the requested mode
        switch (mode)
        {
        case FOCUS_MODE_AUTO:
            // With autofocus turned off, auto mode must be supported by the camera
            if (doAutofocus == CAMERAFEATURES_OFF && !supportedFocusModes.contains("auto"))
            {
                return false;
            }

            parameters.setFocusMode("auto");
            break;

        case FOCUS_MODE_INFINITY:
            if (!supportedFocusModes.contains("infinity"))
            {
                return false;
            }

            parameters.setFocusMode("infinity");
            break;

        case FOCUS_MODE_FIXED:
            if (!supportedFocusModes.contains("fixed"))
            {
                return false;
            }

            parameters.setFocusMode("fixed");
            break;

        case FOCUS_MODE_MACRO:
            if (!supportedFocusModes.contains("macro"))
            {
                return false;
            }

            parameters.setFocusMode("macro");
            break;

        default:
            return false;
        }

        // Send the parameters to the camera
        camera.setParameters(parameters);
        currentFocusMode = mode;

        return true;
    }

    public boolean startAutoFocus()
    {
        // Only starts in "auto" focus mode with autofocus ON, and only while no earlier request is
        // pending.
        if (camera != null && isFocusing == false && doAutofocus != CAMERAFEATURES_NONE && doAutofocus != CAMERAFEATURES_OFF
            && camera.getParameters().getFocusMode().equals("auto"))
        {
            isFocusing = true;

            camera.autoFocus(new Camera.AutoFocusCallback()
            {
                @Override
                public void onAutoFocus(boolean success, Camera camera)
                {
                    Log.d(LOGTAG, "Auto Focus complete!!! We were " + ((success) ? "" : "not ") + "successfull.");
                    isFocusing = false;
                }
            });
        }
        else
        {
            return false;
        }
        return true;
    }

    public boolean stopAutoFocus()
    {
        if (doAutofocus != CAMERAFEATURES_NONE && camera != null)
        {
            camera.cancelAutoFocus();
            isFocusing = false;
        }
        else
        {
            return false;
        }

        return true;
    }

    public boolean setFlashTorchMode(boolean on)
    {
        if (camera == null)
        {
            return false;
        }

        switch (doFlash)
        {
        case CAMERAFEATURES_NONE:
            return false;

        case CAMERAFEATURES_ON:
            Camera.Parameters parameters;
            parameters = camera.getParameters();

            if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains("torch"))
            {
                String flashMode = parameters.getFlashMode();

                // The parameters are still sent to the camera when the mode already matches.
                if (on && !flashMode.equals("torch"))
                {
                    // Turn the flash ON
                    parameters.setFlashMode("torch");
                }
                else if (!on && !flashMode.equals("off"))
                {
                    // Turn the flash OFF
                    parameters.setFlashMode("off");
                }

                camera.setParameters(parameters);
            }
            else
            {
                return false;
            }
            break;
        case CAMERAFEATURES_OFF:
        default:
            return false;
        }
        
        return true;
    }

    public void setPreviewDisplay()
    {
        try
        {
            if (camera != null)
            {
                camera.setPreviewDisplay(surfaceHolder);
            }
        }
        catch (IOException e)
        {
            Log.e(LOGTAG, "Failed to set preview display for Camera");
        }
    }
}
