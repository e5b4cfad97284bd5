package com.qualcomm.QCAR;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

//Helper class to manage the view shown as camera background behind
//the GLSurfaceView and to schedule render requests on that GLSurfaceView.
public class BackgroundSurfaceManager {

	public static final int PREVIEW_RGB565_TEXTURE = 0;
	public static final int PREVIEW_YUVNV21_TEXTURE = 1;
	public static final int PREVIEW_YUVNV21_STREAMING_TEXTURE = 2;
	public static final int PREVIEW_CAMERASURFACE = 3;
	public static final int PREVIEW_RGB565_TEXTURE_PLUS_CAMERASURFACE = 4;
	public static final int PREVIEW_BITMAP = 5;

	private static final String LOGTAG = "QCAR";
	
	// The dimensions used for the cameraPreview 
	int previewWidth;
	int previewHeight;
	ScheduledFuture mFixedFrameRateRunnerTask;
	ScheduledFuture mRenderRequestWatcherTask;
	ScheduledThreadPoolExecutor timer = new ScheduledThreadPoolExecutor(1);
	int mode; 	// current preview mode
		
	// members for positioning the video background
	int surfaceOffsetX;
	int surfaceOffsetY;
	
	int surfaceWidth;
	int surfaceHeight;
	int screenWidth;
	int screenHeight;
	
	int surfacePosX;
	int surfacePosY;
	
	CameraSurface cameraSurface;
	BitmapSurface bitmapSurface;
	CameraPreview cameraPreview;
	FrameLayout cameraControlLayout; 
	
	Activity activity;
	View backgroundView;
	private View oldBackgroundView;
	
	
	GLSurfaceView glSurfaceView;
	ViewGroup glSurfaceViewParent;
	
	boolean inited = false;
	
	int glSurfaceViewChildPosition = 0;
	
	public BackgroundSurfaceManager (Activity activity, CameraPreview cameraPreview){
		// The executor starts shut down so that restartTimer and setSynchronousRenderMode see
		// isShutdown() and build a fresh single-thread executor on first use.
		timer.shutdown(); // the timer is (re)created on demand in restartTimer
		this.activity = activity;
		this.cameraPreview = cameraPreview;
		//init some variables
		surfaceOffsetX = surfaceOffsetY = surfacePosX = surfacePosY = surfaceHeight = surfaceWidth = screenHeight = screenWidth = mode = 0;
	}
	//function to find the GLSurfaceView on which native content is drawn. 
	private GLSurfaceView searchForGLSurfaceView(View rootView)
	{
		GLSurfaceView glView = null;
		
		try{
			ViewGroup vg = (ViewGroup) (rootView);
			int childcount=vg.getChildCount();
			for (int i=0; i<childcount; i++){
				
				View view = vg.getChildAt(i);				
				if (view instanceof GLSurfaceView){
					glView = (GLSurfaceView)view;
					// Records the index within the immediate parent so addBackgroundView can
					// insert the background just above the GL view in that same parent.
					glSurfaceViewChildPosition = i;
					break;				
				} 
				//recursive search in all Viewgroups
				else if (view instanceof ViewGroup){
					glView = searchForGLSurfaceView(view);
					
					if (glView != null){
						break;
					}
				}
			}
		}
		catch (Exception e){
			glView = null;
		}
		
		return glView;
		
	}
	
	final boolean removeBackgroundView(){
		boolean ret = false;
		
		
		// oldBackgroundView is the only view ever removed; callers must move backgroundView into
		// it first.
		if ((glSurfaceView == null) || (oldBackgroundView == null)){
			return false; // immediate return, currently null or nothing to do.
		}
		
		try{
			ViewGroup parentGlViewGroup = (ViewGroup)(glSurfaceView.getParent());
			int parentChildcount = parentGlViewGroup.getChildCount();
			
			for (int i=0; i<parentChildcount; i++){
				if (parentGlViewGroup.getChildAt(i) == oldBackgroundView){
					parentGlViewGroup.removeViewAt(i);
					// Cleared so a second call finds nothing to remove and returns false.
					oldBackgroundView = null;
					ret = true;
					break;
				}
			}	
		}
		catch (Exception e){
			
		}

		return ret;
	}

	private boolean addBackgroundView(){
		boolean ret = true;
		
		// locate the GLSurfaceView
		retrieveGLSurfaceView();
		
		try	{
			
			if(glSurfaceView != null)
			{
				
				// Add the view into the GL View's layout
				glSurfaceViewParent = (ViewGroup)(glSurfaceView.getParent());
				
				// queue on UI Thread 
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// backgroundView is filled in by a runnable queued in init, so it may
						// still be null here; this check skips the add rather than failing.
						if (backgroundView != null){
							// just in case, remove the background view 
							removeBackgroundView();
							// Index glSurfaceViewChildPosition + 1 places the background after the
							// GL view in the parent's child order.
							glSurfaceViewParent.addView(backgroundView, glSurfaceViewChildPosition + 1, 
								new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
							backgroundView.setVisibility(View.VISIBLE);
						}
					}
				});
				ret = true;
			}
			else
			{
				// bad luck we did not find the GLSurfaceView!
				// TODO: handle!
				ret = false;
				
				if(activity != null)
				{
					// Without a GL view, the background is attached to the activity's content
					// instead, and false is still returned.
					activity.addContentView(
							backgroundView, new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				
			}
		}
		catch (Exception e)
		{
			Log.e(LOGTAG, "Could not configure video background");
			ret = false;
		}
		
		return ret;
	}

	// initialize, adding the content view (backgroundView may stay null if this mode
	//does not require a view)
	public boolean init(int type, int previewWidth, int previewHeight){
		boolean ret = true;
		
		this.previewWidth=previewWidth;
		this.previewHeight=previewHeight;
		
		// Switching modes: the current view is handed to oldBackgroundView so the next
		// removeBackgroundView detaches it, and the surfaces are dropped so a new one is built for
		// the new mode.
		if (this.backgroundView != null){
			//retrieve (again) the GLSurfaceView to remove the childView.
			retrieveGLSurfaceView();			
			//make sure we reset the cameraControlLayout to null
			if (cameraControlLayout != null){
				cameraControlLayout = null;
			}
			if (cameraSurface != null){
				cameraSurface = null;
			}
			if (bitmapSurface != null){
				bitmapSurface = null;
			}
			oldBackgroundView = backgroundView;
			backgroundView = null;		
			System.gc();
		}
		
		switch (type){
			case PREVIEW_RGB565_TEXTURE:
			case PREVIEW_YUVNV21_TEXTURE:
			case PREVIEW_YUVNV21_STREAMING_TEXTURE:
				// Texture modes draw the camera image in GL and need no background view.
				backgroundView=null;
				break;
				
			case PREVIEW_CAMERASURFACE:
			case PREVIEW_RGB565_TEXTURE_PLUS_CAMERASURFACE:
				// queue on UI Thread 
				activity.runOnUiThread(new Runnable() {
						public void run() {
							cameraControlLayout = new FrameLayout(activity);				
							cameraSurface = new CameraSurface(activity, cameraPreview);
							cameraControlLayout.addView(cameraSurface);
							backgroundView = cameraControlLayout;	
						}
					});
				break;
				
			case PREVIEW_BITMAP:
				// queue on UI Thread 
				activity.runOnUiThread(new Runnable() {
						public void run() {
							bitmapSurface = new BitmapSurface(activity);
							// The outer class fields are used because the parameters are shadowed
							// by these names inside the anonymous class.
							bitmapSurface.init(BackgroundSurfaceManager.this.previewWidth,BackgroundSurfaceManager.this.previewHeight);
							backgroundView = bitmapSurface;
						}
					});
				break;
												
			default:
				// An unknown type returns before mode, inited or the surface parameters change.
				return false;
			
		}
		
		this.mode = type;
		applySurfaceParameters();
		
		inited=ret;
		
		return ret;
	}
	
	// set the screen and surface dimensions and offsets, then reposition the background
	public void setSurfaceParameters(int screenWidth, int screenHeight, int surfaceWidth, int surfaceHeight, 
			                         int surfaceOffsetX, int surfaceOffsetY)
	{
		// we set the new values
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		
		this.surfaceWidth = surfaceWidth;
		this.surfaceHeight = surfaceHeight;
		
		this.surfaceOffsetX = surfaceOffsetX;
		this.surfaceOffsetY = surfaceOffsetY;
		
		applySurfaceParameters(); 
	}

	private void applySurfaceParameters(){
		// we apply the new values
		surfacePosX = (screenWidth - surfaceWidth) / 2 + surfaceOffsetX;
		surfacePosY = (screenHeight - surfaceHeight) / 2 + surfaceOffsetY;
		
		// Only the camera-surface mode is positioned with padding; RGB565-plus-camera-surface mode
		// keeps full-size layout.
		if (mode == PREVIEW_CAMERASURFACE && cameraControlLayout != null){
			// queue on UI Thread 
			activity.runOnUiThread(new Runnable() {
					public void run() {
						// Right and bottom padding are the space left after the surface; e.g. 800
						// - 90 - 640 = 70.
						cameraControlLayout.setPadding(surfacePosX, surfacePosY, 
	                    	screenWidth - surfacePosX - surfaceWidth, screenHeight - surfacePosY - surfaceHeight);
					}
				});
		}
		update(true);
	}
	
	public void update(boolean forceErase){
		//make things simpler by updating bitmap directly here
		if (mode == PREVIEW_BITMAP && bitmapSurface != null){
			bitmapSurface.update(surfacePosX, surfacePosY, surfaceWidth, surfaceHeight, forceErase, cameraPreview.getDoRotate());
		}
	}
	
	// Call when corresponding activity pauses
	public void onPause(){
		if (inited){
		
		// stop timer:
			if(!timer.isShutdown()){					
				// Shutting down stops both scheduled tasks; setSynchronousRenderMode restarts the
				// timer because it checks isShutdown().
				timer.shutdown();					
			}


		retrieveGLSurfaceView();
		// A view left by a mode switch in init goes first.
		removeBackgroundView();
		// The current view is detached but kept in backgroundView so onResume can add it again.
		oldBackgroundView = backgroundView;
		removeBackgroundView();
		}
	}
	
	// Call when corresponding activity resumes
	public void onResume(){
		if (inited){ 
		addBackgroundView();
		applySurfaceParameters();
		}
		
	}
	
	// Retrieves the GLSurfaceView, and return true if correctly found.
	private boolean retrieveGLSurfaceView(){
		// locate the GLSurfaceView
		boolean found = true;
		try{
			// Search recursively for a GLView.
			
			glSurfaceView = searchForGLSurfaceView(activity.getWindow().getDecorView());
						
			if(glSurfaceView == null)
			{// bad luck we did not find the GLSurfaceView!
				// TODO: handle!
				Log.w(LOGTAG, "No GLSurfaceView found in Activity's view hierarchy");
				found = false;
			}
			else
			{
				// set the rendering mode to notify when dirty 
				// in order to obtain on demand rendering: 
				applyRenderWhenDirty();
			}
			
		}
		catch (Exception e)
		{	
			Log.e(LOGTAG, "Failed to search for GLSurfaceView");
			found = false;
		}	
		if (glSurfaceView==null){
			found=false;
		}
		
		return found;
	}
	
	
	// Call to apply the "RENDERMODE_WHEN_DIRTY" mode.
	// Needs to be applied after the GLSurfaceView is initialized.
	public void applyRenderWhenDirty(){ 
		if (glSurfaceView != null){
			glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
	}
	
	// variables for adapting to the provided fps limits
	private long minMS, maxMS;		  // render periods in millis derived from the min/max fps
	boolean mSynchronous = false; 		  // true: use the min fps period, false: use the max fps period
	long delayMS; 					  // the timer delay for watcher
	AtomicBoolean mRenderRequestServiced = new AtomicBoolean(false);
	AtomicBoolean mRenderRequested = new AtomicBoolean(false);
	
	public void setRenderLimits(int minRenderingFPS, int maxRenderingFPS){
		// internally store in millis
		minMS = 1000 / minRenderingFPS;
		maxMS = 1000 / maxRenderingFPS;
		long newDelayMS = mSynchronous ? minMS : maxMS;
		
		// Rescheduling only on change avoids resetting the running tasks on every call.
		if (newDelayMS != delayMS){
			// delay has changed, restart with new delay to take effect
			delayMS = newDelayMS;
			restartTimer();
		}
	}
	
	public void setSynchronousRenderMode(boolean synchronous){
		// Also passes when the timer is shut down, so this call restarts rendering after onPause.
		if (mSynchronous != synchronous || timer.isShutdown()){
			// set new mode
			mSynchronous = synchronous;
			
			applyRenderWhenDirty();
				
			// set delay
			delayMS =  (mSynchronous) ? minMS : maxMS;
			// start timer
			
			restartTimer();
		}
	}
	
	private synchronized void restartTimer(){
		if (timer.isShutdown()){
			timer = new ScheduledThreadPoolExecutor(1);
		}
		
		// cancel(true) may interrupt a task mid-run; both handles are then cleared so the watcher
		// creates a fresh fixed-rate runner.
		if (mFixedFrameRateRunnerTask != null && !mFixedFrameRateRunnerTask.isCancelled()){
			mFixedFrameRateRunnerTask.cancel(true);
		}

		if (mRenderRequestWatcherTask != null && !mRenderRequestWatcherTask.isCancelled()){
			mRenderRequestWatcherTask.cancel(true);
		}
		
		mFixedFrameRateRunnerTask = null;
		mRenderRequestWatcherTask = null;
		
		mRenderRequestWatcherTask = timer.scheduleWithFixedDelay (new Runnable() {

			public final void run() {

				// compareAndSet consumes the request so each requestRender call leads to at most
				// one render from the watcher.
				if( mRenderRequested.compareAndSet(true, false) )
				{	
					// rendering has been requested 
					if( glSurfaceView != null )
					{
						// Request glSurfaceView to call our renderer:
						glSurfaceView.requestRender();
						// Marks that a frame was just requested so the next fixed-rate tick skips
						// its own request.
						mRenderRequestServiced.set(true);
						
						// and ensure the frequent calls -- may not have been initialized yet 
						// restartTimer holds the same lock, so a runner made here is one it cancels.
						synchronized (BackgroundSurfaceManager.this) {
						if( mFixedFrameRateRunnerTask == null )
						{
							// create
							mFixedFrameRateRunnerTask = timer.scheduleAtFixedRate(new Runnable() {

								public final void run() 
								{
									boolean hasBeenRequested = mRenderRequestServiced.getAndSet(false);

									// A tick with no recent watcher render requests a frame
									// itself, so rendering never falls below the fixed rate.
									if( !hasBeenRequested && glSurfaceView != null )
									{
										// Request glSurfaceView to call our renderer:
										glSurfaceView.requestRender();
										// In non-synchronous mode the first self-driven tick
										// cancels the watcher, leaving only the fixed-rate runner.
										if (!mSynchronous) // if not synchronous, also stop the render request watcher
										{ // TODO: it should be handled as an instance variable, not with this work-around.
											if (!mRenderRequestWatcherTask.isCancelled()){
												mRenderRequestWatcherTask.cancel(false);
											}
										}
									}									
								}
							}, 0, delayMS, TimeUnit.MILLISECONDS );
						}
						}
					}
				}
					
			}
		}, 0, delayMS/4, TimeUnit.MILLISECONDS )
			; // There is no exact way of waiting for a new frame,
			  // so we need to keep checking with a shared atomic boolean
			  // This time needs to be a few times smaller than the expected fps to avoid becoming the bottleneck
		
	}

	public void requestRender(){
		// Only sets a flag; the watcher task performs the actual render request on the timer
		// thread.
		this.mRenderRequested.set(true);
	}	
	
}
