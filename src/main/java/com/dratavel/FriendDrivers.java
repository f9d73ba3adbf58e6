/*
 * Lets the driver choose which drivers are friends. The friend list comes from MyPreferences; if
 * nothing is stored, GetFriends fetches it from the server. Either way GetAllDrivers then loads
 * the drivers and builds the adapter, which checks each row whose id is in friends. Tapping a row
 * toggles its box, edits friends and marks the screen unsaved. The done menu item, or confirming
 * on back, runs UpdateFriends, which stores the list locally and sends the ids to the server.
 */
package com.dratavel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.connection.ServerConnection;
import com.norbevik.ParseInfo;

import java.util.ArrayList;
import java.util.List;

public class FriendDrivers extends ListActivity {
	private Context context;
	MyPreferences myPreferences;
	/**
	 * Static, so it is shared by every instance and outlives the activity. onCreate reassigns it.
	 */
	private static List<Driver> friends = new ArrayList<Driver>();
	MyFriendsAdapter adapter;
	/**
	 * Becomes false on any toggle and true once UpdateFriends finishes, whatever the server
	 * answered.
	 */
	boolean saved=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_drivers);
		context = this;
		myPreferences = new MyPreferences(this);
		
		friends = myPreferences.getFriendsList();
		// GetFriends chains into GetAllDrivers, so both branches end with the same adapter setup.
		if(friends == null)
			new GetFriends().execute();
		else
			new GetAllDrivers().execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.friend_drivers, menu);
		return true;
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.done_friends:
			// false keeps the screen open after saving; the back dialog passes true to close it.
			new UpdateFriends(false).execute();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// When there are unsaved changes, Yes saves and closes once the upload finishes, and No
		// closes without saving.
		if (saved)
			finish();
		else {
			AlertDialog alert = (new AlertDialog.Builder(this))
					.setTitle(R.string.app_name)
					.setMessage(R.string.save_changes_msg)
					.setCancelable(false)
					.setPositiveButton(R.string.yes_text,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									new UpdateFriends(true).execute();
								}
							})
					.setNegativeButton(R.string.no_text,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									finish();
								}
							}).create();
			alert.show();
		}
	}

	private class UpdateFriends extends AsyncTask<Object, Object, String>{
		boolean exit =  false;
		
		UpdateFriends(boolean exit){
			this.exit = exit;
		}
		
		@Override
		protected String doInBackground(Object... params) {
			String res,ids ="";
			// Stored locally before the server call, so the local list changes even if the upload
			// fails. The cast needs friends to be an ArrayList.
			myPreferences.setFriendsList((ArrayList<Driver>) friends);
			// Ids are joined with commas and the last comma is removed: ids 4 and 9 give "4,9",
			// and an empty list gives "".
			for(Driver d : friends)
				ids+= d.getId() + ",";
			// drop the trailing comma
			if(ids.length() > 0)
				ids = ids.substring(0, ids.length() - 1);
			res = new ServerConnection(context).updateFriendsList(myPreferences.getDRIVERID(), ids);
			// A null response becomes "", so onPostExecute never compares against null. Only "1"
			// counts as success.
			if(res!=null)
				res = new ParseInfo().getSuccess(res);
			else
				res = "";
			return res;
		}
		
		@Override
		protected void onPostExecute(String success) {
			super.onPostExecute(success);
			if(success.equals("1"))
				Toast.makeText(FriendDrivers.this, getResources().getString(R.string.friends_list_updated_msg), Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(FriendDrivers.this, getResources().getString(R.string.error_server_text), Toast.LENGTH_SHORT).show();
			saved = true;
			if(exit)
				finish();
		}
	}
	
	
	class GetFriends extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object[] params) {
			// Replaces the shared friends list with the server's list before the drivers are
			// loaded.
			friends = new ServerConnection(context).getFriendsList(myPreferences.getDRIVERID());
			return null;
		}
		
		@Override 
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			new GetAllDrivers().execute();
		}
	}
	
	class GetAllDrivers extends AsyncTask<Object, Object, Object>{
		List<Driver> drivers = new ArrayList<Driver>();
		@Override
		protected Object doInBackground(Object[] params) {
			drivers = new ServerConnection(context).getAllDrivers(myPreferences.getDRIVERID());
			return null;
		}
		
		@Override 
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);
			adapter = new MyFriendsAdapter(FriendDrivers.this, drivers);
			setListAdapter(adapter); 
		}
	}
	
	
	public class MyFriendsAdapter extends BaseAdapter{

		private List<Driver> mlist;
		private LayoutInflater mInflater;
		
		public MyFriendsAdapter(Context context, List<Driver> list ) {
			mlist = list;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position){
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}
		private View view;
		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position,  View convertView, ViewGroup parent){
			// A fresh row is inflated on every call, so its checkbox state always comes from
			// friends.
			view = mInflater.inflate(R.layout.inflate_friends_list, null,false);
			
			TextView driverNameTextview = (TextView) view.findViewById(R.id.drvNameFD);
			driverNameTextview.setText(mlist.get(position).getName());
			
			final CheckBox isFriend = (CheckBox) view.findViewById(R.id.chkFriendFD);
			// Linear search by id. The box is checked if any friend has the same id.
			for(Driver d : friends)
				if(mlist.get(position).getId().equals(d.getId())){
					isFriend.setChecked(true);
					break;
				}
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saved = false;
					if(isFriend.isChecked()){
						isFriend.setChecked(false);
						// Removes the first friend whose id matches this row.
						for(int i=0;i<friends.size();i++)
							if(mlist.get(position).getId().equals(friends.get(i).getId())){
								friends.remove(i);
								break;
							}
					}else{
						isFriend.setChecked(true);
						// Adds a new Driver built from this row's id and name.
						Driver friend = new Driver(mlist.get(position).getId(), mlist.get(position).getName());
						friends.add(friend);
					}					
				}
			});
			return view;
		}
		
	}
}
