/*
 * Factory for completed-trip list rows: the context passed in supplies the layout inflater that
 * getCompletedView uses to build one row per call.
 */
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

	public View getCompletedView(String date, String count, String amount)
    {
		// A new detached row on every call; count and amount arrive as ready-made strings, so no
		// number formatting happens here.
		View v = mInflater.inflate(R.layout.test_item2, null, false);
		TextView dateView=(TextView)v.findViewById(R.id.textDateComp);
		TextView countView=(TextView)v.findViewById(R.id.textCountComp);
		TextView amountView=(TextView)v.findViewById(R.id.textAmountComp);
		dateView.setText(date);
		countView.setText(count);
		amountView.setText(amount);
		return v;
    }

}
