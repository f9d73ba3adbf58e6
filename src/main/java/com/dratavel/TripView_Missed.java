/*
 * Factory for missed-trip list rows, built from the context's layout inflater; getMissedView makes
 * one row holding a date and a count.
 */
package com.dratavel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class TripView_Missed extends View{
	
	private LayoutInflater mInflater;

	public TripView_Missed(Context c) {
		super(c);
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getMissedView(String date, String count)
    {
		// Each call inflates a separate detached row, so callers may keep every returned view.
		View v = mInflater.inflate(R.layout.test_item3, null, false);
		TextView dateView=(TextView)v.findViewById(R.id.textDateMissed);
		TextView countView=(TextView)v.findViewById(R.id.textCountMissed);
		dateView.setText(date);
		countView.setText(count);
		return v;
    }

}
