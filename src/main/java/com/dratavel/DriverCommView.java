/*
 * Inflates a single commission row from the test_item_com layout and fills in its amount, name and
 * reference-type text.
 */
package com.dratavel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class DriverCommView extends View{

	private LayoutInflater mInflater;
	public DriverCommView(Context c) {
		super(c);
		mInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getCommissionView(String dtype, String dName, String amt){
		View  viewDetail = mInflater.inflate(R.layout.test_item_com, null, false);
		
		TextView textAmount = (TextView)viewDetail.findViewById(R.id.textCommAmount);
		TextView textName = (TextView)viewDetail.findViewById(R.id.textDriverName);
		TextView txtRefType = (TextView)viewDetail.findViewById(R.id.textRefType);
		textAmount.setText("$"+amt);
		textName.setText(dName);
		// The type code "dr" becomes "Driver" and any other non-empty code becomes "Customer". An
		// empty code stays blank, as the placeholder row needs. An empty amount still shows a bare
		// "$".
		if(!dtype.equals("")){
			if(dtype.equals("dr"))
				dtype = "Driver";
			else
				dtype = "Customer";
		}
		txtRefType.setText(dtype);
		return viewDetail;
	}
	
}
