package com.dratavel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class TripView_Completed extends View{
	
	private LayoutInflater mInflater;

	public TripView_Completed(Context context) {
		super(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Each call inflates a new row. The amount is shown exactly as passed, so callers add any
	 * currency sign.
	 */
	public View getCompletedView(String dat, String coun, String amt)
    {
		// Null root leaves the row unattached, ready for a ListView.
		View v = mInflater.inflate(R.layout.test_item2, null, false);
		TextView date=(TextView)v.findViewById(R.id.textDateComp);
		TextView count=(TextView)v.findViewById(R.id.textCountComp);
		TextView amount=(TextView)v.findViewById(R.id.textAmountComp);
		date.setText(dat);
		count.setText(coun);
		amount.setText(amt);
		return v;
    }

}
