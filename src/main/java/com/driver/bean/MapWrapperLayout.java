package com.driver.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.dratavel.HomeMapActivity;
import com.google.android.gms.maps.GoogleMap;

/**
 * The layout around the home map. A touch on the map, or a zoom button through startTimer, stops
 * HomeMapActivity from re-centring the camera on each position update; it resumes
 * RESUME_DELAY ms after the last such touch.
 */
public class MapWrapperLayout extends RelativeLayout {

	static final long RESUME_DELAY = 10000;

	static Handler handler;
	static final Runnable resume = new Runnable() {
		@Override
		public void run() {
			HomeMapActivity.updatePosition = true;
		}
	};

	GoogleMap map;
	int bottomOffsetPixels;

	public MapWrapperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(GoogleMap map, int bottomOffsetPixels) {
		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	public static void startTimer() {
		HomeMapActivity.updatePosition = false;
		if (handler == null)
			handler = new Handler(Looper.getMainLooper());
		handler.removeCallbacks(resume);
		handler.postDelayed(resume, RESUME_DELAY);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			startTimer();
		return super.dispatchTouchEvent(ev);
	}
}
