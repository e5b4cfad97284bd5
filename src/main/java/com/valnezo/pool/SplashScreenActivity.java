/*
 * Shows a full-screen splash layout, plays a chain of view animations, then opens MenuMainActivity
 * with a fade transition. onCreate starts three animations, and only the first reports back to
 * this activity. When it ends, onAnimationEnd starts a second set, and the end of that set opens
 * the menu. A tap anywhere on the layout opens the menu early. The ready flag makes sure the menu
 * is launched at most once.
 */
package com.valnezo.pool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.valnezo.billiards.billaboom.R;

public class SplashScreenActivity extends Activity implements OnClickListener, AnimationListener
{
// Private members:

    private boolean ready;
    /**
     * True until the second animation set has been started; onAnimationEnd uses it to tell the
     * first end event from the second.
     */
    boolean billPhase = true;


    protected static final String LICENSE_VARIABLE = "Decompilation or disassembly prohibited. You may not extract any information, disassemble, decompile or otherwise attempt to derive the source code of this software. If you read this you have committed a crime of decompilation the application";

// Overriden methods:

    @Override protected void onCreate(Bundle savedInstanceState)
      {        
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash);       

       findViewById(R.id.SplashScreen).setOnClickListener(this);


	         	
	   // Only this animation gets the listener, so its end alone drives the next step, even if the
	   // other two finish later.
	   Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash_3r_0);
       animation.setAnimationListener(this);
       // Fill-after keeps each view at its final animated state instead of snapping back.
       animation.setFillAfter(true);
       animation.setRepeatCount(0);
       findViewById(R.id.splash_3r_0).startAnimation(animation);
		 
	   animation = AnimationUtils.loadAnimation(this, R.anim.splash_3r_1);
       animation.setFillAfter(true);
       animation.setRepeatCount(0);
       findViewById(R.id.splash_3r_1).startAnimation(animation);
	   
	   animation = AnimationUtils.loadAnimation(this, R.anim.splash_3r_2);
       animation.setFillAfter(true);
       animation.setRepeatCount(0);
       findViewById(R.id.splash_3r_2).startAnimation(animation);

       // Set only after setup, so a tap can launch the menu only once the animations are running.
       ready = true;
      }
    
// Implemented methods:

    @Override public void onClick(View v)
      { 
        if (v.getId() == R.id.SplashScreen && ready)
          {
	            startActivity(new Intent(SplashScreenActivity.this, MenuMainActivity.class));
	            overridePendingTransition(R.anim.alpha_enter_normal, R.anim.alpha_exit_normal);
	            // Clearing ready also stops onAnimationEnd from starting a second copy of the menu
	            // when the pending animations finish.
	            ready = false;
          }
      } 
    @Override public void onAnimationEnd(Animation animation)
    {
        // False after a tap has already launched the menu; any later end events are ignored.
        if (ready){
            if(billPhase){
                billPhase = false;
                Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.splash_bill_0);
                animation1.setAnimationListener(this);
                animation1.setFillAfter(true);
                animation1.setRepeatCount(0);
                // Only splash_bill_0 reports its end, which triggers the else branch below.
                findViewById(R.id.splash_bill_0).startAnimation(animation1);
                findViewById(R.id.splash_bill_0).setVisibility(View.VISIBLE);

                // This reuses the splash_3r_2 and splash_3r_1 animation resources on the
                // splash_bill views.
                Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.splash_3r_2);
                animation2.setFillAfter(true);
                animation2.setRepeatCount(0);
                findViewById(R.id.splash_bill_1).startAnimation(animation2);
                findViewById(R.id.splash_bill_1).setVisibility(View.VISIBLE);

                Animation animation3 = AnimationUtils.loadAnimation(this, R.anim.splash_3r_1);
                animation3.setFillAfter(true);
                animation3.setRepeatCount(0);
                findViewById(R.id.splash_bill_2).startAnimation(animation3);
                findViewById(R.id.splash_bill_2).setVisibility(View.VISIBLE);
            }else{
                startActivity(new Intent(SplashScreenActivity.this, MenuMainActivity.class));
                overridePendingTransition(R.anim.alpha_enter_normal, R.anim.alpha_exit_normal);
                ready = false;
            }
    }
}    public void onAnimationRepeat(Animation animation){}
    public void onAnimationStart(Animation animation){}

}
