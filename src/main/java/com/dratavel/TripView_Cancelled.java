/*
 * Factory for cancelled-trip list rows: the constructor keeps the context's layout inflater, and
 * getCancelledView inflates and fills one row per call.
 */
package com.dratavel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class TripView_Cancelled extends View{
	
	private LayoutInflater mInflater;

	public TripView_Cancelled(Context c) {
		super(c);
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getCancelledView(String date, String time, String cancelledBy)
    {
		// Inflated with no parent, so each call yields a new detached row; the three strings are
		// set as given, empty ones included.
		View v = mInflater.inflate(R.layout.test_item, null, false);
		TextView dateView=(TextView)v.findViewById(R.id.textDateCanc);
		TextView timeView=(TextView)v.findViewById(R.id.textTimeCanc);
		TextView cancelledByView=(TextView)v.findViewById(R.id.textCancelByCanc);
		dateView.setText(date);
		timeView.setText(time);
		cancelledByView.setText(cancelledBy);
		return v;
    }

}
