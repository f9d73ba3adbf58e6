/*
 * Shows the list of orders the server returns for the stored driver id, and lets the driver cancel
 * an order or dial its customer. onActivityCreated starts GetOrdersList, which fetches and parses
 * the list on a background thread into the shared orders field. It then sets a new
 * MyOrdersAdapter, whose rows show each pickup time converted to local time and the time left
 * until it. Cancelling runs CancelOrder, which reloads the list when the server answers "1". A
 * receiver registered in onActivityCreated and unregistered in onDestroy turns a customer-request
 * broadcast into a blocking dialog that leaves for SlidingMain.
 */
package com.dratavel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.connection.ServerConnection;
import com.driver.bean.CustomerRequestBean;
import com.driver.bean.HelperBean;
import com.norbevik.ParseInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class MyPreOrders extends ListFragment{

	/**
	 * Holds the hosting activity from onActivityCreated on. The adapter, the dialogs and both
	 * tasks build views and server connections from it, so none of them may run earlier.
	 */
	Context context=null;
	View view;
	/**
	 * Replaced as a whole by GetOrdersList on its background thread, then handed to a fresh
	 * adapter in onPostExecute. It starts empty, so the first adapter always has a list to count.
	 */
	List<CustomerRequestBean> orders = new LinkedList<CustomerRequestBean>();
	/**
	 * Supplies the driver id sent with both the list request and the cancel request.
	 */
	MyPreferences myPreferences;
	private MyBrodCastClass myBroadCast = new MyBrodCastClass();
	/**
	 * The single customer-request dialog, kept so that a later broadcast can replace it and
	 * onDestroy can dismiss it.
	 */
	private AlertDialog alert=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_myorders, container, false);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context=getActivity();
		view=getView();
		// Set while this screen is active. It is cleared again in onDestroy or in the OK handler of
		// the customer-request dialog.
		HelperBean.setInAppInfoActivity(true);
		myPreferences = new MyPreferences(context);
		
		// Registered here and unregistered in onDestroy. The two calls must stay paired one to
		// one, because unregistering a receiver that is not registered throws.
		context.registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_OTHERACTIGETRCUSTOMERREQUEST));
		Button btnRefresh=(Button)view.findViewById(R.id.btnRefreshMPO);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap starts a separate task with its own progress dialog.
				new GetOrdersList().execute();
			}
		});
		// Hides the empty view while the first load runs, so the empty message does not appear
		// before any data arrives. Once an adapter is attached, the ListView shows the empty view
		// by itself if that adapter has no rows.
		getListView().getEmptyView().setVisibility(View.GONE);
		new GetOrdersList().execute();
	}

	@Override
	public void onDestroy() {
		HelperBean.setInAppInfoActivity(false);
		// Dismissing here keeps the dialog window from outliving the activity.
		if(alert!=null)
			alert.dismiss();
		context.unregisterReceiver(myBroadCast);
		super.onDestroy();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * To convert incoming time to local time.
	 * @param time - parameter of type String, it is incoming Asia/Karachi time.
	 * @return - String, it return converted time to local time, or null if it cannot be parsed.
	 */
	@SuppressLint("SimpleDateFormat")
	String convertTimeToLocal(String time){
		// Stays null when parsing fails, and callers then receive null.
		String formattedTime = null;
		
		try {
			String fromTZ="Asia/Karachi";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The parser uses the device default zone, so the Date holds the given wall-clock
			// reading as a local instant. The steps below shift that instant by the difference
			// between the two zones.
			Date date = sdf.parse(time); 

	        TimeZone fromTimeZone= TimeZone.getTimeZone(fromTZ);
	        TimeZone toTimeZone = TimeZone.getDefault();
	        
	        Calendar calendar = Calendar.getInstance();    
	        calendar.setTimeZone(fromTimeZone);
	        calendar.setTime(date);
	        System.out.println("Input: " + calendar.getTime() +" in "+ fromTimeZone.getDisplayName());
	        calendar.add(Calendar.MILLISECOND, fromTimeZone.getRawOffset() * -1);

	        // The DST amount comes from the calendar's zone, which was set to the source zone
	        // above. It is removed only if that zone is in daylight time at the already shifted
	        // instant.
	        if(fromTimeZone.inDaylightTime(calendar.getTime())){
	           calendar.add(Calendar.MILLISECOND, calendar.getTimeZone().getDSTSavings() * -1);
	        }

	        calendar.add(Calendar.MILLISECOND,toTimeZone.getRawOffset()); 
	        // The target zone's daylight time is tested after its raw offset is added, so the test
	        // sees the nearly final instant.
	        if(toTimeZone.inDaylightTime(calendar.getTime())){
	           calendar.add(Calendar.MILLISECOND, toTimeZone.getDSTSavings());
	        }    

	        System.out.println("Output: " + calendar.getTime() +" in "+ toTimeZone.getDisplayName());
	       
	        // Example: with the device at UTC+1 and the source zone at UTC+5, an input reading of
	        // 10:00:00 moves back 5 hours and forward 1 hour, and is formatted as 06:00:00.
	        String convertedTime=sdf.format(calendar.getTime());
	        Log.v("Time", "Formatted Converted Time: "+convertedTime);
	         formattedTime=convertedTime;
	         
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
		return formattedTime;
	}
	
	/**
	 * To get Difference between the given date time and now.
	 * @param fTime - parameter of type string, the time from which the current time is subtracted.
	 * @return - a String, the difference formatted as days, hours and minutes.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getTimeDifferenceFromNow(String fTime){
		
		// All three parts stay 0 when parsing fails, so an unreadable time yields "0m ".
		int day=0;
		int hh=0;
		int mm=0;
		
		try {
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
	        Date fDate = dateFormat.parse(fTime);
	        Date cDate = new Date();
	        
	        // Positive when the given time is in the future. A past time gives negative parts,
	        // because the TimeUnit conversions truncate toward zero.
	        Long timeDiff = fDate.getTime() - cDate.getTime();
	       
	     day = (int) TimeUnit.MILLISECONDS.toDays(timeDiff);
	     
	    // Hours and minutes are what remains after whole days and whole hours. Example: 93,780,000
	    // ms gives 1 day, 26 − 24 = 2 hours and 1,563 − 26 × 60 = 3 minutes, so the result is "1d
	    // 2h 3m ".
	    hh =(int) (TimeUnit.MILLISECONDS.toHours(timeDiff) 
	    		- TimeUnit.DAYS.toHours(day));
	     
	    mm= (int)(TimeUnit.MILLISECONDS.toMinutes(timeDiff) 
	    		- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeDiff)));
	    
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
		
		String ans="";
		
		// Zero days or zero hours are left out, but minutes are always written. Each part is
		// followed by a space.
		if(day!=0){
			ans+=""+day+"d ";
		}
		if(hh!=0){
			ans+=""+hh+"h ";
		}
		ans+=""+mm+"m ";
		
		return ans;
	}
	
	
	  @Override
	    public void onDestroyView() {
		try{  
			FragmentManager fm = getActivity().getFragmentManager();
		        // Removes the fragment tagged "other" when this view goes away, but only while the
		        // activity can still accept a transaction.
		        Fragment f =getFragmentManager().findFragmentByTag("other"); 

		        // Activity.isDestroyed exists only from API 17, so older devices rely on the
		        // static SlidingMain.mDestroyed flag instead.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
		            // API version 17+
		            if (f != null && !getActivity().isFinishing()
		            		&& !getActivity().isDestroyed() ){
		                FragmentTransaction ft = fm.beginTransaction();
		                ft.remove(f);
		                ft.commit();
		            }
		        } else {
		            // below API version 17
		            if (f != null && getActivity() != null && !getActivity().isFinishing() && 
		            		!SlidingMain.mDestroyed){
		                FragmentTransaction ft = fm.beginTransaction();
		                ft.remove(f);
		                ft.commit();
		            }
		        }
		}catch(Exception e){
				// Failures are only printed, so super.onDestroyView still runs.
				e.printStackTrace();
			}
	        super.onDestroyView(); 
	    }
	
	/**
	 * Binds one order per row from the list it was given, which it holds by reference. Rows are
	 * inflated from the fragment's context field; the constructor's Context argument is not
	 * stored.
	 */
	public class MyOrdersAdapter extends BaseAdapter{

		private List<CustomerRequestBean> mlist;
		
		public MyOrdersAdapter(Context context, List<CustomerRequestBean> list) {
			mlist=list;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they change whenever the list is replaced.
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: only a freshly inflated row looks up its views and stores them in
			// a ViewHolder tag. A reused row takes its holder back from that tag.
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.inflate_myorders_list, parent, false);
				viewHolder.dropOffTextview=(TextView)convertView.findViewById(R.id.txtDestLocMO);
				viewHolder.pickupTextView=(TextView)convertView.findViewById(R.id.txtPickLocMO);
				viewHolder.timeTextView=(TextView)convertView.findViewById(R.id.txtTimeMO);
				viewHolder.noteTextView=(TextView)convertView.findViewById(R.id.txtCommentsMO);
				viewHolder.timeLeftTextView=(TextView)convertView.findViewById(R.id.txtTimeLeftMO);
				viewHolder.infoButton=(TextView)convertView.findViewById(R.id.btnInfoMO);
				viewHolder.deleteButton=(TextView)convertView.findViewById(R.id.btnDeleteMO);
				viewHolder.startButton=(TextView)convertView.findViewById(R.id.btnStartMO);
				viewHolder.callButton=(TextView)convertView.findViewById(R.id.btnCallMO);
				viewHolder.hideButton=(TextView)convertView.findViewById(R.id.btnHideMO);
				viewHolder.options=(LinearLayout)convertView.findViewById(R.id.layOptionsMO);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			final CustomerRequestBean order=mlist.get(position);
			// A final copy, so the click listeners below can reach this row's views.
			final ViewHolder holder=viewHolder;
			// The converted local time is used both for display and as the input to the time-left
			// text.
			String conTime=convertTimeToLocal(order.getPickUpTime());
			viewHolder.timeTextView.setText(conTime);
			viewHolder.pickupTextView.setText(order.getPickUpLocation());
			viewHolder.dropOffTextview.setText(order.getDropOffLocation());
			viewHolder.noteTextView.setText(order.getComment());
			viewHolder.timeLeftTextView.setText(getTimeDifferenceFromNow(conTime));
			
			// Listeners are set again on every bind, because a recycled row may now show a
			// different order. Each listener captures that order and holder.
			viewHolder.infoButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holder.options.setVisibility(View.VISIBLE);
				}
			});
			
			// Asks for confirmation first; the cancel request for this order's trip id is sent
			// only on OK.
			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context).setTitle("Confirm")
					.setMessage("Do you want to cancel this request?")
					.setNegativeButton(R.string.cancel_text,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(R.string.ok_text,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									new CancelOrder(order.getTripId()).execute();
								}
							}).show();
					
				}
			});
			
			viewHolder.startButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			
			viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context).setTitle("Confirm")
					.setMessage("Do you want to call on "+ order.getPhNo()
								+ "? \n(Call may not be free)")
					.setNegativeButton(R.string.cancel_text,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(R.string.call_text,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									makeCall(order.getPhNo());
								}
							}).show();
				}
			});
			
			viewHolder.hideButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holder.options.setVisibility(View.GONE);
				}
			});
			
			return convertView;
		}
		
		private void makeCall(String number) {
			// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
			// to the user.
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse("tel:" + number));
			// Uses the fragment's startActivity, so the fragment must still be attached.
			startActivity(callIntent);
		}

		/**
		 * Caches a row's views so that getView does not look them up on each bind. The action
		 * entries are TextViews used as buttons, and options is the panel that info and hide
		 * toggle.
		 */
		class ViewHolder{
			TextView pickupTextView, dropOffTextview, noteTextView, timeTextView, timeLeftTextView
										, infoButton, deleteButton, startButton, callButton, hideButton;
			LinearLayout options;
		}
	}

	/**
	 * Shows a progress dialog on the UI thread, fetches and parses on a background thread, and
	 * sets the adapter back on the UI thread. The result string is always null and unused.
	 */
	private class GetOrdersList extends AsyncTask<Void, Integer, String>{

		ProgressDialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=new ProgressDialog(context);
			dialog.setTitle(R.string.please_wait);
			dialog.setMessage(getResources().getString(R.string.loading_msg));
			dialog.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			try {
				String response= new ServerConnection(context).
						get_my_preorders_list(myPreferences.getDRIVERID());
				if(response!=null){
					// orders is written only when a response arrives. After a failed request, the
					// previous list, empty at first, is shown again.
					orders= new ParseInfo().getPreOrdersList(response);
				}
			} catch (Exception e) {
				// A failure is only printed and leaves orders as it was, so onPostExecute still
				// runs and closes the dialog.
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if(dialog!=null){
				// The dialog is closed before the adapter is built, so it does not stay on screen
				// if that step fails.
				dialog.cancel();
				dialog=null;
			}
			try {
				// A new adapter is built for each load, wrapping whatever orders holds at that
				// moment.
				MyOrdersAdapter adapter=new MyOrdersAdapter(context, orders);
				setListAdapter(adapter);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		 }
	}

	/**
	 * Sends a cancel request for one trip id. Only the reply "1" shows a toast and reloads the
	 * list; any other reply, or null, just closes the progress dialog.
	 */
	class CancelOrder extends AsyncTask<Void, Void, String>{
		
		ProgressDialog dialog;
		String trip_id;
		
		public CancelOrder(String tripId) {
			trip_id=tripId;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=new ProgressDialog(context);
			dialog.setMessage(getResources().getString(R.string.please_wait));
			dialog.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			// The raw server reply is passed unchanged to onPostExecute.
			return new ServerConnection(context)
						.cancel_future_order(trip_id, myPreferences.getDRIVERID());
		}
		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if(dialog!=null){
				dialog.cancel();
				dialog=null;
			}
			// The reply may be null, so it is checked before equals.
			if(s!=null){
				if(s.equals("1")){
					Toast.makeText(context,R.string.trip_cancelled,
							Toast.LENGTH_SHORT).show();
					new GetOrdersList().execute();
				}
			}
		}
	}

	class MyBrodCastClass extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			if (intent.getAction().equals(Constant.BROADCAST_FOR_OTHERACTIGETRCUSTOMERREQUEST)) {
				
				// Any earlier dialog is dismissed first, so repeated broadcasts leave only one on
				// screen.
				if (alert != null) {
					alert.dismiss();
					alert = null;
				}
				AlertDialog.Builder builder=new AlertDialog.Builder(context);
				builder.setTitle(R.string.taxi_title);
				// Not cancelable, so the back key cannot close it and OK is the only way out.
				builder.setMessage("You have a customer request").setCancelable(
						false).setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								// Clears the active flag, closes the dialog and finishes the
								// activity, then opens SlidingMain from the receiver's context.
								HelperBean.setInAppInfoActivity(false);
								dialog.cancel();
								getActivity().finish();
								startActivity(new Intent(context,
										SlidingMain.class));
							}
						});
				alert=builder.create();
				alert.show();
				
			}
		}
	}
	
}
