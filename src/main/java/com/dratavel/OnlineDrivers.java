/*
 * Shows the names of the drivers handed over by the launching screen as a list, and opens a chat
 * with whichever driver is tapped. The driver list arrives serialized in the Intent extras under
 * "key". Its names fill an adapter in the same order, so a click position indexes straight back
 * into that list to get the driver id. That id goes to MyChat with receiver type "2" and an empty
 * trip id.
 */
package com.dratavel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.driver.bean.NewOtherDriver;

import java.util.ArrayList;

public class OnlineDrivers extends Activity {
	/** This screen's own list, so a click maps to the list this instance shows. */
	private ArrayList<NewOtherDriver> mNewDriversList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_drivers);

		mNewDriversList = new ArrayList<NewOtherDriver>();
		// The caller must put an ArrayList of NewOtherDriver under "key". The list created on the
		// line above is replaced by this one.
		mNewDriversList = (ArrayList<NewOtherDriver>) getIntent().getExtras()
				.getSerializable("key");
		int size = mNewDriversList.size();
		// There is one name per driver, in list order. This keeps adapter positions equal to list
		// indexes.
		String[] array = new String[size];
		for (int i = 0; i < mNewDriversList.size(); i++) {
			array[i] = mNewDriversList.get(i).getName();
			Log.v("driver", "" + array[i]);
		}
		ListView list = (ListView) findViewById(R.id.listView);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.custom_textview, array);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position is used as a direct list index. This holds because the adapter
				// array was filled one-to-one from the same list.
				String receiver_id = mNewDriversList.get(position).getDriverId()
						.toString();
				String receiver_type = "2";

				Intent myChat = new Intent(getApplicationContext(),
						MyChat.class);
				myChat.putExtra("receiver_id", "" + receiver_id);
				myChat.putExtra("receiver_type", "" + receiver_type);
				myChat.putExtra("trip_id", "");
				Log.e("Receiver Type", "" + receiver_type);
				Log.e("Receiver Id", "" + receiver_id);
				Log.e("Trip Id", "");
				startActivity(myChat);
			}
		});
	}

}
