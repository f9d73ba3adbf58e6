/*
 * Shows the driver's missed-trip history as one of three sibling fragments that replace each other
 * in frame_container. Setup highlights the missed tab, points the other two tabs at their
 * fragments, starts a background fetch and binds a list whose adapter serves prebuilt rows. The
 * parsed beans become one date-and-count row each, built on the main thread. A receiver registered
 * until onDestroy answers customer-request broadcasts with a non-cancelable dialog whose OK starts
 * SlidingMain.
 */
package com.dratavel;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.connection.ServerConnection;
import com.driver.bean.HelperBean;
import com.driver.bean.TripMissedBean;
import com.norbevik.ParseInfo;

import java.util.ArrayList;

public class TripsInfoMissed extends Fragment{


	Context context;
	View view;
	MyPreferences myPrefs;
	int trip_type=1;
	private TripView_Missed tripView_Misd;

	private MyBrodCastClass myBroadCast = new MyBrodCastClass();
	private AlertDialog alert = null;

	/**
	 * Initially empty, so with no server response the placeholder row appears.
	 */
	ArrayList<TripMissedBean> trips=new ArrayList<TripMissedBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_missed_orders, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Cleared again in onDestroy and in the dialog's OK handler.
		HelperBean.setInTripInfoActivity(true);
		context=getActivity();
		view=getView();
		myPrefs = new MyPreferences(context);
		context.registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_OTHERACTIGETRCUSTOMERREQUEST));	
		ListView ordersListView=(ListView)view.findViewById(R.id.listViewMissed);
		tripView_Misd=new TripView_Missed(context);
		final Button cancelled=(Button)view.findViewById(R.id.cancelMissed);
		final Button completed=(Button)view.findViewById(R.id.completedMissed);
		final Button missed=(Button)view.findViewById(R.id.missedMissed);
		cancelled.setBackgroundResource(R.drawable.btn_cancel_up);
		completed.setBackgroundResource(R.drawable.btn_completed_up);
		missed.setBackgroundResource(R.drawable.btn_missed_selected);

		// Both tab handlers restyle the buttons first and then replace this fragment, whose
		// onDestroy releases the receiver.
		completed.setOnClickListener(new View.OnClickListener() {		

			@Override
			public void onClick(View v) {
				completed.setBackgroundResource(R.drawable.btn_completed_selected);
				cancelled.setBackgroundResource(R.drawable.btn_cancel_up);
				missed.setBackgroundResource(R.drawable.btn_missed_up);
				FragmentManager fragmentManager2 = getFragmentManager();
				Fragment frag2=new TripsInfoCompleted();
				fragmentManager2.beginTransaction().replace(R.id.frame_container, frag2).commit();
			}
		});

		cancelled.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				completed.setBackgroundResource(R.drawable.btn_completed_up);
				cancelled.setBackgroundResource(R.drawable.btn_cancel_selected);
				missed.setBackgroundResource(R.drawable.btn_missed_up);
				FragmentManager fragmentManager2 = getFragmentManager();
				Fragment frag2=new TripsInfoCancelled();
				fragmentManager2.beginTransaction().replace(R.id.frame_container, frag2).commit();				
			}
		});

		// onPostExecute runs on a later main-thread pass, so the adapter is attached before any
		// row exists.
		new GetHistory().execute();

		ordersListView.setAdapter(myAdapter);
	}


	
	@Override
	public void onDestroy() {
		HelperBean.setInTripInfoActivity(false);
		context.unregisterReceiver(myBroadCast);
		super.onDestroy();
	}


	class MyBrodCastClass extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(Constant.BROADCAST_FOR_OTHERACTIGETRCUSTOMERREQUEST)) {
				// Closing the old dialog before building a new one keeps just one on screen.
				if (alert != null) {

					alert.dismiss();
					alert = null;

				}

				if (alert == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.taxi_title);
					// Not cancelable; OK clears the flag, finishes the host activity and starts
					// SlidingMain.
					builder.setMessage("You have a customer request")
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							HelperBean.setInTripInfoActivity(false);
							dialog.cancel();
							getActivity().finish();
							startActivity(new Intent(context,SlidingMain.class));

						}
					});


					alert = builder.create();
					alert.show();
				}
			}

		}

	}

	private MyAdapter myAdapter=new MyAdapter();
	private ArrayList<View> myView=new ArrayList<View>();
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return myView.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is a stored view returned whole; convertView is never used.
			return myView.get(position);
		}
	}
	class GetHistory extends AsyncTask<Void,Void,Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread; this screen sends "2" where the other two send "1" and
			// "3", and a null response leaves trips as it was.
			String response = new ServerConnection(context).GetOrdersHistory(myPrefs.getDRIVERID(),"2");
			if(response!=null){
				trips=new ParseInfo().getMissedTrips(response);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Example: an empty parse result adds one row reading No Missed Trips with a blank
			// count.
			if(trips==null || trips.size()==0)
			{
				myView.add(tripView_Misd.getMissedView("No Missed Trips",""));
				myAdapter.notifyDataSetChanged();
			}
			else
			{
				// Rebuilds from scratch: one row per bean, with the trips count turned into text
				// by String.valueOf.
				myView.clear();
				try {
					for(int i=0;i<trips.size();i++)
					{
						myView.add(tripView_Misd.getMissedView(trips.get(i).getDate(), String.valueOf(trips.get(i).getTripsCount())));
					}
				} catch (Exception e) {
					// An exception ends the loop early; rows built before it remain and the
					// adapter is still notified.
					e.printStackTrace();
				}


				myAdapter.notifyDataSetChanged();
			}

			super.onPostExecute(result);
		}			
	}


}
