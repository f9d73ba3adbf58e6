/*
 * Fragment with two entries, trip history and commissions. Tapping either one replaces the content
 * of frame_container with the matching fragment. While it is alive, it sets the HelperBean
 * in-trip-info flag and listens for the customer-request broadcast. Each broadcast shows a dialog
 * that cannot be cancelled, and its OK button returns to SlidingMain. The receiver is registered
 * in onActivityCreated and unregistered in onDestroy, so the two calls must stay paired.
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
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.driver.bean.HelperBean;

/**********************************
 * Class		: Options
 * 
 * Description	: To show Driver Payment Detail and Trip History
 **********************************/
public class Options extends Fragment implements View.OnClickListener{
	private MyPreferences myPreferences;
	Button profileButton;
	ImageView taxiButton;
	RelativeLayout tripHistoryButton,commissionsButton;
	View view;
	Context context;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_options, container,
				false);

	}
	/**
	 * Stores the context and root view here, because onClick, onDestroy and the receiver
	 * registration all rely on them.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		context = getActivity();
	    view = getView();
		// Set while this screen is shown; onDestroy or the dialog's OK handler clears it.
		HelperBean.setInTripInfoActivity(true);
		context.registerReceiver(myBroadCast, new IntentFilter(
				Constant.BROADCAST_FOR_OTHERACTIGETRCUSTOMERREQUEST));
		myPreferences = new MyPreferences(context);
		

		tripHistoryButton = (RelativeLayout) view.findViewById(R.id.layoutTripHistory);
		commissionsButton = (RelativeLayout) view.findViewById(R.id.layoutCommOpt);

		tripHistoryButton.setOnClickListener(this);
		commissionsButton.setOnClickListener(this);
		

	}
	@Override
	public void onClick(View v) {
		// The clicked view is matched against the two layouts stored in onActivityCreated.
		if (v.equals(tripHistoryButton)) {
			FragmentManager fragmentManager = getFragmentManager();
			Fragment fragment = new TripsInfoCompleted();
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment).commit();
		}
		else if(v.equals(commissionsButton)) {
			// Only the commissions path clears the ACTIVITYSTATE preference before switching. The
			// trip history path leaves it unchanged.
			myPreferences.setACTIVITYSTATE(false);
			FragmentManager fragmentManager = getFragmentManager();
			Fragment fragment = new DriverCommissions();
			fragmentManager.beginTransaction()
					.replace(R.id.frame_container, fragment).commit();
		}
	}
	@Override
	public void onDestroy() {
		HelperBean.setInTripInfoActivity(false);
		// Closes any dialog still open before the receiver is dropped and the fragment goes away.
		if(alert!=null)
			alert.dismiss();
		context.unregisterReceiver(myBroadCast);
		super.onDestroy();
	}
	///////// To Show Customer request after closing existing accepted request
	///////// details Starts
private MyBrodCastClass myBroadCast = new MyBrodCastClass();
/**
 * Holds at most one customer-request dialog. A new broadcast dismisses the old dialog before
 * showing another.
 */
private AlertDialog alert = null;
	class MyBrodCastClass extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constant.BROADCAST_FOR_OTHERACTIGETRCUSTOMERREQUEST)) {
				// When two requests arrive in a row, the first dialog is replaced rather than
				// stacked, so only one OK button is ever live.
				if (alert != null) {
					alert.dismiss();
					alert = null;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(R.string.taxi_title);
				// Because the dialog is not cancelable, back or an outside touch cannot close it.
				// Only OK can.
				builder.setMessage("You have a customer request")
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// OK clears the flag, closes the dialog, and finishes the
										// host activity. It then opens SlidingMain using the
										// receiver's context.
										HelperBean.setInTripInfoActivity(false);
										dialog.cancel();
										getActivity().finish();
										startActivity(new Intent(context,
												SlidingMain.class));
									}
								});
				alert = builder.create();
				alert.show();
			}

		}

	}
}
