/*
 * Builds a standalone view for one sent chat message by inflating the sender row layout and
 * filling in its message text and time text.
 */
package com.dratavel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class Sender_Row_View extends View {

	LayoutInflater mInflater;

	public Sender_Row_View(Context context) {
		super(context);
		mInflater = (LayoutInflater)context. getSystemService(Context.LAYOUT_INFLATER_SERVICE );
	}

	public View getRowView(String mess,String date) {
		// No parent is passed, so each call returns a new, unattached row. The caller adds it to a
		// list.
		View view = mInflater.inflate(R.layout.chat_list_view_sender, null, false);

		TextView tv_mess = (TextView) view.findViewById(R.id.tv_sender);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_2time_test);
		
		tv_mess.setText(mess);
		tv_time.setText(date);
		return view;
	}
}
