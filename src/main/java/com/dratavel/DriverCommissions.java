/*
 * Shows the driver's commissions for a chosen date. On activity creation it sets the date text to
 * today, registers a receiver for customer-request broadcasts and starts GetHistory. GetHistory
 * fetches commissions for the date text and rebuilds myView, whose rows MyAdapter hands to the
 * list. Picking a date rewrites the text and fetches again. A broadcast opens a dialog that
 * returns to SlidingMain. onDestroy clears the HelperBean flag and unregisters the receiver.
 */
package com.dratavel;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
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
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.connection.ServerConnection;
import com.driver.bean.CommissionBean;
import com.driver.bean.HelperBean;
import com.norbevik.ParseInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class DriverCommissions extends Fragment{

	private DriverCommView comm_view;
	TextView txtDate,txtTotal;
	ImageButton btnCalendar;
	View view;
	Context context;
	MyPreferences myPrefs;
	private int mYear,mMonth,mDay;
	int trip_type = 1;
	private MyBrodCastClass myBroadCast = new MyBrodCastClass();
	private AlertDialog alert = null;
	ArrayList<CommissionBean> commissions = new ArrayList<CommissionBean>();
	private MyAdapter myAdapter = new MyAdapter();
	
	
	/**
	 * Ready-built row views. The adapter returns them as they are, and every fetch clears and
	 * refills the list.
	 */
	private ArrayList<View> myView = new ArrayList<View>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.driver_commission, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		view = getView();
		// Set true while this screen is active and set back to false in onDestroy.
		HelperBean.setInTripInfoActivity(true);
		txtDate =(TextView) view.findViewById(R.id.valDateCom);
		txtTotal = (TextView) view.findViewById(R.id.txtTotalCom);
		btnCalendar = (ImageButton) view.findViewById(R.id.btnCalndrCom);
		myPrefs = new MyPreferences(context);
		// Registered on the activity context. onDestroy unregisters it from that same context, so
		// this registration must have run first.
		context.registerReceiver(myBroadCast, new IntentFilter(Constant.BROADCAST_FOR_OTHERACTIGETRCUSTOMERREQUEST));
		ListView ordersListView = (ListView) view.findViewById(R.id.listCommission);
		comm_view = new DriverCommView(context);
		
				final Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				// Calendar months are zero-based, hence the +1, so month 2 is written as 3. Days
				// get no leading zero. This text is the date string sent to the server.
				txtDate.setText(mYear + "-" + (mMonth + 1) + "-" + mDay );
				btnCalendar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {			
						// The picker opens at mYear/mMonth/mDay. Picking never updates these
						// fields, so it reopens at the starting date.
						DatePickerDialog dpd=new DatePickerDialog(context,
								new DatePickerDialog.OnDateSetListener() {
									@Override
									public void onDateSet(DatePicker view, int year, int monthOfYear,
											int dayOfMonth) {
										if(dayOfMonth < 10)
											dayOfMonth = Integer.parseInt("0" + String.valueOf(dayOfMonth));
										// Updating the text comes before execute because
										// GetHistory reads the date from txtDate.
										txtDate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
										new GetHistory().execute();
									}
								}, mYear, mMonth, mDay);
						
						dpd.show();
					}
				});
		    	
		new GetHistory().execute();
		ordersListView.setAdapter(myAdapter);

	}
	
	
	@Override 
	public void onDestroy() {
		HelperBean.setInTripInfoActivity(false);
		if(alert!=null)
			alert.dismiss();
		context.unregisterReceiver(myBroadCast);
		super.onDestroy();
	}
	
	
	/**
	 * getItem returns null and every id is 0, so rows can only be reached through the prebuilt
	 * views. convertView is ignored.
	 */
	class MyAdapter extends BaseAdapter{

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
			return myView.get(position);
		}
		
	}
	
	class MyBrodCastClass extends BroadcastReceiver{

		@Override
		public void onReceive(final Context context, Intent intent) {
			// Any earlier dialog is dismissed first, so at most one request dialog is showing.
			if (intent.getAction().equals(Constant.BROADCAST_FOR_OTHERACTIGETRCUSTOMERREQUEST)) {
				if(alert!=null){
					alert.dismiss();
					alert = null;
				}
				final AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.taxi_title);
				builder.setMessage("You have a customer request")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										HelperBean.setInAppInfoActivity(false);
										dialog.cancel();
										// Finishes the hosting activity and then opens
										// SlidingMain.
										getActivity().finish();
										startActivity(new Intent(context, SlidingMain.class));
									}
								});
				alert = builder.create();
				alert.show();
			}
		}	
	}
	
	class GetHistory extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			// Reads the date from txtDate on the background thread. A null response leaves no
			// commissions, so the placeholder row is shown rather than the previous date's list.
			String result = new ServerConnection(context).GetDriverCommissions(myPrefs.getDRIVERID(), txtDate.getText().toString());
			commissions = null;
			if (result != null) {
				commissions = new ParseInfo().getDriverCommission(result);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			myView.clear();
			// The total comes from a shared constant field, not from a sum of these rows.
			if(commissions!=null && commissions.size()!=0){
				txtTotal.setText("Total: $" + Constant.JSON_RESPONSE_OF_COMMISSIONS_TOTAL);
				try {
					// One row per bean. If an exception is thrown, adding stops, but the rows
					// built so far stay and are still shown.
					for (int c = 0; c < commissions.size(); c++) {
						myView.add(comm_view.getCommissionView(commissions.get(c).getType(),
								commissions.get(c).getName(), String
										.valueOf(commissions.get(c).getCommAmount())));
					}
				} catch (Exception e) {
				}
				// myView was changed in place, so the list must be told to redraw.
				myAdapter.notifyDataSetChanged();
			}else{
				txtTotal.setText("Total: $ 0");
				// The placeholder row has an empty type and amount, so the type stays blank and
				// the amount shows "$".
				myView.add(comm_view.getCommissionView("", "No Records Found.", ""));
				myAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
		
	}

}
