package com.dratavel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Row factory for cancelled trips: each getCancelledView call inflates a new row, so no row is
 * shared between list positions.
 */
public class TripView_Cancelled extends View{
	
	private LayoutInflater mInflater;

	public TripView_Cancelled(Context c) {
		super(c);
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getCancelledView(String dat, String tim, String cancBy)
    {
		// Null root leaves the row unattached, ready for a ListView.
		View v = mInflater.inflate(R.layout.test_item, null, false);
		TextView date=(TextView)v.findViewById(R.id.textDateCanc);
		TextView time=(TextView)v.findViewById(R.id.textTimeCanc);
		TextView cancelledBy=(TextView)v.findViewById(R.id.textCancelByCanc);
		date.setText(dat);
		time.setText(tim);
		cancelledBy.setText(cancBy);
		return v;
    }

}
