/*
 * Shows the splash layout for one second, then opens SlidingMain when a driver id is stored and
 * the logged-out flag is false. In every other case it opens LoginActivity.
 */
package com.dratavel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class TaxiSpalashActivity extends Activity
{	
	private Timer timer;
	private boolean isTimerRunning = false;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {   
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // Stores the app's internal files directory in Constant for other classes to read.
        Constant.CHILD_FOLDER = getFilesDir().getAbsolutePath();
        isTimerRunning = true;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			// Runs on the Timer's background thread after 1000 ms, and the activity is finished
			// before the next screen starts.
			public void run() {			
				MyPreferences pref = new MyPreferences(TaxiSpalashActivity.this);
				Intent i;
				if(!pref.getLoggedOut() && !pref.getDRIVERID().equals("")) {
					i = new Intent(TaxiSpalashActivity.this, SlidingMain.class);
					pref.setLoggedOut(false);
				} else {
					i = new Intent(TaxiSpalashActivity.this, LoginActivity.class);
				}
				finish();
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		}, 1000);
    }
    @Override
    protected void onDestroy() {
      // Cancelling the timer drops the pending task, so leaving the splash early does not launch
      // another screen.
      if(isTimerRunning) {
		timer.cancel();
        }
      	super.onDestroy();
    }
}
